/*
 * Action sending "n5#" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class Admin5Action : Action("n5#", "مدیر پنجم دستگاه تنظیم شد") {
}
