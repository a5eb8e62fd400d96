package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "relayon": turns the electric appliances on.
 */
class RelayOnAction : Action("relayon", "وسایل برقی روشن شد") {
}
