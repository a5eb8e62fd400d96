/*
 * Action sending "Admin#" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class AdminAction : Action("Admin#", "مدیر دستگاه تنظیم شد") {
}
