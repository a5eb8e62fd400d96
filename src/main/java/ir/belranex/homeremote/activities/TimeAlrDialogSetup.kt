/*
 * Attaches one click listener to six time buttons in an AlertDialog. A click sends the matching
 * TimeALR action to the settings' action processor and then cancels the dialog. Because the class
 * is a function of AlertDialog, an instance can be passed where a dialog-setup callback is
 * expected, and it runs once for each dialog.
 */
package ir.belranex.homeremote.activities

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.actioncenter.TimeALR0Action
import ir.belranex.homeremote.core.actioncenter.TimeALR1Action
import ir.belranex.homeremote.core.actioncenter.TimeALR2Action
import ir.belranex.homeremote.core.actioncenter.TimeALR3Action
import ir.belranex.homeremote.core.actioncenter.TimeALR4Action
import ir.belranex.homeremote.core.actioncenter.TimeALR5Action

class TimeAlrDialogSetup(private val touchListener:SettingsTouchListener) : (AlertDialog) -> Unit {

        override fun invoke(alertDialog: AlertDialog) {
                // This is fetched once when invoke runs, and the click handler keeps this
                // reference for the dialog's lifetime.
                val settings = touchListener.settings
                // Any lookup yields null if the id is missing from the dialog, and the !! calls
                // then throw NullPointerException, so all six buttons must exist when invoke runs.
                val onehour = alertDialog.findViewById<Button>(R.id.onehour)
                val onemin = alertDialog.findViewById<Button>(R.id.onemin)
                val twomin = alertDialog.findViewById<Button>(R.id.twomin)
                val threemin = alertDialog.findViewById<Button>(R.id.threemin)
                val fourmin = alertDialog.findViewById<Button>(R.id.fourmin)
                val fivemin = alertDialog.findViewById<Button>(R.id.fivemin)

                val onClick = object : View.OnClickListener {
                        override fun onClick(view: View) {
                                val id = view.id
                                // The first matching id wins. onehour maps to TimeALR0Action, and
                                // onemin through fivemin map in order to TimeALR1Action through
                                // TimeALR5Action, so a click on twomin sends TimeALR2Action.
                                if (id == onehour!!.id) {
                                        settings.actionProcessor.process(TimeALR0Action())
                                } else if (id == onemin!!.id) {
                                        settings.actionProcessor.process(TimeALR1Action())
                                } else if (id == twomin!!.id) {
                                        settings.actionProcessor.process(TimeALR2Action())
                                } else if (id == threemin!!.id) {
                                        settings.actionProcessor.process(TimeALR3Action())
                                } else if (id == fourmin!!.id) {
                                        settings.actionProcessor.process(TimeALR4Action())
                                } else if (id == fivemin!!.id) {
                                        settings.actionProcessor.process(TimeALR5Action())
                                }
                                // This runs whether or not an id matched, so the dialog closes
                                // after every click.
                                alertDialog.cancel()
                        }
                }
                onehour!!.setOnClickListener(onClick)
                onemin!!.setOnClickListener(onClick)
                twomin!!.setOnClickListener(onClick)
                threemin!!.setOnClickListener(onClick)
                fourmin!!.setOnClickListener(onClick)
                fivemin!!.setOnClickListener(onClick)
        }
}
