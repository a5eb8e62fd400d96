package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "del*r2": deletes remote 2.
 */
class Remote2Action : Action("del*r2", "ریموت دوم حذف شد") {
}
