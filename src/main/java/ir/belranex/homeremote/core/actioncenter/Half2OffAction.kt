package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "half2off": disarms input 4.
 */
class Half2OffAction : Action("half2off", "ورودی ۴ غیرمسلح شد") {
}
