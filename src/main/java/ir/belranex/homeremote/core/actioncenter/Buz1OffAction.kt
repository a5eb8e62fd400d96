/*
 * Action sending "buz1off" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class Buz1OffAction : Action("buz1off", "بازر ۱ غیرفعال شد") {
}
