/*
 * Sends an Action's command by SMS to the device number stored in number.hr and reports progress
 * through toasts. process opens PleaseWait, then registers a sent receiver and a delivered
 * receiver keyed to a random id, and only then sends. Each receiver unregisters itself on its
 * first report. Four specific send errors, and delivery results of OK or CANCELED, are also
 * broadcast as SMS_DELIVER carrying the id. The toast helpers share one field, so each new notice
 * cancels the previous one.
 */
package ir.belranex.homeremote.core.actioncenter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.telephony.SmsManager

import com.valdesekamdem.library.mdtoast.MDToast

import ir.belranex.homeremote.activities.PleaseWait
import ir.belranex.homeremote.core.isNotNull
import ir.belranex.homeremote.core.io.FileUtil

import java.util.Random

class ActionProcessor(var activity: Activity) {

    private var mdToast: MDToast? = null

    private val sms: SmsManager = SmsManager.getDefault()
    val fileUtil = FileUtil(activity)

    /**
     * "0" is the not-yet-loaded marker checked by getPhoneNumber.
     */
    var num = "0"

    /**
     * Returns "undefined" when number.hr is absent or can't be read, otherwise the file contents
     * read once. A stored "0" is read again on every call.
     */
    fun getPhoneNumber(): String {
        return if (fileUtil.exists("number.hr")) {
            if (num == "0") {
                // A null read returns "undefined" without caching, so the next call tries the file
                // again.
                num = fileUtil.read("number.hr") ?: return "undefined"
                num
            } else num
        } else
            "undefined"
    }

    fun process(action: Action) {
        // With no number on file, nothing is registered or sent; only a warning appears.
        if (getPhoneNumber() == "undefined") {
            warn("شماره تلفن دستگاه را ثبت کنید")
        } else {
            info("در حال ارسال پیام")

            // Any Int, including a negative one, serves as the id. Every SMS_DELIVER broadcast
            // below carries this same value.
            val smsID = Random().nextInt()

            val i = Intent(activity, PleaseWait::class.java)
            i.putExtra("id", smsID)
            activity.startActivity(i)

            // The id in the actions keeps each send's reports apart from another send's.
            val SENT = "SMS_SENT$smsID"
            val DELIVERED = "SMS_DELIVERED$smsID"
            // This is declared lateinit because the sent receiver may need to unregister it. It is
            // assigned through also before sendTextMessage runs, so it is set before any sent
            // report can arrive.
            lateinit var deliveredReceiver: BroadcastReceiver

            // Request code and flags are both 0. The id-bearing action strings are what keep these
            // PendingIntents apart, since Intent matching compares actions.
            val sentPI =
                PendingIntent.getBroadcast(activity, 0, Intent(SENT), 0)

            val deliveredPI = PendingIntent.getBroadcast(
                activity, 0,
                Intent(DELIVERED), 0
            )

            //---when the SMS has been sent---
            activity.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {

                    activity.unregisterReceiver(this)
                    // A message that was not sent gets no delivery report.
                    if (resultCode != Activity.RESULT_OK) activity.unregisterReceiver(deliveredReceiver)
                    // Result codes not listed here show no toast and send no SMS_DELIVER
                    // broadcast.
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            success("پیام ارسال شد")
                        }
                        SmsManager.RESULT_ERROR_GENERIC_FAILURE -> {

                            // A failed send is broadcast the same way as a finished delivery, so
                            // the listener for the id hears about it either way.
                            val myIntent = Intent("ir.belranex.homeremote.SMS_DELIVER")
                            myIntent.putExtra("id", smsID)
                            activity.sendBroadcast(myIntent)

                            error("پیام ارسال نشد")
                        }
                        SmsManager.RESULT_ERROR_RADIO_OFF -> {

                            val myIntent = Intent("ir.belranex.homeremote.SMS_DELIVER")
                            myIntent.putExtra("id", smsID)
                            activity.sendBroadcast(myIntent)

                            error("پیام ارسال نشد")
                        }
                        SmsManager.RESULT_ERROR_NULL_PDU -> {

                            val myIntent = Intent("ir.belranex.homeremote.SMS_DELIVER")
                            myIntent.putExtra("id", smsID)
                            activity.sendBroadcast(myIntent)

                            error("پیام ارسال نشد")
                        }
                        SmsManager.RESULT_ERROR_NO_SERVICE -> {

                            val myIntent = Intent("ir.belranex.homeremote.SMS_DELIVER")
                            myIntent.putExtra("id", smsID)
                            activity.sendBroadcast(myIntent)

                            error("پیام ارسال نشد")
                        }
                    }
                }
            }, IntentFilter(SENT))


            //---when the SMS has been delivered---
            activity.registerReceiver(object : BroadcastReceiver() {
                @SuppressLint("MissingPermission")
                override fun onReceive(context: Context, intent: Intent) {

                    activity.unregisterReceiver(this)
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            // This compares against a fresh ReconAction's command, so a Recon
                            // action altered by the add methods will not match. On a match, the
                            // code dials the device number directly, which needs call permission
                            // at runtime.
                            if (action.smsCommand == ReconAction().smsCommand)
                                activity.startActivity(
                                    Intent(
                                        Intent.ACTION_CALL,
                                        Uri.parse("tel:${getPhoneNumber()}")
                                    )
                                )

                            val myIntent = Intent("ir.belranex.homeremote.SMS_DELIVER")
                            myIntent.putExtra("id", smsID)
                            activity.sendBroadcast(myIntent)

                            success(action.onDelivery)
                        }
                        // Delivery codes other than OK and CANCELED leave no toast and no
                        // broadcast, though this receiver is already unregistered.
                        Activity.RESULT_CANCELED -> {

                            val myIntent = Intent("ir.belranex.homeremote.SMS_DELIVER")
                            myIntent.putExtra("id", smsID)
                            activity.sendBroadcast(myIntent)

                            error("دستگاه پیام را دریافت نکرد")
                        }
                    }
                }
            }.also { deliveredReceiver = it }, IntentFilter(DELIVERED))

            // Sending happens last so that both receivers exist before any report can come back.
            // Here getPhoneNumber returns the cached value.
            sms.sendTextMessage(
                getPhoneNumber(),
                null,
                action.smsCommand,
                sentPI,
                deliveredPI
            )
        }
    }

    //notify USER
    fun warn(message: String) {
        // Cancelling the previous toast first keeps notices from queueing. success, error and info
        // repeat this pattern with their own toast type.
        mdToast.isNotNull {
            mdToast!!.cancel()
        }
        mdToast = MDToast.makeText(
            activity,
            message,
            MDToast.LENGTH_SHORT,
            MDToast.TYPE_WARNING
        )
        mdToast?.show()
    }

    //notify USER
    fun success(message: String) {
        mdToast.isNotNull {
            mdToast!!.cancel()
        }
        mdToast = MDToast.makeText(
            activity,
            message,
            MDToast.LENGTH_SHORT,
            MDToast.TYPE_SUCCESS
        )
        mdToast?.show()
    }

    //notify USER
    fun error(message: String) {
        mdToast.isNotNull {
            mdToast!!.cancel()
        }
        mdToast = MDToast.makeText(
            activity,
            message,
            MDToast.LENGTH_SHORT,
            MDToast.TYPE_ERROR
        )
        mdToast?.show()
    }

    //notify USER
    fun info(message: String) {
        mdToast.isNotNull {
            mdToast!!.cancel()
        }
        mdToast = MDToast.makeText(
            activity,
            message,
            MDToast.LENGTH_SHORT,
            MDToast.TYPE_INFO
        )
        mdToast?.show()
    }
}
