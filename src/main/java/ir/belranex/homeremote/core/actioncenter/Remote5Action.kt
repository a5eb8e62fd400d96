package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "del*r5": deletes remote 5.
 */
class Remote5Action : Action("del*r5", "ریموت پنجم حذف شد") {
}
