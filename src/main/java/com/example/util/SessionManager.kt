/*
 * Copies the WebView cookie string for SITE_URL into private SharedPreferences after login, and
 * writes it back into CookieManager on restore. hasSession reports whether a copy exists.
 * clearSession deletes both the copy and every cookie in the store.
 */
package com.example.util

import android.content.Context
import android.webkit.CookieManager

/**
 * Keeps the site's cookies in SharedPreferences, so the login survives an app restart.
 */
object SessionManager {
    /** The site's address: the one setting that LoginScreen, WebViewScreen and this object share. */
    const val SITE_URL = "https://example.com"
    /**
     * Both screens compare URLs with startsWith, so anything under this path counts as the login
     * page.
     */
    const val LOGIN_URL = "$SITE_URL/login"

    private const val PREFS = "session"
    private const val KEY_COOKIES = "cookies"

    /** Saves the site's cookies; false when the site has set none. */
    fun saveSession(context: Context): Boolean {
        val cookies = CookieManager.getInstance().getCookie(SITE_URL) ?: return false
        prefs(context).edit().putString(KEY_COOKIES, cookies).apply()
        return true
    }

    fun restoreSession(context: Context) {
        val cookies = prefs(context).getString(KEY_COOKIES, null) ?: return
        val cookieManager = CookieManager.getInstance()
        // getCookie joins pairs with "; ", so "a=1; b=2" becomes two setCookie calls, one with
        // "a=1" and one with "b=2".
        cookies.split(";").forEach { cookieManager.setCookie(SITE_URL, it.trim()) }
    }

    fun hasSession(context: Context): Boolean = prefs(context).contains(KEY_COOKIES)

    fun clearSession(context: Context) {
        prefs(context).edit().remove(KEY_COOKIES).apply()
        CookieManager.getInstance().removeAllCookies(null)
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
