/*
 * Hosts the app's single Compose UI, which switches between a login screen and a web view screen
 * under a timed splash overlay. onCreate styles the system bars, turns on cookie acceptance, and
 * asks SessionManager to restore the session. It then flushes cookies before building the UI. The
 * starting screen depends on SessionManager.hasSession, and the screens' callbacks switch
 * currentScreen between LOGIN and MAIN. A launched timer and the screens' onPageReady callbacks
 * share three state flags to decide when the splash hides. Cookies are flushed again on pause and
 * on destroy.
 */
package com.example

import android.graphics.Color as AndroidColor
import android.os.Bundle
import android.webkit.CookieManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import com.example.ui.LoginScreen
import com.example.ui.SplashScreen
import com.example.ui.WebViewScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.util.SessionManager
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Set status bar and navigation bar colors to white
        window.statusBarColor = AndroidColor.WHITE
        window.navigationBarColor = AndroidColor.WHITE

        // Set status bar icons and navigation bar icons to dark (for white background)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = true
        windowInsetsController.isAppearanceLightNavigationBars = true

        // Accept cookies for the web content
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        // Restore session from disk if available
        SessionManager.restoreSession(this)
        // Writes the cookie store to persistent storage right after the restore call.
        cookieManager.flush()

        setContent {
            MyApplicationTheme {
                // Computed once and kept across recompositions, so after that the screen only
                // changes through onLoginSuccess or onLogout.
                var currentScreen by remember {
                    mutableStateOf(
                        if (SessionManager.hasSession(this)) ScreenState.MAIN else ScreenState.LOGIN
                    )
                }

                // The splash hides either once minTimePassed is set and a page has reported ready,
                // or when the timer reaches its 3 second cap; whichever path runs first sets
                // showSplash to false.
                var showSplash by remember { mutableStateOf(true) }
                var minTimePassed by remember { mutableStateOf(false) }
                var isPageReady by remember { mutableStateOf(false) }

                // Keyed on Unit, so it starts once when the content first composes. Example: a
                // page ready at 0.8 s finds minTimePassed false and leaves the splash up, and the
                // check at 1.5 s then hides it. A page ready at 2.2 s hides it at once, and the 3
                // s step sets false again with no visible effect.
                LaunchedEffect(Unit) {
                    // 1. Wait minimum 1.5 seconds
                    delay(1500)
                    minTimePassed = true

                    // 2. If page is ready already, hide splash
                    if (isPageReady) {
                        showSplash = false
                    } else {
                        // 3. Wait max 1.5 additional seconds for web page to load (total 3s limit)
                        delay(1500)
                        showSplash = false
                    }
                }

                // Wrap entire content with white background and top safe area
                val statusBarHeight = WindowInsets.statusBars.asPaddingValues()

                // enableEdgeToEdge lets content draw under the status bar, so the top inset is
                // added back here as padding.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                        .padding(top = statusBarHeight.calculateTopPadding())
                        .imePadding(), // Keeps content above the keyboard when it appears
                    contentAlignment = Alignment.TopStart
                ) {
                    Crossfade(
                        targetState = currentScreen,
                        modifier = Modifier.fillMaxSize(),
                        label = "screen_transition"
                    ) { screenState ->
                        when (screenState) {
                        ScreenState.LOGIN -> {
                            LoginScreen(
                                onLoginSuccess = { currentScreen = ScreenState.MAIN },
                                onPageReady = {
                                    isPageReady = true
                                    if (minTimePassed) {
                                        showSplash = false
                                    }
                                },
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                        ScreenState.MAIN -> {
                            WebViewScreen(
                                onPageReady = {
                                    isPageReady = true
                                    if (minTimePassed) {
                                        showSplash = false
                                    }
                                },
                                onLogout = { currentScreen = ScreenState.LOGIN },
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                    }

                    // Splash overlay on top of the current screen
                    SplashScreen(
                        isVisible = showSplash,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Persists cookies when the activity leaves the foreground, since the process may be
        // killed afterwards without reaching onDestroy.
        CookieManager.getInstance().flush()
    }

    override fun onDestroy() {
        super.onDestroy()
        CookieManager.getInstance().flush()
    }
}
