package ir.belranex.homeremote.core.actioncenter

/**
 * Sends "door": opens the door.
 */
class DoorAction : Action("door", "در باز شد") {
}
