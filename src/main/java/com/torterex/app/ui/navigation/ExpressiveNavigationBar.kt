/*
 * Draws the bottom navigation bar from a fixed list of top-level screens. It keeps no state: an
 * entry is marked selected by comparing its route with currentRoute, and a tap hands that route to
 * onNavigate.
 */
package com.torterex.app.ui.navigation

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The order here is the left-to-right order of the bar entries.
 */
private val topLevelScreens = listOf(Screen.Home, Screen.Logs, Screen.Progress, Screen.Settings)

/** The bottom bar: one entry a page, the one whose route is currentRoute selected. */
@Composable
fun ExpressiveNavigationBar(currentRoute: String, onNavigate: (String) -> Unit) {
    NavigationBar {
        topLevelScreens.forEach { screen ->
            NavigationBarItem(
                selected = screen.route == currentRoute,
                onClick = { onNavigate(screen.route) },
                icon = { Icon(screen.icon, contentDescription = null) },
                label = { Text(screen.title) }
            )
        }
    }
}
