package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "recon": turns record mode on.
 */
class ReconAction : Action("recon", "حالت ضبط صدا فعال شد") {
}
