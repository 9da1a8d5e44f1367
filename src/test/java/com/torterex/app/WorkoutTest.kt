/*
 * Workout screen tests on the first seeded routine, "Push", with its four exercises. Each test
 * acts through the UI, then checks the stored routine with stored(), which polls the repository
 * until a condition holds. The tests cover ticking sets, the rest sheet, the weight and reps
 * dialogs, adding and removing sets and exercises, the last log's sets, finishing or discarding a
 * workout and the exercise search. formatTime is checked on its own.
 */
package com.torterex.app

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torterex.app.data.model.WorkoutEntity
import com.torterex.app.ui.workout.WorkoutViewModel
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
class WorkoutTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val workouts get() = app.workoutRepository

    @After
    fun tearDown() = forgetDatabase()

    /** Opens Push from the home page and returns it as seeded. */
    private fun openPush(): WorkoutEntity {
        val push = awaitSeed().first()
        rule.scrollTo("Push")
        // The click action sets the routine's card apart from other nodes whose text is "Push".
        rule.onNode(hasText("Push") and hasClickAction()).performClick()
        rule.waitForText("Press de banca")
        return push
    }

    /**
     * The condition first requires a non-null routine, so the !! cannot fail on an awaited value.
     * await gives up after five seconds.
     */
    private fun stored(push: WorkoutEntity, condition: (WorkoutEntity) -> Boolean = { true }) =
        workouts.getWorkout(push.id).await { it != null && condition(it) }!!

    /**
     * The first toggleable node is the tick box of the first exercise's first set.
     */
    private fun tickFirstSet() = rule.onAllNodes(isToggleable()).onFirst().performClick()

    @Test
    fun tickingASetStartsTheWorkoutAndOpensTheRestTimerAtTheStoredValue() {
        io { app.userPreferencesRepository.setRestTimer(90) }
        val push = openPush()
        tickFirstSet()
        rule.waitForText("Descanso")
        // 90 seconds appears as 01:30.
        rule.onNodeWithText("01:30").assertExists()
        stored(push) { it.startedAtSeconds != null && it.exercises[0].sets[0].completed }

        rule.onNodeWithText("+30 s").performClick()
        // 90 + 30 = 120 s, shown as 02:00.
        rule.waitForText("02:00")
        rule.onNodeWithText("Saltar").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Descanso").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theRestSheetNamesTheSetAfterTheTickedOneAndTheEndAfterTheLast() {
        val push = awaitSeed().first()
        // Keeps only the first exercise and its three sets, so the three toggleables are exactly
        // those sets.
        io { workouts.updateWorkoutMetadata(push.copy(exercises = push.exercises.take(1))) }
        openPush()
        listOf("Serie 2 de 3", "Serie 3 de 3", "¡Última serie completada!").forEachIndexed { i, next ->
            rule.onAllNodes(isToggleable())[i].performClick()
            // Ticking set i + 1 names set i + 2 as the next set; after the third tick, the sheet
            // says the last set is done. Saltar closes the sheet before the next tick.
            rule.waitForText(next, substring = true)
            rule.onNodeWithText("Saltar").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Descanso").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun weightAndRepsChangedInTheDialogAreStored() {
        val push = openPush()
        rule.onAllNodesWithText("40.0 kg").onFirst().performClick()
        rule.waitForText("Modificar Peso")
        // Two taps take 40 kg to 45 kg.
        repeat(2) { rule.onNodeWithContentDescription("Sumar").performClick() }
        rule.onNodeWithText("Guardar").performClick()
        stored(push) { it.exercises[0].sets[0].weight == 45f }

        rule.onAllNodesWithText("8").onFirst().performClick()
        rule.waitForText("Modificar Repeticiones")
        // One tap takes 8 reps to 7.
        rule.onNodeWithContentDescription("Restar").performClick()
        rule.onNodeWithText("Guardar").performClick()
        stored(push) { it.exercises[0].sets[0].reps == 7 }
    }

    @Test
    fun setsAreAddedAndRemovedAndAnExerciseIsRemoved() {
        val push = openPush()
        rule.onAllNodesWithText("Añadir Set").onFirst().performClick()
        stored(push) { it.exercises[0].sets.size == 4 }
        rule.onAllNodesWithContentDescription("Quitar serie").onFirst().performClick()
        // After the first set is removed, the others keep ids 2, 3 and 4; ids are not renumbered.
        stored(push) { it.exercises[0].sets.map { it.id } == listOf(2, 3, 4) }

        rule.onAllNodesWithContentDescription("Eliminar").onFirst().performClick()
        // Removing the first exercise (id 1) leaves ids 2, 4 and 5.
        stored(push) { it.exercises.map { it.exerciseId } == listOf(2, 4, 5) }
    }

    @Test
    fun previousShowsTheSetsOfTheLatestLog() {
        val push = awaitSeed().first()
        val dao = app.database.workoutDao()
        io { dao.insertLog(logOf(push.id, 1_000, 1, Triple(30f, 10, true))) }
        io { dao.insertLog(logOf(push.id, 2_000, 1, Triple(42.5f, 6, true))) }
        openPush()
        // Of the logs at 1000 s and 2000 s, the later one supplies the "Anterior" line.
        rule.waitForText("Anterior: 42.5 kg x 6")
    }

    @Test
    fun finishingWritesOneLogAndClearsTicksAndStart() {
        val push = openPush()
        tickFirstSet()
        rule.waitForText("Saltar")
        rule.onNodeWithText("Saltar").performClick()
        rule.onNodeWithText("FINALIZAR").performClick()
        // Confirms the finish from the dialog that FINALIZAR opens.
        rule.onNodeWithText("Finalizar y Guardar").performClick()

        val log = workouts.allLogs.await { it.isNotEmpty() }.single()
        assertEquals(push.id, log.workoutId)
        assertTrue(log.exercises[0].sets[0].completed)
        // After finishing, the routine is cleared for the next session: no start time and no
        // ticked set.
        val after = stored(push) { it.startedAtSeconds == null }
        assertFalse(after.exercises.flatMap { it.sets }.any { it.completed })
        rule.waitForText("Racha semanal")
    }

    @Test
    fun discardingClearsTicksAndStartAndWritesNoLog() {
        val push = openPush()
        tickFirstSet()
        rule.waitForText("Saltar")
        rule.onNodeWithText("Saltar").performClick()
        rule.onNodeWithContentDescription("Cancelar").performClick()
        // Confirms the discard from the dialog that Cancelar opens.
        rule.onNodeWithText("Abandonar").performClick()
        rule.waitForText("Racha semanal")

        val after = stored(push) { it.startedAtSeconds == null }
        assertFalse(after.exercises.flatMap { it.sets }.any { it.completed })
        assertTrue(io { workouts.allLogs.first() }.isEmpty())
    }

    @Test
    fun theExerciseListNarrowsBySearchAndAddsThePickToTheWorkout() {
        val push = openPush()
        rule.onNodeWithText("Ejercicio").performClick()
        rule.waitForText("Bicicleta estática")
        rule.onNodeWithText("Buscar ejercicio").performTextInput("remo")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Bicicleta estática").fetchSemanticsNodes().isEmpty() }
        // The lowercase query "remo" matches two "Remo …" names.
        assertEquals(2, rule.onAllNodesWithText("Remo ", substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("Remo ergómetro").performClick()

        rule.waitForText("FINALIZAR")
        val added = stored(push) { it.exercises.size == 5 }.exercises.last()
        // The picked exercise is appended last, with id 21 and three sets.
        assertEquals(21, added.exerciseId)
        assertEquals(3, added.sets.size)
    }

    @Test
    fun formatTimeShowsHoursFromOneHourOn() {
        assertEquals("00:59", WorkoutViewModel.formatTime(59))
        assertEquals("59:59", WorkoutViewModel.formatTime(3_599))
        // At 3600 s the format switches from mm:ss to h:mm:ss; 7384 = 2 * 3600 + 3 * 60 + 4.
        assertEquals("1:00:00", WorkoutViewModel.formatTime(3_600))
        assertEquals("2:03:04", WorkoutViewModel.formatTime(7_384))
    }
}
