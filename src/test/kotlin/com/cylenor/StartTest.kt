/*
 * Drives a first start under Robolectric. SplashActivity shows the agreement CommonDialog, and
 * each clickable link in its message starts BrowserActivity with that backend page's url. The
 * positive button then leads to LoginActivity while the splash finishes. started is written inside
 * the waitFor condition so the intent can still be read after the loop ends.
 */
package com.cylenor

import android.content.Intent
import android.text.Spanned
import com.cylenor.ui.web.BrowserActivity
import com.cylenor.weight.NoUnderLineClickSpan
import config.AgreementLinks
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
        // Reading the lazy property starts the shared backend and sets cylenor.baseUrl before any
        // activity reads it.
        TestBackend.server
        AgreementLinks.setUserAgreementUrl("")
        AgreementLinks.setPrivacyPolicyUrl("")
    }

    @Test
    fun freshInstallShowsAgreementThenAgreeingOpensLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog() is CommonDialog }
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        // each link opens the backend's page for it
        val message = dialog.commonViewHolder.binding.messageText
        for ((link, page) in listOf("《用户协议》" to "agreement", "《隐私政策》" to "privacy")) {
            val text = message.text as Spanned
            // Finds the single click span covering the link's first character and fires it, as a
            // tap on the message view would.
            text.getSpans(text.indexOf(link), text.indexOf(link) + 1, NoUnderLineClickSpan::class.java).single().onClick(message)
            // nextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the browser started by its own click.
            val browser = shadowOf(splash).nextStartedActivity
            assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
            assertEquals(TestBackend.server.baseUrl() + "h5/$page.html", browser.getStringExtra("url"))
        }
        dialog.commonViewHolder.binding.positiveButton.performClick()
        // The intent is kept in started at the moment it is found, because a second call would no
        // longer return it.
        waitFor { shadowOf(splash).nextStartedActivity?.also { started = it } != null }
        assertEquals(LoginActivity::class.java.name, started!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    private var started: Intent? = null
}
