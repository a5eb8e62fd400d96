/*
 * Action sending "buz2off" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class Buz2OffAction : Action("buz2off", "بازر ۲ غیرفعال شد") {
}
