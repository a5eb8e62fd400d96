/*
 * Small dialog helpers: prompt gives a two-choice question whose answer arrives as a Boolean, and
 * pop shows a layout and then lets the caller reach its views.
 */
package ir.belranex.homeremote.core.ui

import android.content.Context
import android.support.v7.app.AlertDialog

object PopUp {

    /**
     * Asks `title` with two buttons: the first answers true, the second false. The callback gets
     * the dialog, which callers cancel.
     */
    fun prompt(context: Context, title: String, choices: Pair<String, String>, onAnswer: (AlertDialog, Boolean) -> Unit) {
        // lateinit lets the button lambdas name the dialog that the same expression builds. They
        // run only after show() has returned and the variable is assigned.
        lateinit var dialog: AlertDialog
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setPositiveButton(choices.first) { _, _ -> onAnswer(dialog, true) }
            .setNegativeButton(choices.second) { _, _ -> onAnswer(dialog, false) }
            .show()
    }

    /**
     * Shows the layout `layoutId` in a dialog and calls `onShown` once its views can be found.
     */
    fun pop(context: Context, layoutId: Int, onShown: (AlertDialog) -> Unit) {
        // show() runs before onShown, so the layout is in the dialog by the time the caller looks
        // up its views.
        onShown(AlertDialog.Builder(context).setView(layoutId).show())
    }
}
