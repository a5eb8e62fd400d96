/*
 * Shows a plain notice screen for a cause passed in the "cause" extra. Each of six causes
 * (elec_on, elec_off, battery_low, battery_normal, battery_high and balance_low) gets its own icon
 * and fixed text. Unlike ImportantWarn, it adds no sound, vibration, flashlight or screen wake,
 * and the back button simply closes it.
 */
package ir.belranex.homeremote.activities

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.ui.LanguageUtil

class Warn : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warn)
        // The layout stays left-to-right whatever locale attachBaseContext applied.
        ViewCompat.setLayoutDirection(window.decorView,ViewCompat.LAYOUT_DIRECTION_LTR)

        // The layout is already set, but a missing intent or missing extras close the screen
        // before any icon or text is chosen.
        if(intent == null) {
            finish()
            return
        } else if(intent.extras == null) {
            finish()
            return
        }

        val cause = intent.extras?.getString("cause")
        // A null or empty cause is handled the same way as missing extras.
        if(cause == null || cause.isEmpty()) {
            finish()
            return
        }
        // Matching is exact and case-sensitive, so "Elec_on" would fall through and close the
        // screen.
        when(cause){
            "elec_on"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_flash_on)
                findViewById<TextView>(R.id.text).setText("\u0628\u0631\u0642 \u0634\u0647\u0631\u06cc \u0648\u0635\u0644 \u0634\u062f")
            }
            "elec_off"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_flash_off)
                findViewById<TextView>(R.id.text).setText("\u0628\u0631\u0642 \u0634\u0647\u0631\u06cc \u0642\u0637\u0639 \u0634\u062f")
            }
            "battery_low"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_battery_alert)
                findViewById<TextView>(R.id.text).setText("\u0628\u0627\u0637\u0631\u06cc \u0636\u0639\u06cc\u0641 \u0627\u0633\u062a")
            }
            "battery_normal"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_battery_full)
                findViewById<TextView>(R.id.text).setText("\u0628\u0627\u0637\u0631\u06cc \u0645\u0639\u0645\u0648\u0644\u06cc \u0627\u0633\u062a")
            }
            "battery_high"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_battery_charging_full)
                findViewById<TextView>(R.id.text).setText("\u0628\u0627\u0637\u0631\u06cc \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u0634\u0627\u0631\u0698 \u0634\u062f\u0647 \u0627\u0633\u062a")
            }
            "balance_low"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_monetization_on)
                findViewById<TextView>(R.id.text).setText("\u0627\u0639\u062a\u0628\u0627\u0631 \u062f\u0633\u062a\u06af\u0627\u0647 \u06a9\u0645 \u0627\u0633\u062a")
            }
            else -> {
                // An unknown cause closes the screen and leaves the icon and text unset.
                finish()
                return
            }
        }

        // The back button only finishes this activity.
        findViewById<Button>(R.id.back).setOnClickListener { finish() }
    }

    /**
     * Applies fa-IR only when that exact value is stored, otherwise en-US.
     */
    override fun attachBaseContext(newBase: Context) {
        if (newBase.getSharedPreferences("lang",MODE_PRIVATE).getString("language","en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(newBase,"fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(newBase,"en-US"))
    }

}
