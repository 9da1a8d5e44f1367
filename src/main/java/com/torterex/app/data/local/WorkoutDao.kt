/*
 * Room DAO for routines and finished-workout logs. Routines are read as Flows filtered by state
 * and ordered by their position, with one-off suspend reads for code that needs a value
 * immediately. Writes go straight to Room: REPLACE inserts for upserts, @Update and @Delete
 * matched by primary key, and a plain insert for logs.
 */
package com.torterex.app.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torterex.app.data.model.LogEntity
import com.torterex.app.data.model.WorkoutEntity
import com.torterex.app.data.model.WorkoutState
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkoutDao {
    /**
     * Ties in position fall back to id, so rows with equal positions keep a stable order.
     */
    @Query("SELECT * FROM workouts WHERE state = :state ORDER BY position, id")
    fun getWorkoutsByState(state: WorkoutState): Flow<List<WorkoutEntity>>

    fun getActiveWorkouts(): Flow<List<WorkoutEntity>> = getWorkoutsByState(WorkoutState.ALIVE)

    fun getArchivedWorkouts(): Flow<List<WorkoutEntity>> = getWorkoutsByState(WorkoutState.ARCHIVED)

    /**
     * Emits null when no row has that id, including after the row is deleted.
     */
    @Query("SELECT * FROM workouts WHERE id = :id")
    fun getWorkoutById(id: Int): Flow<WorkoutEntity?>

    /**
     * One-shot read for suspend callers that need the current row rather than a stream.
     */
    @Query("SELECT * FROM workouts WHERE id = :id")
    suspend fun getWorkoutByIdSync(id: Int): WorkoutEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateWorkout(workout: WorkoutEntity): Long

    /**
     * REPLACE deletes and re-inserts any row whose primary key conflicts, so an existing routine
     * is overwritten as a whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWorkouts(workouts: List<WorkoutEntity>)

    /**
     * Matches the row by primary key; if none exists, nothing is changed.
     */
    @Update
    suspend fun updateWorkout(workout: WorkoutEntity)

    @Delete
    suspend fun deleteWorkout(workout: WorkoutEntity)

    /** Newest first: callers take the first match as the latest. */
    @Query("SELECT * FROM logs ORDER BY startedAtSeconds DESC, id DESC")
    fun getAllLogs(): Flow<List<LogEntity>>

    /**
     * Uses Room's default ABORT strategy, so a log whose primary key already exists makes the
     * insert throw.
     */
    @Insert
    suspend fun insertLog(log: LogEntity)

    @Delete
    suspend fun deleteLog(log: LogEntity)
}
