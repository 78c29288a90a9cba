package com.cylenor

import android.content.Intent
import com.cylenor.ui.SplashActivity
import com.cylenor.ui.login.LoginActivity
import com.cylenor.weight.dialog.CommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun backend() {
        TestBackend.server
    }

    @Test
    fun freshInstallShowsAgreementThenAgreeingOpensLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() is CommonDialog }
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        assertTrue(dialog.commonViewHolder.binding.messageText.text.contains("用户协议"))
        dialog.commonViewHolder.binding.positiveButton.performClick()
        waitFor { shadowOf(splash).nextStartedActivity?.also { started = it } != null }
        assertEquals(LoginActivity::class.java.name, started!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    private var started: Intent? = null
}
