package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "timealr0": sets the alarm time to one hour.
 */
class TimeALR0Action : Action("timealr0", "زمان آژیر تنظیم شد") {
}
