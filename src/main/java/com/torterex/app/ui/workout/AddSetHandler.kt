/*
 * Adds a new set to this instance's exercise through the view model when invoked.
 */
package com.torterex.app.ui.workout

import com.torterex.app.data.model.ExerciseInstance

internal class AddSetHandler(
    private val viewModel: WorkoutViewModel,
    private val instance: ExerciseInstance
) : () -> Unit {
    override fun invoke() {
        viewModel.addSet(instance.exerciseId)
    }
}
