/*
 * Room row in the logs table for one logged workout session, also serializable.
 */
package com.torterex.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "logs")
data class LogEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val workoutId: Int,
    val exercises: List<ExerciseInstance>,
    val notes: String = "",
    val startedAtSeconds: Long,
    val durationSeconds: Long
)
