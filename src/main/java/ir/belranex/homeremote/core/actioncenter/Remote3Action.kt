package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "del*r3": deletes remote 3.
 */
class Remote3Action : Action("del*r3", "ریموت سوم حذف شد") {
}
