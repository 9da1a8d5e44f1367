/*
 * Routine editor tests, run through the screen or directly on CreateRoutineViewModel. A saved
 * routine is found by taking the seeded routines away from the active ones and keeping the single
 * routine that is left.
 */
package com.torterex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.torterex.app.ui.routine.CreateRoutineViewModel
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoutineEditorTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val workouts get() = app.workoutRepository

    @After
    fun tearDown() = forgetDatabase()

    /**
     * A null id opens a new routine, and an existing id edits that routine.
     */
    private fun editor(id: Int?) = CreateRoutineViewModel(id, workouts, app.exerciseRepository, app)

    /**
     * Opens the catalogue, taps the exercise and waits for its "Quitar" button, which shows that
     * the pick reached the routine.
     */
    private fun pick(exercise: String) {
        rule.scrollTo("Toca para añadir ejercicios del catálogo")
        rule.onNodeWithText("Toca para añadir ejercicios del catálogo").performClick()
        rule.waitForText(exercise)
        rule.onNodeWithText(exercise).performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Quitar $exercise").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aRoutineSavedWithTwoPickedExercisesIsStoredWithThreeSetsEach() {
        val seeded = awaitSeed()
        rule.scrollTo("Crear Rutina")
        rule.onNodeWithText("Crear Rutina").performClick()
        rule.waitForText("Nueva Rutina")
        rule.scrollTo("Nombre de la rutina")
        rule.onNodeWithText("Nombre de la rutina").performTextInput("Brazos")
        pick("Bicicleta estática")
        pick("Dominadas")
        rule.scrollTo("Guardar Rutina")
        rule.onNodeWithText("Guardar Rutina").performClick()

        // Three seeded routines plus the new one make four. single() fails unless exactly one
        // routine is new.
        val saved = (workouts.activeWorkouts.await { it.size == 4 } - seeded.toSet()).single()
        assertEquals("Brazos", saved.name)
        // The exercise ids follow the order of the picks: Bicicleta estática, then Dominadas.
        assertEquals(listOf(20, 7), saved.exercises.map { it.exerciseId })
        assertEquals(listOf(3, 3), saved.exercises.map { it.sets.size })
    }

    @Test
    fun aBlankNameSavesAsMiRutina() {
        val seeded = awaitSeed()
        // A name of only spaces counts as blank.
        editor(null).apply { routineName.value = "   " }.saveCustomRoutine {}
        assertEquals("Mi Rutina", (workouts.activeWorkouts.await { it.size == 4 } - seeded.toSet()).single().name)
    }

    @Test
    fun editingKeepsTheSetsARoutineHadAndDropsARemovedExercise() {
        val push = awaitSeed().first()
        val editor = editor(push.id)
        // Waits until the editor has loaded Push's four exercises; edits made before that would
        // act on an empty list.
        editor.selectedExercises.await { it.size == 4 }
        editor.removeExercise(2)
        editor.routineName.value = "Empuje"
        editor.saveCustomRoutine {}

        val saved = workouts.getWorkout(push.id).await { it?.name == "Empuje" }!!
        // The remaining exercises must come back exactly as seeded, with their sets unchanged.
        assertEquals(push.exercises.filter { it.exerciseId != 2 }, saved.exercises)
    }

    @Test
    fun theEditorsDeleteButtonRemovesTheRoutine() {
        val push = awaitSeed().first()
        rule.scrollTo("Push")
        rule.onAllNodesWithContentDescription("Editar").onFirst().performClick()
        rule.waitForText("Editar Rutina")
        rule.scrollTo("Eliminar Rutina")
        rule.onNodeWithText("Eliminar Rutina").performClick()
        // Two routines remain once Push is deleted.
        workouts.activeWorkouts.await { it.size == 2 }
        assertNull(io { workouts.getWorkout(push.id).first() })
    }

    @Test
    fun everyTemplateInstallsTheRoutinesOfItsAsset() {
        awaitSeed()
        val editor = editor(null)
        // Takes a snapshot before each template is installed, so that each result holds only the
        // routines that install added, in id order.
        val installed = editor.templates.map { template ->
            val before = io { workouts.activeWorkouts.first() }
            editor.installTemplate(template) {}
            (workouts.activeWorkouts.await { it.size > before.size } - before.toSet()).sortedBy { it.id }.map { it.name }
        }
        // The first template adds Push, Pull and Legs again beside the seeded ones, so the
        // snapshot diff is what keeps them apart.
        assertEquals(listOf(listOf("Push", "Pull", "Legs"), listOf("Upper", "Lower"), listOf("Cardio"), listOf("Rutina en blanco")), installed)
    }
}
