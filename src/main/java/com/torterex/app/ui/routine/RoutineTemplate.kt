package com.torterex.app.ui.routine

/**
 * Describes one bundled routine; assetFileName names the packaged asset it is loaded from,
 * daysCount how many days it spans.
 */
data class RoutineTemplate(
    val title: String,
    val subtitle: String,
    val description: String,
    val assetFileName: String,
    val daysCount: Int
)
