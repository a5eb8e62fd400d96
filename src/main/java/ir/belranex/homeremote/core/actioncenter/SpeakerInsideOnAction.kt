package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "spinon": turns the internal speaker on.
 */
class SpeakerInsideOnAction : Action("spinon", "اسپیکر داخلی فعال شد") {
}
