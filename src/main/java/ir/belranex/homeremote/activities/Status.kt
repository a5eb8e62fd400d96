/*
 * Shows the alarm system's state by reading the text file "status.hr" line by line and filling one
 * labelled row of two TextViews per recognised key. When "password.hr" exists, onCreate first
 * requires a "sid" extra in the launching intent that equals the stored "sid" value, and otherwise
 * sends the user to Login. The screen is refilled in onCreate, on every resume, and whenever the
 * "ir.belranex.homeremote.UPDATE_STATUS" broadcast arrives. Only the broadcast path also saves the
 * parsed balance to "balance.hr". The update button asks for confirmation and then hands a
 * StatusAction to ActionProcessor.
 */
package ir.belranex.homeremote.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.actioncenter.ActionProcessor
import ir.belranex.homeremote.core.actioncenter.StatusAction
import ir.belranex.homeremote.core.getDigits
import ir.belranex.homeremote.core.io.FileUtil
import ir.belranex.homeremote.core.isNull
import ir.belranex.homeremote.core.ui.LanguageUtil
import ir.belranex.homeremote.core.ui.PopUp

import java.io.BufferedReader
import java.io.StringReader

class Status : AppCompatActivity() {
    /**
     * Assigned in onCreate before any read. updateStatus also guards it with isNull and builds a
     * new FileUtil when that check fires.
     */
    lateinit var fileUtil: FileUtil
    /**
     * Calls updateStatus(true), the only caller that asks for the balance to be written to disk.
     * It is registered in onCreate and onResume and unregistered in onPause.
     */
    var updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateStatus(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_status)
        // The preference defaults to "en-US". Only the exact value "fa-IR" switches the layout to
        // right-to-left.
        if (getSharedPreferences("lang", MODE_PRIVATE).getString("language", "en-US") == "fa-IR")
            ViewCompat.setLayoutDirection(window.decorView, ViewCompat.LAYOUT_DIRECTION_RTL)
        // Must be set before the password check and the first updateStatus call below, since both
        // use it.
        fileUtil = FileUtil(this)

        val actionProcessor = ActionProcessor(this)
        // When a password is set, the activity needs the session id handed over by Login
        if (fileUtil.exists("password.hr")) {
            // Each failing case (no intent, no extras, no "sid", or a "sid" that differs from the
            // stored one) opens Login, finishes and returns. In those cases the status is never
            // read and the receiver is never registered.
            if (intent == null) {
                startActivity(Intent(this, Login::class.java))
                finish()
                return
            } else if (intent.extras == null) {
                startActivity(Intent(this, Login::class.java))
                finish()
                return
            } else if (intent.extras.getString("sid") == null) {
                startActivity(Intent(this, Login::class.java))
                finish()
                return
            } else {
                if (intent.extras.getString("sid") != null) {
                    val sid = intent.extras.getString("sid")
                    // The stored session id is read under the plain name "sid". A null read never
                    // equals a non-null extra, so it also redirects.
                    if (sid != fileUtil.read("sid")) {
                        startActivity(Intent(this, Login::class.java))
                        finish()
                        return
                    }

                }
            }
        }
        // The first fill passes the default false, so opening the screen never overwrites
        // "balance.hr".
        updateStatus()
        val intentFilter = IntentFilter()
        intentFilter.addAction("ir.belranex.homeremote.UPDATE_STATUS")
        // onResume runs right after this and unregisters before registering again, so the receiver
        // does not end up registered twice.
        registerReceiver(updateReceiver, intentFilter)
        // The callback gets the dialog and whether the first button was chosen. Because of the
        // semicolon, the StatusAction is sent only on true, but the dialog is cancelled in both
        // cases.
        findViewById<Button>(R.id.update).setOnClickListener { PopUp.prompt(this,"بروزرسانی وضعیت",Pair("ادامه","بازگشت")){alertDialog, result ->  if(result) actionProcessor.process(StatusAction());alertDialog.cancel() } }
        findViewById<Button>(R.id.back).setOnClickListener {  finish() }
    }

    /**
     * This runs before onCreate, while the activity has no context of its own, so the language
     * preference is read through newBase. The wrapped context then supplies the locale for every
     * getString call.
     */
    override fun attachBaseContext(newBase: Context) {
        if (newBase.getSharedPreferences("lang", MODE_PRIVATE).getString("language", "en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(newBase,"fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(newBase,"en-US"))

    }

    /**
     * Reads the whole file and sends each line to the first branch whose test matches, checked top
     * to bottom. The value is the text between the first and second "=". A matching line with no
     * "=" makes split("=")[1] throw. If the file is missing or read returns null, the rows keep
     * their previous text.
     */
    fun updateStatus(saveEtebar: Boolean = false) {
        fileUtil.isNull { fileUtil = FileUtil(this)}
        if (fileUtil.exists("status.hr")) {
            fileUtil.read("status.hr")?.run {
                BufferedReader(StringReader(this)).forEachLine {
                    Log.d("line", it)
                    when {
                        it.startsWith("system") -> getView(R.id.system).run {
                            first.text = getString(R.string.system)
                            // Example: "system=armed" shows the armed string. Any other value,
                            // including an empty one, shows the not-armed string.
                            second.text = when (it.split("=")[1]) {
                                "armed" -> getString(R.string.armed)
                                else -> getString(R.string.notarmed)
                            }
                        }
                        it.startsWith("zone1") -> getView(R.id.zone1).run {
                            first.text = getString(R.string.zone1)
                            // The zone, buzzer, half, speaker and alarm rows all follow this
                            // pattern: only the exact value "active" counts as active, and
                            // everything else shows the deactive string.
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }
                        it.startsWith("zone2") -> getView(R.id.zone2).run {
                            first.text = getString(R.string.zone2)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }
                        it.startsWith("zone3") -> getView(R.id.zone3).run {
                            first.text = getString(R.string.zone3)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }
                        it.startsWith("zone4") -> getView(R.id.zone4).run {
                            first.text = getString(R.string.zone4)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }
                        it.startsWith("zone5") -> getView(R.id.zone5).run {
                            first.text = getString(R.string.zone5)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }
                        it.startsWith("buzzer1") -> getView(R.id.buzzer1).run {
                            first.text = getString(R.string.buzzer1)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }
                        it.startsWith("buzzer2") -> getView(R.id.buzzer2).run {
                            first.text = getString(R.string.buzzer2)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }
                        it.startsWith("half1") -> getView(R.id.half1).run {
                            first.text = getString(R.string.half1)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }

                        it.startsWith("half2") -> getView(R.id.half2).run {
                            first.text = getString(R.string.half2)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }

                        it.startsWith("sp_out") -> getView(R.id.spout).run {
                            first.text = getString(R.string.outspeaker)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }

                        it.startsWith("sp_in") -> getView(R.id.spin).run {
                            first.text = getString(R.string.inspeaker)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }
                        it.startsWith("alarm") -> getView(R.id.alarm).run {
                            first.text = getString(R.string.alarm)
                            second.text = when (it.split("=")[1]) {
                                "active" -> getString(R.string.active)
                                else -> getString(R.string.deactive)
                            }
                        }

                        // The substrings are tested in order and "one h" is checked before the
                        // minute forms. For example, "time_alr=two min" shows the two-minute
                        // string. A value matching none of them leaves the row's text unchanged.
                        it.startsWith("time_alr") -> getView(R.id.time_alr).run {
                            first.text = getString(R.string.alarm_time_status)
                            val value = it.split("=")[1]
                            when {
                                value.contains("one h") -> second.text = getString(R.string.onehour)
                                value.contains("one m") -> second.text = getString(R.string.oneminute)
                                value.contains("two m") -> second.text = getString(R.string.twominute)
                                value.contains("three m") -> second.text = getString(R.string.threeminute)
                                value.contains("four m") -> second.text = getString(R.string.fourminute)
                                value.contains("five m") -> second.text = getString(R.string.fiveminute)
                            }
                        }

                        // Here the default is reversed: only the exact value "off" shows off, and
                        // any other value shows on.
                        it.startsWith("relay") -> getView(R.id.ploro).run {
                            first.text = getString(R.string.relay)
                            second.text = when (it.split("=")[1]) {
                                "off" -> getString(R.string.off)
                                else -> getString(R.string.on)
                            }
                        }


                        // "not" marks an empty slot and shows the empty string resource. Any other
                        // value is shown raw, for example "admin1=abc" shows "abc".
                        it.startsWith("admin1") -> getView(R.id.admin1).run {
                            first.text = getString(R.string.admin1)
                            second.text = when (it.split("=")[1]) {
                                "not" -> getString(R.string.empty)
                                else -> it.split("=")[1]
                            }
                        }

                        it.startsWith("admin2") -> getView(R.id.admin2).run {
                            first.text = getString(R.string.admin2)
                            second.text = when (it.split("=")[1]) {
                                "not" -> getString(R.string.empty)
                                else -> it.split("=")[1]
                            }
                        }

                        it.startsWith("admin3") -> getView(R.id.admin3).run {
                            first.text = getString(R.string.admin3)
                            second.text = when (it.split("=")[1]) {
                                "not" -> getString(R.string.empty)
                                else -> it.split("=")[1]
                            }
                        }

                        it.startsWith("admin4") -> getView(R.id.admin4).run {
                            first.text = getString(R.string.admin4)
                            second.text = when (it.split("=")[1]) {
                                "not" -> getString(R.string.empty)
                                else -> it.split("=")[1]
                            }
                        }

                        it.startsWith("admin5") -> getView(R.id.admin5).run {
                            first.text = getString(R.string.admin5)
                            second.text = when (it.split("=")[1]) {
                                "not" -> getString(R.string.empty)
                                else -> it.split("=")[1]
                            }
                        }

                        // Battery, signal, remote and temperature values are shown exactly as they
                        // appear in the file, without translation.
                        it.startsWith("battery") -> getView(R.id.battery).run {
                            first.text = getString(R.string.battery)
                            second.text = it.split("=")[1]
                        }
                        it.startsWith("power signal") -> getView(R.id.signal).run {
                            first.text = getString(R.string.signal)
                            second.text = it.split("=")[1]
                        }
                        // Unlike its neighbours, this test uses contains, so any line with
                        // "remote" anywhere that reached this point fills the remotes row.
                        it.contains("remote") -> getView(R.id.remotes).run {
                            first.text = getString(R.string.remotes)
                            second.text = it.split("=")[1]
                        }
                        it.startsWith("temperature") -> getView(R.id.temp).run {
                            first.text = getString(R.string.temperature)
                            second.text = it.split("=")[1]
                        }
                        it.startsWith("electric") -> getView(R.id.electric).run {
                            first.text = getString(R.string.electric)
                            // Only the exact value "on" shows on. Any other value shows off, the
                            // opposite default from the relay row.
                            second.text = when (it.split("=")[1]) {
                                "on" -> getString(R.string.on)
                                else -> getString(R.string.off)
                            }
                        }
                        // This line is split on ":" rather than "=". The segment after the first
                        // colon goes through getDigits, then the last character is dropped. For
                        // example, a result of "15000" is shown as "1500" followed by the toman
                        // string. An empty result makes substring(0, -1) throw.
                        it.startsWith("etebar") -> getView(R.id.etebar).run {
                            first.text = getString(R.string.balance_status)
                            val etebar = it.split(":")[1].getDigits()
                            second.text = etebar.substring(0, etebar.length - 1) + getString(R.string.toman)
                            if (saveEtebar)
                                // Only the broadcast path gets here, and it saves the same trimmed
                                // digits shown on screen.
                                fileUtil.write(etebar.substring(0, etebar.length - 1) , "balance.hr")
                        }
                    }
                }
            }
        }
    }

    /**
     * Each id names a row that contains its own R.id.title and R.id.value TextViews. first is the
     * label and second is the value, and every branch of updateStatus relies on that order.
     */
    private fun getView(id: Int): Pair<TextView, TextView> {
        return Pair(findViewById<View>(id).findViewById<TextView>(R.id.title), findViewById<View>(id).findViewById<TextView>(R.id.value))
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered. That
     * exception is caught and logged so pausing cannot crash the activity.
     */
    override fun onPause() {
        super.onPause()
        try {
            unregisterReceiver(updateReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // On the first resume this removes the registration made in onCreate. After a pause
            // the receiver is already gone, so the catch below absorbs the exception.
            unregisterReceiver(updateReceiver)

        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // Refreshes with the default false, so coming back to the screen shows the current file
        // contents without saving the balance.
        updateStatus()
        val intentFilter = IntentFilter()
        intentFilter.addAction("ir.belranex.homeremote.UPDATE_STATUS")
        registerReceiver(updateReceiver, intentFilter)
    }
}
