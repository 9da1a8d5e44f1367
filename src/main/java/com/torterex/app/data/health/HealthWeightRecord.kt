package com.torterex.app.data.health

/**
 * Data wrapper representing a historical weight reading.
 */
data class HealthWeightRecord(
    val weightKg: Float,
    val timestampMs: Long
)
