/*
 * Room type converters that turn exercise-instance lists and string lists into JSON text with
 * kotlinx.serialization's default Json and back; each pair must stay symmetric, and decoding text
 * that is not valid JSON for the type throws.
 */
package com.torterex.app.data.local

import androidx.room.TypeConverter
import com.torterex.app.data.model.ExerciseInstance
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Lists are stored as JSON text; enums use Room's own by-name storage.
 */
class Converters {
    @TypeConverter
    fun fromExercises(value: List<ExerciseInstance>): String = Json.encodeToString(value)

    @TypeConverter
    fun toExercises(value: String): List<ExerciseInstance> = Json.decodeFromString(value)

    @TypeConverter
    fun fromStrings(value: List<String>): String = Json.encodeToString(value)

    @TypeConverter
    fun toStrings(value: String): List<String> = Json.decodeFromString(value)
}
