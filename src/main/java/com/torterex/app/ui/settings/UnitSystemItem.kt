/*
 * Shows the current unit system as its label plus its short unit. A click sets showUnitDialog to
 * true for the caller to act on.
 */
package com.torterex.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Scale
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torterex.app.data.model.UnitSystem

@Composable
fun LazyItemScope.UnitSystemItem(unitSystem: State<UnitSystem>, showUnitDialog: MutableState<Boolean>) {
    // Both label and shortUnit are read from the same UnitSystem value.
    SettingsOptionCard(
        icon = Icons.Rounded.Scale,
        title = "Sistema de Unidades",
        subtitle = "${unitSystem.value.label} (${unitSystem.value.shortUnit})",
        onClick = { showUnitDialog.value = true }
    )
}
