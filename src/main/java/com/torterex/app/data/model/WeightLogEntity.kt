/*
 * Defines a Room table row holding one weight reading, and lets kotlinx.serialization encode it.
 */
package com.torterex.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Leaving id at its default 0 makes Room generate a new key on insert.
 */
@Serializable
@Entity(tableName = "weight_logs")
data class WeightLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val weight: Float,
    val unit: UnitSystem = UnitSystem.METRIC,
    val date: Long
)
