package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "spouton": turns the external speaker on.
 */
class SpeakerOutsideOnAction : Action("spouton", "اسپیکر خارجی فعال شد") {
}
