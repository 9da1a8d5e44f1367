/*
 * Holds one session's date, volume and rep totals, top weight and estimated 1RM.
 */
package com.torterex.app.ui.progress

data class SessionProgress(
    val dateMs: Long,
    val totalVolumeKg: Float,
    val totalReps: Int,
    val maxWeightKg: Float,
    val estimated1RM: Float,
)
