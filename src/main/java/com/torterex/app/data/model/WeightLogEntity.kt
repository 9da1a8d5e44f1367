package com.torterex.app.data.model

import kotlinx.serialization.Serializable

/**
 * Decoding requires weight and date; missing id and unit take their defaults.
 */
@Serializable
data class WeightLogEntity(
    val id: Int = 0,
    val weight: Float,
    val unit: UnitSystem = UnitSystem.METRIC,
    val date: Long
)
