/*
 * Action sending "n2#" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class Admin2Action : Action("n2#", "مدیر دوم دستگاه تنظیم شد") {
}
