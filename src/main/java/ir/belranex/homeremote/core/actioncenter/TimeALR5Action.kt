package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "timealr5": sets the alarm time to 5 minutes.
 */
class TimeALR5Action : Action("timealr5", "زمان آژیر تنظیم شد") {
}
