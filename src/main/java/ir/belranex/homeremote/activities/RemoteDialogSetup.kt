/*
 * Wires the eight buttons of an AlertDialog so that a click sends the matching Remote action to
 * the action processor from the touch listener's settings and then cancels the dialog. The class
 * is itself a function of AlertDialog, so an instance can be passed wherever a dialog-setup
 * callback is expected, and it runs once for each dialog. A single click listener serves all the
 * buttons and tells them apart by view id.
 */
package ir.belranex.homeremote.activities

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.actioncenter.Remote1Action
import ir.belranex.homeremote.core.actioncenter.Remote2Action
import ir.belranex.homeremote.core.actioncenter.Remote3Action
import ir.belranex.homeremote.core.actioncenter.Remote4Action
import ir.belranex.homeremote.core.actioncenter.Remote5Action
import ir.belranex.homeremote.core.actioncenter.Remote6Action
import ir.belranex.homeremote.core.actioncenter.Remote7Action
import ir.belranex.homeremote.core.actioncenter.Remote8Action

class RemoteDialogSetup(private val touchListener: SettingsTouchListener) : (AlertDialog) -> Unit {

        override fun invoke(alertDialog: AlertDialog) {
                // This is read once per invoke, and the click handler keeps this settings
                // reference for as long as the dialog lives.
                val settings = touchListener.settings
                // findViewById returns null if the dialog's content lacks this id, and the later
                // !! calls then throw NullPointerException. All eight buttons must therefore exist
                // in the dialog when invoke runs.
                val remote1 = alertDialog.findViewById<Button>(R.id.del_r1)
                val remote2 = alertDialog.findViewById<Button>(R.id.del_r2)
                val remote3 = alertDialog.findViewById<Button>(R.id.del_r3)
                val remote4 = alertDialog.findViewById<Button>(R.id.del_r4)
                val remote5 = alertDialog.findViewById<Button>(R.id.del_r5)
                val remote6 = alertDialog.findViewById<Button>(R.id.del_r6)
                val remote7 = alertDialog.findViewById<Button>(R.id.del_r7)
                val remote8 = alertDialog.findViewById<Button>(R.id.del_r8)

                val onClick = object : View.OnClickListener {
                        override fun onClick(view: View) {
                                // Ids are checked in order and the first match wins. For example,
                                // a click on the del_r3 button fails the first two checks and
                                // sends Remote3Action.
                                val id = view.id
                                if (id == remote1!!.id) {
                                        settings.actionProcessor.process(Remote1Action())
                                } else if (id == remote2!!.id) {
                                        settings.actionProcessor.process(Remote2Action())
                                } else if (id == remote3!!.id) {
                                        settings.actionProcessor.process(Remote3Action())
                                } else if (id == remote4!!.id) {
                                        settings.actionProcessor.process(Remote4Action())
                                } else if (id == remote5!!.id) {
                                        settings.actionProcessor.process(Remote5Action())
                                } else if (id == remote6!!.id) {
                                        settings.actionProcessor.process(Remote6Action())
                                } else if (id == remote7!!.id) {
                                        settings.actionProcessor.process(Remote7Action())
                                } else if (id == remote8!!.id) {
                                        settings.actionProcessor.process(Remote8Action())
                                }
                                // This runs after any branch, even when no id matched, so every
                                // click closes the dialog once its action has been handed to the
                                // processor.
                                alertDialog.cancel()
                        }
                }
                // The same listener instance is registered on all eight buttons.
                remote1!!.setOnClickListener(onClick)
                remote2!!.setOnClickListener(onClick)
                remote3!!.setOnClickListener(onClick)
                remote4!!.setOnClickListener(onClick)
                remote5!!.setOnClickListener(onClick)
                remote6!!.setOnClickListener(onClick)
                remote7!!.setOnClickListener(onClick)
                remote8!!.setOnClickListener(onClick)
        }
}
