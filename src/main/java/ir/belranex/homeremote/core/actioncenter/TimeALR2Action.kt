package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "timealr2": sets the alarm time to 2 minutes.
 */
class TimeALR2Action : Action("timealr2", "زمان آژیر تنظیم شد") {
}
