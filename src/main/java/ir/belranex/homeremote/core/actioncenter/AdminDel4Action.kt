/*
 * Action sending "del*n4" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class AdminDel4Action : Action("del*n4", "مدیر چهارم حذف شد") {
}
