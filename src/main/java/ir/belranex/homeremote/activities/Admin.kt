/*
 * Stores phone numbers in the device's five admin slots and clears slots 2 to 5 by handing SMS
 * command actions to ActionProcessor. When password.hr exists, onCreate first requires the "sid"
 * extra to equal the stored sid. Otherwise it opens Login and returns before any button is wired.
 * Each save button reads its slot's field, validates the number and sends that slot's action with
 * the number appended. The delete buttons send fixed actions.
 */
package ir.belranex.homeremote.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.actioncenter.*
import ir.belranex.homeremote.core.ui.LanguageUtil
import ir.belranex.homeremote.core.validatePhoneNumber

/**
 * Sets the numbers of admin 1 to 5 and deletes admin 2 to 5.
 */
class Admin : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin)
        val actionProcessor = ActionProcessor(this)

        if (actionProcessor.fileUtil.exists("password.hr") &&
                intent?.extras?.getString("sid") != actionProcessor.fileUtil.read("sid")) {
            startActivity(Intent(this, Login::class.java))
            finish()
            // Returning matters here: finish() alone would let onCreate go on wiring buttons on a
            // screen that is already closing.
            return
        }

        // The typed number goes after the slot's command.
        val saves = mapOf(
                R.id.save_admin1 to Pair(R.id.admin1) { AdminAction() },
                R.id.save_admin2 to Pair(R.id.admin2) { Admin2Action() },
                R.id.save_admin3 to Pair(R.id.admin3) { Admin3Action() },
                R.id.save_admin4 to Pair(R.id.admin4) { Admin4Action() },
                R.id.save_admin5 to Pair(R.id.admin5) { Admin5Action() })
        // slot.second is a factory called on every click, so each save builds a new action instead
        // of appending to one shared object.
        for ((id, slot) in saves) findViewById<Button>(id).setOnClickListener {
            val number = findViewById<EditText>(slot.first).text.toString()
            // An invalid number sends nothing; the user sees only the warning.
            if (number.validatePhoneNumber())
                actionProcessor.process(slot.second().addAfterCommand(number))
            else
                actionProcessor.warn("شماره وارد شده اشتباه است")
        }

        // The delete actions carry no typed text, so each one is created once and reused on every
        // click. Slot 1 has no delete entry.
        val deletes = mapOf(
                R.id.delete_admin2 to AdminDel2Action(),
                R.id.delete_admin3 to AdminDel3Action(),
                R.id.delete_admin4 to AdminDel4Action(),
                R.id.delete_admin5 to AdminDel5Action())
        for ((id, action) in deletes) findViewById<Button>(id).setOnClickListener { actionProcessor.process(action) }
        findViewById<Button>(R.id.back).setOnClickListener { finish() }
    }

    /**
     * This runs before onCreate, so the locale and font wrapper is in place before setContentView
     * inflates. Any stored value other than "fa-IR", including a missing preference, falls back to
     * "en-US".
     */
    override fun attachBaseContext(newBase: Context) {
        if (newBase.getSharedPreferences("lang", MODE_PRIVATE).getString("language", "en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(newBase, "fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(newBase, "en-US"))
    }
}
