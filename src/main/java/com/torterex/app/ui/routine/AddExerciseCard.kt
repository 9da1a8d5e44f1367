/*
 * Draws a full-width rounded card meant to be shown as a lazy list item, with an icon above a
 * prompt. Tapping it sets the shared showExercisePickerSheet flag to true. The card only ever
 * writes true and never resets the flag, so hiding the picker again is up to whoever owns that
 * state.
 */
package com.torterex.app.ui.routine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FitnessCenter
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torterex.app.ui.theme.bouncyClickable

/**
 * It keeps the MutableState itself rather than its Boolean value, so a tap writes straight back
 * into the caller's state instead of a copy.
 */
internal class AddExerciseCard(
    private val showExercisePickerSheet: MutableState<Boolean>
) {
    /**
     * It is an extension on LazyItemScope, so it can only be called inside a lazy list item, but
     * the body never uses that scope.
     */
    @Composable
    fun LazyItemScope.invoke() {
        // Clip comes before background so the fill follows the 20 dp corners. The click handler
        // comes before padding so the 24 dp padded area is part of the tap target.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .bouncyClickable { showExercisePickerSheet.value = true }
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The content description is null because the text below already says what the
                // card does.
                Icon(Icons.Rounded.FitnessCenter, null, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.height(8.dp))
                Text(
                    "Toca para añadir ejercicios del catálogo",
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
