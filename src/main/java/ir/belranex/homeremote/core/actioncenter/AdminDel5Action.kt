/*
 * Action sending "del*n5" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class AdminDel5Action : Action("del*n5", "مدیر پنجم حذف شد") {
}
