/*
 * Runs the launcher under Robolectric with native graphics, so drawing the decor view yields real
 * pixels. The main looper is advanced by hand, three seconds after setup and two after Enter, so
 * that delayed posted work runs before the view tree is read and drawn.
 */
package com.ss.terminal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the launcher, types one line and presses Enter, prints the texts on the screen and saves
 * a picture of it to target/launcher.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherExample {

    @Test
    fun run() {
        val controller = Robolectric.buildActivity(A3isTerminalHome::class.java).setup()
        val home = controller.get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(3))

        home.inputTextView.text = "pipe://id=58/exe=%3FwidgetId%3D3"
        home.inputTextView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        home.inputTextView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        looper.idleFor(Duration.ofSeconds(2))

        val root = home.window.decorView
        printTexts(root)
        // The size comes from the layout done during setup; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/launcher.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/launcher.png")
        controller.pause().stop().destroy()
    }

    private fun printTexts(view: View) {
        // isShown also needs every ancestor to be visible, so texts inside hidden containers are
        // skipped.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println(view.text)
        // Depth-first in child order, so the texts print in view-tree order.
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
