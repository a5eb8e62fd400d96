package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "del*r7": deletes remote 7.
 */
class Remote7Action : Action("del*r7", "ریموت هفتم حذف شد") {
}
