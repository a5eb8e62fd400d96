/*
 * Action that sends the "ALRoff" command, with its own delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class ALROffAction : Action("ALRoff", "آژیر غیرفعال شد") {
}
