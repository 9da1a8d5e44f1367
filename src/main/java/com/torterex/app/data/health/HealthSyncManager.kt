/*
 * Sets out how repositories push workout sessions and weight readings to a health store and read
 * weights back. Availability and connection are observable state flows, and writes and reads
 * suspend and report failure through Result.
 */
package com.torterex.app.data.health

import kotlinx.coroutines.flow.StateFlow

interface HealthSyncManager {
    val isAvailable: StateFlow<Boolean>
    val isConnected: StateFlow<Boolean>

    suspend fun checkAvailability(): HealthConnectAvailability
    fun getRequiredPermissions(): Set<String>
    suspend fun hasAllPermissions(): Boolean
    suspend fun syncWorkoutSession(
        title: String,
        startTimeSeconds: Long,
        durationSeconds: Long,
        notes: String = ""
    ): Result<Unit>

    suspend fun syncWeightRecord(weightKg: Float, timestampMs: Long): Result<Unit>
    /**
     * With no argument, daysBack reads the last 365 days of weight readings.
     */
    suspend fun readHistoricalWeightRecords(daysBack: Long = 365L): Result<List<HealthWeightRecord>>
}
