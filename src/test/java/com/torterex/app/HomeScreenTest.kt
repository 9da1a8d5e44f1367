/*
 * Home page tests that act on the first seeded routine, then read it back from the repository:
 * Empezar starts it and opens its workout, and Archivar hides it.
 */
package com.torterex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.torterex.app.data.model.WorkoutState
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() = forgetDatabase()

    @Test
    fun startingTheNextUpRoutineMarksItStartedAndOpensItsWorkout() {
        val push = awaitSeed().first()
        rule.waitForText("Empezar")
        rule.onNodeWithText("Empezar").performClick()
        rule.waitForText("Press de banca")
        rule.onNodeWithText("FINALIZAR").assertExists()
        // The start time is checked on the first seeded routine, so Empezar is expected to pick
        // that one.
        assertNotNull(io { app.workoutRepository.getWorkout(push.id).first() }!!.startedAtSeconds)
    }

    @Test
    fun archivingARoutineTakesItOffThePage() {
        val push = awaitSeed().first()
        rule.scrollTo("Push")
        rule.onAllNodesWithContentDescription("Archivar").onFirst().performClick()
        // Waits until two Archivar buttons remain, one for each routine left after Push.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Archivar").fetchSemanticsNodes().size == 2 }
        assertEquals(WorkoutState.ARCHIVED, io { app.workoutRepository.getWorkout(push.id).first() }!!.state)
        rule.scrollTo("Legs")
        rule.onNodeWithText("Push").assertDoesNotExist()
    }
}
