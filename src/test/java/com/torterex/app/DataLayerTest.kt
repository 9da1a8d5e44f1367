package com.torterex.app

import com.torterex.app.data.local.AppDatabase
import com.torterex.app.data.model.UnitSystem
import com.torterex.app.data.model.WorkoutSet
import com.torterex.app.data.model.WorkoutState
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val workouts get() = app.workoutRepository
    private val exercises get() = app.exerciseRepository

    @After
    fun tearDown() = forgetDatabase()

    @Test
    fun firstOpenSeedsTheCatalogueAndThePplRoutines() {
        val routines = awaitSeed()
        assertEquals(listOf("Push", "Pull", "Legs"), routines.map { it.name })
        val catalogue = exercises.allExercises.await { it.isNotEmpty() }.map { it.id }
        assertTrue(routines.flatMap { it.exercises }.all { it.exerciseId in catalogue })
    }

    @Test
    fun threadsAskingForTheDatabaseAtOnceGetTheSameOne() {
        forgetDatabase()
        val go = CountDownLatch(1)
        val pool = Executors.newFixedThreadPool(4)
        val asked = List(4) { pool.submit<AppDatabase> { go.await(); AppDatabase.getInstance(app, GlobalScope) } }
        go.countDown()
        assertEquals(1, asked.map { it.get() }.toSet().size)
        pool.shutdown()
    }

    @Test
    fun setsAndExercisesOfARoutineAreEditedInPlace() {
        awaitSeed()
        val id = io { workouts.createWorkout("Prueba") }.toInt()
        io { workouts.addExerciseToWorkout(id, 1) }
        io { workouts.addExerciseToWorkout(id, 1) }
        io { workouts.addSet(id, 1) }
        io { workouts.updateSet(id, 1, 0, newWeight = 50f, newReps = 5, completed = true) }
        io { workouts.removeSet(id, 1, 1) }
        val sets = io { workouts.getWorkout(id).first() }!!.exercises.single().sets
        assertEquals(listOf(WorkoutSet(1, 50f, 5, true), WorkoutSet(3, 0f, 10, false), WorkoutSet(4, 0f, 10, false)), sets)

        io { workouts.removeExerciseFromWorkout(id, 1) }
        assertTrue(io { workouts.getWorkout(id).first() }!!.exercises.isEmpty())
    }

    @Test
    fun loggingAWorkoutWritesALogWithItsDurationAndClearsTicksAndStart() {
        val push = awaitSeed().first()
        io { workouts.startWorkout(push) }
        io { workouts.updateSet(push.id, 1, 0, completed = true) }
        val started = io { workouts.getWorkout(push.id).first() }!!
        io { workouts.logWorkout(started.copy(startedAtSeconds = started.startedAtSeconds!! - 600), "Buen día") }

        val log = workouts.allLogs.await { it.isNotEmpty() }.single()
        assertEquals(push.id, log.workoutId)
        assertEquals("Buen día", log.notes)
        assertTrue(log.durationSeconds in 600..610)
        assertTrue(log.exercises.first().sets.first().completed)
        val after = io { workouts.getWorkout(push.id).first() }!!
        assertNull(after.startedAtSeconds)
        assertFalse(after.exercises.flatMap { it.sets }.any { it.completed })
    }

    @Test
    fun discardingClearsTicksAndStartAndWritesNoLog() {
        val push = awaitSeed().first()
        io { workouts.startWorkout(push) }
        io { workouts.updateSet(push.id, 1, 0, completed = true) }
        io { workouts.discardWorkout(push.id) }
        val after = io { workouts.getWorkout(push.id).first() }!!
        assertNull(after.startedAtSeconds)
        assertFalse(after.exercises.flatMap { it.sets }.any { it.completed })
        assertTrue(io { workouts.allLogs.first() }.isEmpty())
    }

    @Test
    fun archiveRestoreAndDeleteMoveARoutineBetweenTheLists() {
        val push = awaitSeed().first()
        io { workouts.archiveWorkout(push) }
        assertEquals(listOf("Push"), workouts.archivedWorkouts.await { it.isNotEmpty() }.map { it.name })
        assertEquals(listOf("Pull", "Legs"), workouts.activeWorkouts.await { it.size == 2 }.map { it.name })

        io { workouts.restoreWorkout(push.copy(state = WorkoutState.ARCHIVED)) }
        workouts.activeWorkouts.await { it.size == 3 }
        io { workouts.deleteWorkout(push) }
        assertEquals(listOf("Pull", "Legs"), workouts.activeWorkouts.await { it.size == 2 }.map { it.name })
        assertTrue(io { workouts.archivedWorkouts.first() }.isEmpty())
    }

    @Test
    fun nextUpIsTheLeastLoggedRoutineAndTheFirstOnTies() {
        val (push, pull) = awaitSeed()
        assertEquals("Push", workouts.nextUpWorkout.await()?.name)
        io { workouts.logWorkout(push) }
        assertEquals("Pull", workouts.nextUpWorkout.await { it?.name != "Push" }?.name)
        io { workouts.logWorkout(pull) }
        assertEquals("Legs", workouts.nextUpWorkout.await { it?.name != "Pull" }?.name)
    }

    @Test
    fun weeklyStreakMarksTheDaysOfThisWeekThatHaveALog() {
        val push = awaitSeed().first()
        val wednesday = Calendar.getInstance().apply {
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY)
            set(Calendar.HOUR_OF_DAY, 12)
        }.timeInMillis / 1000
        val dao = app.database.workoutDao()
        io { dao.insertLog(logOf(push.id, wednesday, 1)) }
        io { dao.insertLog(logOf(push.id, wednesday - 7 * 86_400 - 86_400, 1)) }

        val streak = workouts.weeklyStreak.await { it.any { day -> day } }
        assertEquals(listOf(false, false, true, false, false, false, false), streak)
    }

    @Test
    fun searchMatchesNamesAndAlternateNames() {
        awaitSeed()
        assertEquals(listOf("Press de banca"), exercises.searchExercises(" banca ").await { it.isNotEmpty() }.map { it.name })
        assertEquals(listOf("Sentadilla"), exercises.searchExercises("squat").await { it.isNotEmpty() }.map { it.name })
    }

    @Test
    fun aCustomExerciseJoinsTheCatalogue() {
        awaitSeed()
        val created = io { exercises.createCustomExercise(" Hip thrust ", " Empuja con la cadera ") }
        val stored = io { exercises.getExercise(created.id) }!!
        assertEquals("Hip thrust", stored.name)
        assertTrue(stored.isCustom && stored.id >= 1000)
        assertEquals(listOf("Empuja con la cadera"), stored.instructions)
    }

    @Test
    fun aWeightLogIsWrittenAndDeleted() {
        awaitSeed()
        io { exercises.logWeight(80.5f) }
        val entry = exercises.allWeightLogs.await { it.isNotEmpty() }.single()
        assertEquals(80.5f, entry.weight)
        io { exercises.deleteWeightLog(entry) }
        assertTrue(exercises.allWeightLogs.await { it.isEmpty() }.isEmpty())
    }

    @Test
    fun restTimerAndUnitSystemAreReadBack() {
        val preferences = app.userPreferencesRepository
        io { preferences.setRestTimer(90) }
        io { preferences.setUnitSystem(UnitSystem.IMPERIAL) }
        assertEquals(90, io { preferences.restTimerSeconds.first() })
        assertEquals(UnitSystem.IMPERIAL, io { preferences.unitSystem.first() })
        io { preferences.setUnitSystem(UnitSystem.METRIC) }
        assertEquals(UnitSystem.METRIC, io { preferences.unitSystem.first() })
    }
}
