package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone1off": turns zone 1 off.
 */
class Zone1OffAction : Action("zone1off", "زون ۱ غیرفعال شد") {
}
