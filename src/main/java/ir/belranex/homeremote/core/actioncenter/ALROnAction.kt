/*
 * Action that sends the "ALRon" command, with its own delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class ALROnAction : Action("ALRon", "آژیر فعال شد") {
}
