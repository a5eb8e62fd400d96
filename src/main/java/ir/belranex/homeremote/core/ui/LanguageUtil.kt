/*
 * Builds the context each activity attaches with: ContextWrapper supplies the language resources,
 * then Calligraphy wraps that result for fonts; for example "fa-IR" reaches ContextWrapper as
 * "fa".
 */
package ir.belranex.homeremote.core.ui

import android.content.Context
import ir.belranex.homeremote.core.ContextWrapper
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

object LanguageUtil {

    /**
     * Returns `context` with the resources of `language` ("fa-IR" or "en-US"; only its language
     * part picks the resources) and with views inflated in HomeRemote's default font.
     */
    fun onAttach(context: Context, language: String): Context =
        CalligraphyContextWrapper.wrap(ContextWrapper(context).wrap(context, language.substringBefore("-")))
}
