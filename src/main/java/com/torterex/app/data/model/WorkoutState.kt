/*
 * Serializable status with three values: alive, archived or deleted.
 */
package com.torterex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class WorkoutState {
    ALIVE, ARCHIVED, DELETED
}
