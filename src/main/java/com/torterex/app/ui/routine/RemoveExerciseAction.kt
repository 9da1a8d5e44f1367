package com.torterex.app.ui.routine

import com.torterex.app.data.model.ExerciseEntity

/**
 * Removes its exercise from the view model by id each time it is invoked.
 */
internal class RemoveExerciseAction(
    private val viewModel: CreateRoutineViewModel,
    private val exercise: ExerciseEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.removeExercise(exercise.id)
    }
}
