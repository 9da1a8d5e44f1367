/*
 * Describes one workout row that Room stores and kotlinx serialization can encode; every field
 * except name has a default.
 */
package com.torterex.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Leaving id at 0 lets Room assign a new key on insert, since autoGenerate treats 0 as unset.
 */
@Serializable
@Entity(tableName = "workouts")
data class WorkoutEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val position: Int = 0,
    val name: String,
    val frequency: Int = 1,
    val notes: String = "",
    val startedAtSeconds: Long? = null,
    val color: Long = 0xFFFF5722,
    val state: WorkoutState = WorkoutState.ALIVE,
    val exercises: List<ExerciseInstance> = emptyList()
)
