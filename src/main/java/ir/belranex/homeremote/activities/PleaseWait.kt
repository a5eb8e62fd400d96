/*
 * Holds the screen until the delivery report for its own SMS comes back. onCreate registers a
 * receiver for the app's SMS_DELIVER broadcast and onDestroy removes it. The screen finishes only
 * when the broadcast's "id" equals the "id" extra it was started with, so several waits for
 * different sends can stay open side by side.
 */
package ir.belranex.homeremote.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.ui.LanguageUtil

/**
 * Shown while ActionProcessor sends the SMS with the extra "id"; closes when SMS_DELIVER brings
 * the same id.
 */
class PleaseWait : AppCompatActivity() {
    /**
     * The callback's own parameter is named report, so `intent` inside it is this activity's
     * launch intent.
     */
    var deliverReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, report: Intent?) {
            // For example, a wait started with id 7 stays open on a broadcast carrying 8. Both
            // sides default to 0 when the extra is absent.
            if (report?.getIntExtra("id", 0) == intent.getIntExtra("id", 0)) finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_please_wait)
        // The registration lasts only until onDestroy, which must unregister it to avoid leaking
        // the receiver.
        registerReceiver(deliverReceiver, IntentFilter("ir.belranex.homeremote.SMS_DELIVER"))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(deliverReceiver)
    }

    override fun attachBaseContext(newBase: Context) {
        if (newBase.getSharedPreferences("lang", MODE_PRIVATE).getString("language", "en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(newBase, "fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(newBase, "en-US"))
    }
}
