/*
 * Serializable record of one exercise's optional notes and sets, keyed by exercise id.
 */
package com.torterex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ExerciseInstance(
    val exerciseId: Int,
    val notes: String? = null,
    val sets: List<WorkoutSet> = emptyList()
)
