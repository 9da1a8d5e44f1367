/*
 * History tab. It reads the log list and two lookup maps (routine and exercise, keyed by id) from
 * LogsViewModel and renders each log as a card. The maps turn the ids stored in a log into names,
 * with generic fallbacks when an id has no entry. Deletion is forwarded to the view model, and the
 * list updates when its StateFlow emits again.
 */
package com.torterex.app.ui.logs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torterex.app.ui.components.ExpressiveCard
import com.torterex.app.ui.workout.WorkoutViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Every log, newest first, with its routine, date, duration, notes and each exercise's sets. */
@Composable
fun LogsScreen(viewModel: LogsViewModel) {
    val logs by viewModel.logs.collectAsState()
    // Maps keyed by id, so each name lookup is a single get rather than a search through a list.
    val workouts by viewModel.workoutsMap.collectAsState()
    val exercises by viewModel.exercisesMap.collectAsState()
    // Day-month-year with a 24-hour time in Spanish month names. The formatter is rebuilt on each
    // recomposition of this function.
    val dateFormat = SimpleDateFormat("d MMM yyyy, HH:mm", Locale.forLanguageTag("es"))

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Text("Historial", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        }
        if (logs.isEmpty()) {
            item { Text("Aún no hay entrenamientos registrados.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        items(logs, key = { it.id }) { log ->
            ExpressiveCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // If the routine is no longer in the map, for example after it is
                            // deleted, the card shows "Rutina" instead.
                            Text(
                                workouts[log.workoutId]?.name ?: "Rutina",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                "${dateFormat.format(Date(log.startedAtSeconds * 1000))} · ${WorkoutViewModel.formatTime(log.durationSeconds)}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        IconButton(onClick = { viewModel.deleteLog(log) }) {
                            Icon(Icons.Rounded.Delete, contentDescription = "Eliminar registro", tint = MaterialTheme.colorScheme.error)
                        }
                    }
                    // Notes that are empty or whitespace-only produce no line.
                    if (log.notes.isNotBlank()) {
                        Text(log.notes, style = MaterialTheme.typography.bodyMedium)
                    }
                    log.exercises.forEach { instance ->
                        Text(
                            exercises[instance.exerciseId]?.name ?: "Ejercicio",
                            modifier = Modifier.padding(top = 8.dp),
                            fontWeight = FontWeight.SemiBold
                        )
                        instance.sets.forEachIndexed { index, set ->
                            Text(
                                "${index + 1}. ${"%.1f".format(set.weight)} kg x ${set.reps}" + if (set.completed) " ✓" else "",
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }
}
