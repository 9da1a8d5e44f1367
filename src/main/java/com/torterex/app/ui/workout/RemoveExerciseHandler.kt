/*
 * Removes this instance's whole exercise through the view model when invoked.
 */
package com.torterex.app.ui.workout

import com.torterex.app.data.model.ExerciseInstance

internal class RemoveExerciseHandler(
    private val viewModel: WorkoutViewModel,
    private val instance: ExerciseInstance
) : () -> Unit {
    override fun invoke() {
        viewModel.removeExercise(instance.exerciseId)
    }
}
