package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone1on": turns zone 1 on.
 */
class Zone1OnAction : Action("zone1on", "زون ۱ فعال شد") {
}
