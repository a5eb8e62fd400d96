/*
 * Shows a full-screen alert for one of the causes passed in the "cause" extra, waking the screen,
 * showing over the lock screen and keeping the display on. After it picks an icon and fixed text,
 * onCreate starts two looping scale animations and raises the music stream to its maximum. It then
 * loops an alarm sound and posts a handler task that vibrates and blinks the flashlight every 500
 * ms. The stop flag set in onDestroy ends that task, and onBackPressed and onDestroy both stop the
 * sound and restore the normal audio mode.
 */
package ir.belranex.homeremote.activities

import android.annotation.TargetApi
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.io.FileUtil
import ir.belranex.homeremote.core.ui.LanguageUtil

class ImportantWarn : AppCompatActivity(){
    lateinit var alarmPlayer: MediaPlayer
    /**
     * Torch state for the next tick of the blink task. It starts false and is flipped after each
     * tick, so the light is off for the first 500 ms.
     */
    internal var torchOn: Boolean? = false
    /**
     * The blink task reads this on every tick and stops rescheduling itself once it is true.
     */
    internal var stop: Boolean? = false
    lateinit var audioManager: AudioManager

    private var hasCam = false
    private val isChecked = false

    private var cam: Camera? = null
    private var camParams: Camera.Parameters? = null

    private var t: Thread? = null
    private var freq: Int = 0

    /**
     * Maps progress p to |p − 1|, so each pass runs backwards: at p = 0 the animation shows its
     * end values, and at p = 0.25 it shows the state normally reached at 0.75.
     */
    inner class ReverseInterpolator : Interpolator {
        override fun getInterpolation(input: Float): Float {
            return Math.abs(input - 1f)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fileUtil = FileUtil(this)
        // When app_alr.hr reads "0", the alert closes before any window flag, layout, sound or
        // camera is touched.
        if(fileUtil.read("app_alr.hr") == "0") {
            finish()
            return
        }

        val brightness = 100f
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        val lp = window.attributes
        lp.screenBrightness = brightness
        window.attributes = lp

        setContentView(R.layout.activity_important_warn)
        ViewCompat.setLayoutDirection(window.decorView,ViewCompat.LAYOUT_DIRECTION_LTR)

        // A missing intent or missing extras close the screen, and returning at once keeps the
        // camera, sound and blink task from starting.
        if(intent == null) {
            finish()
            return
        } else if(intent.extras == null) {
            finish()
            return
        }

        val cause = intent.extras?.getString("cause")
        if(cause == null || cause.isEmpty()) {
            finish()
            return
        }
        // Seven causes are accepted: zone1 to zone5 share one icon, and half1 and half2 share
        // another, each with its own fixed text. Any other value closes the screen.
        when(cause){
            "zone1"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_filter_tilt_shift)
                findViewById<TextView>(R.id.text).setText("\u0648\u0631\u0648\u062f\u06cc \u06f1 \u062a\u062d\u0631\u06cc\u06a9 \u0634\u062f")
            }
            "zone2"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_filter_tilt_shift)
                findViewById<TextView>(R.id.text).setText("\u0648\u0631\u0648\u062f\u06cc \u06f2 \u062a\u062d\u0631\u06cc\u06a9 \u0634\u062f")
            }
            "zone3"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_filter_tilt_shift)
                findViewById<TextView>(R.id.text).setText("\u0648\u0631\u0648\u062f\u06cc \u06f3 \u062a\u062d\u0631\u06cc\u06a9 \u0634\u062f")
            }
            "zone4"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_filter_tilt_shift)
                findViewById<TextView>(R.id.text).setText("\u0648\u0631\u0648\u062f\u06cc \u06f4 \u062a\u062d\u0631\u06cc\u06a9 \u0634\u062f")
            }
            "zone5"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_filter_tilt_shift)
                findViewById<TextView>(R.id.text).setText("\u0648\u0631\u0648\u062f\u06cc \u06f5 \u062a\u062d\u0631\u06cc\u06a9 \u0634\u062f")
            }
            "half1"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_tonality)
                findViewById<TextView>(R.id.text).setText("\u0648\u0631\u0648\u062f\u06cc \u062a\u06a9 \u0645\u0633\u0644\u062d \u06f3 \u062a\u062d\u0631\u06cc\u06a9 \u0634\u062f")
            }
            "half2"->{
                findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_tonality)
                findViewById<TextView>(R.id.text).setText("\u0648\u0631\u0648\u062f\u06cc \u062a\u06a9 \u0645\u0633\u0644\u062d \u06f4 \u062a\u062d\u0631\u06cc\u06a9 \u0634\u062f")
            }
            else -> {
                finish()
                return
            }
        }
        // Up to API 22 the legacy Camera is opened here; turnOnOff needs cam and camParams set,
        // otherwise it does nothing.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The camera and its parameters are cached for turnOnOff, and the preview is started
            // here and again after each flash change. The camera stays held until onDestroy
            // releases it.
            cam = Camera.open()
            camParams = cam?.parameters
            cam?.startPreview()
            hasCam = true
        }

        findViewById<Button>(R.id.back).setOnClickListener { finish() }

        val rightAnimation = findViewById<View>(R.id.rightAnimation)
        val leftAnimation = findViewById<View>(R.id.leftAnimation)
        // Both animations pivot on the horizontal centre and bottom edge of their view. Because of
        // ReverseInterpolator, red starts at 0.5 wide by 1.2 high and moves to full size, while
        // blue starts at full size and moves to 0.5 by 1.2. The two views therefore pulse in
        // opposite phase, swinging back and forth every 500 ms.
        val redAnimation = ScaleAnimation(1f, 0.5f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f)
        redAnimation.repeatMode = Animation.REVERSE
        redAnimation.duration = 500
        redAnimation.repeatCount = Animation.INFINITE
        redAnimation.interpolator = ReverseInterpolator()

        val blueAnimation = ScaleAnimation(0.5f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f)
        blueAnimation.repeatMode = Animation.REVERSE
        blueAnimation.duration = 500
        blueAnimation.repeatCount = Animation.INFINITE
        blueAnimation.interpolator = ReverseInterpolator()

        rightAnimation.startAnimation(blueAnimation)
        leftAnimation.startAnimation(redAnimation)

        // Volume, vibration and flashlight
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        audioManager.setRingerMode(3)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val handler = Handler()
        // Every 500 ms this vibrates for 500 ms, sets the torch to torchOn and then flips it, so the
        // light blinks. It reschedules until stop becomes true, then turns the torch off once.
        handler.post(object : Runnable {
            override fun run() {
                // VibrationEffect needs API 26, so older releases use the duration-only call. Both
                // vibrate for 500 ms, which matches the repost interval.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                else
                    vibrator.vibrate(500)
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                    toggleFlashLight(torchOn)
                else
                    turnOnOff(torchOn!!)
                // Trace: tick 1 sets the torch off and flips torchOn to true, then tick 2 at 500
                // ms turns it on, so one on/off cycle takes one second.
                torchOn = !torchOn!!
                // A tick already queued when onDestroy runs still vibrates and sets the torch once
                // more, and only then does it see stop and force the torch off.
                if (!stop!!)
                    handler.postDelayed(this, 500)
                else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                    toggleFlashLight(false)
                else
                    turnOnOff(false)
            }
        })

        // Alarm player
        alarmPlayer = MediaPlayer.create(this, R.raw.alarm)
        // This mode and the speakerphone setting stay in effect until onBackPressed or onDestroy
        // sets MODE_NORMAL.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = true
        // Restarting on completion makes the sound loop until stop() is called.
        alarmPlayer.setOnCompletionListener { alarmPlayer.start() }
        alarmPlayer.setVolume(100f, 100f)
        alarmPlayer.start()
    }

    /**
     * The sound stops and the audio mode is restored before the default back handling runs, and
     * onDestroy then stops the player again.
     */
    override fun onBackPressed() {
        alarmPlayer.stop()
        audioManager.mode = AudioManager.MODE_NORMAL
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The activity may finish before the player and audio manager are set up
        if (::alarmPlayer.isInitialized) {
            alarmPlayer.stop()
            alarmPlayer.release()
        }
        if (::audioManager.isInitialized)
            audioManager.mode = AudioManager.MODE_NORMAL
        stop = true
        // Releasing the legacy camera turns its torch off; without camParams turnOnOff leaves it.
        camParams = null
        cam?.release()
        super.onDestroy()
    }

    /**
     * Uses the same locale choice as the application class: fa-IR only for that exact stored
     * value, otherwise en-US.
     */
    override fun attachBaseContext(newBase: Context) {
        if (newBase.getSharedPreferences("lang",MODE_PRIVATE).getString("language","en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(newBase,"fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(newBase,"en-US"))
    }

    /**
     * Runs only above API 22. It sets torch mode on the first listed camera through CameraManager.
     * A missing camera id, a null state or a rejected call is caught and ignored, so the alert
     * carries on without light.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun toggleFlashLight(on: Boolean?) {
        try {
            val camManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraId = camManager.cameraIdList[0]
            camManager.setTorchMode(cameraId, on!!)
        } catch (e: Exception) {

        }

    }

    /**
     * Writes torch or off into the cached parameters, pushes them to the held camera and restarts
     * the preview. It does nothing once onDestroy has cleared camParams.
     */
    private fun turnOnOff(on: Boolean) {
        if (camParams != null) {
            if (on) {
                camParams!!.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            } else
                camParams!!.flashMode = Camera.Parameters.FLASH_MODE_OFF
            cam!!.parameters = camParams
            cam!!.startPreview()
        }
    }

}
