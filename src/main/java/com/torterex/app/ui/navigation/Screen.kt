/*
 * Defines the fixed set of app destinations, each pairing a navigation route string with a Spanish
 * display title and a rounded Material icon.
 */
package com.torterex.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sealed, so the four objects below are the only destinations and a `when` over Screen can be
 * exhaustive.
 */
sealed class Screen(
    val route: String,
    val title: String,
    val icon: ImageVector,
) {
    data object Home : Screen("home", "Entrenar", Icons.Rounded.Home)
    data object Logs : Screen("logs", "Historial", Icons.Rounded.History)
    data object Progress : Screen("progress", "Progreso", Icons.Rounded.BarChart)
    data object Settings : Screen("settings", "Ajustes", Icons.Rounded.Settings)
}
