package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "timealr3": sets the alarm time to 3 minutes.
 */
class TimeALR3Action : Action("timealr3", "زمان آژیر تنظیم شد") {
}
