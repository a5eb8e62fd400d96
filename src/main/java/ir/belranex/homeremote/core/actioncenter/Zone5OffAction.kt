package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone5off": turns zone 5 off.
 */
class Zone5OffAction : Action("zone5off", "زون ۵ غیرفعال شد") {
}
