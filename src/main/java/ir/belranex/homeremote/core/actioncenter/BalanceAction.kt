/*
 * Action sending "balance" as its command, with its delivery message.
 */
package ir.belranex.homeremote.core.actioncenter

class BalanceAction : Action("balance", "اعتبار به زودی دریافت خواهد شد") {
}
