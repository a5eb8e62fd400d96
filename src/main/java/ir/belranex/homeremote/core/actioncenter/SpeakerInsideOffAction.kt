package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "spinoff": turns the internal speaker off.
 */
class SpeakerInsideOffAction : Action("spinoff", "اسپیکر داخلی غیرفعال شد") {
}
