/*
 * Handles incoming SMS broadcasts and acts only on messages from the number saved in "number.hr".
 * It joins all message parts into one lowercase text and checks its prefix in a fixed order.
 * Balance, status and report replies are written through FileUtil and followed by an UPDATE_*
 * broadcast. Alert texts instead start Warn or ImportantWarn with a "cause" extra. Text with no
 * matching prefix is ignored.
 */
package ir.belranex.homeremote.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Telephony
import android.support.annotation.RequiresApi
import android.telephony.SmsMessage
import ir.belranex.homeremote.activities.ImportantWarn
import ir.belranex.homeremote.activities.Warn
import ir.belranex.homeremote.core.getDigits
import ir.belranex.homeremote.core.io.FileUtil

class SMSReceiver: BroadcastReceiver() {

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {

            val file = FileUtil(context)
            // Only a failed decryption returns null here; a missing file yields "not found", which
            // goes on to the sender match.
            val deviceNumber = file.read("number.hr") ?: return
            var text = ""

            if (intent == null) throw NullPointerException()
            val bundle = intent.extras
            val msgs = ArrayList<SmsMessage>()

            // From KitKat on, the platform helper parses the parts; older versions build each
            // SmsMessage from the raw "pdus" extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                msgs += Telephony.Sms.Intents.getMessagesFromIntent(intent)
            }
            else
            {
                val pdus = bundle.get("pdus") as Array<*>
                pdus.forEach {
                    msgs.add(SmsMessage.createFromPdu(it as ByteArray))
                }
            }

            // The sender is taken from the first part only, and every part is treated as coming
            // from that sender.
            val number = msgs[0].displayOriginatingAddress
            // Dropping the first character lets a stored local number match an international
            // sender. For example, "09120000000" becomes "9120000000", which is a suffix of
            // "+989120000000".
            val numEnd = deviceNumber.substring(1, deviceNumber.length)

            if (number.endsWith(numEnd))
            {
                msgs.forEach {
                    text += it.displayMessageBody
                }
                // Lowercasing makes every prefix check below case-insensitive.
                text = text.toLowerCase()

                // balance
                if (text.startsWith("etbar") && !text.startsWith("etbar is low"))
                {
                    text = text.getDigits()
                    // Drops the last character of the digits that getDigits returns. An empty
                    // digit string makes substring throw.
                    text = text.substring(0, text.length - 1)
                    file.write(text, "balance.hr")
                    // The saved balance is announced by broadcasting this action with no extras;
                    // receivers read the value back from "balance.hr".
                    var i = Intent()
                    i.action = "ir.belranex.homeremote.UPDATE_BALANCE"
                    context.sendBroadcast(i)
                }
                else if (text.startsWith("etebar"))
                {
                    text = text.getDigits()
                    text = text.substring(0, text.length - 1)
                    file.write(text, "balance.hr")
                    var i = Intent()
                    i.action = "ir.belranex.homeremote.UPDATE_BALANCE"
                    context.sendBroadcast(i)
                }


                // status
                else if (text.startsWith("system="))
                {
                    // The whole lowercase message is stored unchanged as the status text.
                    file.write(text, "status.hr")
                    var i = Intent()
                    i.action = "ir.belranex.homeremote.UPDATE_STATUS"
                    context.sendBroadcast(i)
                }

                // report
                else if (text.startsWith("20"))
                {
                    // Any message starting with "20" counts as a report and is saved in full.
                    file.write(text, "report.hr")
                    var i = Intent()
                    i.action = "ir.belranex.homeremote.UPDATE_REPORT"
                    context.sendBroadcast(i)
                }


                else if (text.startsWith("etbar is low"))
                {
                    val i = Intent(context, Warn::class.java)
                    // NEW_TASK is required because the activity is started from a receiver
                    // context, not from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.putExtra("cause", "balance_low")
                    context.startActivity(i)
                }

                else if (text.startsWith("battery low"))
                {
                    val i = Intent(context, Warn::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.putExtra("cause", "battery_low")
                    context.startActivity(i)
                }

                else if (text.startsWith("battery normal"))
                {
                    val i = Intent(context, Warn::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.putExtra("cause", "battery_normal")
                    context.startActivity(i)
                }

                else if (text.startsWith("battery high"))
                {
                    val i = Intent(context, Warn::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.putExtra("cause", "battery_high")
                    context.startActivity(i)
                }

                else if (text.startsWith("electric"))
                {
                    val i = Intent(context, Warn::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The cause uses the second space-separated word, so "electric off" gives
                    // "elec_off". A message with no space makes the index throw.
                    i.putExtra("cause", "elec_" + text.split(" ")[1])
                    context.startActivity(i)
                }

                else if (text.startsWith("half"))
                {
                    // A "half" message not followed by 1 or 2 starts nothing.
                    if (text.startsWith("half1"))
                    {
                        val i = Intent(context, ImportantWarn::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        i.putExtra("cause", "half1")
                        context.startActivity(i)
                    }
                    else if (text.startsWith("half2"))
                    {
                        val i = Intent(context, ImportantWarn::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        i.putExtra("cause", "half2")
                        context.startActivity(i)
                    }
                }
                else if (text.startsWith("zone"))
                {
                    val i = Intent(context, ImportantWarn::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Uses the text before the first "=" with "zone" removed. For example,
                    // "zone3=open" yields "3", so the cause is "zone3".
                    i.putExtra("cause", "zone" + text.split("=")[0].replace("zone", ""))
                    context.startActivity(i)
                }
            }
        }
    }
}
