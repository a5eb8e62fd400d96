package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "half2on": arms input 4.
 */
class Half2OnAction : Action("half2on", "ورودی ۴ مسلح شد") {
}
