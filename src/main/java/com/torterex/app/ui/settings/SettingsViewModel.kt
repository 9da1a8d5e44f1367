/*
 * Backs the settings screen by exposing preference, archived-workout and health-connection data as
 * StateFlows, and by sending each user change to its repository in a viewModelScope coroutine. A
 * write does not return a value, so the UI sees the change only when the repository's flow emits
 * it again. Health sync is optional.
 */
package com.torterex.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torterex.app.data.health.HealthSyncManager
import com.torterex.app.data.model.UnitSystem
import com.torterex.app.data.model.WorkoutEntity
import com.torterex.app.data.preferences.UserPreferencesRepository
import com.torterex.app.data.repository.WorkoutRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val workoutRepository: WorkoutRepository,
    private val preferencesRepository: UserPreferencesRepository,
    val healthSyncManager: HealthSyncManager? = null
) : ViewModel() {

    /**
     * With no manager, this is a fixed false that this class never updates.
     */
    val isHealthConnected: StateFlow<Boolean> = healthSyncManager?.isConnected
        ?: MutableStateFlow(false)

    init {
        checkHealthConnectStatus()
    }

    fun checkHealthConnectStatus() {
        viewModelScope.launch {
            healthSyncManager?.checkAvailability()
        }
    }

    /**
     * Reads 60 until the stored value arrives; the source stays collected for 5 seconds after the
     * last subscriber leaves, so a quick rotation does not restart it.
     */
    val restTimerSeconds = preferencesRepository.restTimerSeconds
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 60)

    fun setRestTimer(seconds: Int) {
        viewModelScope.launch {
            preferencesRepository.setRestTimer(seconds)
        }
    }

    val unitSystem = preferencesRepository.unitSystem
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UnitSystem.METRIC)

    fun setUnitSystem(unit: UnitSystem) {
        viewModelScope.launch {
            preferencesRepository.setUnitSystem(unit)
        }
    }

    /**
     * Starts as an empty list, so the list is also empty before the first load finishes.
     */
    val archivedWorkouts = workoutRepository.archivedWorkouts
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun restoreWorkout(workout: WorkoutEntity) {
        viewModelScope.launch {
            workoutRepository.restoreWorkout(workout)
        }
    }

    fun deleteWorkout(workout: WorkoutEntity) {
        viewModelScope.launch {
            workoutRepository.deleteWorkout(workout)
        }
    }
}
