/*
 * Serializable set entry holding weight, reps and completion; defaults give ten reps.
 */
package com.torterex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WorkoutSet(
    val id: Int = 1,
    val weight: Float = 0f,
    val reps: Int = 10,
    val completed: Boolean = false
)
