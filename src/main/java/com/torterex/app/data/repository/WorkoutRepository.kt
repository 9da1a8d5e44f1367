/*
 * Wraps a WorkoutDao to expose workout and log streams and to edit workouts by rewriting whole
 * rows. The active, archived and log streams come straight from the DAO; nextUpWorkout combines
 * active workouts with logs, and weeklyStreak turns logs into seven Monday-to-Sunday flags. Each
 * edit by id loads the row synchronously, rebuilds the exercise list from copies and writes the
 * entire entity back, doing nothing if the id is missing. A session begins with startWorkout,
 * which stamps a start time, and ends with logWorkout or discardWorkout, both of which clear that
 * stamp and every completed flag.
 */
package com.torterex.app.data.repository

import com.torterex.app.data.health.HealthSyncManager
import com.torterex.app.data.local.WorkoutDao
import com.torterex.app.data.model.ExerciseInstance
import com.torterex.app.data.model.LogEntity
import com.torterex.app.data.model.WorkoutEntity
import com.torterex.app.data.model.WorkoutSet
import com.torterex.app.data.model.WorkoutState
import java.util.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class WorkoutRepository(
    private val workoutDao: WorkoutDao,
    private val healthSyncManager: HealthSyncManager? = null
) {
    val activeWorkouts: Flow<List<WorkoutEntity>> = workoutDao.getActiveWorkouts()
    val archivedWorkouts: Flow<List<WorkoutEntity>> = workoutDao.getArchivedWorkouts()
    val allLogs: Flow<List<LogEntity>> = workoutDao.getAllLogs()

    /**
     * Only logs whose workoutId matches an active workout are counted. associateWith keeps list
     * order and minByOrNull returns the first minimum, so counts A=2, B=0, C=0 pick B.
     */
    val nextUpWorkout: Flow<WorkoutEntity?> = combine(activeWorkouts, allLogs) { workouts, logs ->
        if (workouts.isEmpty()) return@combine null
        // Count how often each workout has been logged
        val logCounts = workouts.associateWith { workout ->
            logs.count { log -> log.workoutId == workout.id }
        }
        // Return the least-performed workout (first one on ties)
        logCounts.minByOrNull { entry -> entry.value }?.key ?: workouts.first()
    }

    fun getWorkout(id: Int): Flow<WorkoutEntity?> = workoutDao.getWorkoutById(id)

    val weeklyStreak: Flow<List<Boolean>> = allLogs.map { logs ->
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        // firstDayOfWeek is set before the day, so on a Sunday this moves back six days to that
        // week's Monday rather than forward to the next one.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        
        // Log times are stored in seconds, so both bounds are converted to seconds for the
        // comparison.
        val startOfWeekSec = calendar.timeInMillis / 1000
        // Adding seven days from Monday midnight gives the next Monday midnight, which serves as
        // the exclusive upper bound of the week.
        calendar.add(Calendar.DAY_OF_WEEK, 7)
        val endOfWeekSec = calendar.timeInMillis / 1000
        
        val currentWeekLogs = logs.filter { it.startedAtSeconds >= startOfWeekSec && it.startedAtSeconds < endOfWeekSec }
        
        // Map to 7 days: Monday index 0 to Sunday index 6
        val days = MutableList(7) { false }
        currentWeekLogs.forEach { log ->
            val cal = Calendar.getInstance().apply { timeInMillis = log.startedAtSeconds * 1000 }
            val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
            // MONDAY is 2, ..., SUNDAY is 1
            val index = when(dayOfWeek) {
                Calendar.MONDAY -> 0
                Calendar.TUESDAY -> 1
                Calendar.WEDNESDAY -> 2
                Calendar.THURSDAY -> 3
                Calendar.FRIDAY -> 4
                Calendar.SATURDAY -> 5
                Calendar.SUNDAY -> 6
                else -> 0
            }
            // Several logs on the same day just set the same flag again.
            days[index] = true
        }
        days
    }

    suspend fun startWorkout(workout: WorkoutEntity) {
        // An already started workout keeps its original time, so calling this repeatedly does not
        // restart the clock.
        if (workout.startedAtSeconds == null) {
            val now = System.currentTimeMillis() / 1000
            workoutDao.updateWorkout(workout.copy(startedAtSeconds = now))
        }
    }

    /**
     * A null argument keeps the set's current value, so passing only newReps = 8 changes just the
     * reps. An out-of-range index leaves the sets unchanged but still writes the row back, and
     * every instance with this exerciseId is changed.
     */
    suspend fun updateSet(
        workoutId: Int,
        exerciseId: Int,
        setIndex: Int,
        newWeight: Float? = null,
        newReps: Int? = null,
        completed: Boolean? = null
    ) {
        val workout = workoutDao.getWorkoutByIdSync(workoutId) ?: return
        val updatedExercises = workout.exercises.map { ei ->
            if (ei.exerciseId == exerciseId && setIndex in ei.sets.indices) {
                val newSets = ei.sets.toMutableList().apply {
                    val s = this[setIndex]
                    this[setIndex] = s.copy(
                        weight = newWeight ?: s.weight,
                        reps = newReps ?: s.reps,
                        completed = completed ?: s.completed
                    )
                }
                ei.copy(sets = newSets)
            } else ei
        }
        workoutDao.updateWorkout(workout.copy(exercises = updatedExercises))
    }

    /**
     * The new set copies the last set and gets its id plus one: after id 3 at 20kg×8 comes id 4 at
     * 20kg×8, not completed. With no sets, the new set has id 1, 0kg and 10 reps.
     */
    suspend fun addSet(workoutId: Int, exerciseId: Int) {
        val workout = workoutDao.getWorkoutByIdSync(workoutId) ?: return
        val updatedExercises = workout.exercises.map { ei ->
            if (ei.exerciseId == exerciseId) {
                val lastSet = ei.sets.lastOrNull()
                val newId = (lastSet?.id ?: 0) + 1
                val newSet = WorkoutSet(
                    id = newId,
                    weight = lastSet?.weight ?: 0f,
                    reps = lastSet?.reps ?: 10,
                    completed = false
                )
                ei.copy(sets = ei.sets + newSet)
            } else ei
        }
        workoutDao.updateWorkout(workout.copy(exercises = updatedExercises))
    }

    /**
     * Sets are removed by position, not by id, and the remaining ids are not renumbered.
     */
    suspend fun removeSet(workoutId: Int, exerciseId: Int, setIndex: Int) {
        val workout = workoutDao.getWorkoutByIdSync(workoutId) ?: return
        val updatedExercises = workout.exercises.map { ei ->
            if (ei.exerciseId == exerciseId && setIndex in ei.sets.indices) {
                val newSets = ei.sets.toMutableList().apply {
                    removeAt(setIndex)
                }
                ei.copy(sets = newSets)
            } else ei
        }
        workoutDao.updateWorkout(workout.copy(exercises = updatedExercises))
    }

    suspend fun addExerciseToWorkout(workoutId: Int, exerciseId: Int) {
        val workout = workoutDao.getWorkoutByIdSync(workoutId) ?: return
        // An exercise already in the workout makes this return without writing, so each exerciseId
        // is added at most once here.
        if (workout.exercises.any { it.exerciseId == exerciseId }) return
        val newInstance = ExerciseInstance(
            exerciseId = exerciseId,
            sets = listOf(
                WorkoutSet(id = 1, weight = 0f, reps = 10, completed = false),
                WorkoutSet(id = 2, weight = 0f, reps = 10, completed = false),
                WorkoutSet(id = 3, weight = 0f, reps = 10, completed = false)
            )
        )
        workoutDao.updateWorkout(workout.copy(exercises = workout.exercises + newInstance))
    }

    suspend fun removeExerciseFromWorkout(workoutId: Int, exerciseId: Int) {
        val workout = workoutDao.getWorkoutByIdSync(workoutId) ?: return
        // Every instance with this id is dropped, and the row is written even when nothing
        // matched.
        val newExercises = workout.exercises.filter { it.exerciseId != exerciseId }
        workoutDao.updateWorkout(workout.copy(exercises = newExercises))
    }

    /**
     * Logs the entity as passed in rather than reloading it, so the caller's copy is what is
     * recorded and then written back.
     */
    suspend fun logWorkout(workout: WorkoutEntity, customNotes: String = "") {
        val now = System.currentTimeMillis() / 1000
        // A workout that was never started is logged as starting now, with a duration of 0.
        val startedAt = workout.startedAtSeconds ?: now
        // The duration is clamped to 0 in case the start time lies after the current time.
        val duration = (now - startedAt).coerceAtLeast(0L)
        val finalNotes = customNotes.ifBlank { workout.notes }
        val log = LogEntity(
            workoutId = workout.id,
            exercises = workout.exercises,
            notes = finalNotes,
            startedAtSeconds = startedAt,
            durationSeconds = duration
        )
        workoutDao.insertLog(log)
        // This runs before the reset below, so an exception here leaves the workout marked as
        // started.
        healthSyncManager?.syncWorkoutSession(workout.name, startedAt, duration, finalNotes)
        // The log keeps the completed flags, and only the stored workout is reset.
        val resetExercises = workout.exercises.map { ei ->
            ei.copy(sets = ei.sets.map { it.copy(completed = false) })
        }
        workoutDao.updateWorkout(workout.copy(startedAtSeconds = null, exercises = resetExercises))
    }

    suspend fun discardWorkout(workoutId: Int) {
        // Clears the session the same way logWorkout does, but no log is inserted and nothing is
        // synced.
        val workout = workoutDao.getWorkoutByIdSync(workoutId) ?: return
        val resetExercises = workout.exercises.map { ei ->
            ei.copy(sets = ei.sets.map { it.copy(completed = false) })
        }
        workoutDao.updateWorkout(workout.copy(startedAtSeconds = null, exercises = resetExercises))
    }

    suspend fun updateWorkoutMetadata(workout: WorkoutEntity) {
        // Writes the entity exactly as given, including its exercises and start time.
        workoutDao.updateWorkout(workout)
    }

    suspend fun archiveWorkout(workout: WorkoutEntity) {
        workoutDao.updateWorkout(workout.copy(state = WorkoutState.ARCHIVED))
    }

    suspend fun restoreWorkout(workout: WorkoutEntity) {
        workoutDao.updateWorkout(workout.copy(state = WorkoutState.ALIVE))
    }

    suspend fun deleteWorkout(workout: WorkoutEntity) {
        workoutDao.deleteWorkout(workout)
    }

    /**
     * Returns whatever insertOrUpdateWorkout returns for the new row. The new workout always
     * starts ALIVE.
     */
    suspend fun createWorkout(name: String, color: Long = 0xFFFF5722, frequency: Int = 1, notes: String = "", exercises: List<ExerciseInstance> = emptyList()): Long {
        val newWorkout = WorkoutEntity(
            name = name,
            frequency = frequency,
            notes = notes,
            color = color,
            state = WorkoutState.ALIVE,
            exercises = exercises
        )
        return workoutDao.insertOrUpdateWorkout(newWorkout)
    }

    suspend fun insertWorkouts(workouts: List<WorkoutEntity>) {
        workoutDao.insertWorkouts(workouts)
    }

    suspend fun deleteLog(log: LogEntity) {
        workoutDao.deleteLog(log)
    }

}
