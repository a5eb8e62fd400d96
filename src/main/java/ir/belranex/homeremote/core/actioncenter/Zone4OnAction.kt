package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone4on": turns zone 4 on.
 */
class Zone4OnAction : Action("zone4on", "زون ۴ فعال شد") {
}
