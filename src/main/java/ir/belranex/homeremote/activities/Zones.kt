/*
 * Turns each of the five zones on or off after a confirmation prompt. It uses the same sid check
 * as Admin before wiring anything. Each zone button maps to a pair of actions: the first choice of
 * PopUp.prompt sends the on action and the second sends the off action. Back only finishes.
 */
package ir.belranex.homeremote.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.actioncenter.*
import ir.belranex.homeremote.core.ui.LanguageUtil
import ir.belranex.homeremote.core.ui.PopUp

/**
 * Turns each of the five zones on or off after a prompt.
 */
class Zones : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zones)
        val actionProcessor = ActionProcessor(this)

        if (actionProcessor.fileUtil.exists("password.hr") &&
                intent?.extras?.getString("sid") != actionProcessor.fileUtil.read("sid")) {
            startActivity(Intent(this, Login::class.java))
            finish()
            return
        }

        // In each pair, first is the on action and second is the off action. The actions are
        // created once and reused on every prompt.
        val zones = mapOf(
                R.id.zone1 to Pair(Zone1OnAction(), Zone1OffAction()),
                R.id.zone2 to Pair(Zone2OnAction(), Zone2OffAction()),
                R.id.zone3 to Pair(Zone3OnAction(), Zone3OffAction()),
                R.id.zone4 to Pair(Zone4OnAction(), Zone4OffAction()),
                R.id.zone5 to Pair(Zone5OnAction(), Zone5OffAction()))
        // Each listener captures its own button and action pair, so the prompt title is that
        // button's current text.
        for ((id, actions) in zones) {
            val button = findViewById<Button>(id)
            button.setOnClickListener {
                PopUp.prompt(this, button.text.toString(), Pair("فعال", "غیرفعال")) { alertDialog: AlertDialog, on: Boolean ->
                    actionProcessor.process(if (on) actions.first else actions.second)
                    // The callback closes the dialog itself after sending, as PopUp.prompt
                    // expects.
                    alertDialog.cancel()
                }
            }
        }
        findViewById<Button>(R.id.back).setOnClickListener { finish() }
    }

    override fun attachBaseContext(newBase: Context) {
        if (newBase.getSharedPreferences("lang", MODE_PRIVATE).getString("language", "en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(newBase, "fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(newBase, "en-US"))
    }
}
