/*
 * Shows the health-sync settings entry, whose subtitle and click behaviour both depend on
 * isHealthConnected.
 */
package com.torterex.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun LazyItemScope.HealthConnectItem(isHealthConnected: State<Boolean>, onRequestHealthPermissions: (() -> Unit)?) {
    // Once connected, the subtitle reports active sync and a click does nothing.
    SettingsOptionCard(
        icon = Icons.Rounded.Favorite,
        title = "Google Health Connect",
        subtitle = if (isHealthConnected.value) "Sincronizaci\u00f3n activa (Fuerza y Peso)" else "Toca para conectar con Google / Fitbit",
        onClick = {
            if (!isHealthConnected.value) {
                // The callback is nullable; when it is null, tapping while disconnected has no
                // effect.
                onRequestHealthPermissions?.invoke()
            }
        }
    )
}
