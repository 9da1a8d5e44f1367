/*
 * Marks one set's weight as the value being adjusted. It writes the same kind of four MutableState
 * holders as the reps handler, seeding the adjuster with the current weight.
 */
package com.torterex.app.ui.workout

import androidx.compose.runtime.MutableState

import com.torterex.app.data.model.ExerciseInstance

internal class AdjustWeightHandler(
    private val instance: ExerciseInstance,
    private val activeAdjusterType: MutableState<String?>,
    private val activeAdjusterExerciseId: MutableState<Int>,
    private val activeAdjusterSetIndex: MutableState<Int>,
    private val activeAdjusterInitialValue: MutableState<Float>
): (Int, Float) -> Unit {
    override fun invoke(setIndex: Int, currentWeight: Float) {
        // This "weight" tag is what separates this call from the reps handler, which writes "reps"
        // into the same kind of holder; the last call made decides the tag.
        activeAdjusterType.value = "weight"
        activeAdjusterExerciseId.value = instance.exerciseId
        activeAdjusterSetIndex.value = setIndex
        activeAdjusterInitialValue.value = currentWeight
    }
}
