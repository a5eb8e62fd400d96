/*
 * Action sending "buz2on" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class Buz2OnAction : Action("buz2on", "بازر ۲ فعال شد") {
}
