package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "close": arms the alarm.
 */
class CloseAction : Action("close", "دزدگیر فعال شد") {
}
