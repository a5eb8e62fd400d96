/*
 * Routes the settings buttons' touches to one SettingsTouchListener and shows the balance and
 * report replies stored by the SMS side. It applies the same session check as the other protected
 * screens and keeps the sid. It then registers one receiver for UPDATE_BALANCE and UPDATE_REPORT.
 * A report opens a dialog with report.hr, and any other broadcast rereads balance.hr.
 * onActivityResult copies a picked contact's number into the device number field, and onDestroy
 * drops the receiver.
 */
package ir.belranex.homeremote.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.actioncenter.ActionProcessor
import ir.belranex.homeremote.core.ui.LanguageUtil

/**
 * Every button is handled by one SettingsTouchListener; this screen also shows the balance and the
 * report that SMSReceiver stores.
 */
class Settings : AppCompatActivity() {
    /**
     * Created in onCreate from R.raw.button; it is null before that, and MediaPlayer.create also
     * gives null if the sound cannot be prepared.
     */
    var buttonSound: MediaPlayer? = null
    /**
     * Assigned in onCreate before the receiver is registered, so updateReceiver and showBalance
     * always find it set.
     */
    lateinit var actionProcessor: ActionProcessor
    /**
     * Stays "" when no password is stored.
     */
    var sid = ""

    var updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only these two actions are registered, so every broadcast that is not UPDATE_REPORT
            // is treated as a balance update.
            if (intent?.action == "ir.belranex.homeremote.UPDATE_REPORT")
                AlertDialog.Builder(this@Settings).setMessage(actionProcessor.fileUtil.read("report.hr")).show()
            else
                showBalance()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Window features must be requested before setContentView installs the layout, so this
        // order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_settings)
        actionProcessor = ActionProcessor(this)
        buttonSound = MediaPlayer.create(this, R.raw.button)

        // As in Status: with a password set, the "sid" extra must equal the stored one.
        if (actionProcessor.fileUtil.exists("password.hr")) {
            // A missing extra becomes "", which fails the comparison whenever a non-empty sid is
            // stored.
            sid = intent?.extras?.getString("sid") ?: ""
            if (sid != actionProcessor.fileUtil.read("sid")) {
                startActivity(Intent(this, Login::class.java))
                finish()
                return
            }
        }

        // A single listener instance, built with this activity, receives the touches of every
        // button below.
        val listener = SettingsTouchListener(this)
        for (id in intArrayOf(R.id.save_password, R.id.back, R.id.zone, R.id.admin, R.id.lang,
                R.id.device_number_save, R.id.chargeok, R.id.lrn_ok, R.id.record, R.id.report,
                R.id.app_alarm, R.id.buzzer, R.id.balanceUpdate, R.id.status, R.id.alarm_time,
                R.id.delet_remote))
            findViewById<Button>(id).setOnTouchListener(listener)

        // Fills the balance at once from the stored file, before any update broadcast arrives.
        showBalance()
        val intentFilter = IntentFilter("ir.belranex.homeremote.UPDATE_BALANCE")
        intentFilter.addAction("ir.belranex.homeremote.UPDATE_REPORT")
        registerReceiver(updateReceiver, intentFilter)
    }

    /**
     * When balance.hr is absent the view keeps its layout text; otherwise it shows the stored
     * figure followed by the toman string.
     */
    fun showBalance() {
        if (actionProcessor.fileUtil.exists("balance.hr"))
            findViewById<TextView>(R.id.balance).text =
                actionProcessor.fileUtil.read("balance.hr") + getString(R.string.toman)
    }

    /**
     * Request 101 is the contact picker that an empty device number opens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or a result without a URI changes nothing.
        if (requestCode != 101 || resultCode != RESULT_OK || data?.data == null) return
        // Only the phone NUMBER column is asked for, and only the first row is used. A null cursor
        // is skipped, and use closes the cursor.
        contentResolver.query(data.data!!, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)?.use {
            if (it.moveToFirst()) findViewById<EditText>(R.id.device_number).setText(it.getString(0))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The Login redirect returns from onCreate before registerReceiver, so unregistering can
        // throw IllegalArgumentException; it is caught so onDestroy still completes.
        try {
            unregisterReceiver(updateReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        if (newBase.getSharedPreferences("lang", MODE_PRIVATE).getString("language", "en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(newBase, "fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(newBase, "en-US"))
    }
}
