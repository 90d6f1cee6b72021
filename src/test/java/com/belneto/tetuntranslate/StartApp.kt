/*
 * Runs the app as the README describes. It starts a backend, translates one sentence in
 * MainActivity, prints the result and homophone line, and saves a screenshot, with NATIVE graphics
 * so drawing produces real pixels.
 */
package com.belneto.tetuntranslate

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start: MainActivity in Robolectric (the host) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val backend = AppHarness.backend()
        AppHarness.configure(backend)
        val a = AppHarness.startMain().get()
        AppHarness.translate(a, "我明天去市场")
        println("Result: " + a.binding.resultText.text)
        println(a.binding.homophoneText.text)
        val root = a.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // The decor view draws the whole window into the bitmap; the file goes under target,
        // relative to the working directory.
        root.draw(Canvas(shot))
        val file = File("target/screenshot-main.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
        backend.stop()
    }
}
