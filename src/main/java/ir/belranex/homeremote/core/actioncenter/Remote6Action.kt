package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "del*r6": deletes remote 6.
 */
class Remote6Action : Action("del*r6", "ریموت ششم حذف شد") {
}
