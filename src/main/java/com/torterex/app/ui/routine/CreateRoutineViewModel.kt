/*
 * Backs a screen that creates or edits a workout routine, or installs whole routines from bundled
 * JSON templates. The form state sits in public mutable flows, and when editWorkoutId is set, init
 * fills them once from the stored workout. Saving reads those flows, builds exercise instances,
 * and then either updates the existing workout or creates a new one before running the caller's
 * callback. Template installation reads an asset file, decodes it into workouts and inserts them
 * in bulk.
 */
package com.torterex.app.ui.routine

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.data.model.ExerciseInstance
import com.torterex.app.data.model.WorkoutEntity
import com.torterex.app.data.model.WorkoutSet
import com.torterex.app.data.repository.ExerciseRepository
import com.torterex.app.data.repository.WorkoutRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * A null editWorkoutId puts the screen in create mode. A non-null id switches init and
 * saveCustomRoutine to edit mode and is what lets deleteCurrentRoutine act.
 */
class CreateRoutineViewModel(
    val editWorkoutId: Int?,
    private val workoutRepository: WorkoutRepository,
    private val exerciseRepository: ExerciseRepository,
    private val context: Context
) : ViewModel() {

    /**
     * Upstream collection stays alive for 5 seconds after the last subscriber leaves, so a brief
     * gap does not restart it. Subscribers see an empty list until the repository first emits.
     */
    val allExercises: StateFlow<List<ExerciseEntity>> = exerciseRepository.allExercises.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    val routineName = MutableStateFlow("")
    val targetFrequency = MutableStateFlow(3)
    val selectedColor = MutableStateFlow(0xFFFF5722L)
    val routineNotes = MutableStateFlow("")

    // Exercises chosen for the routine
    val selectedExercises = MutableStateFlow<List<ExerciseEntity>>(emptyList())

    init {
        if (editWorkoutId != null) {
            viewModelScope.launch {
                // first() takes one snapshot rather than observing the workout. If no workout
                // matches the id, every field keeps its default.
                val workout = workoutRepository.getWorkout(editWorkoutId).first()
                if (workout != null) {
                    routineName.value = workout.name
                    targetFrequency.value = workout.frequency
                    selectedColor.value = workout.color
                    routineNotes.value = workout.notes
                    
                    // Load the exercise entities referenced by the workout
                    val ids = workout.exercises.map { it.exerciseId }
                    // A workout with no exercises leaves selectedExercises empty.
                    if (ids.isNotEmpty()) {
                        // Read once, so later changes to the exercise table do not overwrite the
                        // edits made with addExercise or removeExercise.
                        selectedExercises.value = exerciseRepository.getExercisesByIds(ids).first()
                    }
                }
            }
        }
    }

    fun addExercise(exercise: ExerciseEntity) {
        // Entries are unique by id, so adding id 7 twice keeps a single entry and the second call
        // changes nothing.
        if (selectedExercises.value.none { it.id == exercise.id }) {
            selectedExercises.value = selectedExercises.value + exercise
        }
    }

    fun removeExercise(exerciseId: Int) {
        // Removing an id that is not present still assigns a new list with the same contents.
        selectedExercises.value = selectedExercises.value.filter { it.id != exerciseId }
    }

    fun saveCustomRoutine(onSaved: () -> Unit) {
        viewModelScope.launch {
            // A name that is empty or only whitespace falls back to the default name.
            val name = if (routineName.value.isBlank()) "Mi Rutina" else routineName.value
            
            if (editWorkoutId != null) {
                // The workout is read again at save time so that copy() keeps any fields this
                // screen does not edit.
                val workout = workoutRepository.getWorkout(editWorkoutId).first()
                if (workout != null) {
                    // The result follows the order of selectedExercises. An exercise already in
                    // the workout keeps its existing instance and sets. A newly added one gets
                    // three default sets numbered 1 to 3. Exercises no longer selected are
                    // dropped.
                    val instances = selectedExercises.value.map { exercise ->
                        // Check if instance already exists
                        val existing = workout.exercises.find { it.exerciseId == exercise.id }
                        existing ?: ExerciseInstance(
                            exerciseId = exercise.id,
                            sets = listOf(
                                WorkoutSet(1, 0f, 10, false),
                                WorkoutSet(2, 0f, 10, false),
                                WorkoutSet(3, 0f, 10, false)
                            )
                        )
                    }
                    
                    workoutRepository.updateWorkoutMetadata(
                        workout.copy(
                            name = name,
                            frequency = targetFrequency.value,
                            notes = routineNotes.value,
                            color = selectedColor.value,
                            exercises = instances
                        )
                    )
                }
                // This runs even when the workout was not found and nothing was written. The
                // return keeps edit mode from falling through into the create path.
                onSaved()
                return@launch
            }

            // Create mode: every selected exercise gets the same three default sets used for new
            // exercises in edit mode.
            val exercisesList = selectedExercises.value.map {
                ExerciseInstance(
                    exerciseId = it.id,
                    sets = listOf(
                        WorkoutSet(1, 0f, 10, false),
                        WorkoutSet(2, 0f, 10, false),
                        WorkoutSet(3, 0f, 10, false)
                    )
                )
            }
            workoutRepository.createWorkout(
                name = name,
                color = selectedColor.value,
                frequency = targetFrequency.value,
                notes = routineNotes.value,
                exercises = exercisesList
            )
            onSaved()
        }
    }

    /**
     * The asset must hold a JSON array of WorkoutEntity, so one template can insert several
     * workouts. The reader is closed by use. isLenient accepts relaxed JSON syntax, and
     * ignoreUnknownKeys skips fields the model lacks. If the asset is missing, decoding fails or
     * the insert throws, the exception is only printed and onInstalled is not called.
     */
    fun installTemplate(template: RoutineTemplate, onInstalled: () -> Unit) {
        viewModelScope.launch {
            try {
                // Read JSON from assets
                val inputStream = context.assets.open(template.assetFileName)
                val jsonString = inputStream.bufferedReader().use { it.readText() }

                // Parse JSON
                val json = Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                }
                val workouts = json.decodeFromString<List<WorkoutEntity>>(jsonString)

                // Install to DB
                workoutRepository.insertWorkouts(workouts)
                onInstalled()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * In create mode this does nothing and onDeleted is never called.
     */
    fun deleteCurrentRoutine(onDeleted: () -> Unit) {
        val workoutId = editWorkoutId
        if (workoutId != null) {
            viewModelScope.launch {
                val workout = workoutRepository.getWorkout(workoutId).first()
                if (workout != null) {
                    workoutRepository.deleteWorkout(workout)
                }
                // This is called even if the workout was already gone and nothing was deleted.
                onDeleted()
            }
        }
    }

    /**
     * Each assetFileName is what installTemplate opens from assets, so every listed file has to
     * exist there.
     */
    val templates = listOf(
        RoutineTemplate(
            title = "Pull, Push, Legs (PPL)",
            category = "Split clásico de 3 días (Recomendado)",
            description = "Divide el trabajo en empujes, tirones y piernas. Equilibra hipertrofia y recuperación muscular.",
            assetFileName = "push_pull_legs.json",
            frequency = 3
        ),
        RoutineTemplate(
            title = "Upper / Lower Body",
            category = "Split balanceado de 2 días",
            description = "Ideal para quienes disponen de 2 a 4 días por semana. Separa tren superior e inferior.",
            assetFileName = "upper_lower.json",
            frequency = 2
        ),
        RoutineTemplate(
            title = "Cardio & Acondicionamiento",
            category = "Sesión cardiovascular enfocada",
            description = "Mejora resistencia, salud cardiaca y quema de calorías complementaria.",
            assetFileName = "cardio_workout.json",
            frequency = 1
        ),
        RoutineTemplate(
            title = "Rutina en Blanco",
            category = "Lienzo limpio sin ejercicios",
            description = "Crea una sesión individual para configurar ejercicios desde cero.",
            assetFileName = "single_workout.json",
            frequency = 1
        )
    )
}
