package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "half1on": arms input 3.
 */
class Half1OnAction : Action("half1on", "ورودی ۳ مسلح شد") {
}
