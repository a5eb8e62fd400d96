package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone3off": turns zone 3 off.
 */
class Zone3OffAction : Action("zone3off", "زون ۳ غیرفعال شد") {
}
