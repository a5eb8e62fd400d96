/*
 * Action sending "del*n2" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class AdminDel2Action : Action("del*n2", "مدیر دوم حذف شد") {
}
