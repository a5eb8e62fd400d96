/*
 * Action sending "n4#" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class Admin4Action : Action("n4#", "مدیر چهارم دستگاه تنظیم شد") {
}
