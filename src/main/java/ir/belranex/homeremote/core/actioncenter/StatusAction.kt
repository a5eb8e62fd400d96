package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "status": asks the device for its status.
 */
class StatusAction : Action("status", "وضعیت به زودی دریافت خواهد شد") {
}
