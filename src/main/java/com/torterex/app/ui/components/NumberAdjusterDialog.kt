/*
 * Dialog that lets the user nudge a number with minus and plus buttons before saving it. The
 * working value lives in local Compose state seeded from initialValue. Only Guardar passes it out
 * through onConfirm, and the dialog does not close itself, so the caller decides when to hide it.
 */
package com.torterex.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * Steps a value down or up (whole reps for reps, 2.5 for weights), never below zero, and hands
 * the result to onConfirm.
 */
@Composable
fun NumberAdjusterDialog(
    title: String,
    initialValue: Float,
    suffix: String,
    isReps: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Float) -> Unit
) {
    // remember has no key, so a later change to initialValue does not reset a dialog that is
    // already open.
    var value by remember { mutableFloatStateOf(initialValue) }
    val step = if (isReps) 1f else 2.5f
    // Reps are truncated rather than rounded, so 7.9 shows as "7". Weights use "%.1f" in the
    // default locale, so the decimal separator can be a comma.
    val shown = if (isReps) value.toInt().toString() else "%.1f".format(value)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Clamped at zero: with weights, 1.5 − 2.5 gives 0, not −1.0.
                FilledTonalIconButton(onClick = { value = (value - step).coerceAtLeast(0f) }) {
                    Icon(Icons.Rounded.Remove, contentDescription = "Restar")
                }
                Text("$shown $suffix", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                // There is no upper bound on increments.
                FilledTonalIconButton(onClick = { value += step }) {
                    Icon(Icons.Rounded.Add, contentDescription = "Sumar")
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(value) }) { Text("Guardar") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
