/*
 * Marks one set's reps as the value being adjusted. It writes the four shared MutableState
 * holders, so any composable observing them can open a reps adjuster for that exercise and set.
 */
package com.torterex.app.ui.workout

import androidx.compose.runtime.MutableState

import com.torterex.app.data.model.ExerciseInstance

internal class AdjustRepsHandler(
    private val instance: ExerciseInstance,
    private val activeAdjusterType: MutableState<String?>,
    private val activeAdjusterExerciseId: MutableState<Int>,
    private val activeAdjusterSetIndex: MutableState<Int>,
    private val activeAdjusterInitialValue: MutableState<Float>
): (Int, Int) -> Unit {
    override fun invoke(setIndex: Int, currentReps: Int) {
        activeAdjusterType.value = "reps"
        activeAdjusterExerciseId.value = instance.exerciseId
        activeAdjusterSetIndex.value = setIndex
        // The holder is typed Float, matching the weight handler, so reps are widened here: for
        // example 8 reps is stored as 8.0f.
        activeAdjusterInitialValue.value = currentReps.toFloat()
    }
}
