package com.torterex.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One catalogue entry; seeded ids come from exercises.json, custom ones are drawn at random from
 * 1000 up.
 */
@Entity(tableName = "exercises")
data class ExerciseEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val description: String? = null,
    val isCustom: Boolean = false,
    val instructions: List<String> = emptyList(),
    val alternateName: String = "",
    val category: String = ""
)
