package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "timealr4": sets the alarm time to 4 minutes.
 */
class TimeALR4Action : Action("timealr4", "زمان آژیر تنظیم شد") {
}
