/*
 * Action sending "buz1on" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class Buz1OnAction : Action("buz1on", "بازر ۱ فعال شد") {
}
