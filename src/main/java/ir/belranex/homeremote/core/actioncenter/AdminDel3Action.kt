/*
 * Action sending "del*n3" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class AdminDel3Action : Action("del*n3", "مدیر سوم حذف شد") {
}
