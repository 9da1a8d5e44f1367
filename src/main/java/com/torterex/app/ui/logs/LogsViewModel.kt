/*
 * Gives the logs screen the repository's log list plus two id-keyed lookup maps for workouts and
 * exercises, each kept current by its own collector started in init, and forwards log deletion to
 * the repository.
 */
package com.torterex.app.ui.logs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.data.model.LogEntity
import com.torterex.app.data.model.WorkoutEntity
import com.torterex.app.data.repository.ExerciseRepository
import com.torterex.app.data.repository.WorkoutRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LogsViewModel(
    private val workoutRepository: WorkoutRepository,
    private val exerciseRepository: ExerciseRepository
) : ViewModel() {
    val logs: StateFlow<List<LogEntity>> = workoutRepository.allLogs
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Built only from activeWorkouts, so looking up a workout that is not in that list returns
     * null; both maps stay empty until their first emission.
     */
    val workoutsMap = MutableStateFlow<Map<Int, WorkoutEntity>>(emptyMap())
    val exercisesMap = MutableStateFlow<Map<Int, ExerciseEntity>>(emptyMap())

    init {
        viewModelScope.launch {
            workoutRepository.activeWorkouts.collect { workouts ->
                workoutsMap.value = workouts.associateBy { it.id }
            }
        }
        viewModelScope.launch {
            exerciseRepository.allExercises.collect { exercises ->
                exercisesMap.value = exercises.associateBy { it.id }
            }
        }
    }

    fun deleteLog(log: LogEntity) {
        viewModelScope.launch {
            workoutRepository.deleteLog(log)
        }
    }
}
