/*
 * Exposes the repository's workout flows to the home screen as StateFlows and forwards archive,
 * delete and start actions to the repository, each in its own coroutine on viewModelScope.
 */
package com.torterex.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torterex.app.data.model.WorkoutEntity
import com.torterex.app.data.repository.WorkoutRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(private val workoutRepository: WorkoutRepository) : ViewModel() {
    /**
     * Upstream collection starts with the first subscriber and stops 5 seconds after the last one
     * leaves, so a short gap such as a configuration change keeps the same subscription.
     */
    val activeWorkouts: StateFlow<List<WorkoutEntity>> = workoutRepository.activeWorkouts
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val nextUpWorkout: StateFlow<WorkoutEntity?> = workoutRepository.nextUpWorkout
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val weeklyStreak: StateFlow<List<Boolean>> = workoutRepository.weeklyStreak
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), List(7) { false })

    fun archiveWorkout(workout: WorkoutEntity) {
        viewModelScope.launch {
            workoutRepository.archiveWorkout(workout)
        }
    }

    fun deleteWorkout(workout: WorkoutEntity) {
        viewModelScope.launch {
            workoutRepository.deleteWorkout(workout)
        }
    }

    /**
     * onStarted receives workout.id only after startWorkout returns; if that call throws, the
     * callback is not invoked.
     */
    fun startWorkout(workout: WorkoutEntity, onStarted: (Int) -> Unit) {
        viewModelScope.launch {
            workoutRepository.startWorkout(workout)
            onStarted(workout.id)
        }
    }
}
