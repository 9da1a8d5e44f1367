package com.torterex.app

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torterex.app.data.local.AppDatabase
import com.torterex.app.data.model.ExerciseInstance
import com.torterex.app.data.model.LogEntity
import com.torterex.app.data.model.WorkoutSet
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.robolectric.Shadows.shadowOf

val app: OverloadApplication get() = ApplicationProvider.getApplicationContext()

/** Forgets the app's database, so that the next test opens and seeds a fresh one. */
fun forgetDatabase() {
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/**
 * The first value of the flow that meets the condition. The main looper keeps running meanwhile,
 * so view model work launched on it goes on; fails after five seconds.
 */
fun <T> Flow<T>.await(condition: (T) -> Boolean = { true }): T {
    val deadline = System.currentTimeMillis() + 5_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { withTimeoutOrNull(50) { Result.success(first(condition)) } }?.let { return it.getOrThrow() }
        check(System.currentTimeMillis() < deadline) { "no value met the condition in time" }
    }
}

/** Runs a suspend call of the repositories from the test's thread. */
fun <T> io(block: suspend () -> T): T = runBlocking { block() }

/** Waits until the seed has put the three PPL routines in, and returns them. */
fun awaitSeed() = app.workoutRepository.activeWorkouts.await { it.size >= 3 }

/** A log of one exercise whose sets are given as (weight, reps, completed). */
fun logOf(workoutId: Int, startedAtSeconds: Long, exerciseId: Int, vararg sets: Triple<Float, Int, Boolean>) = LogEntity(
    workoutId = workoutId,
    exercises = listOf(ExerciseInstance(exerciseId, sets = sets.mapIndexed { i, (w, r, c) -> WorkoutSet(i + 1, w, r, c) })),
    startedAtSeconds = startedAtSeconds,
    durationSeconds = 1800
)

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Taps the bottom bar's entry of that title. */
fun ComposeTestRule.openPage(title: String) =
    onNode(hasText(title) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

/** Scrolls the page's vertical lazy list until the text is composed. */
fun ComposeTestRule.scrollTo(text: String, substring: Boolean = false) {
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange) and hasScrollToNodeAction())
        .onFirst().performScrollToNode(hasText(text, substring))
}
