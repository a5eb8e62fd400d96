package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone2off": turns zone 2 off.
 */
class Zone2OffAction : Action("zone2off", "زون ۲ غیرفعال شد") {
}
