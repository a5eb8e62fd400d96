/*
 * Sets Calligraphy's default font and font attribute once in onCreate, and wraps the application's
 * base context with the locale chosen from the "lang" preferences.
 */
package ir.belranex.homeremote

import android.app.Application
import android.content.Context
import ir.belranex.homeremote.core.ui.LanguageUtil
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class HomeRemote : Application(){

    override fun onCreate() {
        super.onCreate()

        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IS.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build())

    }

    override fun attachBaseContext(base: Context) {
        // Only a stored value of exactly "fa-IR" picks fa-IR; a missing key or any other value
        // gives en-US.
        if (base.getSharedPreferences("lang",Context.MODE_PRIVATE).getString("language","en-US") == "fa-IR")
            super.attachBaseContext(LanguageUtil.onAttach(base,"fa-IR"))
        else
            super.attachBaseContext(LanguageUtil.onAttach(base,"en-US"))
    }

}
