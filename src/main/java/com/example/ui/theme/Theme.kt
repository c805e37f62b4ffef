/*
 * Wraps content in a Material 3 light colour scheme whose primary colour is bluePrimary. All other
 * colours keep the library defaults.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val bluePrimary = Color(0xFF2563EB)

@Composable
fun MyApplicationTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme(primary = bluePrimary), content = content)
}
