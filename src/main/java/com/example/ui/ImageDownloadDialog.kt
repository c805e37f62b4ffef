/*
 * Shows a confirmation dialog for one image URL, with a title based on a guess at its file type,
 * and hands the URL to caller-supplied callbacks. The dialog keeps no state of its own, so the
 * caller decides whether it is shown. Every way out of it (download, share, cancel or a dismiss
 * request) ends by calling onDismiss so the caller can hide it.
 */
package com.example.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.bluePrimary

/**
 * Dialog offering download and share actions for an image URL.
 */
@Composable
fun ImageActionDialog(
    imageUrl: String,
    onDismiss: () -> Unit,
    onDownload: (String) -> Unit,
    onOpenInBrowser: (String) -> Unit,
    onShareLink: (String) -> Unit
) {
    val isWebp = imageUrl.contains(".webp", ignoreCase = true)
    val fileTypeLabel = if (isWebp) "WEBP Image" else "Image File"

    // Tapping outside or pressing back triggers onDismissRequest, which closes the dialog without
    // calling any action callback.
    AlertDialog(
        modifier = Modifier.testTag("image_action_dialog"),
        onDismissRequest = onDismiss,
        icon = {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = null,
                tint = bluePrimary
            )
        },
        title = {
            Text(
                text = "Download $fileTypeLabel",
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                color = Color(0xFF0F172A)
            )
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = "Would you like to save this image directly to your device's Downloads folder?",
                    color = Color(0xFF475569),
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The raw URL is shown so the user can see what will be saved, and long URLs are
                // cut to two lines with an ellipsis.
                Text(
                    text = imageUrl,
                    color = Color(0xFF94A3B8),
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        },
        dismissButton = {
            Row {
                // Here and on the download button below, the action callback runs before
                // onDismiss. The URL is handed off first, and only then is the caller told to
                // close the dialog.
                TextButton(
                    modifier = Modifier.testTag("share_image_button"),
                    onClick = {
                        onShareLink(imageUrl)
                        onDismiss()
                    }
                ) {
                    Text("SHARE LINK", color = bluePrimary)
                }
                
                // Cancel passes onDismiss straight through, so it only closes the dialog.
                TextButton(
                    onClick = onDismiss
                ) {
                    Text("CANCEL", color = Color(0xFF6B7280))
                }
            }
        },
        confirmButton = {
            Button(
                modifier = Modifier.testTag("download_image_button"),
                onClick = {
                    onDownload(imageUrl)
                    onDismiss()
                },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = bluePrimary)
            ) {
                Text("DOWNLOAD", color = Color.White, fontWeight = FontWeight.Bold)
            }
        },
        containerColor = Color.White,
        shape = RoundedCornerShape(20.dp)
    )
}
