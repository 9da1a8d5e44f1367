/*
 * Passes a set's checked state, with this instance's exercise id and the set index, to the view
 * model when toggled.
 */
package com.torterex.app.ui.workout

import com.torterex.app.data.model.ExerciseInstance

internal class SetCompletedHandler(
    private val viewModel: WorkoutViewModel,
    private val instance: ExerciseInstance
): (Int, Boolean) -> Unit {
    override fun invoke(setIndex: Int, checked: Boolean) {
        viewModel.toggleSetCompleted(instance.exerciseId, setIndex, checked)
    }
}
