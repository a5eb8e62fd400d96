/*
 * Switches an app context to a requested language, reading and writing the locale through separate
 * API paths for Android N and later versus older releases. wrap reads the current locale, and only
 * when a non-empty different language is asked for does it change the default Locale and the
 * configuration. It then returns a plain platform ContextWrapper around either the new
 * configuration context or the original one.
 */
package ir.belranex.homeremote.core

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build

import java.util.Locale

class ContextWrapper(base: Context) : android.content.ContextWrapper(base) {

    /**
     * Works only on the context argument, not on this wrapper's base. Example: system "en" with
     * language "fa" yields a context whose configuration holds Locale("fa"). With language "" or
     * "en" the original context comes back wrapped, unchanged.
     */
    fun wrap(context: Context, language: String): android.content.ContextWrapper {
        var context = context
        val config = context.resources.configuration
        val sysLocale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getSystemLocale(config)
        } else {
            getSystemLocaleLegacy(config)
        }
        // This compares only the language part, so a country difference alone does not trigger a
        // change. Note that the Configuration read from resources is modified in place before use.
        if (language != "" && !sysLocale.language.equals(language)) {
            val locale = Locale(language)
            Locale.setDefault(locale)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setSystemLocale(config, locale)
            } else {
                setSystemLocaleLegacy(config, locale)
            }
            // On API 17 and later a new context carries the configuration; older releases update
            // the existing resources instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(config)
            } else {
                context.resources.updateConfiguration(config, context.resources.displayMetrics)
            }
        }
        return android.content.ContextWrapper(context)
    }

    @Suppress("deprecation")
    fun getSystemLocaleLegacy(config: Configuration): Locale {
        return config.locale
    }

    @TargetApi(Build.VERSION_CODES.N)
    fun getSystemLocale(config: Configuration): Locale {
        return config.locales[0]
    }

    @Suppress("deprecation")
    fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
        config.locale = locale
    }

    @TargetApi(Build.VERSION_CODES.N)
    fun setSystemLocale(config: Configuration, locale: Locale) {
        config.setLocale(locale)
    }

}
