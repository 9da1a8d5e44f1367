/*
 * Keeps four user settings in the DataStore reached through context.dataStore. Each setting is
 * read as a Flow that maps every stored snapshot to a typed value with a fallback default, and a
 * matching suspend setter writes it inside an edit transaction, after which the Flows emit the new
 * value.
 */
package com.torterex.app.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.torterex.app.data.model.UnitSystem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserPreferencesRepository(private val context: Context) {

    /**
     * The quoted strings are the stored key names, so changing one makes previously saved values
     * unreadable.
     */
    private object PreferencesKeys {
        val REST_TIMER = intPreferencesKey("REST_TIMER")
        val UNIT_SYSTEM = intPreferencesKey("UNIT_SYSTEM_KEY") // 0 = Metric, 1 = Imperial
        val ONBOARDING_COMPLETED = booleanPreferencesKey("ONBOARDING_KEY")
        val SELECTED_EXERCISE = intPreferencesKey("SELECTED_EXERCISE_KEY")
    }

    /**
     * Emits 60 until setRestTimer has stored a value.
     */
    val restTimerSeconds: Flow<Int> = context.dataStore.data.map { preferences ->
        preferences[PreferencesKeys.REST_TIMER] ?: 60
    }

    val unitSystem: Flow<UnitSystem> = context.dataStore.data.map { preferences ->
        when (preferences[PreferencesKeys.UNIT_SYSTEM]) {
            0 -> UnitSystem.METRIC
            1 -> UnitSystem.IMPERIAL
            else -> UnitSystem.METRIC
        }
    }

    val onboardingCompleted: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[PreferencesKeys.ONBOARDING_COMPLETED] ?: false
    }

    /**
     * Emits 0 while no exercise id has been stored.
     */
    val selectedExerciseId: Flow<Int> = context.dataStore.data.map { preferences ->
        preferences[PreferencesKeys.SELECTED_EXERCISE] ?: 0
    }

    suspend fun setRestTimer(seconds: Int) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.REST_TIMER] = seconds
        }
    }

    suspend fun setUnitSystem(unit: UnitSystem) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.UNIT_SYSTEM] = if (unit == UnitSystem.METRIC) 0 else 1
        }
    }

    suspend fun setOnboardingCompleted(completed: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.ONBOARDING_COMPLETED] = completed
        }
    }

    suspend fun setSelectedExerciseId(exerciseId: Int) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.SELECTED_EXERCISE] = exerciseId
        }
    }
}
