package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "report": asks the device for its last five disarm operations.
 */
class ReportAction : Action("report", "گزارش به زودی دریافت خواهد شد") {
}
