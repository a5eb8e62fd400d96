/*
 * Checks the app's entry points: Main's first start, the password gate through Login, and how the
 * stored language picks the labels and layout direction of Status. Each test resets with
 * Host.prepare and seeds files or preferences before starting an activity.
 */
package ir.belranex.homeremote

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import ir.belranex.homeremote.activities.Login
import ir.belranex.homeremote.activities.Main
import ir.belranex.homeremote.activities.Status
import ir.belranex.homeremote.core.io.FileUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 1-3: start, password gate, language. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun mainShowsClockAsksPermissionsAndStoresFirstRunLanguage() {
        Host.prepare()
        Host.app.getSharedPreferences("lang", 0).edit().clear().commit()
        val main = Host.startMain()
        // A first run asks for CALL_PHONE among its permissions, and after Host.answer(true) fa-IR
        // is stored as the language.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.CALL_PHONE))
        Host.answer(true)
        assertEquals("fa-IR", Host.app.getSharedPreferences("lang", 0).getString("language", null))

        // The clock is checked only after more than a second of real time and an idled looper. It
        // must read as two digits, a colon and two digits, and use a font other than the default.
        Thread.sleep(1200)
        Host.idle()
        val time = main.findViewById<TextView>(R.id.time)
        assertTrue(time.text.toString(), time.text.matches(Regex("\\d\\d:\\d\\d")))
        assertNotEquals(Typeface.DEFAULT, time.typeface)
    }

    @Test
    fun passwordGateSendsToLoginAndTheRightPasswordReachesMain() {
        Host.prepare()
        FileUtil(Host.app).write("1234", "password.hr")
        // With a password stored, Main finishes at once and starts Login.
        assertTrue(Host.startMain().isFinishing)
        assertNotNull(Host.started(Login::class.java))

        val login = Host.start(Login::class.java)
        login.findViewById<EditText>(R.id.password).setText("9999")
        login.findViewById<Button>(R.id.ok).performClick()
        // A wrong password keeps Login open and shows a toast.
        assertFalse(login.isFinishing)
        assertEquals("رمز وارد شده اشتباه است", ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.password).setText("1234")
        login.findViewById<Button>(R.id.ok).performClick()
        // The right password starts Main, which this time stays open.
        val toMain = Host.started(Main::class.java)!!
        assertFalse(Host.start(Main::class.java, toMain).isFinishing)
        // a stale sid is refused
        assertTrue(Host.start(Status::class.java, toMain.putExtra("sid", "1")).isFinishing)
    }

    @Test
    fun storedPersianGivesPersianRightToLeftStatus() {
        Host.prepare()
        FileUtil(Host.app).write("system=armed", "status.hr")
        Host.app.getSharedPreferences("lang", 0).edit().putString("language", "fa-IR").commit()
        val status = Host.start(Status::class.java)
        // status.hr holding system=armed is shown in the system row, in Persian and right-to-left
        // while fa-IR is stored.
        assertEquals("مسلح", status.findViewById<View>(R.id.system).findViewById<TextView>(R.id.value).text.toString())
        assertEquals(View.LAYOUT_DIRECTION_RTL, status.window.decorView.layoutDirection)

        // An unsupported language such as de-DE falls back to the English label.
        Host.app.getSharedPreferences("lang", 0).edit().putString("language", "de-DE").commit()
        val english = Host.start(Status::class.java)
        assertEquals("Armed", english.findViewById<View>(R.id.system).findViewById<TextView>(R.id.value).text.toString())
    }
}
