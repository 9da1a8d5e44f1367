/*
 * Provides spring specs and a press effect for Compose elements. bouncyClickable shrinks an
 * element while it is pressed and plays a haptic tap before running the click handler. One
 * remembered MutableInteractionSource is shared by clickable and the pressed-state reader, so the
 * gesture itself drives the target scale, which ExpressiveBouncySpring then animates.
 * performExpressiveHaptic just forwards to View.performHapticFeedback.
 */
package com.torterex.app.ui.theme

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalView

// ── Material Expressive Spring Physics ──────────────────────────────
val ExpressiveBouncySpring: SpringSpec<Float> = spring<Float>(
    dampingRatio = Spring.DampingRatioMediumBouncy, // 0.5f
    stiffness = Spring.StiffnessLow // 200f
)

val ExpressiveSnappySpring: SpringSpec<Float> = spring<Float>(
    dampingRatio = Spring.DampingRatioNoBouncy, // 1.0f
    stiffness = Spring.StiffnessMedium // 1500f
)

/**
 * Custom Expressive Interaction Extension
 * Provides a press animation (scale-down) combined with haptic feedback on click
 */
fun Modifier.bouncyClickable(
    enabled: Boolean = true,
    scaleDown: Float = 0.94f,
    onClick: () -> Unit
): Modifier = composed {
    // Remembered so the same source survives recomposition; a fresh one would drop a press that is
    // still in progress.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val view = LocalView.current

    // With the default 0.94f, a press targets 94% size and release returns to 100%; a scaleDown
    // above 1 makes the element grow instead.
    val targetScale = if (isPressed) scaleDown else 1f
    // The scale springs towards the target on press and release
    val scale by animateFloatAsState(targetScale, ExpressiveBouncySpring, label = "bouncyScale")

    this
        .scale(scale)
        .clickable(
            interactionSource = interactionSource,
            indication = null, // ripple-free interaction
            enabled = enabled,
            onClick = {
                view.performExpressiveHaptic(HapticFeedbackConstants.KEYBOARD_TAP)
                onClick()
            }
        )
}

// Micro-interaction tactile haptic extension
fun View.performExpressiveHaptic(feedbackConstant: Int) {
    // The Boolean result is dropped, so callers cannot tell whether feedback actually played.
    this.performHapticFeedback(feedbackConstant)
}
