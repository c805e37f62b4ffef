/*
 * Builds the JavaScript-enabled WebView that both screens share, and uses it to detect a login.
 * LoginScreen opens LOGIN_URL. Every finished page first reports that the page is ready. A site
 * page outside the login path then triggers saveSession, and onLoginSuccess runs only when that
 * save succeeds.
 */
package com.example.ui

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.example.util.SessionManager

/**
 * A WebView with JavaScript and DOM storage on that loads [url] and calls [onPageFinished]
 * with each page that finishes loading.
 */
@SuppressLint("SetJavaScriptEnabled")
internal fun siteWebView(context: Context, url: String, onPageFinished: (String) -> Unit) =
    WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            // Every finished load reaches the caller, so its checks run on each page and not just
            // the first.
            override fun onPageFinished(view: WebView, url: String) = onPageFinished(url)
        }
        loadUrl(url)
    }

/**
 * Shows the site's login page; a site page past it with the site's cookies set means a login.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onPageReady: () -> Unit, modifier: Modifier = Modifier) {
    AndroidView(modifier = modifier, factory = { context ->
        siteWebView(context, SessionManager.LOGIN_URL) { url ->
            onPageReady()
            // Example: "$SITE_URL/home" passes both prefix checks, while "$LOGIN_URL?error=1"
            // fails the second. saveSession runs last, so cookies are stored only for a site page
            // that is not the login page.
            if (url.startsWith(SessionManager.SITE_URL) && !url.startsWith(SessionManager.LOGIN_URL) &&
                SessionManager.saveSession(context)
            ) {
                onLoginSuccess()
            }
        }
    })
}
