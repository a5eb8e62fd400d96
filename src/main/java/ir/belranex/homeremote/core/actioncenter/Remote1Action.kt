package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "del*r1": deletes remote 1.
 */
class Remote1Action : Action("del*r1", "ریموت اول حذف شد") {
}
