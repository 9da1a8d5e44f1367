/*
 * Removes the set at the given index from this instance's exercise through the view model.
 */
package com.torterex.app.ui.workout

import com.torterex.app.data.model.ExerciseInstance

internal class RemoveSetHandler(
    private val viewModel: WorkoutViewModel,
    private val instance: ExerciseInstance
): (Int) -> Unit {
    override fun invoke(setIndex: Int) {
        viewModel.removeSet(instance.exerciseId, setIndex)
    }
}
