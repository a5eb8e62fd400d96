package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "half1off": disarms input 3.
 */
class Half1OffAction : Action("half1off", "ورودی ۳ غیرمسلح شد") {
}
