/*
 * Shows the rest timer setting in seconds. A click sets showTimerDialog to true for the caller to
 * act on.
 */
package com.torterex.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
fun LazyItemScope.RestTimerItem(restTimer: State<Int>, showTimerDialog: MutableState<Boolean>) {
    // The value is shown as given, with no conversion to minutes.
    SettingsOptionCard(
        icon = Icons.Rounded.Timer,
        title = "Temporizador de Descanso",
        subtitle = "${restTimer.value} segundos entre series",
        onClick = { showTimerDialog.value = true }
    )
}
