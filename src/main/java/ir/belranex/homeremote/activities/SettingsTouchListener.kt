/*
 * Handles every button on the settings screen: on press it plays the screen's button sound and
 * shows a pressed background, and on release it runs the action chosen by the button's id. Most
 * actions either write small state files through the action processor's file utility, open another
 * screen, or send a command object to the action processor. Yes/no choices go through PopUp
 * prompts, whose inner callback classes below receive the dialog and a Boolean that is true for
 * the first of the two answers. The screen, password and language state is shared with the
 * Settings activity, which must expose actionProcessor, sid and buttonSound.
 */
package ir.belranex.homeremote.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.ContactsContract
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText

import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.isNotNull
import ir.belranex.homeremote.core.validatePhoneNumber
import ir.belranex.homeremote.core.actioncenter.BalanceAction
import ir.belranex.homeremote.core.actioncenter.Buz1OffAction
import ir.belranex.homeremote.core.actioncenter.Buz1OnAction
import ir.belranex.homeremote.core.actioncenter.Buz2OffAction
import ir.belranex.homeremote.core.actioncenter.Buz2OnAction
import ir.belranex.homeremote.core.actioncenter.ChargeCodeAction
import ir.belranex.homeremote.core.actioncenter.LrnActive
import ir.belranex.homeremote.core.actioncenter.ReconAction
import ir.belranex.homeremote.core.actioncenter.RecoffAction
import ir.belranex.homeremote.core.actioncenter.ReportAction
import ir.belranex.homeremote.core.ui.PopUp

/**
 * Every view this listener is attached to must be a Button, because both the down and up branches
 * cast the view without checking.
 */
class SettingsTouchListener(val settings: Settings) : View.OnTouchListener {
    /**
     * Always returns false, so the Button's own touch handling still runs; a clickable Button
     * consumes ACTION_DOWN that way, which keeps the gesture alive so that ACTION_UP still reaches
     * this listener.
     */
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        when (event.action) {
            //region MotionEvent.ACTION_DOWN
            MotionEvent.ACTION_DOWN -> {
                // The sound is optional, so it is played only when the Settings screen has one
                // loaded.
                settings.buttonSound.isNotNull { settings.buttonSound?.start() }
                (view as Button).setBackgroundResource(R.drawable.button_pressed)
                // Restores the normal background after 1500 ms even if no ACTION_UP arrives, for
                // example when the gesture is cancelled and falls to the else branch, which does
                // not reset it.
                Handler()
                    .postDelayed(
                        {
                            view.setBackgroundResource(R.drawable.button_normal)
                        },
                        1500
                    )
            }
            //endregion

            //region MotionEvent.ACTION_UP
            MotionEvent.ACTION_UP -> {
                (view as Button).setBackgroundResource(R.drawable.button_normal)
                // Each branch looks up its Button by resource id and compares ids, so a branch
                // matches only when the released view is that Button.
                when (view.id) {
                    //region R.id.save_password
                    settings.findViewById<Button>(R.id.save_password).id -> {
                        // Reads the new password; the three outcomes depend only on its length.
                        val password_input =
                            settings.findViewById<EditText>(R.id.password).text.toString()
                        // An empty field removes the stored password instead of saving an empty
                        // one.
                        if (password_input.length == 0) {
                            settings.actionProcessor
                                .fileUtil
                                .delete("password.hr")

                            // Reports success after the delete; this branch does not check whether
                            // a password file existed.
                            settings.actionProcessor
                                .success(
                                    "رمز برنامه حذف شد"
                                )
                        } else {
                            // Lengths 1 to 3 are rejected, so "12" gives an error, while "1234"
                            // and any longer input such as "123456" are stored.
                            if (password_input.length < 4) {
                                settings.actionProcessor
                                    .error("رمز وارد شده باید ۴ رقم باشد")
                            } else {
                                // The password is stored as plain text in password.hr, the file
                                // that the zone, admin and status branches check for.
                                settings.actionProcessor
                                    .fileUtil
                                    .write(password_input, "password.hr")
                                settings.actionProcessor
                                    .success("رمز برنامه ثبت شد")

                                // Builds the launcher intent for this package so that the app
                                // starts again from its entry screen after a password is set.
                                val i: Intent = settings
                                    .baseContext
                                    .packageManager
                                    .getLaunchIntentForPackage(
                                        settings.baseContext.packageName
                                    )!!
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                                settings.startActivity(i)
                            }
                        }
                        // The save branch returns here so that the shared return at the end of
                        // ACTION_UP is never reached from it.
                        return false
                    }
                    //endregion

                    //region R.id.back
                    settings.findViewById<Button>(R.id.back).id -> {
                        // Closes Settings and returns to the screen that opened it.
                        settings.finish()
                        return false
                    }
                    //endregion

                    //region R.id.zone
                    settings.findViewById<Button>(R.id.zone).id -> {
                        val intent: Intent =
                            Intent(settings.applicationContext, Zones::class.java)

                        // The session id is forwarded only when a password has been set, so with
                        // no password.hr the Zones screen gets no "sid" extra.
                        if (settings.actionProcessor
                                .fileUtil
                                .exists("password.hr")
                        ) {
                            intent.putExtra("sid", settings.sid)
                        }
                        settings.startActivity(intent)
                        return false
                    }
                    //endregion

                    //region R.id.admin
                    settings.findViewById<Button>(R.id.admin).id -> {
                        val intent: Intent =
                            Intent(settings.applicationContext, Admin::class.java)

                        // Same rule as the zone branch: Admin receives "sid" only while
                        // password.hr exists.
                        if (settings.actionProcessor
                                .fileUtil
                                .exists("password.hr")
                        ) {
                            intent.putExtra("sid", settings.sid)
                        }
                        settings.startActivity(intent)
                        return false
                    }
                    //endregion

                    //region R.id.lang
                    settings.findViewById<Button>(R.id.lang).id -> {
                        // The Boolean the prompt passes to LanguagePrompt is true for the first
                        // answer, Persian.
                        PopUp.prompt(settings,
                               "زبان",
                               Pair(
                                   "فارسی",
                                   "English"
                               ),
                               LanguagePrompt())
                        return false
                    }
                    //endregion

                    //region R.id.device_number_save
                    settings.findViewById<Button>(R.id.device_number_save).id -> {

                        // An empty field opens the contact picker, and any other input is
                        // validated and saved.
                        val txt: String = settings.findViewById<EditText>(
                            R.id.device_number
                        ).text.toString()
                        if (txt.length == 0) {
                            // No number entered: let the user pick one from the contacts
                            val intent =
                                Intent(
                                    Intent.ACTION_PICK,
                                    Uri.parse(
                                        "content://contacts"
                                    )
                                )
                            // Narrows the pick to phone-number rows, so the picker returns a phone
                            // entry rather than a whole contact.
                            intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                            // The chosen number comes back in Settings' result callback under
                            // request code 101; nothing is stored here.
                            settings.startActivityForResult(
                                intent, 101
                            )
                        } else {

                            // Only numbers that pass validatePhoneNumber are written to number.hr;
                            // others leave the stored number unchanged and show a warning.
                            if (txt.validatePhoneNumber()) {

                                settings.actionProcessor
                                    .fileUtil
                                    .write(
                                        txt,
                                        "number.hr"
                                    )
                                settings.actionProcessor
                                    .success("شماره دستگاه ثبت شد")

                            } else {
                                settings.actionProcessor
                                    .warn("شماره وارد شده اشتباه است")
                            }
                        }
                        return false
                    }
                    //endregion

                    //region R.id.chargeok
                    settings.findViewById<Button>(R.id.chargeok).id -> {
                        // The charge code is sent as the command's leading part; only emptiness is
                        // checked here.
                        val code: String =
                            settings.findViewById<EditText>(R.id.chargecode).text.toString()
                        if (code.length > 0) {
                            settings.actionProcessor
                                .process(ChargeCodeAction().addBeforeCommand(code))
                        } else {
                            settings.actionProcessor
                                .warn("کد شارژ را وارد کنید")
                        }
                        return false
                    }
                    //endregion

                    //region R.id.lrn_ok
                    settings.findViewById<Button>(R.id.lrn_ok).id -> {
                        // The remote name is prefixed with "Lrn", so "TVone" becomes "LrnTVone";
                        // only an empty name is rejected here, and its length and letters are not
                        // checked.
                        val name: String =
                            settings.findViewById<EditText>(R.id.learn_remote_edit).text.toString()
                        if (name.length > 0) {
                            settings.actionProcessor
                                .process(
                                    LrnActive()
                                        .addBeforeCommand(
                                            "Lrn$name"
                                        )
                                )
                        } else {
                            settings.actionProcessor
                                .warn("لطفا نامی به انگلیسی و شامل پنج حرف برای ریموت وارد کنید")
                        }
                        return false
                    }
                    //endregion

                    //region R.id.record
                    settings.findViewById<Button>(R.id.record).id -> {
                        // The answer reaches RecordPrompt, which sends either the record-on or the
                        // record-off command.
                        PopUp.prompt(settings,
                               "حالت ضبط صدا برای هشدار",
                               Pair(
                                   "فعال",
                                   "غیرفعال"
                               ),
                               RecordPrompt())
                        return false
                    }
                    //endregion

                    //region R.id.report
                    settings.findViewById<Button>(R.id.report).id -> {
                        // Only the first answer sends the report request, as the ReportPrompt
                        // comment states.
                        PopUp.prompt(settings,
                               "گزارش گرفتن از 5 عملیات غیر فعال کردن دستگاه",
                               Pair(
                                   "ادامه",
                                   "بازگشت"
                               ),
                               ReportPrompt())
                        return false
                    }
                    //endregion

                    //region R.id.app_alarm
                    settings.findViewById<Button>(R.id.app_alarm).id -> {
                        // The answer is stored locally in app_alr.hr and is not sent as a command.
                        PopUp.prompt(settings,
                               "اطلاع رسانی های مهم برنامه",
                               Pair(
                                   "فعال",
                                   "غیرفعال"
                               ),
                               AppAlarmPrompt())
                        return false
                    }
                    //endregion

                    //region R.id.buzzer
                    settings.findViewById<Button>(R.id.buzzer).id -> {
                        // Opens the first of two chained prompts: this one picks the buzzer and
                        // BuzzerPrompt then asks for on or off.
                        PopUp.prompt(settings,
                               "بازر ها",
                               Pair(
                                   "بازر ۱",
                                   "بازر ۲"
                               ),
                               BuzzerPrompt())
                        return false
                    }
                    //endregion

                    //region R.id.balanceUpdate
                    settings.findViewById<Button>(R.id.balanceUpdate).id -> {
                        // Sends the balance request immediately, with no confirmation prompt.
                        settings.actionProcessor.process(BalanceAction())
                        return false
                    }
                    //endregion

                    //region R.id.status
                    settings.findViewById<Button>(R.id.status).id -> {
                        val intent: Intent =
                            Intent(settings.applicationContext, Status::class.java)
                        // Status follows the same rule as Zones and Admin: "sid" is added only
                        // when password.hr exists.
                        if (settings.actionProcessor
                                .fileUtil
                                .exists("password.hr")
                        ) {
                            intent.putExtra("sid", settings.sid)
                        }
                        settings.startActivity(intent)
                        return false
                    }
                    //endregion

                    //region R.id.alarm_time
                    settings.findViewById<Button>(R.id.alarm_time).id -> {
                        // Passes this listener to the dialog setup so that the dialog can reach
                        // the same Settings screen through it.
                        PopUp.pop(
                            settings,
                            R.layout.alarm_time,
                            TimeAlrDialogSetup(this)
                        )
                        return false
                    }
                    //endregion

                    //region R.id.delet_remote
                    settings.findViewById<Button>(R.id.delet_remote).id -> {
                        // This branch has no return of its own and ends at the shared return false
                        // below, which gives the same result as the other branches.
                        PopUp.pop(
                            settings,
                            R.layout.remove_remote,
                            RemoteDialogSetup(this)
                        )
                    }
                    //endregion

                }
                // Reached by the remote-removal branch and by any released Button whose id matches
                // no branch.
                return false
            }
            //endregion
            else -> return false
        }
        // Reached only after ACTION_DOWN, which is also not consumed.
        return false
    }

    /**
     * Stores "fa-IR" for the first answer and "en-US" for the second, as Main's first-run prompt does.
     */
    inner class LanguagePrompt : (AlertDialog, Boolean) -> Unit {
        /**
         * The choice is saved in the "lang" preferences through apply, which writes
         * asynchronously, and it takes effect only when the app is opened again, as the success
         * message tells the user.
         */
        override fun invoke(alertDialog: AlertDialog, persian: Boolean) {
            settings.getSharedPreferences("lang", Context.MODE_PRIVATE).edit()
                .putString("language", if (persian) "fa-IR" else "en-US")
                .apply()
            alertDialog.cancel()
            settings.actionProcessor.success("برای اعمال تغییرات برنامه را مجددا باز کنید")
        }
    }

    /**
     * Turns the on/off answer into one of two record commands, with true, the first answer,
     * meaning on.
     */
    inner class RecordPrompt : (AlertDialog, Boolean) -> Unit {
        /**
         * The command is queued before the dialog closes, so the dialog is cancelled whichever
         * command is sent.
         */
        override fun invoke(alertDialog: AlertDialog, on: Boolean) {
            settings.actionProcessor.process(if (on) ReconAction() else RecoffAction())
            alertDialog.cancel()
        }
    }

    /**
     * Only the first answer sends the request; the second just closes the dialog.
     */
    inner class ReportPrompt : (AlertDialog, Boolean) -> Unit {
        /**
         * Cancelling is unconditional, so choosing the second answer only dismisses the dialog.
         */
        override fun invoke(alertDialog: AlertDialog, go: Boolean) {
            if (go) settings.actionProcessor.process(ReportAction())
            alertDialog.cancel()
        }
    }

    /**
     * Writes "1" or "0" to app_alr.hr; ImportantWarn closes itself on "0".
     */
    inner class AppAlarmPrompt : (AlertDialog, Boolean) -> Unit {
        /**
         * Either answer overwrites the file, so the last choice wins.
         */
        override fun invoke(alertDialog: AlertDialog, on: Boolean) {
            settings.actionProcessor.fileUtil.write(if (on) "1" else "0", "app_alr.hr")
            alertDialog.cancel()
        }
    }

    /**
     * The first answer picks buzzer 1 and the second buzzer 2; a second prompt then asks on or off.
     */
    inner class BuzzerPrompt : (AlertDialog, Boolean) -> Unit {
        /**
         * The outer dialog is cancelled after the inner prompt is opened, and the captured first
         * flag selects which pair of buzzer commands the inner callback sends.
         */
        override fun invoke(alertDialog: AlertDialog, first: Boolean) {
            PopUp.prompt(settings, if (first) "بازر ۱" else "بازر ۲", Pair("فعال", "غیرفعال")) { dialog: AlertDialog, on: Boolean ->
                if (first)
                    // For example, answering buzzer 2 and then the second option gives first =
                    // false and on = false, which sends Buz2OffAction.
                    settings.actionProcessor.process(if (on) Buz1OnAction() else Buz1OffAction())
                else
                    settings.actionProcessor.process(if (on) Buz2OnAction() else Buz2OffAction())
                dialog.cancel()
            }
            alertDialog.cancel()
        }
    }
}
