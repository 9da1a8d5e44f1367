/*
 * Progress tab, fed by StateFlows from ProgressViewModel. It shows summary figures, a seven-day
 * volume bar chart, an exercise picker with that exercise's per-session history, and body-weight
 * entry and history. Most flows are read by delegation, but the exercise list, selected id and
 * progress points are kept as State objects and handed to the chip and summary items. Typed body
 * weight is parsed locally and only valid numbers are sent to logBodyWeight, which records the
 * entry. A spinner appears while the view model reports a Health Connect sync in progress.
 */
package com.torterex.app.ui.progress

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.ui.components.ExpressiveCard
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A single file-level formatter shared by the weight history and ProgressSummaryContent, giving a
 * day, Spanish month name and year.
 */
private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.forLanguageTag("es"))

@Composable
fun ProgressScreen(viewModel: ProgressViewModel) {
    val metrics by viewModel.overviewMetrics.collectAsState()
    val weeklyLoad by viewModel.weeklyLoadDistribution.collectAsState()
    // These three are kept as State rather than delegated, so the objects themselves can be passed
    // to the items below.
    val exercises = viewModel.allExercises.collectAsState()
    val selectedId = viewModel.selectedExerciseId.collectAsState()
    val progressPoints = viewModel.currentExerciseProgress.collectAsState()
    val weightLogs by viewModel.weightLogs.collectAsState()
    val isHealthSyncing by viewModel.isHealthSyncing.collectAsState()
    // Plain remember, so the typed text is lost when the screen leaves composition.
    var weightInput by remember { mutableStateOf("") }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Text("Progreso", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        }
        item {
            ExpressiveCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Volumen semanal: ${"%.0f".format(metrics.weeklyVolumeKg)} kg", fontWeight = FontWeight.Bold)
                    // The + flag always prints a sign and no decimals, so 12.4 shows as "+12" and
                    // −3.6 as "-4".
                    Text("Frente a la semana pasada: ${"%+.0f".format(metrics.weeklyVolumeDeltaPercent)}%")
                    Text("Entrenamientos este mes: ${metrics.monthlyWorkoutsCount}")
                    Text("Volumen total: ${"%.0f".format(metrics.allTimeVolumeKg)} kg")
                    Text("Mejor 1RM estimado: ${"%.1f".format(metrics.bestEstimated1RM)} kg")
                }
            }
        }
        item {
            ExpressiveCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp)) {
                    Text("Carga de la semana", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // The largest day sets the scale. If the list is empty or every day is zero, 1
                    // is used instead so the division below never divides by zero.
                    val maxVolume = weeklyLoad.maxOfOrNull { it.volumeKg }?.takeIf { it > 0f } ?: 1f
                    Row(
                        Modifier.fillMaxWidth().height(120.dp).padding(top = 12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        weeklyLoad.forEach { day ->
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Box(
                                    Modifier
                                        .width(20.dp)
                                        .fillMaxHeight(0.8f * day.volumeKg / maxVolume)
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(if (day.isToday) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondary)
                                )
                                Text(
                                    day.dayLabel,
                                    fontWeight = if (day.isToday) FontWeight.ExtraBold else FontWeight.Normal,
                                    color = if (day.isToday) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                                )
                            }
                        }
                    }
                }
            }
        }
        // The chips read and change the selection through the view model, and the summary reads
        // the same selection and progress points.
        item { ExerciseChipsItem(exercises, viewModel, selectedId) }
        item { ProgressSummaryItem(exercises, selectedId, progressPoints) }
        item {
            ExpressiveCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Peso corporal", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // The spinner and label appear only while the view model reports a sync as
                        // running.
                        if (isHealthSyncing) {
                            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                            Text(" Sincronizando con Health Connect", style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    OutlinedTextField(
                        value = weightInput,
                        onValueChange = { weightInput = it },
                        label = { Text("Peso (kg)") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Button(
                        onClick = {
                            weightInput.replace(',', '.').toFloatOrNull()?.let {
                                viewModel.logBodyWeight(it)
                                // The field is cleared only after a value has been sent.
                                weightInput = ""
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Registrar peso") }
                }
            }
        }
        // Each entry shows its own unit's short label. date is treated as epoch milliseconds.
        items(weightLogs, key = { it.id }) { entry ->
            Text("${"%.1f".format(entry.weight)} ${entry.unit.shortUnit} · ${dateFormat.format(Date(entry.date))}")
        }
    }
}

@Composable
internal fun ExerciseChipLabel(exercise: ExerciseEntity, isSelected: Boolean) {
    Text(exercise.name, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
}

/** The selected exercise, its best estimated 1RM, and one line a session, oldest first. */
@Composable
internal fun ProgressSummaryContent(name: String, max1RM: Float, progressPoints: State<List<SessionProgress>>) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("1RM estimado: ${"%.1f".format(max1RM)} kg", color = MaterialTheme.colorScheme.primary)
        // The placeholder replaces the list only when there are no points; the 1RM line is still
        // shown.
        if (progressPoints.value.isEmpty()) {
            Text("Sin sesiones registradas", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        progressPoints.value.forEach { point ->
            Text(
                "${dateFormat.format(Date(point.dateMs))}: ${"%.0f".format(point.totalVolumeKg)} kg · " +
                    "${point.totalReps} reps · máx ${"%.1f".format(point.maxWeightKg)} kg",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
