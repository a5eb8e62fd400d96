package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "spoutoff": turns the external speaker off.
 */
class SpeakerOutsideOffAction : Action("spoutoff", "اسپیکر خارجی غیرفعال شد") {
}
