/*
 * Renders Main as a first run would see it and dumps its view tree. The single test clears the
 * language choice, starts Main, lets over a second of real time pass, runs the looper, draws the
 * decor view into a PNG, and then prints each view and the title of the latest dialog. main() runs
 * this class through JUnitCore, prints failure traces and exits with 0 only on success.
 */
package ir.belranex.homeremote

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app with Robolectric as its host: HomeRemote, then Main from the launcher intent.
 * Writes target/main-screen.png and prints Main's views. Run through the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        Host.prepare(null)
        Host.app.getSharedPreferences("lang", 0).edit().clear().commit() // a first run
        val main = Host.startMain()
        Thread.sleep(1100)
        Host.idle()
        val root = main.window.decorView
        // Bitmap.createBitmap throws when width or height is zero, so the decor view must already
        // be laid out here.
        val png = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(png))
        File("target/main-screen.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${Host.app.javaClass.simpleName} started ${main.javaClass.simpleName}; screen in target/main-screen.png")
        print(root, "")
        println("dialog: " + Host.dialog().findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)?.text)
    }

    private fun print(view: View, indent: String) {
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        println("$indent${view.javaClass.simpleName} $id ${(view as? TextView)?.text ?: ""}")
        // Walks depth-first, adding two spaces of indent per level; a view without an id (NO_ID is
        // -1) prints an empty name.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
