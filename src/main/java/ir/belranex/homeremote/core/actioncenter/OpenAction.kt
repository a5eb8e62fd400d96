package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "open": disarms the alarm.
 */
class OpenAction : Action("open", "دزدگیر غیرفعال شد") {
}
