package com.torterex.app.data.model

import kotlinx.serialization.Serializable

/**
 * Both time fields are in whole seconds; an absent id decodes as 0.
 */
@Serializable
data class LogEntity(
    val id: Int = 0,
    val workoutId: Int,
    val exercises: List<ExerciseInstance>,
    val notes: String = "",
    val startedAtSeconds: Long,
    val durationSeconds: Long
)
