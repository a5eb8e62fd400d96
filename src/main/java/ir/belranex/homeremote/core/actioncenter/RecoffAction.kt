package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "recoff": turns record mode off.
 */
class RecoffAction : Action("recoff", "حالت ضبط صدا غیرفعال شد") {
}
