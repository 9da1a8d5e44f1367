/*
 * Room database for workouts, exercises, logs and weight logs, built once per process and seeded
 * from bundled JSON assets. getInstance builds the single instance and attaches a SeedCallback.
 * When Room first creates the file, that callback launches prepopulateDatabase, which parses both
 * assets and inserts the results through the DAOs.
 */
package com.torterex.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.data.model.LogEntity
import com.torterex.app.data.model.WeightLogEntity
import com.torterex.app.data.model.WorkoutEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * With version 1 and no exported schema, any change to these four entities needs a version bump.
 */
@Database(
    entities = [WorkoutEntity::class, ExerciseEntity::class, LogEntity::class, WeightLogEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Converters maps field types that SQLite cannot store directly.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun workoutDao(): WorkoutDao
    abstract fun exerciseDao(): ExerciseDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context, scope: CoroutineScope): AppDatabase {
            // Double-checked locking: the volatile read skips the lock once built, and the second
            // check inside synchronized returns the instance a thread stored while this one waited.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // Using the application context keeps the process-wide instance from holding a
                // shorter-lived context.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "overload_expressive.db"
                )
                    .addCallback(SeedCallback(scope, context))
                    .build()
                INSTANCE = instance
                instance
            }
        }

        internal suspend fun prepopulateDatabase(context: Context) {
            // If no instance has been stored yet, seeding is skipped silently.
            val database = INSTANCE ?: return
            // ignoreUnknownKeys lets the asset objects carry fields the entities do not declare,
            // and isLenient accepts loosely formatted JSON.
            val json = Json { ignoreUnknownKeys = true; isLenient = true }

            // Any failure here, such as a missing asset, bad JSON or an absent id or name, is only
            // printed. Exercises are inserted before routines are parsed, so a routine failure
            // leaves exercises seeded with no workouts.
            try {
                // Parse exercises.json
                val exercisesJsonString = context.assets.open("exercises.json").bufferedReader().use { it.readText() }
                val exercisesArray = json.parseToJsonElement(exercisesJsonString).jsonArray
                val exercisesList = exercisesArray.map { element ->
                    val obj = element.jsonObject
                    // The id and name fields are required, because !! throws and that exception is
                    // caught below. Other fields fall back to defaults, so {"id":3,"name":"Squat"}
                    // becomes id 3, name Squat, a null description, isCustom false, an empty
                    // instruction list and an empty alternateName.
                    ExerciseEntity(
                        id = obj["id"]!!.jsonPrimitive.int,
                        name = obj["name"]!!.jsonPrimitive.content,
                        description = obj["description"]?.jsonPrimitive?.contentOrNull,
                        isCustom = obj["custom"]?.jsonPrimitive?.booleanOrNull ?: false,
                        instructions = obj["instructions"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList(),
                        alternateName = obj["alternate_name"]?.jsonPrimitive?.contentOrNull ?: ""
                    )
                }
                database.exerciseDao().insertInitialExercises(exercisesList)

                // Parse push_pull_legs.json
                val routinesJsonString = context.assets.open("push_pull_legs.json").bufferedReader().use { it.readText() }
                // Routines are decoded directly by the entity's serializer, while exercises are
                // built field by field.
                val routinesList = json.decodeFromString<List<WorkoutEntity>>(routinesJsonString)
                database.workoutDao().insertWorkouts(routinesList)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
