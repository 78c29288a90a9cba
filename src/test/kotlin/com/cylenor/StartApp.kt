package com.cylenor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cylenor.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command (not part of the test run): does the host's part of starting the app.
 * Starts the backend stand-in, launches CyleNorApplication and SplashActivity under Robolectric,
 * runs the main looper, prints the screen's visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Touching server starts the backend and sets cylenor.baseUrl before the app builds its
        // client.
        println("backend stand-in at " + TestBackend.server.baseUrl())
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Fails after 3 s unless the agreement dialog appears or the splash finishes and moves on.
        waitFor(3000) { ShadowDialog.getLatestDialog() != null || activity.isFinishing }
        val dialog = ShadowDialog.getLatestDialog()
        // Captures the dialog's window while a dialog is showing, otherwise the activity's window.
        val root: View = if (dialog != null && dialog.isShowing) dialog.window!!.decorView else activity.window.decorView
        println("showing: " + activity.javaClass.simpleName + if (dialog != null && dialog.isShowing) " with " + dialog.javaClass.simpleName else "")
        texts(root).forEach { println("  " + it) }
        // The size is at least 1 because createBitmap rejects zero sizes from a view that was
        // never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target directory must already exist, or opening the stream throws.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }

    /**
     * Depth-first, so texts come in view-tree order. Any non-VISIBLE view hides its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
