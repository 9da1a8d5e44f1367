/*
 * Robolectric tests that launch MainActivity, wait for the seeded routines and then write logs
 * straight through the DAO with logOf. Each test then checks either the Historial page or the
 * flows of a ProgressViewModel built over the app's repositories. All log times are epoch seconds
 * measured from one `now`. tearDown forgets the database, so each test starts from a freshly
 * seeded one.
 */
package com.torterex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torterex.app.ui.progress.ProgressViewModel
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryProgressTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val dao get() = app.database.workoutDao()
    /**
     * Read once per test instance, in seconds, so that it can be compared directly with a log's
     * startedAtSeconds.
     */
    private val now = System.currentTimeMillis() / 1000

    @After
    fun tearDown() = forgetDatabase()

    private fun progress() = ProgressViewModel(app.workoutRepository, app.exerciseRepository, app.userPreferencesRepository)

    /**
     * Monday 00:00:00 of the current week in local time, in epoch seconds. Milliseconds are left
     * as they are, but the division by 1000 drops them. Setting firstDayOfWeek before DAY_OF_WEEK
     * makes a Sunday belong to the week that began six days earlier.
     */
    private fun startOfWeek() = Calendar.getInstance().apply {
        firstDayOfWeek = Calendar.MONDAY
        set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
    }.timeInMillis / 1000

    @Test
    fun aDeletedLogLeavesTheHistory() {
        val push = awaitSeed().first()
        io { dao.insertLog(logOf(push.id, now, 1, Triple(40f, 8, true))) }
        rule.openPage("Historial")
        // The history shows set 1 of the log as weight x reps, with a tick because the set is
        // completed.
        rule.waitForText("1. 40.0 kg x 8 ✓")
        rule.onNodeWithContentDescription("Eliminar registro").performClick()
        rule.waitForText("Aún no hay entrenamientos registrados.")
        // await returns the first emitted list that meets the condition, so this checks that the
        // repository emitted an empty list.
        assertTrue(app.workoutRepository.allLogs.await { it.isEmpty() }.isEmpty())
    }

    @Test
    fun theOverviewCountsCompletedSetsByWeekAndMonthAndScopesTheBest1RM() {
        val push = awaitSeed().first()
        // Three days before this Monday's midnight, which is Friday 00:00 of last week.
        val lastWeek = startOfWeek() - 3 * 86_400
        // Only the first of these two 100 kg x 10 sets is completed, which gives the 1000 kg
        // expected below as this week's volume.
        io { dao.insertLog(logOf(push.id, now - 60, 1, Triple(100f, 10, true), Triple(100f, 10, false))) }
        // Both sets are completed: 150 x 1 + 50 x 7 = 500 kg, last week's volume.
        io { dao.insertLog(logOf(push.id, lastWeek, 12, Triple(150f, 1, true), Triple(50f, 7, true))) }
        // 10 x 10 = 100 kg, forty days back. That is always in an earlier month, so it never
        // counts toward the monthly workouts.
        io { dao.insertLog(logOf(push.id, now - 40 * 86_400, 12, Triple(10f, 10, true))) }
        // True when last Friday falls in the current calendar month: the block reads this month,
        // then moves the calendar to lastWeek and compares.
        val lastWeekThisMonth = Calendar.getInstance().run {
            val month = get(Calendar.MONTH)
            timeInMillis = lastWeek * 1000
            get(Calendar.MONTH) == month
        }

        val viewModel = progress()
        viewModel.selectExercise(1)
        // The condition skips values published before exercise 1 is selected, because exercise 12
        // has a 150 kg best.
        val metrics = viewModel.overviewMetrics.await { it.allTimeVolumeKg > 0f && it.bestEstimated1RM < 150f }
        assertEquals(1000f, metrics.weeklyVolumeKg)
        // This week's 1000 against last week's 500 gives (1000 - 500) / 500 = 100 %.
        assertEquals(100f, metrics.weeklyVolumeDeltaPercent, 0.01f)
        assertEquals(if (lastWeekThisMonth) 2 else 1, metrics.monthlyWorkoutsCount)
        // The all-time volume adds the completed sets of both exercises, so it does not depend on
        // the selected exercise.
        assertEquals(1000f + 500f + 100f, metrics.allTimeVolumeKg)
        // 100 kg x 10 reps gives 100 * (1 + 10/30) ≈ 133.33.
        assertEquals(100f * (1 + 10 / 30f), metrics.bestEstimated1RM, 0.01f)

        viewModel.selectExercise(12)
        // The expected value is the 150 kg single's own weight, not 150 * (1 + 1/30) = 155.
        assertEquals(150f, viewModel.overviewMetrics.await { it.bestEstimated1RM >= 150f }.bestEstimated1RM)
    }

    @Test
    fun theWeeksLoadPutsALogOnItsWeekday() {
        val push = awaitSeed().first()
        io { dao.insertLog(logOf(push.id, now, 1, Triple(50f, 10, true))) }
        // Calendar numbers the days from Sunday = 1 to Saturday = 7. Adding 5 and taking the
        // result mod 7 maps Monday (2) to 0 and Sunday (1) to 6, the index in the Monday-first
        // list below.
        val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7

        val week = progress().weeklyLoadDistribution.await { days -> days.any { it.volumeKg > 0f } }
        assertEquals(listOf("L", "M", "X", "J", "V", "S", "D"), week.map { it.dayLabel })
        // 50 kg x 10 = 500 kg on today's slot, and zero on every other day.
        assertEquals(List(7) { if (it == today) 500f else 0f }, week.map { it.volumeKg })
        assertEquals(List(7) { it == today }, week.map { it.isToday })
    }

    @Test
    fun theSelectedExercisesProgressComesOldestFirst() {
        val push = awaitSeed().first()
        // The exercise 1 logs give 40 x 8 = 320 and, counting only the completed 45 x 8 set, 360
        // kg with 8 reps. The exercise 12 log is left out of the selection.
        io { dao.insertLog(logOf(push.id, now - 7 * 86_400, 1, Triple(40f, 8, true))) }
        io { dao.insertLog(logOf(push.id, now, 1, Triple(45f, 8, true), Triple(45f, 8, false))) }
        io { dao.insertLog(logOf(push.id, now - 86_400, 12, Triple(60f, 5, true))) }

        val viewModel = progress()
        viewModel.selectExercise(1)
        val points = viewModel.currentExerciseProgress.await { it.size == 2 }
        // Points come oldest first, and their times are the logs' seconds times 1000.
        assertEquals(listOf((now - 7 * 86_400) * 1000, now * 1000), points.map { it.dateMs })
        assertEquals(listOf(320f, 360f), points.map { it.totalVolumeKg })
        assertEquals(listOf(8, 8), points.map { it.totalReps })
    }

    @Test
    fun aLoggedBodyWeightIsStoredAndListed() {
        awaitSeed()
        rule.openPage("Progreso")
        rule.scrollTo("Registrar peso")
        // A comma decimal is typed in. The value is stored as 81.5, and the list shows it with a
        // dot.
        rule.onNodeWithText("Peso (kg)").performTextInput("81,5")
        rule.onNodeWithText("Registrar peso").performClick()

        assertEquals(81.5f, app.exerciseRepository.allWeightLogs.await { it.isNotEmpty() }.single().weight)
        rule.scrollTo("81.5 kg", substring = true)
    }
}
