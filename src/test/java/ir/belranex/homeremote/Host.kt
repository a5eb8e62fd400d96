/*
 * Test helpers that put the app and the Robolectric host into a known state and act as the user
 * and the radio. prepare must run first in every test: it fakes media info, grants permissions,
 * forces English, clears the last sent SMS and stores the device number. The other helpers start
 * activities, tap views, answer the latest dialog, read what was sent or started, and deliver
 * incoming SMS as GSM SMS-DELIVER PDUs in a broadcast.
 */
package ir.belranex.homeremote

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Telephony
import android.support.v7.app.AlertDialog
import android.telephony.SmsManager
import android.view.MotionEvent
import android.view.View
import ir.belranex.homeremote.activities.Main
import ir.belranex.homeremote.core.io.FileUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.ByteArrayOutputStream

/**
 * The host's part for the tests and the start: media info, permissions, taps, the radio's PDUs.
 */
object Host {
    /**
     * The default device number written to number.hr; incoming tests send from its international
     * form.
     */
    const val NUMBER = "09121234567"

    val app: Context get() = RuntimeEnvironment.getApplication()

    fun prepare(number: String? = NUMBER) {
        // Gives every media source a 500 ms duration and no preparation delay, so
        // MediaPlayer.create on raw sounds works under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS)
        // commit is synchronous, so the next activity's attachBaseContext already reads "en-US".
        app.getSharedPreferences("lang", 0).edit().putString("language", "en-US").commit()
        // Clearing it makes sentText return null until something in this test sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams()
        // Passing null leaves number.hr absent, which the missing-number test needs.
        if (number != null) FileUtil(app).write(number, "number.hr")
    }

    /** HomeRemote is up; Main starts from the launcher intent, as Android starts it. */
    fun startMain(): Main =
        Robolectric.buildActivity(Main::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    /**
     * Without an intent, an explicit one for `type` is used.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()

    /**
     * Runs everything queued on the main looper, such as broadcasts and posted clicks.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Dispatches real down and up events at the view's centre, so OnTouchListener handlers see the
     * gesture, which performClick would bypass.
     */
    fun tap(view: View) {
        val x = view.width / 2f
        val y = view.height / 2f
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /**
     * Fails with a ClassCastException if the newest dialog is not an AlertDialog.
     */
    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Answers the latest prompt: true is its first button, false its second. */
    fun answer(first: Boolean) {
        // BUTTON_POSITIVE is the first choice in PopUp.prompt and BUTTON_NEGATIVE the second.
        dialog().getButton(if (first) Dialog.BUTTON_POSITIVE else Dialog.BUTTON_NEGATIVE).performClick()
        idle()
    }

    /**
     * Null when nothing was sent since prepare.
     */
    fun sentText(): String? = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams?.text

    /** Started intents, newest first. */
    fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    /** The last started intent for `type`, dropping the others started since the last look. */
    fun started(type: Class<*>): Intent? = startedActivities().firstOrNull { it.component?.className == type.name }

    /** Delivers an SMS from `from` the way the radio does: SMS_RECEIVED with GSM SMS-DELIVER PDUs. */
    fun receiveSms(from: String, body: String) {
        // 67 UTF-16 characters make 134 bytes, which fits one PDU's 140-byte user data. Each chunk
        // becomes its own PDU in the same intent.
        val pdus = body.chunked(67).map { pdu(from, it) }.toTypedArray<Any>()
        // The "format" extra tells the platform parser to read the PDUs as GSM.
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", pdus).putExtra("format", "3gpp"))
        idle()
    }

    private fun pdu(from: String, text: String): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(0x00) // no SMSC address
        out.write(0x04) // SMS-DELIVER
        val digits = from.removePrefix("+")
        // The address length counts digits, not bytes: "+989121234567" gives 12.
        out.write(digits.length)
        // 0x91 marks an international number. The digits follow as swapped nibble pairs, so "98"
        // is written as 0x89, and an odd count is padded with F.
        out.write(if (from.startsWith("+")) 0x91 else 0x81)
        (if (digits.length % 2 == 1) digits + "F" else digits).chunked(2)
            .forEach { out.write(Integer.parseInt("" + it[1] + it[0], 16)) }
        out.write(0x00) // protocol identifier
        out.write(0x08) // UCS-2
        listOf(0x62, 0x21, 0x51, 0x40, 0x00, 0x00, 0x00).forEach { out.write(it) } // 26-12-15 04:00
        // Big-endian UTF-16 matches UCS-2 for these characters; the length byte counts octets, so
        // "Battery low" gives 22.
        val ud = text.toByteArray(Charsets.UTF_16BE)
        out.write(ud.size)
        out.write(ud)
        return out.toByteArray()
    }
}
