package com.torterex.app.data.repository

import com.torterex.app.data.health.HealthSyncManager
import com.torterex.app.data.local.ExerciseDao
import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.data.model.WeightLogEntity
import kotlin.random.Random
import kotlinx.coroutines.flow.Flow

class ExerciseRepository(
    private val exerciseDao: ExerciseDao,
    private val healthSyncManager: HealthSyncManager? = null
) {
    val allExercises: Flow<List<ExerciseEntity>> = exerciseDao.getAllExercises()
    val allWeightLogs: Flow<List<WeightLogEntity>> = exerciseDao.getAllWeightLogs()

    fun searchExercises(query: String): Flow<List<ExerciseEntity>> = 
        exerciseDao.searchExercises(query.trim())

    fun getExercisesByIds(ids: List<Int>): Flow<List<ExerciseEntity>> = 
        exerciseDao.getExercisesByIds(ids)

    suspend fun getExercise(id: Int): ExerciseEntity? = 
        exerciseDao.getExerciseById(id)

    /**
     * Name and instructions are trimmed; blank instructions give an empty list.
     */
    suspend fun createCustomExercise(name: String, instructions: String = ""): ExerciseEntity {
        val entity = ExerciseEntity(
            id = Random.nextInt(1000, Int.MAX_VALUE),
            name = name.trim(),
            description = "Custom user exercise",
            isCustom = true,
            instructions = if (instructions.isNotBlank()) listOf(instructions.trim()) else emptyList(),
            category = ""
        )
        exerciseDao.insertOrUpdateExercise(entity)
        return entity
    }

    suspend fun logWeight(weight: Float) {
        val timestamp = System.currentTimeMillis()
        // One timestamp is shared by the local log and the Health Connect record so both describe
        // the same moment.
        val entity = WeightLogEntity(weight = weight, date = timestamp)
        exerciseDao.insertWeightLog(entity)

        // Sync to Health Connect
        healthSyncManager?.syncWeightRecord(weight, timestamp)
    }

    /**
     * Reads historical weight records from Health Connect (up to 365 days).
     * Saves them to the local WeightLogEntity table and returns how many were imported.
     */
    suspend fun syncHistoricalWeightsFromHealthConnect(): Int {
        // Without a sync manager, no import happens and the count is 0.
        if (healthSyncManager == null) return 0
        
        // A failed read and an empty result both import nothing and return 0.
        val result = healthSyncManager.readHistoricalWeightRecords(daysBack = 365)
        val records = result.getOrNull() ?: return 0
        
        if (records.isEmpty()) return 0

        // Convert health weight records to Room entities and write them.
        var count = 0
        // Each record is inserted one at a time; the DAO leaves out a moment already stored, so
        // a rerun, or a weight the app wrote itself, adds no duplicate.
        records.forEach { record ->
            val entity = WeightLogEntity(
                weight = record.weightKg,
                date = record.timestampMs
            )
            exerciseDao.insertWeightLog(entity)
            count++
        }
        return count
    }
    
    suspend fun deleteWeightLog(entry: WeightLogEntity) {
        exerciseDao.deleteWeightLog(entry)
    }
}
