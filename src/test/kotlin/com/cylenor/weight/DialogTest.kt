/*
 * Tests the dialog widgets on a plain AppCompatActivity: ListDialog and PayResDialog callbacks,
 * CommonDialog's width, and UpdateDialog's download-then-install path. The UpdateDialog tests
 * download files/app-release.apk from TestBackend.server through the download helper. When
 * installs are allowed, the dialog starts an installer intent from the application context. When
 * they are not, it calls the supplied callback and stays open.
 */
package com.cylenor.weight

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.cylenor.TestBackend
import com.cylenor.waitFor
import com.cylenor.weight.dialog.CommonDialog
import com.cylenor.weight.dialog.ListDialog
import com.cylenor.weight.dialog.PayResDialog
import com.cylenor.weight.dialog.UpdateDialog
import com.cylenor.xingmengkeji.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.ImageFileHelper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DialogTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun listDialogReportsTappedPositionAndDismisses() {
        val picked = mutableListOf<Int>()
        val dialog = ListDialog(activity, arrayListOf("微信", "支付宝", "钱包")) { position, _ -> picked += position }
        dialog.show()
        // Idling lets the RecyclerView lay out its rows, so the view holder at position 2 exists
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        dialog.findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(2), picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun payResDialogReportsPositiveAndNegative() {
        val codes = mutableListOf<Int>()
        val dialog = PayResDialog(activity) { which, _ -> codes += which }
        dialog.findViewById<View>(R.id.positiveBtn)!!.performClick()
        dialog.findViewById<View>(R.id.negativeBtn)!!.performClick()
        // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; the
        // buttons work without show() being called.
        assertEquals(listOf(-1, -2), codes)
    }

    @Test
    fun commonDialogTakesEightyPercentOfScreenWidth() {
        val dialog = CommonDialog(activity)
        dialog.show()
        // Width is 80 percent of the display width, truncated to an int; a 1080-pixel-wide display
        // would give 864.
        assertEquals((activity.resources.displayMetrics.widthPixels * 0.8f).toInt(), dialog.window!!.attributes.width)
    }

    /**
     * Shows the dialog and starts downloading into name; call is the hand-over callback run when
     * installs are not allowed.
     */
    private fun download(name: String, call: () -> Unit): UpdateDialog =
        UpdateDialog(activity, "发现新版本", "修复已知问题") { _, _ -> }.apply {
            show()
            startDown(TestBackend.server.baseUrl() + "files/app-release.apk", name, call)
        }

    @Test
    fun updateDialogDownloadsThenInstallsOrHandsOverWhenInstallsNotAllowed() {
        // FileProvider caches its roots statically, and Robolectric gives each test new directories.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // Installs are allowed, so the callback must not run; it throws to fail the test if it
        // does.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val dialog = download("new.apk") { throw AssertionError("install allowed") }
        var install: Intent? = null
        // The installer is started from the application context, so the intent is read from
        // shadowOf(app), not from the activity.
        waitFor { shadowOf(app).nextStartedActivity?.also { install = it } != null }
        assertEquals(100, dialog.binding.progressBar.progress)
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("content", install!!.data!!.scheme)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The whole 64 KiB, 65536 bytes, is saved in ImageFileHelper's directory under the given
        // name.
        assertEquals(64 * 1024L, File(ImageFileHelper.getDirectory(app) + "new.apk").length())

        // With installs refused, the callback runs instead, no intent starts, and the dialog stays
        // showing after a complete download.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        var handedOver = false
        val blocked = download("blocked.apk") { handedOver = true }
        waitFor { handedOver }
        assertEquals(100, blocked.binding.progressBar.progress)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(blocked.isShowing)
    }
}
