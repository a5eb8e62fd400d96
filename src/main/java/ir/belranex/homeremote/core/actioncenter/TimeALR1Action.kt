package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "timealr1": sets the alarm time to 1 minute.
 */
class TimeALR1Action : Action("timealr1", "زمان آژیر تنظیم شد") {
}
