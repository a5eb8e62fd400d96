/*
 * Pairs SMS command text with the message shown on delivery; both add methods change this instance
 * and return it.
 */
package ir.belranex.homeremote.core.actioncenter

open class Action(var smsCommand: String, var onDelivery: String) {

    fun addBeforeCommand(command: String): Action {
        smsCommand = command + smsCommand;
        return this
    }

    fun addAfterCommand(command: String): Action {
        smsCommand += command;
        return this
    }
}
