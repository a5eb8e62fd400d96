package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "del*r4": deletes remote 4.
 */
class Remote4Action : Action("del*r4", "ریموت چهارم حذف شد") {
}
