/*
 * Ajustes page tests for the rest timer and unit dialogs, archived-routine restore and Health
 * Connect sync. Health Connect is reached through ShadowHealthConnectManager. connectHealthConnect
 * answers the app's permission request through it. The real androidx client then reads back what
 * the app wrote. Records left there would leak into later tests, so tearDown clears them along
 * with the database.
 */
package com.torterex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Mass
import com.torterex.app.data.health.HealthConnectAvailability
import com.torterex.app.data.model.UnitSystem
import com.torterex.stubs.healthconnect.ShadowHealthConnectManager
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsHealthTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val workouts get() = app.workoutRepository
    private val preferences get() = app.userPreferencesRepository

    /** Robolectric runs the resetters of its own shadows only, so the stand-in's records are cleared here. */
    @After
    fun tearDown() {
        forgetDatabase()
        ShadowHealthConnectManager.reset()
    }

    private fun openSettings() {
        rule.openPage("Ajustes")
        rule.waitForText("Temporizador de Descanso")
    }

    @Test
    fun restTimerAndUnitSystemChosenInTheirDialogsAreStoredAndShown() {
        // Fixed starting values, so that the dialogs change something the test can observe.
        io { preferences.setRestTimer(60) }
        io { preferences.setUnitSystem(UnitSystem.METRIC) }
        openSettings()
        rule.onNodeWithText("Temporizador de Descanso").performClick()
        rule.onNodeWithText("90 segundos").performClick()
        rule.waitForText("90 segundos entre series")
        assertEquals(90, io { preferences.restTimerSeconds.first() })

        rule.onNodeWithText("Sistema de Unidades").performClick()
        rule.onNodeWithText("Imperial (lbs)").performClick()
        preferences.unitSystem.await { it == UnitSystem.IMPERIAL }
        // The row shows only the chosen system, so the Metric label disappears once the choice is
        // stored.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Metric (kg)").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Imperial (lbs)").assertExists()
    }

    @Test
    fun anArchivedRoutineIsRestoredFromTheDialog() {
        val push = awaitSeed().first()
        io { workouts.archiveWorkout(push) }
        openSettings()
        // The row counts archived routines; it reads "1" here because only Push is archived.
        rule.waitForText("1 rutinas archivadas")
        rule.onNodeWithText("Rutinas Archivadas").performClick()
        rule.onNodeWithContentDescription("Restaurar Push").performClick()
        // Restoring brings the active routines back to three.
        workouts.activeWorkouts.await { it.size == 3 }
        rule.waitForText("No hay rutinas archivadas")
    }

    @Test
    fun withoutPermissionsHealthConnectIsNotConnectedAndAFailedSyncKeepsTheLocalSave() {
        val push = awaitSeed().first()
        val health = app.healthSyncManager
        // Health Connect is available but not connected, because no permission has been granted. A
        // sync attempt returns a failed Result and does not throw.
        assertEquals(HealthConnectAvailability.INSTALLED, io { health.checkAvailability() })
        assertFalse(health.isConnected.value)
        assertTrue(io { health.syncWorkoutSession("Push", 1_000, 60) }.isFailure)

        // The local log is written even though the Health Connect sync cannot succeed.
        io { workouts.logWorkout(push) }
        assertEquals(1, io { workouts.allLogs.first() }.size)
    }

    /** Taps Health Connect in Ajustes and answers the permission request. */
    private fun connectHealthConnect() {
        openSettings()
        rule.onNodeWithText("Google Health Connect").performClick()
        ShadowHealthConnectManager.answerPermissionRequest(rule.activity)
        rule.waitForText("Sincronización activa (Fuerza y Peso)")
    }

    @Test
    fun onceThePermissionRequestIsAnsweredWorkoutsAndWeightsGoToHealthConnect() {
        val push = awaitSeed().first()
        connectHealthConnect()
        assertTrue(app.healthSyncManager.isConnected.value)

        val now = System.currentTimeMillis() / 1000
        // Started 1800 s ago. The session's end comes from the moment of logging, so the range
        // below allows up to 10 s of test time.
        io { workouts.logWorkout(push.copy(startedAtSeconds = now - 1_800)) }
        val client = HealthConnectClient.getOrCreate(app)
        // Everything from the epoch on, which includes every record the test writes.
        val everything = TimeRangeFilter.after(Instant.EPOCH)
        val session = io { client.readRecords(ReadRecordsRequest(ExerciseSessionRecord::class, everything)) }.records.single()
        assertEquals("Push", session.title)
        assertEquals(Instant.ofEpochSecond(now - 1_800), session.startTime)
        assertTrue(session.endTime.epochSecond - session.startTime.epochSecond in 1_800L..1_810L)

        // Logging a body weight also writes a WeightRecord while Health Connect is connected.
        io { app.exerciseRepository.logWeight(80f) }
        val weight = io { client.readRecords(ReadRecordsRequest(WeightRecord::class, everything)) }.records.single()
        assertEquals(80.0, weight.weight.inKilograms, 0.001)
    }

    @Test
    fun importingPastWeightsTwiceStoresEachMomentOnce() {
        connectHealthConnect()
        io { app.exerciseRepository.logWeight(80f) }
        // A 79 kg record three days old, written directly to Health Connect and not through the
        // app.
        val older = WeightRecord(Instant.now().minusSeconds(3 * 86_400), ZoneOffset.UTC, Mass.kilograms(79.0), Metadata.manualEntry())
        io { HealthConnectClient.getOrCreate(app).insertRecords(listOf(older)) }
        repeat(2) { io { app.exerciseRepository.syncHistoricalWeightsFromHealthConnect() } }
        // After two imports, the list holds each moment once: the local 80 kg entry and the
        // imported 79 kg entry, newest first.
        assertEquals(listOf(80f, 79f), io { app.exerciseRepository.allWeightLogs.first() }.map { it.weight })
    }
}
