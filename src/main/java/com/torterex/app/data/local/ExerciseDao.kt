package com.torterex.app.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.data.model.WeightLogEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ExerciseDao {
    @Query("SELECT * FROM exercises ORDER BY name")
    fun getAllExercises(): Flow<List<ExerciseEntity>>

    @Query("SELECT * FROM exercises WHERE name LIKE '%' || :query || '%' OR alternateName LIKE '%' || :query || '%' ORDER BY name")
    fun searchExercises(query: String): Flow<List<ExerciseEntity>>

    @Query("SELECT * FROM exercises WHERE id IN (:ids)")
    fun getExercisesByIds(ids: List<Int>): Flow<List<ExerciseEntity>>

    @Query("SELECT * FROM exercises WHERE id = :id")
    suspend fun getExerciseById(id: Int): ExerciseEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateExercise(exercise: ExerciseEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertInitialExercises(exercises: List<ExerciseEntity>)

    @Query("SELECT * FROM weight_logs ORDER BY date DESC, id DESC")
    fun getAllWeightLogs(): Flow<List<WeightLogEntity>>

    @Insert
    suspend fun insertWeightLog(entry: WeightLogEntity)

    @Delete
    suspend fun deleteWeightLog(entry: WeightLogEntity)
}
