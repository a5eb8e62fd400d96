package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone5on": turns zone 5 on.
 */
class Zone5OnAction : Action("zone5on", "زون ۵ فعال شد") {
}
