/*
 * Drives Main through real taps and dialog answers and checks the SMS text, destination and side
 * effects produced by ActionProcessor. Covered here: the prompts for each button, the call from
 * mic, forwarding the sid to Settings, and the exit that stops Main's thread. Also covered:
 * refusals when the number or CALL_PHONE is missing, and the sent and delivery reports that toast
 * and close the matching PleaseWait. Every test calls Host.prepare first, so sentText starts at
 * null.
 */
package ir.belranex.homeremote

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import ir.belranex.homeremote.activities.Main
import ir.belranex.homeremote.activities.PleaseWait
import ir.belranex.homeremote.activities.Settings
import ir.belranex.homeremote.core.io.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.telephony.SmsManager

/** Jobs 4-11: Main's buttons and ActionProcessor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainTest {

    /**
     * Main's image buttons react to touch events, so taps go through Host.tap rather than
     * performClick.
     */
    private fun tap(main: Activity, id: Int) = Host.tap(main.findViewById<ImageView>(id))

    @Test
    fun eyeSendsInput4Unarmed() {
        Host.prepare()
        val main = Host.startMain()
        tap(main, R.id.eye)
        // The eye opens two prompts in turn; choosing the second button on both ends at
        // "half2off".
        Host.answer(false)
        Host.answer(false)
        assertEquals("half2off", Host.sentText())
        // The SMS goes to the number stored in number.hr.
        assertEquals(Host.NUMBER, shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.destinationAddress)
    }

    @Test
    fun alarmSpeakersDialogSendsExternalSpeakerOn() {
        Host.prepare()
        val main = Host.startMain()
        tap(main, R.id.alarm)
        // The alarm button shows a layout dialog; its external siren button then prompts, and the
        // first choice sends "spouton".
        Host.dialog().findViewById<Button>(R.id.external_siren)!!.performClick()
        Host.answer(true)
        assertEquals("spouton", Host.sentText())
    }

    @Test
    fun relaySendsOff() {
        Host.prepare()
        tap(Host.startMain(), R.id.relay)
        Host.answer(false)
        assertEquals("relayoff", Host.sentText())
    }

    @Test
    fun doorOpensOnlyAfterTheConfirm() {
        Host.prepare()
        val main = Host.startMain()
        tap(main, R.id.door)
        Host.answer(false)
        // A declined confirm sends nothing, so sentText is still null.
        assertNull(Host.sentText())
        tap(main, R.id.door)
        Host.answer(true)
        assertEquals("door", Host.sentText())
    }

    @Test
    fun lockArmsAndUnlockDisarms() {
        Host.prepare()
        val main = Host.startMain()
        tap(main, R.id.lock)
        Host.answer(true)
        assertEquals("close", Host.sentText())
        tap(main, R.id.unlock)
        Host.answer(true)
        assertEquals("open", Host.sentText())
    }

    @Test
    fun micCallsTheDevice() {
        Host.prepare()
        Host.startMain().findViewById<ImageView>(R.id.mic).performClick()
        // The newest started intent is the call; mic uses performClick, unlike the other buttons.
        val call = Host.startedActivities().first()
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:" + Host.NUMBER, call.dataString)
    }

    @Test
    fun settingsForwardsTheSidAndExitCloses() {
        Host.prepare()
        // With a password and sid "5" stored, Main must be started with sid "5" and pass it on.
        FileUtil(Host.app).write("77", "password.hr")
        FileUtil(Host.app).write("5", "sid")
        // The thread set is captured before building Main so that the thread Main starts can be
        // picked out afterwards.
        val before = Thread.getAllStackTraces().keys
        val controller = Robolectric.buildActivity(Main::class.java, Intent(Host.app, Main::class.java).putExtra("sid", "5")).setup()
        val main = controller.get()
        val clock = (Thread.getAllStackTraces().keys - before).single { it.javaClass.name.startsWith(Main::class.java.name) }
        main.findViewById<ImageView>(R.id.settings).performClick()
        assertEquals("5", Host.started(Settings::class.java)!!.getStringExtra("sid"))
        main.findViewById<ImageView>(R.id.exit).performClick()
        assertTrue(main.isFinishing)
        controller.destroy()
        clock.join(3000)
        // After destroy, that thread must end within 3 seconds.
        assertFalse(clock.isAlive)
    }

    @Test
    fun withoutNumberOrCallPermissionNothingIsAsked() {
        Host.prepare(null)
        val main = Host.startMain()
        val dialogs = ShadowDialog.getShownDialogs().size
        tap(main, R.id.relay)
        // With no number.hr, tapping only shows a toast.
        assertEquals("شماره دستگاه را ثبت کنید", ShadowToast.getTextOfLatestToast())
        FileUtil(Host.app).write(Host.NUMBER, "number.hr")
        // With the number back but CALL_PHONE denied, the tap must not show a new dialog either.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE)
        tap(main, R.id.relay)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun deliveryReportClosesPleaseWaitWithTheSameId() {
        Host.prepare()
        val main = Host.startMain()
        tap(main, R.id.relay)
        Host.answer(true)
        // The PleaseWait intent that the send started carries the id that the delivery report must
        // match.
        val wait = Host.start(PleaseWait::class.java, Host.started(PleaseWait::class.java))
        // A report for a different id (one more) must leave this wait open.
        Host.app.sendBroadcast(Intent("ir.belranex.homeremote.SMS_DELIVER").putExtra("id", wait.intent.getIntExtra("id", 0) + 1))
        Host.idle()
        assertFalse(wait.isFinishing)

        val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        // A successful sent report shows a toast but does not close the wait.
        sms.sentIntent.send(main, Activity.RESULT_OK, null)
        Host.idle()
        assertEquals("پیام ارسال شد", ShadowToast.getTextOfLatestToast())
        // Only the delivery report closes the wait and shows the action's message.
        sms.deliveryIntent.send(main, Activity.RESULT_OK, null)
        Host.idle()
        assertTrue(wait.isFinishing)
        assertEquals("وسایل برقی روشن شد", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedSendClosesPleaseWaitAndDropsItsDeliveryReceiver() {
        Host.prepare()
        tap(Host.startMain(), R.id.relay)
        Host.answer(true)
        val wait = Host.start(PleaseWait::class.java, Host.started(PleaseWait::class.java))
        // A failed send closes the wait and shows the failure toast.
        shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.sentIntent
            .send(Host.app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null)
        Host.idle()
        assertTrue(wait.isFinishing)
        assertEquals("پیام ارسال نشد", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .none { it.intentFilter.actionsIterator().asSequence().any { a -> a.startsWith("SMS_") } })
    }

    @Test
    fun twoSendsEachCloseOnlyTheirOwnPleaseWait() {
        Host.prepare()
        val main = Host.startMain()
        // Two sends, each paired with its own PleaseWait and SMS parameters.
        val waits = (1..2).map {
            tap(main, R.id.relay)
            Host.answer(true)
            Host.start(PleaseWait::class.java, Host.started(PleaseWait::class.java)) to
                shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
        }
        // The first delivery report closes only the first wait; the second stays open until its
        // own report arrives.
        waits[0].second.deliveryIntent.send(main, Activity.RESULT_OK, null)
        Host.idle()
        assertTrue(waits[0].first.isFinishing)
        assertFalse(waits[1].first.isFinishing)
        waits[1].second.deliveryIntent.send(main, Activity.RESULT_OK, null)
        Host.idle()
        assertTrue(waits[1].first.isFinishing)
    }
}
