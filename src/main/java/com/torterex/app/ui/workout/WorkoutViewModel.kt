/*
 * A view model for the workout screen that exposes one stored workout as state and hands every set
 * edit to WorkoutRepository, each in its own coroutine on viewModelScope. Loops on that same scope
 * drive two clocks. One recomputes elapsed time each second from the workout's start time. The
 * other counts rest down each time a set is ticked complete. Collectors started in init keep an
 * id-to-exercise map and the sets from the matching logged workout per exercise in step with the
 * repositories. Ticking a set starts the workout if needed, updates the set, then fills the
 * next-set preview shown during the rest countdown. Finishing or discarding stops the countdown
 * before calling back.
 */
package com.torterex.app.ui.workout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.data.model.WorkoutEntity
import com.torterex.app.data.model.WorkoutSet
import com.torterex.app.data.preferences.UserPreferencesRepository
import com.torterex.app.data.repository.ExerciseRepository
import com.torterex.app.data.repository.WorkoutRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

class WorkoutViewModel(
    val workoutId: Int,
    private val workoutRepository: WorkoutRepository,
    private val exerciseRepository: ExerciseRepository,
    private val preferencesRepository: UserPreferencesRepository
) : ViewModel() {

    companion object {
        /** Elapsed time as mm:ss, with the hours in front from one hour on (h:mm:ss). */
        fun formatTime(seconds: Long): String {
            // Worked example: 3725 gives hours 1, minutes 125 / 60 = 2 and secs 5, so "1:02:05".
            // With 125 the hours are 0, so the result is "02:05".
            val hours = seconds / 3600
            val minutes = (seconds % 3600) / 60
            val secs = seconds % 60
            return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, secs) else "%02d:%02d".format(minutes, secs)
        }
    }

    // ─── Estado General ──────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────────
    val workout: StateFlow<WorkoutEntity?> = workoutRepository.getWorkout(workoutId)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    // ─── Estado del Reloj Principal (Elapsed Timer) ──────────────────────────────────────────────────────────────────────────────────────────
    private val _elapsedSeconds = MutableStateFlow(0L)
    /**
     * Stays at 0 until the workout has a start time, because the ticker only writes when
     * startedAtSeconds is non-null.
     */
    val elapsedSeconds: StateFlow<Long> = _elapsedSeconds.asStateFlow()
    private var elapsedTimerJob: Job? = null

    // ─── Estado del Cronómetro de Descanso (Rest Timer) ──────────────────────────────────────────────────────────────────────────────────────────────
    private val _isRestTimerActive = MutableStateFlow(false)
    val isRestTimerActive: StateFlow<Boolean> = _isRestTimerActive.asStateFlow()
    
    private val _restRemainingSeconds = MutableStateFlow(0L)
    val restRemainingSeconds: StateFlow<Long> = _restRemainingSeconds.asStateFlow()

    /**
     * 60 is only the value before the first rest. Each startRestTimer overwrites it with the saved
     * preference.
     */
    private val _restTotalSeconds = MutableStateFlow(60L)
    val restTotalSeconds: StateFlow<Long> = _restTotalSeconds.asStateFlow()

    private var restTimerJob: Job? = null

    // ─── Estado de Previsión (Next Set & Exercise) ──────────────────────────────────────────────────────────────────
    private val _nextExercisePreview = MutableStateFlow<String?>(null)
    val nextExercisePreview: StateFlow<String?> = _nextExercisePreview.asStateFlow()

    private val _nextSetPreview = MutableStateFlow<String?>(null)
    val nextSetPreview: StateFlow<String?> = _nextSetPreview.asStateFlow()

    // ─── Metadatos de Ejercicios y Récords Anteriores ──────────────────────────────────────────────────────────────────────────────────────────
    val exercisesMap = MutableStateFlow<Map<Int, ExerciseEntity>>(emptyMap())
    /**
     * Maps exercise id to the sets of that exercise in the first log of allLogs that contains it.
     * Exercises with no match are absent.
     */
    val previousSets = MutableStateFlow<Map<Int, List<WorkoutSet>>>(emptyMap())

    init {
        // Inicializar el reloj elapsed
        startElapsedTimer()

        // Cargar mapa de ejercicios disponibles para mostrar nombres amigables
        viewModelScope.launch {
            exerciseRepository.allExercises.collect { list ->
                exercisesMap.value = list.associateBy { it.id }
            }
        }

        // Obtener datos históricos para el feature "Previous" (Fila ANT)
        viewModelScope.launch {
            workoutRepository.allLogs.combine(workout) { logs, current -> logs to current }.collect { (logs, current) ->
                val prevMap = mutableMapOf<Int, List<WorkoutSet>>()
                // Runs whenever the logs or the workout change, so the map fills once both have
                // arrived.
                current?.exercises?.forEach { instance ->
                    // Buscar el último log donde se haya realizado este ejercicio
                    val lastLog = logs.find { log -> log.exercises.any { ex -> ex.exerciseId == instance.exerciseId } }
                    val lastInstance = lastLog?.exercises?.find { it.exerciseId == instance.exerciseId }
                    if (lastInstance != null) {
                        prevMap[instance.exerciseId] = lastInstance.sets
                    }
                }
                // Replaces the whole map each time, so removed exercises drop out. While the
                // workout is still null the map is empty.
                previousSets.value = prevMap
            }
        }
    }

    private fun startElapsedTimer() {
        // Cancels any earlier ticker so only one loop writes elapsedSeconds.
        elapsedTimerJob?.cancel()
        elapsedTimerJob = viewModelScope.launch {
            while (isActive) {
                // Reads the current workout each pass. While it is null or not started, the value
                // is left alone and the loop just waits another second.
                workout.value?.startedAtSeconds?.let { start ->
                    val now = System.currentTimeMillis() / 1000
                    // Clamped so a start time ahead of the device clock shows 0. For example,
                    // start 1000 and now 995 would otherwise be -5.
                    _elapsedSeconds.value = (now - start).coerceAtLeast(0L)
                }
                delay(1000)
            }
        }
    }

    // ─── Acciones de Entrenamiento ───────────────────────────────────────────────────────────────────────────────────────────

    fun toggleSetCompleted(exerciseId: Int, setIndex: Int, isCompleted: Boolean) {
        viewModelScope.launch {
            // A tap before the workout has loaded is dropped.
            val currentWorkout = workout.value ?: return@launch
            // Iniciar el entrenamiento si aún no ha empezado
            if (currentWorkout.startedAtSeconds == null) {
                // Only the first ticked set starts the workout. Later calls see a start time and
                // skip this.
                workoutRepository.startWorkout(currentWorkout)
            }

            workoutRepository.updateSet(
                workoutId = workoutId,
                exerciseId = exerciseId,
                setIndex = setIndex,
                completed = isCompleted
            )

            // Si se completó el set, disparar el cronómetro de descanso
            if (isCompleted) {
                // Unticking a set never starts a rest.
                startRestTimer()
            }
        }
    }

    fun updateSetWeight(exerciseId: Int, setIndex: Int, newWeight: Float) {
        viewModelScope.launch {
            // Passes only the weight, by name, to the shared updateSet call.
            workoutRepository.updateSet(workoutId, exerciseId, setIndex, newWeight = newWeight)
        }
    }

    fun updateSetReps(exerciseId: Int, setIndex: Int, newReps: Int) {
        viewModelScope.launch {
            workoutRepository.updateSet(workoutId, exerciseId, setIndex, newReps = newReps)
        }
    }

    fun addSet(exerciseId: Int) {
        viewModelScope.launch {
            workoutRepository.addSet(workoutId, exerciseId)
        }
    }

    fun removeSet(exerciseId: Int, setIndex: Int) {
        viewModelScope.launch {
            workoutRepository.removeSet(workoutId, exerciseId, setIndex)
        }
    }

    fun removeExercise(exerciseId: Int) {
        viewModelScope.launch {
            workoutRepository.removeExerciseFromWorkout(workoutId, exerciseId)
        }
    }

    // ─── Funciones del Cronómetro de Descanso ────────────────────────────────────────────────────────────────────────────────────────────────

    private fun startRestTimer() {
        viewModelScope.launch {
            // Obtener el tiempo por defecto de descanso de las preferencias
            val defaultSeconds = preferencesRepository.restTimerSeconds.first().toLong()
            _restTotalSeconds.value = defaultSeconds
            _restRemainingSeconds.value = defaultSeconds
            _isRestTimerActive.value = true

            // Cargar preview del próximo ejercicio
            findNextExercisePreview()

            // Cancelling first means ticking another set restarts the countdown from the full
            // value rather than running two loops.
            restTimerJob?.cancel()
            restTimerJob = launch {
                // Re-reads the value each pass, so add30SecondsToRest lengthens a running loop. A
                // 60-second rest ends after 60 ticks.
                while (_restRemainingSeconds.value > 0) {
                    delay(1000)
                    _restRemainingSeconds.value -= 1
                }
                // Hides the sheet once the count reaches zero.
                _isRestTimerActive.value = false
            }
        }
    }

    private suspend fun findNextExercisePreview() {
        // Read as stored: workout.value may not have received the set that was just ticked yet.
        val currentWorkout = workoutRepository.getWorkout(workoutId).first() ?: return
        var foundNext = false
        
        // Buscar secuencialmente el primer set incompleto
        for (instance in currentWorkout.exercises) {
            // Exercises are scanned in workout order, and sets in list order, so the first
            // unfinished set anywhere wins.
            val firstIncompleteIndex = instance.sets.indexOfFirst { !it.completed }
            if (firstIncompleteIndex != -1) {
                val exercise = exercisesMap.value[instance.exerciseId]
                // Falls back to a fixed label when the id is not yet in exercisesMap.
                val name = exercise?.name ?: "Ejercicio"
                // The index is zero-based, so index 2 of a four-set exercise shows "Serie 3 de 4".
                val setNum = firstIncompleteIndex + 1
                _nextExercisePreview.value = name
                _nextSetPreview.value = "Serie $setNum de ${instance.sets.size}"
                foundNext = true
                break
            }
        }

        // Reached when every set of every exercise is completed, or when the workout has no
        // exercises.
        if (!foundNext) {
            _nextExercisePreview.value = "¡Última serie completada!"
            _nextSetPreview.value = "Has terminado todos los ejercicios"
        }
    }

    fun add30SecondsToRest() {
        // Both values grow together, so remaining 20 of 60 becomes 50 of 90.
        _restRemainingSeconds.value += 30
        _restTotalSeconds.value += 30
    }

    fun skipRestTimer() {
        // The remaining count is left where it stopped. The next rest overwrites it.
        restTimerJob?.cancel()
        _isRestTimerActive.value = false
    }

    fun dismissRestTimerSheet() {
        // Only hides the sheet. The countdown job keeps running and clears the flag again at zero.
        _isRestTimerActive.value = false
    }

    // ─── Acciones de Finalización ────────────────────────────────────────────────────────────────────────────────────────────────

    fun finishWorkout(notes: String, onFinished: () -> Unit) {
        viewModelScope.launch {
            // Logs the cached workout value. If it has not loaded, nothing happens and onFinished
            // is not called.
            val currentWorkout = workout.value ?: return@launch
            // Al finalizar, lo registramos en el historial
            workoutRepository.logWorkout(currentWorkout, notes)
            // The countdown is stopped only after logWorkout returns, and onFinished runs after
            // that on the same coroutine.
            restTimerJob?.cancel()
            _isRestTimerActive.value = false
            onFinished()
        }
    }

    fun discardWorkout(onDiscarded: () -> Unit) {
        viewModelScope.launch {
            // Descartamos el entrenamiento en curso
            workoutRepository.discardWorkout(workoutId)
            restTimerJob?.cancel()
            _isRestTimerActive.value = false
            onDiscarded()
        }
    }
}
