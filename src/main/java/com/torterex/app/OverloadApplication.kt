/*
 * Holds the app's shared services, each built on first access from this Application instance. The
 * database gets a background scope that it passes to its seed callback. Both repositories share
 * the one health sync manager and take their DAOs from that database, so the first use of either
 * repository also opens the database.
 */
package com.torterex.app

import android.app.Application
import android.content.Context
import com.torterex.app.data.health.AndroidHealthConnectManager
import com.torterex.app.data.health.HealthSyncManager
import com.torterex.app.data.local.AppDatabase
import com.torterex.app.data.preferences.UserPreferencesRepository
import com.torterex.app.data.repository.ExerciseRepository
import com.torterex.app.data.repository.WorkoutRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Custom Application class acting as the dependency container for the app.
 */
class OverloadApplication : Application() {

    /**
     * The SupervisorJob stops one failing child coroutine, such as the seed job, from cancelling
     * the whole scope, and nothing here cancels the scope.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Lazy singleton instances
    val healthSyncManager: HealthSyncManager by lazy { AndroidHealthConnectManager(this) }
    val database by lazy { AppDatabase.getInstance(this, applicationScope) }
    val workoutRepository by lazy { WorkoutRepository(database.workoutDao(), healthSyncManager) }
    val exerciseRepository by lazy { ExerciseRepository(database.exerciseDao(), healthSyncManager) }
    val userPreferencesRepository by lazy { UserPreferencesRepository(this) }
}
