/*
 * Opens Zones or Admin by tapping their button on a Settings started directly, then starts the
 * screen from the intent Settings launched. Each test then checks the SMS text that an action
 * sends.
 */
package ir.belranex.homeremote

import android.widget.Button
import android.widget.EditText
import ir.belranex.homeremote.activities.Admin
import ir.belranex.homeremote.activities.Settings
import ir.belranex.homeremote.activities.Zones
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Jobs 24-25: Zones and Admin, opened from Settings. */
@RunWith(RobolectricTestRunner::class)
class ZonesAdminTest {

    private fun <T : android.app.Activity> open(button: Int, screen: Class<T>): T {
        Host.prepare()
        val settings = Host.start(Settings::class.java)
        Host.tap(settings.findViewById<Button>(button))
        return Host.start(screen, Host.started(screen))
    }

    @Test
    fun zoneThreeOn() {
        val zones = open(R.id.zone, Zones::class.java)
        zones.findViewById<Button>(R.id.zone3).performClick()
        Host.answer(true)
        assertEquals("zone3on", Host.sentText())
    }

    @Test
    fun adminTwoIsSetWhenValidAndAdminFourDeleted() {
        val admin = open(R.id.admin, Admin::class.java)
        admin.findViewById<EditText>(R.id.admin2).setText("0912")
        admin.findViewById<Button>(R.id.save_admin2).performClick()
        // A four-digit number is refused with a toast and nothing is sent.
        assertEquals("شماره وارد شده اشتباه است", ShadowToast.getTextOfLatestToast())
        assertNull(Host.sentText())

        admin.findViewById<EditText>(R.id.admin2).setText("09127654321")
        admin.findViewById<Button>(R.id.save_admin2).performClick()
        // A valid number is sent as n, the admin slot, # and the number; delete sends del*n
        // followed by the slot, as in del*n4.
        assertEquals("n2#09127654321", Host.sentText())
        admin.findViewById<Button>(R.id.delete_admin4).performClick()
        assertEquals("del*n4", Host.sentText())
    }
}
