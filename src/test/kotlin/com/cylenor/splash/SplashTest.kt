/*
 * Tests SplashActivity's start-up path: the agreement dialog, routing to MainActivity or
 * LoginActivity from the saved account and card, the version check with its UpdateDialog, and the
 * download and install steps. @Before logs out and clears FileProvider's static cache, and @After
 * puts the server back on version 101093 without a forced update. The tests treat 101093 as the
 * installed version, since at that version no update dialog appears. Robolectric's
 * nextStartedActivity removes each intent it returns. awaitStart therefore drains those intents
 * into started on every poll, so a later matcher still sees them. The main looper is idled before
 * asserting that nothing further was started.
 */
package com.cylenor.splash

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.core.content.FileProvider
import com.cylenor.TestBackend
import com.cylenor.data.AccountManager
import com.cylenor.data.model.UserBean
import com.cylenor.ui.MainActivity
import com.cylenor.ui.SplashActivity
import com.cylenor.ui.login.LoginActivity
import com.cylenor.waitFor
import com.cylenor.weight.dialog.CommonDialog
import com.cylenor.weight.dialog.UpdateDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import storage.AgreementStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun backend() {
        TestBackend.server
        // Each test starts with no account unless it saves one itself.
        AccountManager.logout()
        // FileProvider caches its roots statically, and Robolectric gives each test new directories.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun restoreVersion() {
        // Puts the server back on the current, non-forced version, so a newer version set by one
        // test does not carry into the next.
        TestBackend.server.setVersion("101093", false)
    }

    /**
     * Each call builds a new SplashActivity through its full lifecycle, so one test can launch the
     * splash several times against different server versions.
     */
    private fun start(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Holds every intent drained so far across polls; a test clears it before relaunching when
     * earlier intents must not count.
     */
    private val started = mutableListOf<Intent>()

    /**
     * Each poll appends all newly started intents before matching, so an intent drained in an
     * earlier poll can still be the one returned; the result is the first match in arrival order.
     */
    private fun awaitStart(activity: Activity, match: (Intent) -> Boolean): Intent {
        waitFor {
            // generateSequence stops at the first null, that is, once no more started intents are
            // queued for this activity.
            started += generateSequence { shadowOf(activity).nextStartedActivity }
            started.any(match)
        }
        return started.first(match)
    }

    private fun awaitScreen(activity: Activity, screen: Class<*>) =
        awaitStart(activity) { it.component?.className == screen.name }

    private fun updateDialog(): UpdateDialog {
        // If an older UpdateDialog is still the latest dialog, this returns at once, so callers
        // first wait for it to be replaced.
        waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        return ShadowDialog.getLatestDialog() as UpdateDialog
    }

    @Test
    fun refusingAgreementFinishesWithoutGoingOn() {
        val splash = start()
        waitFor { ShadowDialog.getLatestDialog() is CommonDialog }
        val buttons = (ShadowDialog.getLatestDialog() as CommonDialog).commonViewHolder.binding
        assertEquals("拒绝", buttons.negativeButton.text.toString())
        buttons.negativeButton.performClick()
        // Refusing the agreement finishes the splash at once.
        assertTrue(splash.isFinishing)
        // Three seconds of idling gives any delayed navigation time to run; none may start, and
        // the agreement stays pending for the next launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(AgreementStore.isAgreementPending())
    }

    @Test
    fun agreedInstallOpensMainWithPhoneAndCardElseLogin() {
        AgreementStore.setAgreementPending(false)
        AccountManager.saveUser(UserBean(headimgurl = "", username = "测试用户", userphone = "13800000000"))
        AccountManager.saveUserCardNo("89860000000000000001", "V0001")
        val splash = start()
        // With the agreement accepted and both a phone and a card saved, the splash goes to
        // MainActivity and shows no dialog at all.
        awaitScreen(splash, MainActivity::class.java)
        assertTrue(splash.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())

        AccountManager.saveUserCardNo(null, null)
        // Saving a null card and clearing started mean only the second launch's intents are
        // checked, and that launch must end at LoginActivity.
        started.clear()
        awaitScreen(start(), LoginActivity::class.java)
        assertTrue(started.none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun newerServerVersionShowsUpdateDialogAndCurrentOneDoesNot() {
        AgreementStore.setAgreementPending(false)
        // 101094 is newer than the current 101093; the true flag makes the update forced, which
        // hides the negative button and makes the dialog non-cancelable.
        TestBackend.server.setVersion("101094", true)
        start()
        val forced = updateDialog()
        assertEquals(View.GONE, forced.binding.negativeButton.visibility)
        assertFalse(shadowOf(forced).isCancelable)

        TestBackend.server.setVersion("101094", false)
        val splash = start()
        // The forced dialog from the first launch stays the latest until this launch shows its
        // own, so the test waits for a different one before reading it.
        waitFor { ShadowDialog.getLatestDialog() !== forced }
        val dialog = updateDialog()
        assertEquals("1. 修复已知问题\n2. 优化充值体验", dialog.binding.contentText.text.toString())
        assertEquals(View.VISIBLE, dialog.binding.negativeButton.visibility)
        assertTrue(shadowOf(dialog).isCancelable)
        // While the optional update dialog is open, the splash does not navigate.
        assertNull(shadowOf(splash).nextStartedActivity)
        // 以后再说 goes on to exactly one screen
        dialog.binding.negativeButton.performClick()
        // After one idled second, draining every started intent must yield exactly one,
        // LoginActivity, because no account is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(LoginActivity::class.java.name),
            generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component?.className }.toList())

        TestBackend.server.setVersion("101093", false)
        awaitScreen(start(), LoginActivity::class.java)
        // At the current version no dialog is shown, so the latest dialog is still the one from
        // before.
        assertSame(dialog, ShadowDialog.getLatestDialog())

        // Back on an optional update goes on the same way
        TestBackend.server.setVersion("101094", false)
        val back = start()
        waitFor { ShadowDialog.getLatestDialog() !== dialog }
        // Cancelling acts like Back on the cancelable dialog and must lead on to LoginActivity
        // just as the negative button does.
        updateDialog().cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(LoginActivity::class.java.name, shadowOf(back).nextStartedActivity.component?.className)
    }

    @Test
    fun updateAsksStoragePermissionDownloadsAndInstallsAfterUnknownSourcesSettings() {
        AgreementStore.setAgreementPending(false)
        TestBackend.server.setVersion("101094", false)
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Installs are refused at first, so the flow has to pass through the unknown-sources
        // settings screen.
        packageManager.setCanRequestPackageInstalls(false)
        val splash = start()
        val dialog = updateDialog()
        dialog.binding.positiveButton.performClick()
        // The positive button requests splash.permissions, and the test answers by calling
        // onRequestPermissionsResult directly, with one PERMISSION_GRANTED entry per requested
        // permission.
        val request = shadowOf(splash).lastRequestedPermission
        assertArrayEquals(splash.permissions, request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // The settings screen opens for this package's own URI, and only after the download has
        // reached 100 percent.
        val settings = awaitStart(splash) { it.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES }
        assertEquals("package:" + splash.packageName, settings.dataString)
        assertEquals(100, dialog.binding.progressBar.progress)

        // Installs are allowed before the settings result arrives, so the result handler goes on
        // to start the installer.
        packageManager.setCanRequestPackageInstalls(true)
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null)
        val install = awaitStart(splash) { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        // the apk is saved as version + file name, and the app does not go on past the installer
        assertEquals("101094app-release.apk", install.data!!.lastPathSegment)
        // After another idled second, no LoginActivity intent may appear among those collected,
        // since the flow stops at the installer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        started += generateSequence { shadowOf(splash).nextStartedActivity }
        assertTrue(started.none { it.component?.className == LoginActivity::class.java.name })
    }
}
