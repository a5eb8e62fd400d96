/*
 * Drives the Settings screen under Robolectric through the Host helpers. Each test opens Settings,
 * types into fields or taps buttons, and answers any confirmation with Host.answer. It then checks
 * the latest toast, the .hr files seen through FileUtil, or the text Host.sentText reports as
 * sent. Tests that expect no device number pass null to openSettings, and replies are fed in with
 * Host.receiveSms.
 */
package ir.belranex.homeremote

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.SmsManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import ir.belranex.homeremote.activities.Admin
import ir.belranex.homeremote.activities.ImportantWarn
import ir.belranex.homeremote.activities.Main
import ir.belranex.homeremote.activities.Settings
import ir.belranex.homeremote.activities.Status
import ir.belranex.homeremote.activities.Zones
import ir.belranex.homeremote.core.io.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast

/** Jobs 12-23: the Settings screen, opened from Main's settings button. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Goes the way a user does. Main is started and its settings image clicked, and the intent
     * Main then launched is used to start Settings, so Settings gets whatever extras Main put on
     * it.
     */
    private fun openSettings(number: String? = Host.NUMBER): Settings {
        Host.prepare(number)
        Host.startMain().findViewById<ImageView>(R.id.settings).performClick()
        return Host.start(Settings::class.java, Host.started(Settings::class.java))
    }

    private fun Settings.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Settings.press(id: Int) = Host.tap(findViewById<Button>(id))

    /**
     * Builds a new FileUtil on each access; the tests use it to check which .hr files Settings
     * wrote or removed.
     */
    private val files get() = FileUtil(Host.app)

    @Test
    fun appPasswordRules() {
        val settings = openSettings()
        settings.type(R.id.password, "123")
        settings.press(R.id.save_password)
        // A three-digit entry is refused with a toast and nothing is written; the next step shows
        // four digits being accepted.
        assertEquals("رمز وارد شده باید ۴ رقم باشد", ShadowToast.getTextOfLatestToast())
        assertFalse(files.exists("password.hr"))

        settings.type(R.id.password, "1234")
        settings.press(R.id.save_password)
        assertEquals("1234", files.read("password.hr"))
        // Masking the flags with FLAG_ACTIVITY_CLEAR_TASK tests only that bit, so other flags on
        // the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, Host.started(Main::class.java)!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Once password.hr exists, a launcher start of Main is expected to finish at once, as
        // StartTest shows for the password gate.
        assertTrue(Host.start(Main::class.java, Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)).isFinishing)

        // An empty entry removes the stored password instead of being refused.
        settings.type(R.id.password, "")
        settings.press(R.id.save_password)
        assertFalse(files.exists("password.hr"))
    }

    @Test
    fun deviceNumberSavedRejectedOrPickedFromContacts() {
        val settings = openSettings(null)
        // A four-digit number is refused with a toast and number.hr is not created.
        settings.type(R.id.device_number, "0935")
        settings.press(R.id.device_number_save)
        assertEquals("شماره وارد شده اشتباه است", ShadowToast.getTextOfLatestToast())
        assertFalse(files.exists("number.hr"))

        // Saving an empty field gives no warning; it opens a contact picker with ACTION_PICK.
        settings.type(R.id.device_number, "")
        settings.press(R.id.device_number_save)
        val pick = Host.startedActivities().first()
        assertEquals(Intent.ACTION_PICK, pick.action)
        val contact = Uri.parse("content://com.android.contacts/data/7")
        // The fake resolver answers the contact URI with one row whose Phone.NUMBER column is
        // 09350001122. receiveResult returns that URI with RESULT_OK, so Settings must query it
        // and copy the number into the field.
        shadowOf(Host.app.contentResolver).setCursor(contact, RoboCursor().apply {
            setColumnNames(listOf(ContactsContract.CommonDataKinds.Phone.NUMBER))
            setResults(arrayOf(arrayOf<Any>("09350001122")))
        })
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, Intent().setData(contact))
        assertEquals("09350001122", settings.findViewById<EditText>(R.id.device_number).text.toString())

        settings.press(R.id.device_number_save)
        assertEquals("09350001122", files.read("number.hr"))
    }

    @Test
    fun withoutStoredNumberACommandWarnsAndSendsNothing() {
        val settings = openSettings(null)
        // With no stored number, the balance button only warns and Host.sentText stays null.
        settings.press(R.id.balanceUpdate)
        assertEquals("شماره تلفن دستگاه را ثبت کنید", ShadowToast.getTextOfLatestToast())
        assertNull(Host.sentText())
    }

    @Test
    fun chargeCodeAndLearnRemote() {
        val settings = openSettings()
        settings.press(R.id.chargeok)
        assertEquals("کد شارژ را وارد کنید", ShadowToast.getTextOfLatestToast())
        settings.type(R.id.chargecode, "4455")
        settings.press(R.id.chargeok)
        // The charge code is sent with # appended, so 4455 becomes 4455#; an empty field gives a
        // toast first.
        assertEquals("4455#", Host.sentText())

        settings.press(R.id.lrn_ok)
        assertEquals("لطفا نامی به انگلیسی و شامل پنج حرف برای ریموت وارد کنید", ShadowToast.getTextOfLatestToast())
        settings.type(R.id.learn_remote_edit, "gate1")
        settings.press(R.id.lrn_ok)
        // The remote name is sent as Lrn, the name and #, so gate1 becomes Lrngate1#.
        assertEquals("Lrngate1#", Host.sentText())
    }

    @Test
    fun recordModeOnCallsTheDeviceOnceDelivered() {
        val settings = openSettings()
        settings.press(R.id.record)
        // Confirming sends recon. The call follows only after that SMS's delivery intent is fired
        // with RESULT_OK and the looper is idled.
        Host.answer(true)
        assertEquals("recon", Host.sentText())
        shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.deliveryIntent.send(settings, Activity.RESULT_OK, null)
        Host.idle()
        // The call goes to tel: plus the same Host.NUMBER the SMS went to.
        assertEquals("tel:" + Host.NUMBER, Host.startedActivities().first { it.action == Intent.ACTION_CALL }.dataString)
    }

    @Test
    fun reportIsAskedAndTheReplyShown() {
        val settings = openSettings()
        settings.press(R.id.report)
        // Declining the first confirmation sends nothing, so the second press must ask again.
        Host.answer(false)
        assertNull(Host.sentText())
        settings.press(R.id.report)
        Host.answer(true)
        assertEquals("report", Host.sentText())
        // The reply text is shown unchanged as the message of the latest dialog.
        Host.receiveSms("+989121234567", "2026/12/14 21:05 admin1")
        val shown = Host.dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals("2026/12/14 21:05 admin1", shown)
    }

    @Test
    fun appAlarmsOffKeepsImportantWarnClosed() {
        val settings = openSettings()
        settings.press(R.id.app_alarm)
        Host.answer(false)
        assertEquals("0", files.read("app_alr.hr"))
        val alarm = Intent(Host.app, ImportantWarn::class.java).putExtra("cause", "zone3")
        // With app_alr.hr at 0, an ImportantWarn started for zone3 finishes at once and leaves the
        // vibrator off and the audio mode normal.
        assertTrue(Host.start(ImportantWarn::class.java, alarm).isFinishing)
        assertFalse(shadowOf(Host.app.getSystemService(android.os.Vibrator::class.java)).isVibrating)
        assertEquals(android.media.AudioManager.MODE_NORMAL, Host.app.getSystemService(android.media.AudioManager::class.java).mode)
    }

    @Test
    fun buzzerTwoOff() {
        val settings = openSettings()
        settings.press(R.id.buzzer)
        // The buzzer flow asks twice; declining both sends buz2off.
        Host.answer(false)
        Host.answer(false)
        assertEquals("buz2off", Host.sentText())
    }

    @Test
    fun balanceIsAskedAndTheReplyShown() {
        val settings = openSettings()
        settings.press(R.id.balanceUpdate)
        assertEquals("balance", Host.sentText())
        // The amount arrives in Rial and is shown in Toman, one tenth of it: 150000 Rial gives
        // 15000 Toman.
        Host.receiveSms("+989121234567", "Etebar: 150000 Rial")
        assertEquals("15000 Toman", settings.findViewById<TextView>(R.id.balance).text.toString())
    }

    @Test
    fun alarmTimeAndDeleteRemoteDialogs() {
        val settings = openSettings()
        settings.press(R.id.alarm_time)
        // Each dialog button sends a fixed text: threemin sends timealr3, and del_r8 sends del*r8.
        Host.dialog().findViewById<Button>(R.id.threemin)!!.performClick()
        assertEquals("timealr3", Host.sentText())
        settings.press(R.id.delet_remote)
        Host.dialog().findViewById<Button>(R.id.del_r8)!!.performClick()
        assertEquals("del*r8", Host.sentText())
    }

    @Test
    fun languageIsStored() {
        val settings = openSettings()
        settings.press(R.id.lang)
        // This is the same preference key that StartTest reads when it chooses Persian.
        Host.answer(true)
        assertEquals("fa-IR", Host.app.getSharedPreferences("lang", 0).getString("language", null))
    }

    @Test
    fun zonesAdminAndStatusOpenWithTheSidAndBackCloses() {
        // Settings is started directly, not through Main. The password is stored, and sid 42 is
        // both in the sid file and in the intent extra.
        Host.prepare()
        files.write("1234", "password.hr")
        files.write("42", "sid")
        val settings = Host.start(Settings::class.java, Intent(Host.app, Settings::class.java).putExtra("sid", "42"))
        for ((id, screen) in listOf(R.id.zone to Zones::class.java, R.id.admin to Admin::class.java, R.id.status to Status::class.java)) {
            settings.press(id)
            // Each screen must receive the same sid and stay open when started with it; StartTest
            // shows Status finishing for a stale sid of 1.
            val opened = Host.started(screen)!!
            assertEquals("42", opened.getStringExtra("sid"))
            assertFalse(Host.start(screen, opened).isFinishing)
        }
        settings.press(R.id.back)
        assertTrue(settings.isFinishing)
    }
}
