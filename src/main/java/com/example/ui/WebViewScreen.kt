/*
 * Shows the site in the shared WebView and treats any arrival on the login page as a logout,
 * clearing the stored session and the cookies. A long press on an image puts its URL into Compose
 * state, which makes the action dialog appear. Dismissing the dialog clears that state. The
 * dialog's actions download the image through DownloadManager with the WebView's cookies, open the
 * URL in another app, or share it as text.
 */
package com.example.ui

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView.HitTestResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.example.util.SessionManager

/**
 * Shows the site; reaching its login page means a log out. A long press on an image opens
 * ImageActionDialog.
 */
@Composable
fun WebViewScreen(onPageReady: () -> Unit, onLogout: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Null means no dialog. The long-click listener sets it and onDismiss clears it.
    var imageUrl by remember { mutableStateOf<String?>(null) }

    AndroidView(modifier = modifier, factory = {
        siteWebView(context, SessionManager.SITE_URL) { url ->
            onPageReady()
            // The prefix check also matches login URLs that carry a query, such as an error
            // redirect.
            if (url.startsWith(SessionManager.LOGIN_URL)) {
                SessionManager.clearSession(context)
                onLogout()
            }
        }.apply {
            setOnLongClickListener {
                val result = hitTestResult
                val isImage = result.type == HitTestResult.IMAGE_TYPE ||
                    result.type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                if (isImage) imageUrl = result.extra
                // Returning true only for images consumes the long press. Other hits, such as
                // plain links, keep the WebView's default handling.
                isImage
            }
        }
    })

    imageUrl?.let { url ->
        ImageActionDialog(
            imageUrl = url,
            onDismiss = { imageUrl = null },
            onDownload = { downloadImage(context, it) },
            onOpenInBrowser = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) },
            onShareLink = {
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it)
                context.startActivity(Intent.createChooser(send, null))
            }
        )
    }
}

/**
 * Saves into the public Downloads folder under a name guessed from the URL. It sends the
 * CookieManager cookies for that URL, so a download that needs the login session gets it. The
 * notification stays visible after the download completes.
 */
private fun downloadImage(context: Context, url: String) {
    val request = DownloadManager.Request(Uri.parse(url))
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null))
        .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
}
