/*
 * Checks a typed password against the contents of password.hr. On a match it draws a random
 * session number, stores its decimal string through FileUtil under "sid", passes the same string
 * to Main as the "sid" extra and closes. Otherwise it shows an error toast and stays open.
 */
package ir.belranex.homeremote.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import com.valdesekamdem.library.mdtoast.MDToast
import ir.belranex.homeremote.R
import ir.belranex.homeremote.core.io.FileUtil
import ir.belranex.homeremote.core.ui.LanguageUtil
import java.security.SecureRandom

class Login : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_login)
        ViewCompat.setLayoutDirection(window.decorView, ViewCompat.LAYOUT_DIRECTION_LTR)

        val fileUtil = FileUtil(this)
        if (!fileUtil.exists("password.hr"))
            finish()

        // The password is read once when the screen opens, so every press compares against the
        // value stored at that moment.
        val savedPassword = fileUtil.read("password.hr")

        findViewById<Button>(R.id.ok).setOnClickListener {
            if(savedPassword == findViewById<EditText>(R.id.password).text.toString()){
                // nextInt can return any Int, negatives included, so the session string may be
                // "-73" as well as "73".
                val sid = SecureRandom().nextInt()
                fileUtil.write(sid.toString(), "sid")
                val intent  = Intent(this@Login,Main::class.java)
                intent.putExtra("sid",sid.toString())
                startActivity(intent)
                finish()
            }else{
                MDToast.makeText(this@Login,"رمز وارد شده اشتباه است",MDToast.LENGTH_SHORT,MDToast.TYPE_ERROR).show()
            }
        }
    }

    /**
     * Picks fa-IR or en-US from the "lang" preferences in the same way as the other activities.
     */
    override fun attachBaseContext(newBase: Context) {
        if (newBase.getSharedPreferences("lang",MODE_PRIVATE).getString("language","en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(newBase,"fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(newBase,"en-US"))
    }

}
