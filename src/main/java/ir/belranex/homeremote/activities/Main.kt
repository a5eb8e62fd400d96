/*
 * Runs the remote's home screen: it checks the login session, shows a clock, and turns taps on
 * image buttons into device actions. onCreate sets up the window and asks for a language on first
 * run. It requests permissions and builds the ActionProcessor and click sound, then sends the user
 * to Login unless the "sid" extra matches the stored session. After that it starts the clock
 * thread and wires the listeners. Each touch listener hit-tests the pixel under the finger and
 * acts only on ACTION_UP: checkRequirements gates a PopUp confirmation, whose answer picks which
 * action ActionProcessor.process runs. onDestroy stops the clock and releases the sound, and
 * attachBaseContext applies the stored language before any of this runs.
 */
package ir.belranex.homeremote.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.actioncenter.ALROffAction
import ir.belranex.homeremote.core.actioncenter.ALROnAction
import ir.belranex.homeremote.core.actioncenter.CloseAction
import ir.belranex.homeremote.core.actioncenter.DoorAction
import ir.belranex.homeremote.core.actioncenter.Half1OffAction
import ir.belranex.homeremote.core.actioncenter.Half1OnAction
import ir.belranex.homeremote.core.actioncenter.Half2OffAction
import ir.belranex.homeremote.core.actioncenter.Half2OnAction
import ir.belranex.homeremote.core.actioncenter.OpenAction
import ir.belranex.homeremote.core.actioncenter.RelayOffAction
import ir.belranex.homeremote.core.actioncenter.RelayOnAction
import ir.belranex.homeremote.core.actioncenter.SpeakerInsideOffAction
import ir.belranex.homeremote.core.actioncenter.SpeakerInsideOnAction
import ir.belranex.homeremote.core.actioncenter.SpeakerOutsideOffAction
import ir.belranex.homeremote.core.actioncenter.SpeakerOutsideOnAction
import ir.belranex.homeremote.core.actioncenter.ActionProcessor
import ir.belranex.homeremote.core.ui.LanguageUtil
import ir.belranex.homeremote.core.ui.PopUp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Main : AppCompatActivity() {

    /**
     * Request code counter for permission requests; requestPermissions increments it before use,
     * so the first request goes out with code 2.
     */
    var perm = 1
    /**
     * Created in onCreate and shared by every listener and by checkRequirements; it sends the
     * actions and shows the success and warning messages.
     */
    private lateinit var actionProcessor: ActionProcessor
    /**
     * The click sound played by the touch listeners; onDestroy releases it.
     */
    private lateinit var buttonSound: MediaPlayer
    /**
     * Background loop that refreshes the clock view; it can stay uninitialized when the login
     * check returns early, which is why onDestroy tests isInitialized.
     */
    private lateinit var clockThread: Thread

    /**
     * The only call intent is started behind checkRequirements, which confirms CALL_PHONE first;
     * the annotation silences lint's check on that start.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // requestWindowFeature must run before setContentView, or the framework throws; keeping
        // these two lines in this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)
        // Forces left-to-right layout even when the Persian locale is active, so the button
        // arrangement does not mirror.
        ViewCompat.setLayoutDirection(this.window.decorView, ViewCompat.LAYOUT_DIRECTION_LTR)

        // The "not_found" default marks a first run with no stored language. A true result from
        // the prompt stores fa-IR and false stores en-US. The new value is read only in
        // attachBaseContext, so it takes effect when the activity is created again, which the
        // message asks the user to do.
        if (this.getSharedPreferences("lang", Context.MODE_PRIVATE).getString("language", "not_found") == "not_found"
                ) {
            PopUp.prompt(this, "زبان", Pair("فارسی", "English")) { alertDialog: AlertDialog, result: Boolean ->
                val sp = this.getSharedPreferences("lang", Context.MODE_PRIVATE).edit()
                if (result)
                    sp.putString("language", "fa-IR")
                else
                    sp.putString("language", "en-US")
                sp.apply()
                alertDialog.cancel()
                // The callback runs after the user answers, so actionProcessor, assigned further
                // down in onCreate, is already set by then.
                actionProcessor.success("برای اعمال تغییرات برنامه را مجددا باز کنید")
            }
        }

        // Both permissions are requested together and the result is not awaited here;
        // checkRequirements checks CALL_PHONE again before every action instead.
        this.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS))

        actionProcessor = ActionProcessor(this)
        buttonSound = MediaPlayer.create(this, R.raw.button)
        val context = this
        // Holds the session id that passed the check below; it stays empty when no password file
        // exists, and then Settings gets no extra.
        var sid = ""

        // Session gate used only when password.hr exists. A null intent, missing extras, a missing
        // "sid" extra, or a sid different from the stored "sid" file all open Login and finish
        // this activity. For example, stored "abc" with extra "abd" redirects. Each return skips
        // all listener setup.
        if(actionProcessor.fileUtil.exists("password.hr")){
            if (this.intent == null) {
                startActivity(Intent(this, Login::class.java))
                this.finish()
                return
            }
            if (this.intent.extras == null) {
                startActivity(Intent(this, Login::class.java))
                this.finish()
                return
            }
            if (this.intent.extras.getString("sid") == null) {
                startActivity(Intent(this, Login::class.java))
                this.finish()
                return
            }
            if (this.intent.extras.getString("sid") != null) {
                sid = this.intent.extras.getString("sid")
                if(sid != actionProcessor.fileUtil.read("sid")){
                    startActivity(Intent(this, Login::class.java))
                    this.finish()
                    return
                }
            }
        }

        // Each pass sleeps one second and then posts the view update to the UI thread, so the
        // first update appears about a second after start. An interrupt during sleep throws
        // InterruptedException and ends the loop; an interrupt between sleeps is seen by the
        // isInterrupted check.
        clockThread = object : Thread() {
            override fun run() {
                try {
                    while (!isInterrupted) {
                        Thread.sleep(1000)
                        runOnUiThread {
                            val date = Date()
                            // Locale.ENGLISH keeps Latin digits in the clock whatever language the
                            // app uses; hour and minute are formatted separately and joined with a
                            // colon, e.g. "09:05".
                            val hourFormat = SimpleDateFormat("HH", Locale.ENGLISH)
                            val minuteFormat = SimpleDateFormat("mm", Locale.ENGLISH)
                            findViewById<TextView>(R.id.time).text = hourFormat.format(date) + ":" + minuteFormat.format(date)
                        }
                    }
                } catch (e: InterruptedException) {
                }

            }
        }
        // Loads the digital-style font from assets; the file path must match the asset name
        // exactly or createFromAsset throws.
        findViewById<TextView>(R.id.time).typeface = Typeface.createFromAsset(assets, "fonts/DIGITAL-7.TTF")
        clockThread.start()

        findViewById<ImageView>(R.id.exit).setOnClickListener { finish() }
        // Forwards the same sid that passed the gate, but only when a password file exists.
        findViewById<ImageView>(R.id.settings).setOnClickListener {
            val intent = Intent(this.applicationContext, Settings::class.java)
            if (actionProcessor.fileUtil.exists("password.hr"))
                intent.putExtra("sid", sid)
            startActivity(intent)
        }
        // Dials the stored device number directly with ACTION_CALL, only after checkRequirements
        // has confirmed the permission and a registered number.
        findViewById<ImageView>(R.id.mic).setOnClickListener { if (checkRequirements()) startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + actionProcessor.getPhoneNumber()))) }

        // The drawing caches are read in the touch listeners to ignore touches on transparent pixels
        findViewById<ImageView>(R.id.eye).isDrawingCacheEnabled = true
        findViewById<ImageView>(R.id.alarm).isDrawingCacheEnabled = true
        findViewById<ImageView>(R.id.relay).isDrawingCacheEnabled = true
        findViewById<ImageView>(R.id.door).isDrawingCacheEnabled = true
        findViewById<ImageView>(R.id.lock).isDrawingCacheEnabled = true
        findViewById<ImageView>(R.id.unlock).isDrawingCacheEnabled = true

        // Copies the drawing cache and reads the pixel under the touch. A color of 0 means a fully
        // transparent pixel, and getPixel outside the bitmap throws IllegalArgumentException,
        // which leaves color at 0. Either way the listener returns false, so the touch is not
        // consumed.
        findViewById<ImageView>(R.id.eye).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val bmp = Bitmap.createBitmap(v.drawingCache)
                var color = 0
                if (event.x.toInt() > 0 && event.x.toInt() > 0) {
                    if (event.x.toInt() <= bmp.width || event.x.toInt() <= bmp.height) {
                        try {
                            color = bmp.getPixel(event.x.toInt(), event.y.toInt())
                        } catch (e: IllegalArgumentException) {
                        }

                        if (color == 0) return false
                        // Sound and the pressed image run for every accepted event, not only
                        // ACTION_UP; the posted reset restores the normal image after 500 ms.
                        buttonSound.start()
                        findViewById<ImageView>(R.id.eye).setImageResource(R.drawable.eye_pressed)
                        Handler().postDelayed({ findViewById<ImageView>(R.id.eye).setImageResource(R.drawable.eye) }, 500)
                        // Consuming non-UP events such as ACTION_DOWN keeps the gesture on this
                        // view, so the later ACTION_UP arrives here and triggers the action.
                        if (event.action != MotionEvent.ACTION_UP) {
                            return true
                        }
                        if (checkRequirements())
                            // Two-step prompt: the first answer picks the input, with true leading
                            // to the Half1 actions and false to the Half2 actions. The second
                            // answer picks on or off. The outer dialog is cancelled right after
                            // the inner one is shown.
                            PopUp.prompt(context, "تنظیم ورودی های تک مسلح", Pair("ورودی ۳", "ورودی ۴")) { alertDialog: AlertDialog, result: Boolean ->
                                if (result) {
                                    PopUp.prompt(context, "ورودی ۳", Pair("مسلح", "غیرمسلح")) { dialog: AlertDialog, on: Boolean ->
                                        if (on) {
                                            actionProcessor.process(Half1OnAction())
                                            dialog.cancel()
                                        } else {
                                            actionProcessor.process(Half1OffAction())
                                            dialog.cancel()
                                        }
                                    }
                                    alertDialog.cancel()
                                } else {
                                    PopUp.prompt(context, "ورودی ۴", Pair("مسلح", "غیرمسلح")) { dialog: AlertDialog, on: Boolean ->
                                        if (on) {
                                            actionProcessor.process(Half2OnAction())
                                            dialog.cancel()
                                        } else {
                                            actionProcessor.process(Half2OffAction())
                                            dialog.cancel()
                                        }
                                    }
                                    alertDialog.cancel()
                                }
                            }
                        // The touch is consumed even when checkRequirements fails and no prompt
                        // opens.
                        return true
                    }
                }
                return false
            }
        })

        // Uses the same pixel hit-test as the other buttons, but here the pressed image is set
        // before the sound starts.
        findViewById<ImageView>(R.id.alarm).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val bmp = Bitmap.createBitmap(v.drawingCache)
                var color = 0
                if (event.x.toInt() > 0 && event.x.toInt() > 0) {
                    if (event.x.toInt() <= bmp.width || event.x.toInt() <= bmp.height) {
                        try {
                            color = bmp.getPixel(event.x.toInt(), event.y.toInt())
                        } catch (e: IllegalArgumentException) {
                        }

                        if (color == 0) return false
                        findViewById<ImageView>(R.id.alarm).setImageResource(R.drawable.alarm_pressed)
                        Handler().postDelayed({ findViewById<ImageView>(R.id.alarm).setImageResource(R.drawable.alarm) }, 500)
                        buttonSound.start()
                        if (event.action != MotionEvent.ACTION_UP) {
                            return true
                        }
                        if (checkRequirements())
                            // Opens the speakers layout; one shared click listener serves its
                            // three buttons, each leading to an on/off prompt for the inside
                            // speaker, outside speaker or ALR actions.
                            PopUp.pop(this@Main, R.layout.speakers) { d: AlertDialog ->
                                val internalSiren = d.findViewById<Button>(R.id.internal_siren)
                                val externalSiren = d.findViewById<Button>(R.id.external_siren)
                                val alarm = d.findViewById<Button>(R.id.alarm_status)
                                // The clicked view is matched by id against the three buttons;
                                // after any click the speakers dialog is cancelled while the
                                // on/off prompt it opened stays visible.
                                val onClickListener = View.OnClickListener { view ->
                                    if (view == null) return@OnClickListener
                                    if (view.id == internalSiren!!.id) {
                                        PopUp.prompt(this@Main, "اسپیکر داخلی", Pair("فعال", "غیرفعال")) { dialog: AlertDialog, on: Boolean ->
                                            if (on) {
                                                actionProcessor.process(SpeakerInsideOnAction())
                                                dialog.cancel()
                                            } else {
                                                actionProcessor.process(SpeakerInsideOffAction())
                                                dialog.cancel()
                                            }
                                        }
                                    } else if (view.id == externalSiren!!.id) {
                                        PopUp.prompt(this@Main, "اسپیکر خارجی", Pair("فعال", "غیرفعال")) { dialog: AlertDialog, on: Boolean ->
                                            if (on) {
                                                actionProcessor.process(SpeakerOutsideOnAction())
                                                dialog.cancel()
                                            } else {
                                                actionProcessor.process(SpeakerOutsideOffAction())
                                                dialog.cancel()
                                            }
                                        }
                                    } else if (view.id == alarm!!.id) {
                                        PopUp.prompt(this@Main, "آژیر", Pair("فعال", "غیرفعال")) { dialog: AlertDialog, on: Boolean ->
                                            if (on) {
                                                actionProcessor.process(ALROnAction())
                                                dialog.cancel()
                                            } else {
                                                actionProcessor.process(ALROffAction())
                                                dialog.cancel()
                                            }
                                        }
                                    }
                                    d.cancel()
                                }
                                // Safe calls skip any button the layout does not contain, so that
                                // button simply gets no listener.
                                internalSiren?.setOnClickListener(onClickListener)
                                externalSiren?.setOnClickListener(onClickListener)
                                alarm?.setOnClickListener(onClickListener)
                            }
                        return true
                    }
                }
                return false
            }
        })

        findViewById<ImageView>(R.id.relay).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val bmp = Bitmap.createBitmap(v.drawingCache)
                var color = 0
                if (event.x.toInt() > 0 && event.x.toInt() > 0) {
                    if (event.x.toInt() <= bmp.width || event.x.toInt() <= bmp.height) {
                        try {
                            color = bmp.getPixel(event.x.toInt(), event.y.toInt())
                        } catch (e: IllegalArgumentException) {
                        }

                        if (color == 0) return false
                        buttonSound.start()
                        findViewById<ImageView>(R.id.relay).setImageResource(R.drawable.relay_pressed)
                        Handler().postDelayed({ findViewById<ImageView>(R.id.relay).setImageResource(R.drawable.relay) }, 500)
                        if (event.action != MotionEvent.ACTION_UP) {
                            return true
                        }
                        if (checkRequirements())
                            // A true answer sends RelayOnAction and false sends RelayOffAction;
                            // either way the prompt is cancelled.
                            PopUp.prompt(context, "کنترل وسایل برقی", Pair("روشن", "خاموش")) { alertDialog: AlertDialog, on: Boolean ->
                                if (on) {
                                    actionProcessor.process(RelayOnAction())
                                    alertDialog.cancel()
                                } else {
                                    actionProcessor.process(RelayOffAction())
                                    alertDialog.cancel()
                                }
                            }
                        return true
                    }
                }
                return false
            }
        })

        findViewById<ImageView>(R.id.door).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val bmp = Bitmap.createBitmap(v.drawingCache)
                var color = 0
                if (event.x.toInt() > 0 && event.x.toInt() > 0) {
                    if (event.x.toInt() <= bmp.width || event.x.toInt() <= bmp.height) {
                        try {
                            color = bmp.getPixel(event.x.toInt(), event.y.toInt())
                        } catch (e: IllegalArgumentException) {
                        }

                        if (color == 0) return false
                        buttonSound.start()
                        findViewById<ImageView>(R.id.door).setImageResource(R.drawable.door_pressed)
                        Handler().postDelayed({ findViewById<ImageView>(R.id.door).setImageResource(R.drawable.door) }, 500)
                        if (event.action != MotionEvent.ACTION_UP) {
                            return true
                        }
                        if (checkRequirements())
                            // Confirmation only: true sends DoorAction, false just closes the
                            // prompt without sending anything.
                            PopUp.prompt(context, "در باز خواهد شد", Pair("ادامه", "بازگشت")) { alertDialog: AlertDialog, on: Boolean ->
                                if (on) {
                                    actionProcessor.process(DoorAction())
                                    alertDialog.cancel()
                                } else
                                    alertDialog.cancel()
                            }
                        return true
                    }
                }
                return false
            }
        })

        findViewById<ImageView>(R.id.lock).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Unlike eye, alarm, relay and door, sound and pressed image run before the
                // hit-test, so they happen even for touches on transparent pixels.
                buttonSound.start()
                findViewById<ImageView>(R.id.lock).setImageResource(R.drawable.lock_pressed)
                Handler().postDelayed({ findViewById<ImageView>(R.id.lock).setImageResource(R.drawable.lock) }, 500)

                val bmp = Bitmap.createBitmap(v.drawingCache)
                var color = 0
                if (event.x.toInt() > 0 && event.x.toInt() > 0) {
                    if (event.x.toInt() <= bmp.width || event.x.toInt() <= bmp.height) {
                        try {
                            color = bmp.getPixel(event.x.toInt(), event.y.toInt())
                        } catch (e: IllegalArgumentException) {
                        }

                        if (color == 0) return false

                        if (event.action != MotionEvent.ACTION_UP) {
                            return true
                        }
                        if (checkRequirements()) {
                            // Confirming sends CloseAction; declining only closes the prompt.
                            PopUp.prompt(context, "دزدگیر فعال خواهد شد", Pair("ادامه", "بازگشت")) { alertDialog: AlertDialog, on: Boolean ->
                                if (on) {
                                    actionProcessor.process(CloseAction())
                                    alertDialog.cancel()
                                } else
                                    alertDialog.cancel()
                            }
                        }
                        return true
                    }
                }
                return false
            }
        })

        findViewById<ImageView>(R.id.unlock).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // As with lock, feedback runs before the hit-test, so every touch on the view
                // plays the sound.
                buttonSound.start()
                findViewById<ImageView>(R.id.unlock).setImageResource(R.drawable.unlock_pressed)
                Handler().postDelayed({ findViewById<ImageView>(R.id.unlock).setImageResource(R.drawable.unlock) }, 500)

                val bmp = Bitmap.createBitmap(v.drawingCache)
                var color = 0
                if (event.x.toInt() > 0 && event.x.toInt() > 0) {
                    if (event.x.toInt() <= bmp.width || event.x.toInt() <= bmp.height) {
                        try {
                            color = bmp.getPixel(event.x.toInt(), event.y.toInt())
                        } catch (e: IllegalArgumentException) {
                        }

                        if (color == 0) return false
                        if (event.action != MotionEvent.ACTION_UP) {
                            return true
                        }
                        if (checkRequirements()) {
                            // Confirming sends OpenAction; declining only closes the prompt.
                            PopUp.prompt(context, "دزدگیر غیرفعال خواهد شد", Pair("ادامه", "بازگشت")) { alertDialog: AlertDialog, on: Boolean ->
                                if (on) {
                                    actionProcessor.process(OpenAction())
                                    alertDialog.cancel()
                                } else
                                    alertDialog.cancel()
                            }
                        }
                        return true
                    }
                }
                return false
            }
        })
    }
    /**
     * Gate used before every action prompt and the call: true only when CALL_PHONE is granted and
     * the stored phone number is not "undefined". A missing number shows a warning, while a
     * missing permission returns false with no message.
     */
    fun checkRequirements(): Boolean {
        if (checkPermission(Manifest.permission.CALL_PHONE)) {
            if (actionProcessor.getPhoneNumber() != "undefined")
                return true
            else {
                actionProcessor.warn("شماره دستگاه را ثبت کنید")
                return false
            }
        } else return false
    }

    private fun checkPermission(permission: String): Boolean {
        // ContextCompat handles the runtime permission check across API levels; any result other
        // than PERMISSION_GRANTED counts as not granted.
        val result = ContextCompat.checkSelfPermission(this, permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Each call bumps perm first, so every request gets a fresh code: 2 on the first call, 3 on
     * the next.
     */
    private fun requestPermissions(permissions: Array<String>) {
        perm += 1
        ActivityCompat.requestPermissions(this, permissions, perm)
    }

    override fun onDestroy() {
        // Stops the clock thread and lets the button sound go; the login check may finish this
        // activity before the clock exists.
        if (::clockThread.isInitialized) clockThread.interrupt()
        // buttonSound is assigned before the login check can return early, so it is already set
        // when the activity is destroyed through that path.
        buttonSound.release()
        super.onDestroy()
    }

    /**
     * Runs before onCreate and wraps the base context in the stored language. A missing value
     * defaults to en-US, and any stored value other than fa-IR also yields en-US.
     */
    override fun attachBaseContext(base: Context) {
        if (base.getSharedPreferences("lang", Context.MODE_PRIVATE).getString("language", "en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(base, "fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(base, "en-US"))
    }
}
