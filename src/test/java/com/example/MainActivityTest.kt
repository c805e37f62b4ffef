/*
 * Drives MainActivity under Robolectric with the shadow WebView. The tests feed page-finished
 * events by hand and read which URL the current screen loaded. Helpers find the single WebView in
 * the view tree, simulate restarts that keep preferences but lose cookies, and advance the Compose
 * test clock to probe the splash. The tests cover window styling, splash timing, the login and
 * logout rules, session persistence, and the image long-press dialog.
 */
package com.example

import android.app.DownloadManager
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebView.HitTestResult
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import com.example.util.SessionManager
import com.example.util.SessionManager.LOGIN_URL
import com.example.util.SessionManager.SITE_URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val cookies get() = CookieManager.getInstance()

    /**
     * Walks the view tree depth-first. AndroidView places the WebView somewhere below the decor
     * view, so the tests find it by type.
     */
    private fun webViews(view: View = rule.activity.window.decorView): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The URL that the screen's WebView opened: LOGIN_URL on LOGIN, SITE_URL on MAIN. */
    private fun screenUrl() = shadowOf(webViews().single()).lastLoadedUrl

    private fun pageFinished(url: String) {
        val view = webViews().single()
        // Calls the installed client directly on the UI thread, because the shadow does not load
        // pages. waitForIdle then lets recomposition settle.
        rule.runOnUiThread { shadowOf(view).webViewClient.onPageFinished(view, url) }
        rule.waitForIdle()
    }

    /** A new start on the same app data, with the cookie store emptied as a process restart does. */
    private fun restart() {
        // The store is emptied first, so only what SessionManager restores from preferences
        // survives the recreate.
        cookies.removeAllCookies(null)
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
    }

    /**
     * Advances the clock before looking up the node. Zero just reads the current state.
     */
    private fun splashAfter(millis: Long) = rule.mainClock.advanceTimeBy(millis).let { rule.onNodeWithTag("splash") }

    @Test
    fun startOpensLoginWithWhiteBarsAndCookiesAccepted() {
        val window = rule.activity.window
        // Both system bars must be white and use light appearance, meaning dark icons.
        assertEquals(listOf(Color.WHITE, Color.WHITE), listOf(window.statusBarColor, window.navigationBarColor))
        val insets = WindowCompat.getInsetsController(window, window.decorView)
        assertTrue(insets.isAppearanceLightStatusBars && insets.isAppearanceLightNavigationBars)
        assertTrue(cookies.acceptCookie())
        assertEquals(LOGIN_URL, screenUrl())
    }

    @Test
    fun splashHidesBetweenOneAndAHalfAndThreeSeconds() {
        // The page is ready at 500 ms, yet the splash is still shown at 1400 ms and gone by 1550
        // ms. A fast page still keeps it up for about 1.5 s.
        splashAfter(500).assertExists()
        pageFinished(LOGIN_URL)
        splashAfter(900).assertExists()
        splashAfter(150).assertDoesNotExist()

        restart()
        // A page that finishes at 2200 ms, already past the minimum, hides the splash at once.
        splashAfter(2200).assertExists()
        pageFinished(LOGIN_URL)
        splashAfter(0).assertDoesNotExist()

        restart()
        // With no page finished, the splash still goes between 2900 ms and 3050 ms, which is the
        // upper bound.
        splashAfter(2900).assertExists()
        splashAfter(150).assertDoesNotExist()
    }

    @Test
    fun loginNeedsASitePagePastTheLoginPageWithCookies() {
        // A site page with no cookies is not a login, and neither is a login error URL once a
        // cookie exists. Only a later site page with the cookie switches screens.
        pageFinished("$SITE_URL/home")
        cookies.setCookie(SITE_URL, "sid=abc")
        pageFinished("$LOGIN_URL?error=1")
        assertEquals(LOGIN_URL, screenUrl())
        pageFinished("$SITE_URL/home")
        assertEquals(SITE_URL, screenUrl())
        assertTrue(SessionManager.hasSession(rule.activity))
    }

    @Test
    fun sessionSurvivesRestartUntilLogout() {
        cookies.setCookie(SITE_URL, "sid=abc")
        pageFinished("$SITE_URL/home")
        restart()
        assertEquals(SITE_URL, screenUrl())
        // This cookie can only have come from preferences, since restart emptied the store.
        assertEquals("sid=abc", cookies.getCookie(SITE_URL))

        // Reaching the login page from the main screen is a logout: the session and cookies are
        // gone, and the next start opens login again.
        pageFinished(LOGIN_URL)
        assertEquals(LOGIN_URL, screenUrl())
        assertFalse(SessionManager.hasSession(rule.activity))
        assertNull(cookies.getCookie(SITE_URL))
        restart()
        assertEquals(LOGIN_URL, screenUrl())
    }

    @Test
    fun imageLongPressOffersDownloadAndShare() {
        cookies.setCookie(SITE_URL, "sid=abc")
        pageFinished("$SITE_URL/home")
        val downloads = shadowOf(rule.activity.getSystemService(DownloadManager::class.java))
        val dialog = rule.onNodeWithTag("image_action_dialog")
        fun longPress(type: Int, url: String) {
            val view = webViews().single()
            shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, url))
            // The renderer that turns a touch into a long click is stood in for: call the listener.
            rule.runOnUiThread { shadowOf(view).onLongClickListener.onLongClick(view) }
            rule.waitForIdle()
        }

        // A plain image gets a download button labelled with its type. The request must target
        // Downloads/cat.webp and carry the session cookie.
        longPress(HitTestResult.IMAGE_TYPE, "$SITE_URL/img/cat.webp")
        rule.onNodeWithText("Download WEBP Image").assertExists()
        rule.onNodeWithTag("download_image_button").performClick()
        dialog.assertDoesNotExist()
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("$SITE_URL/img/cat.webp", request.uri.toString())
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertEquals("$folder/cat.webp", request.destination.path)
        assertTrue(request.requestHeaders.any { it.first == "Cookie" && it.second == "sid=abc" })

        // An image inside a link also opens the dialog. Sharing goes through a chooser, whose
        // wrapped intent holds the URL as text.
        longPress(HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "$SITE_URL/img/dog.png")
        rule.onNodeWithText("Download Image File").assertExists()
        rule.onNodeWithTag("share_image_button").performClick()
        dialog.assertDoesNotExist()
        @Suppress("DEPRECATION")
        val send = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "$SITE_URL/img/dog.png"), listOf(send.action, send.getStringExtra(Intent.EXTRA_TEXT)))

        // Cancel closes the dialog without acting, and a long press on a plain link shows nothing.
        // In the end there is only the one download and no further started activity.
        longPress(HitTestResult.IMAGE_TYPE, "$SITE_URL/img/cat.webp")
        rule.onNodeWithText("CANCEL").performClick()
        longPress(HitTestResult.SRC_ANCHOR_TYPE, "$SITE_URL/about")
        dialog.assertDoesNotExist()
        assertEquals(1, downloads.requestCount)
        assertNull(shadowOf(rule.activity).nextStartedActivity)
    }
}
