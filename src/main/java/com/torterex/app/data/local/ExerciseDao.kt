/*
 * Room DAO for the exercise catalogue and the body-weight log. Flow queries re-emit whenever their
 * table changes, so screens stay current without reloading, and suspend methods are one-shot reads
 * and writes. Exercises are keyed by id: an upsert replaces a row and a batch seed skips ids
 * already present, while weight logs go through a guarded insert that stores at most one entry per
 * date value.
 */
package com.torterex.app.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.data.model.UnitSystem
import com.torterex.app.data.model.WeightLogEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ExerciseDao {
    @Query("SELECT * FROM exercises ORDER BY name")
    fun getAllExercises(): Flow<List<ExerciseEntity>>

    /**
     * The query is wrapped in % wildcards, so an empty query matches every row and any % or _
     * typed by the user acts as a wildcard; SQLite's LIKE ignores case for ASCII letters.
     */
    @Query("SELECT * FROM exercises WHERE name LIKE '%' || :query || '%' OR alternateName LIKE '%' || :query || '%' ORDER BY name")
    fun searchExercises(query: String): Flow<List<ExerciseEntity>>

    /**
     * With no ORDER BY, rows come back in the database's order, not in the order of ids.
     */
    @Query("SELECT * FROM exercises WHERE id IN (:ids)")
    fun getExercisesByIds(ids: List<Int>): Flow<List<ExerciseEntity>>

    @Query("SELECT * FROM exercises WHERE id = :id")
    suspend fun getExerciseById(id: Int): ExerciseEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateExercise(exercise: ExerciseEntity)

    /**
     * IGNORE keeps any row whose id already exists, so running the seed again adds only missing
     * ids and leaves edited rows untouched.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertInitialExercises(exercises: List<ExerciseEntity>)

    /**
     * Entries with the same date are ordered by id, highest first.
     */
    @Query("SELECT * FROM weight_logs ORDER BY date DESC, id DESC")
    fun getAllWeightLogs(): Flow<List<WeightLogEntity>>

    /** Weight logs are keyed by their moment: one whose date is already stored is left out. */
    @Query("INSERT INTO weight_logs (weight, unit, date) SELECT :weight, :unit, :date WHERE NOT EXISTS (SELECT 1 FROM weight_logs WHERE date = :date)")
    suspend fun insertWeightLogOnce(weight: Float, unit: UnitSystem, date: Long)

    /**
     * entry.id is not passed on, so the table assigns the id of the new row.
     */
    suspend fun insertWeightLog(entry: WeightLogEntity) = insertWeightLogOnce(entry.weight, entry.unit, entry.date)

    @Delete
    suspend fun deleteWeightLog(entry: WeightLogEntity)
}
