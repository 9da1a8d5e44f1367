/*
 * Bridges the app to Health Connect: it reports whether the provider can be used and whether
 * access was granted, writes strength-training sessions and body-weight entries, and reads back
 * weight history. Two state flows expose availability and connection, and are updated as a side
 * effect of checkAvailability and every permission check, so observers see fresh values after any
 * sync or read. All write and read methods first need a client and every required permission, and
 * wrap any thrown error, including missing access, in a failed Result instead of propagating it.
 */
package com.torterex.app.data.health

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Mass
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AndroidHealthConnectManager(
    private val context: Context
) : HealthSyncManager {

    private val _isAvailable = MutableStateFlow(false)
    override val isAvailable: StateFlow<Boolean> = _isAvailable.asStateFlow()

    private val _isConnected = MutableStateFlow(false)
    override val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    /**
     * Evaluated once, on first use, and then kept; when the SDK status is not available at that
     * moment the value is null and every operation below fails or returns false.
     */
    private val healthConnectClient by lazy {
        if (HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE) {
            HealthConnectClient.getOrCreate(context)
        } else null
    }

    /**
     * Covers reading and writing weight but only writing exercise sessions, since sessions are
     * never read back here.
     */
    override fun getRequiredPermissions(): Set<String> {
        return setOf(
            HealthPermission.getReadPermission(WeightRecord::class),
            HealthPermission.getWritePermission(WeightRecord::class),
            HealthPermission.getWritePermission(ExerciseSessionRecord::class)
        )
    }

    override suspend fun checkAvailability(): HealthConnectAvailability {
        val status = HealthConnectClient.getSdkStatus(context)
        // An update-required provider is reported as not installed so callers can prompt an
        // install or update; any other non-available status counts as unsupported.
        val availability = when (status) {
            HealthConnectClient.SDK_AVAILABLE -> {
                _isAvailable.value = true
                HealthConnectAvailability.INSTALLED
            }
            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                _isAvailable.value = false
                HealthConnectAvailability.NOT_INSTALLED
            }
            else -> {
                _isAvailable.value = false
                HealthConnectAvailability.NOT_SUPPORTED
            }
        }

        // Connection state is only refreshed when usable; otherwise it keeps its previous value.
        if (availability == HealthConnectAvailability.INSTALLED) {
            _isConnected.value = hasAllPermissions()
        }

        return availability
    }

    override suspend fun hasAllPermissions(): Boolean {
        val client = healthConnectClient ?: return false
        val granted = client.permissionController.getGrantedPermissions()
        val hasPerms = granted.containsAll(getRequiredPermissions())
        // Publishing here means each sync or read call also refreshes the connected flag.
        _isConnected.value = hasPerms
        return hasPerms
    }

    override suspend fun syncWorkoutSession(
        title: String,
        startTimeSeconds: Long,
        durationSeconds: Long,
        notes: String
    ): Result<Unit> = runCatching {
        val client = healthConnectClient ?: throw IllegalStateException("Health Connect no disponible")
        if (!hasAllPermissions()) throw SecurityException("Permisos no otorgados")

        val startTime = Instant.ofEpochSecond(startTimeSeconds)
        // Keeps the end strictly after the start, for example a duration of 0 or -5 gives an end
        // one second after the start.
        val endTime = startTime.plusSeconds(durationSeconds.coerceAtLeast(1L))

        // Use System Zone Offsets for start and end time
        val offset = ZoneId.systemDefault().rules.getOffset(Instant.now())

        val record = ExerciseSessionRecord(
            startTime = startTime,
            startZoneOffset = offset,
            endTime = endTime,
            endZoneOffset = offset,
            exerciseType = ExerciseSessionRecord.EXERCISE_TYPE_STRENGTH_TRAINING,
            title = title,
            notes = notes.ifBlank { null },
            metadata = Metadata.manualEntry()
        )

        client.insertRecords(listOf(record))
        Unit
    }

    override suspend fun syncWeightRecord(
        weightKg: Float,
        timestampMs: Long
    ): Result<Unit> = runCatching {
        val client = healthConnectClient ?: throw IllegalStateException("Health Connect no disponible")
        if (!hasAllPermissions()) throw SecurityException("Permisos no otorgados")

        val time = Instant.ofEpochMilli(timestampMs)
        // Unlike the session offset, this uses the offset in force at the measurement instant, so
        // an old entry keeps its own daylight-saving offset.
        val offset = ZoneId.systemDefault().rules.getOffset(time)

        val record = WeightRecord(
            time = time,
            zoneOffset = offset,
            weight = Mass.kilograms(weightKg.toDouble()),
            metadata = Metadata.manualEntry()
        )

        client.insertRecords(listOf(record))
        Unit
    }

    override suspend fun readHistoricalWeightRecords(daysBack: Long): Result<List<HealthWeightRecord>> = runCatching {
        val client = healthConnectClient ?: throw IllegalStateException("Health Connect no disponible")
        if (!hasAllPermissions()) throw SecurityException("Permisos no otorgados")

        val now = Instant.now()
        // Days are converted to seconds, for example 30 days back gives 2,592,000 seconds before
        // now.
        val startTime = now.minusSeconds(daysBack * 24 * 60 * 60)

        val timeRange = TimeRangeFilter.between(startTime, now)
        val request = ReadRecordsRequest(
            recordType = WeightRecord::class,
            timeRangeFilter = timeRange
        )

        val response = client.readRecords(request)
        // Results are returned oldest first regardless of the order the provider returns them.
        response.records.map { record ->
            HealthWeightRecord(
                weightKg = record.weight.inKilograms.toFloat(),
                timestampMs = record.time.toEpochMilli()
            )
        }.sortedBy { it.timestampMs }
    }
}
