package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "relayoff": turns the electric appliances off.
 */
class RelayOffAction : Action("relayoff", "وسایل برقی خاموش شد") {
}
