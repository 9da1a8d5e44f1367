package com.torterex.app.ui.routine

/**
 * Describes one bundled routine; assetFileName names the packaged asset it is loaded from,
 * frequency how many days it spans.
 */
data class RoutineTemplate(
    val title: String,
    val category: String,
    val description: String,
    val assetFileName: String,
    val frequency: Int
)
