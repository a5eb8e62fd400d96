package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone3on": turns zone 3 on.
 */
class Zone3OnAction : Action("zone3on", "زون ۳ فعال شد") {
}
