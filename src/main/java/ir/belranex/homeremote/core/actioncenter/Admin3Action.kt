/*
 * Action sending "n3#" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class Admin3Action : Action("n3#", "مدیر سوم دستگاه تنظیم شد") {
}
