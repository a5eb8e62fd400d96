package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "del*r8": deletes remote 8.
 */
class Remote8Action : Action("del*r8", "ریموت هشتم حذف شد") {
}
