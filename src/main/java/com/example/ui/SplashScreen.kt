/*
 * Draws a full white splash with the logo centred, and only while isVisible is true. Its test tag
 * lets tests check whether it is on screen.
 */
package com.example.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import com.example.R

/**
 * Covers the screen with the splash logo on white while [isVisible] is true.
 */
@Composable
fun SplashScreen(isVisible: Boolean, modifier: Modifier = Modifier) {
    // When isVisible is false nothing is emitted, so the node leaves the composition instead of
    // becoming transparent.
    if (isVisible) {
        Box(
            modifier = modifier.background(Color.White).testTag("splash"),
            contentAlignment = Alignment.Center
        ) {
            Image(painter = painterResource(R.drawable.splash_logo), contentDescription = null)
        }
    }
}
