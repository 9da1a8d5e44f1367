/*
 * Turns the workout logs, exercise catalog and body-weight logs from the repositories into
 * StateFlows for a progress screen. Three derived flows are built on workoutRepository.allLogs,
 * and two of them also react to selectedExerciseId, so changing the selection recomputes both.
 * Each flow is shared with WhileSubscribed(5000), so upstream collection stops five seconds after
 * the last subscriber leaves. Construction starts a collector that picks the first catalog
 * exercise when nothing is selected, then launches a Health Connect weight sync that
 * isHealthSyncing reports on.
 */
package com.torterex.app.ui.progress

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.data.preferences.UserPreferencesRepository
import com.torterex.app.data.repository.ExerciseRepository
import com.torterex.app.data.repository.WorkoutRepository

import java.util.Calendar

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class ProgressViewModel(
    private val workoutRepository: WorkoutRepository,
    private val exerciseRepository: ExerciseRepository,
    private val preferencesRepository: UserPreferencesRepository
) : ViewModel() {

    companion object {
        // Epley estimate of the one-rep max
        fun calculate1RM(weight: Float, reps: Int): Float {
            // Uses float division, so 100 kg for 10 reps gives 100 × (1 + 10/30) ≈ 133.3; one rep,
            // zero or a negative count returns the weight unchanged.
            return if (reps > 1) weight * (1 + reps / 30f) else weight
        }
    }

    // Exercises catalog
    val allExercises: StateFlow<List<ExerciseEntity>> = exerciseRepository.allExercises
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // Body weight logs
    val weightLogs = exerciseRepository.allWeightLogs
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // Pre-selected exercise filter for current progress lists
    val selectedExerciseId = MutableStateFlow<Int?>(null)

    
    // Core aggregated health stats (1RM is filtered by the selected exercise, if any)
    val overviewMetrics = workoutRepository.allLogs.combine(
        selectedExerciseId
    ) { logs, exId ->
        // This Week Calendar boundaries
        val calendar = Calendar.getInstance()
        // firstDayOfWeek is set before DAY_OF_WEEK so that Monday resolves inside the current
        // Monday-to-Sunday week; on a Sunday this moves back six days rather than forward.
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        // MILLISECOND is never reset, but the integer division into epoch seconds drops it, which
        // matches the unit of startedAtSeconds.
        val startOfWeek = calendar.timeInMillis / 1000L

        // Last Week boundaries
        calendar.add(Calendar.DAY_OF_WEEK, -7)
        // Seven days before this Monday's midnight, so the previous week is the half-open range
        // from startOfPrevWeek up to, but not including, startOfWeek.
        val startOfPrevWeek = calendar.timeInMillis / 1000L
        val endOfPrevWeek = startOfWeek

        var currentWeekVolume = 0f
        var prevWeekVolume = 0f
        var allTimeVolume = 0f
        var maxEstimated1RM = 0f
        // Counts logs whose start falls in the current calendar month, independent of the weekly
        // buckets.
        var monthlyCount = 0

        val currentMonthCalendar = Calendar.getInstance()
        val currentMonth = currentMonthCalendar.get(Calendar.MONTH)
        val currentYear = currentMonthCalendar.get(Calendar.YEAR)

        logs.forEach { log ->
            // Check month
            val logCalendar = Calendar.getInstance()
            logCalendar.timeInMillis = log.startedAtSeconds * 1000L
            // Year is compared too, so the same month in an earlier year is not counted.
            if (logCalendar.get(Calendar.MONTH) == currentMonth && logCalendar.get(Calendar.YEAR) == currentYear) {
                monthlyCount++
            }

            var sessionVolume = 0f
            log.exercises.forEach { ex ->
                ex.sets.forEach { set ->
                    if (set.completed) {
                        // Volume takes every completed set of every exercise; only the 1RM below
                        // is narrowed by the selection.
                        sessionVolume += set.weight * set.reps
                        
                        // Scoping to specific exercise 1RM if selected
                        if (exId == null || ex.exerciseId == exId) {
                            // With no exercise selected, this is the best estimate across all
                            // exercises.
                            val est1RM = calculate1RM(set.weight, set.reps)
                            if (est1RM > maxEstimated1RM) {
                                maxEstimated1RM = est1RM
                            }
                        }
                    }
                }
            }
            allTimeVolume += sessionVolume

            // Bucket volume by week
            if (log.startedAtSeconds >= startOfWeek) {
                // Any log at or after this Monday's midnight counts here, including timestamps
                // later than now.
                currentWeekVolume += sessionVolume
            } else if (startOfPrevWeek <= log.startedAtSeconds && log.startedAtSeconds < endOfPrevWeek) {
                prevWeekVolume += sessionVolume
            }
        }

        // For example, 1000 kg last week and 1200 kg this week gives +20%; with no volume last
        // week the delta is reported as 0 whatever this week holds.
        val delta = if (prevWeekVolume > 0) {
            ((currentWeekVolume - prevWeekVolume) / prevWeekVolume) * 100f
        } else {
            0f // Avoid dividing by zero
        }

        // Until logs arrive, subscribers see the all-zero initial value below.
        HealthOverviewMetrics(
            weeklyVolumeKg = currentWeekVolume,
            weeklyVolumeDeltaPercent = delta,
            monthlyWorkoutsCount = monthlyCount,
            allTimeVolumeKg = allTimeVolume,
            bestEstimated1RM = maxEstimated1RM
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = HealthOverviewMetrics(0f, 0f, 0, 0f, 0f)
    )

    // Weekly distribution of workload (day-to-day)
    val weeklyLoadDistribution = workoutRepository.allLogs.combine(
        MutableStateFlow(Unit) // Constant second flow; only log changes trigger a recompute
    ) { logs, _ ->
        val calendar = Calendar.getInstance()
        // Read before the calendar is moved to Monday, so it reflects the real current day.
        val todayDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        
        // Start Monday of this week
        calendar.firstDayOfWeek = Calendar.MONDAY
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        
        // The loop starts on Monday, so index i lines up with these labels Monday through Sunday.
        val dayNames = listOf("L", "M", "X", "J", "V", "S", "D")
        val results = mutableListOf<WeeklyDayLoad>()
        
        for (i in 0 until 7) {
            val dayStart = calendar.timeInMillis / 1000L
            // Adding one day of the year moves to the next local midnight and carries into the
            // next month or year when needed.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            val dayEnd = calendar.timeInMillis / 1000L
            
            // Half-open per-day range; logs outside the current week fall into no cell.
            val dayLogs = logs.filter { it.startedAtSeconds in dayStart until dayEnd }
            var dayVolume = 0f
            dayLogs.forEach { log ->
                log.exercises.forEach { ex ->
                    ex.sets.forEach { set ->
                        if (set.completed) {
                            dayVolume += set.weight * set.reps
                        }
                    }
                }
            }
            
            // Determine if this cell represents TODAY
            val isTodayCell = Calendar.getInstance().apply {
                // The seven cells cover seven consecutive days with distinct weekdays, so exactly
                // one cell matches today's weekday.
                timeInMillis = dayStart * 1000L
            }.get(Calendar.DAY_OF_WEEK) == todayDayOfWeek
            
            results.add(WeeklyDayLoad(dayNames[i], dayVolume, isTodayCell))
        }
        results
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Current exercise progress timeline
    val currentExerciseProgress = combine(
        workoutRepository.allLogs,
        selectedExerciseId
    ) { logs, exerciseId ->
        if (exerciseId == null) return@combine emptyList<SessionProgress>()
        
        // The filter guarantees a match, so first() below cannot throw; when an exercise appears
        // more than once in a log, only its first entry is used.
        logs.filter { it.exercises.any { inst -> inst.exerciseId == exerciseId } }
            .map { log ->
                val exInst = log.exercises.first { it.exerciseId == exerciseId }
                var volume = 0f
                var totalReps = 0
                var maxWeight = 0f
                var est1rm = 0f
                
                exInst.sets.forEach { set ->
                    if (set.completed) {
                        volume += set.weight * set.reps
                        totalReps += set.reps
                        // Only completed sets count; a log whose sets are all incomplete still
                        // yields an entry with zero values.
                        if (set.weight > maxWeight) maxWeight = set.weight
                        
                        val calculatedOneRM = calculate1RM(set.weight, set.reps)
                        if (calculatedOneRM > est1rm) {
                            est1rm = calculatedOneRM
                        }
                    }
                }
                
                // Converts the stored seconds to milliseconds; the list is then reversed from the
                // order allLogs emits.
                SessionProgress(
                    dateMs = log.startedAtSeconds * 1000L,
                    totalVolumeKg = volume,
                    totalReps = totalReps,
                    maxWeightKg = maxWeight,
                    estimated1RM = est1rm
                )
            }.reversed()
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Updates for users
    fun selectExercise(id: Int) {
        // A new id recomputes overviewMetrics and currentExerciseProgress, which both combine this
        // flow.
        selectedExerciseId.value = id
    }

    fun logBodyWeight(weight: Float) {
        viewModelScope.launch {
            // Runs in viewModelScope, so the write is cancelled if the ViewModel is cleared first.
            exerciseRepository.logWeight(weight)
        }
    }

    // Health connect historical sync status toggle state
    val isHealthSyncing = MutableStateFlow(false)

    /**
     * This collector lives as long as viewModelScope, which keeps allExercises subscribed for the
     * ViewModel's whole lifetime.
     */
    init {
        // Auto-select the first exercise once the catalog loads, then sync historical weights from Health Connect
        viewModelScope.launch {
            allExercises.collect { exercises ->
                if (selectedExerciseId.value == null && exercises.isNotEmpty()) {
                    // Fills the selection only while it is null, so later catalog emissions never
                    // overwrite a choice made through selectExercise.
                    selectedExerciseId.value = exercises.first().id
                }
            }
        }
        // The sync launches right after the collector, so the two coroutines run at the same time.
        syncWeightsFromHealthConnect()
    }

    fun syncWeightsFromHealthConnect() {
        viewModelScope.launch {
            // The finally block clears the flag whether the sync completes, throws or is
            // cancelled.
            isHealthSyncing.value = true
            try {
                exerciseRepository.syncHistoricalWeightsFromHealthConnect()
            } finally {
                isHealthSyncing.value = false
            }
        }
    }
}
