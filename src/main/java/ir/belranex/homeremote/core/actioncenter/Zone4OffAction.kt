package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "zone4off": turns zone 4 off.
 */
class Zone4OffAction : Action("zone4off", "زون ۴ غیرفعال شد") {
}
