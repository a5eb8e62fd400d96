package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone2on": turns zone 2 on.
 */
class Zone2OnAction : Action("zone2on", "زون ۲ فعال شد") {
}
