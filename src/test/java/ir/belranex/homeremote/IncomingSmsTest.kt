/*
 * Feeds device replies through Host.receiveSms and checks what the manifest receiver does with
 * them. A full status reply fills Status's rows and stores the balance. Balance replies are kept
 * only from the stored device number. "Battery low" starts Warn, and a zone alarm starts
 * ImportantWarn with sound, vibration and animation. Started activities are launched by hand from
 * the captured intents.
 */
package ir.belranex.homeremote

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import ir.belranex.homeremote.activities.ImportantWarn
import ir.belranex.homeremote.activities.Status
import ir.belranex.homeremote.activities.Warn
import ir.belranex.homeremote.core.io.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 26-29: the device's SMS through the manifest's receiver, Status, Warn and ImportantWarn. */
@RunWith(RobolectricTestRunner::class)
class IncomingSmsTest {
    /**
     * The international form of Host.NUMBER.
     */
    private val device = "+989121234567"

    /**
     * Renders one Status row as "title=value" for compact assertions.
     */
    private fun Status.row(id: Int): String {
        val row = findViewById<View>(id)
        return row.findViewById<TextView>(R.id.title).text.toString() + "=" + row.findViewById<TextView>(R.id.value).text
    }

    @Test
    fun statusReplyFillsStatusAndUpdateAsksAgain() {
        Host.prepare()
        val status = Host.start(Status::class.java)
        // The reply mixes lowercase keys, spaces in a key and a colon for etebar; "admin2=not"
        // must display as Empty.
        Host.receiveSms(device, "System=armed\nzone3=active\nrelay=off\ntime_alr=two min\nadmin2=not\n" +
            "battery=12.5v\npower signal=21\nremotes=3\nelectric=on\netebar:150000")
        assertEquals("System=Armed", status.row(R.id.system))
        assertEquals("Zone 3=Active", status.row(R.id.zone3))
        assertEquals("Electric appliances=Off", status.row(R.id.ploro))
        assertEquals("Alarm time=Two minutes", status.row(R.id.time_alr))
        assertEquals("Admin 2=Empty", status.row(R.id.admin2))
        assertEquals("Signal=21", status.row(R.id.signal))
        assertEquals("Remotes=3", status.row(R.id.remotes))
        assertEquals("Mains power=On", status.row(R.id.electric))
        // 150000 becomes 15000: the last digit is dropped both on screen and in balance.hr.
        assertEquals("Balance=15000 Toman", status.row(R.id.etebar))
        assertEquals("15000", FileUtil(Host.app).read("balance.hr"))

        status.findViewById<Button>(R.id.update).performClick()
        // Update asks first, and the first choice sends "status".
        Host.answer(true)
        assertEquals("status", Host.sentText())
        status.findViewById<Button>(R.id.back).performClick()
        assertTrue(status.isFinishing)
    }

    @Test
    fun balanceReplyIsStoredWithoutItsLastDigitAndOtherOrUnreadableNumbersAreIgnored() {
        Host.prepare()
        // A reply from any other number stores nothing.
        Host.receiveSms("+989350000000", "etebar 990000")
        assertFalse(FileUtil(Host.app).exists("balance.hr"))
        // The spelling "etbar" and the trailing "rial" are accepted too, and 250000 is stored as
        // 25000.
        Host.receiveSms(device, "etbar 250000 rial")
        assertEquals("25000", FileUtil(Host.app).read("balance.hr"))
        // number.hr is rewritten as plain text instead of through FileUtil; the app must then
        // ignore the device's replies, so the balance stays 25000.
        java.io.File(Host.app.filesDir, "number.hr").writeText(Host.NUMBER)
        Host.receiveSms(device, "etbar 70000 rial")
        assertEquals("25000", FileUtil(Host.app).read("balance.hr"))
    }

    @Test
    fun batteryLowOpensWarn() {
        Host.prepare()
        Host.receiveSms(device, "Battery low")
        // Robolectric only records started intents, so Warn is launched from the captured one.
        val intent = Host.started(Warn::class.java)!!
        val warn = Host.start(Warn::class.java, intent)
        assertEquals("باطری ضعیف است", warn.findViewById<TextView>(R.id.text).text.toString())
        assertEquals(R.drawable.ic_battery_alert, shadowOf(warn.findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        // An unknown cause such as "elec_x" makes Warn finish at once.
        assertTrue(Host.start(Warn::class.java, intent.putExtra("cause", "elec_x")).isFinishing)
    }

    @Test
    fun zoneAlarmOpensImportantWarnWithSoundAndBackStopsIt() {
        Host.prepare()
        Host.receiveSms(device, "zone3=alarm")
        val intent = Host.started(ImportantWarn::class.java)!!
        // The zone key of "zone3=alarm" travels as the "cause" extra.
        assertEquals("zone3", intent.getStringExtra("cause"))
        val alarm = Host.start(ImportantWarn::class.java, intent)
        assertEquals("ورودی ۳ تحریک شد", alarm.findViewById<TextView>(R.id.text).text.toString())
        assertTrue(alarm.alarmPlayer.isPlaying)
        assertTrue(shadowOf(Host.app.getSystemService(android.os.Vibrator::class.java)).isVibrating)
        assertNotNull(alarm.findViewById<View>(R.id.leftAnimation).animation)
        // Back must stop the alarm sound.
        alarm.onBackPressed()
        assertFalse(alarm.alarmPlayer.isPlaying)
    }
}
