/*
 * Holds summary figures for a progress overview: weekly, monthly and all-time training totals.
 */
package com.torterex.app.ui.progress

data class HealthOverviewMetrics(
    val weeklyVolumeKg:         Float,
    val weeklyVolumeDeltaPercent: Float,
    val monthlyWorkoutsCount:   Int,
    val allTimeVolumeKg:        Float,
    val bestEstimated1RM:       Float,
)
