/*
 * Home tab. It reads three StateFlows from HomeViewModel (active routines, the suggested next
 * routine and a per-weekday streak) and lays them out in one lazy list: a weekly streak row, an
 * optional next-up card, the routine cards, and a create button. Starting the next-up routine goes
 * through the view model, which receives the navigation callback. Opening, editing and creating
 * are passed up as callbacks, while archiving and deleting a routine are sent to the view model.
 */
package com.torterex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Archive
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torterex.app.data.model.WorkoutEntity
import com.torterex.app.ui.components.ExpressiveButton
import com.torterex.app.ui.components.ExpressiveCard
import com.torterex.app.ui.theme.ExpressiveStreakAmber
import com.torterex.app.ui.theme.bouncyClickable

/**
 * Seven one-letter day labels in display order; each label's index is the index looked up in the
 * streak list.
 */
private val weekDays = listOf("L", "M", "X", "J", "V", "S", "D")

@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onWorkoutClick: (Int) -> Unit,
    onEditClick: (Int) -> Unit,
    onCreateClick: () -> Unit
) {
    // collectAsState with no initial value reads each StateFlow's current value, so the screen
    // draws at once.
    val workouts by viewModel.activeWorkouts.collectAsState()
    val nextUp by viewModel.nextUpWorkout.collectAsState()
    val streak by viewModel.weeklyStreak.collectAsState()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Text("Entrenar", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        }
        item {
            ExpressiveCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(20.dp)) {
                    Text("Racha semanal", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        weekDays.forEachIndexed { index, day ->
                            val done = streak.getOrElse(index) { false }
                            Box(
                                modifier = Modifier
                                    .size(36.dp)
                                    .clip(CircleShape)
                                    .background(if (done) ExpressiveStreakAmber else MaterialTheme.colorScheme.surfaceContainerHighest),
                                contentAlignment = Alignment.Center
                            ) {
                                // The label turns black on the amber fill and uses the theme
                                // colour otherwise.
                                Text(day, fontWeight = FontWeight.Bold, color = if (done) Color.Black else MaterialTheme.colorScheme.onSurface)
                            }
                        }
                    }
                }
            }
        }
        // When the view model offers no next routine, the card is left out of the list entirely.
        nextUp?.let { workout ->
            item {
                ExpressiveCard(Modifier.fillMaxWidth(), MaterialTheme.colorScheme.primaryContainer) {
                    Column(Modifier.padding(20.dp)) {
                        Text("Siguiente entrenamiento", style = MaterialTheme.typography.labelLarge)
                        Text(workout.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                        ExpressiveButton(
                            text = "Empezar",
                            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                            onClick = { viewModel.startWorkout(workout, onWorkoutClick) }
                        )
                    }
                }
            }
        }
        item {
            Text("Mis rutinas", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        // The empty-state text is an extra item, and the create button below still appears.
        if (workouts.isEmpty()) {
            item { Text("Aún no tienes rutinas. Crea una para empezar.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Routine ids are list keys, so cards keep their state across reorders and must be unique.
        items(workouts, key = { it.id }) { workout ->
            RoutineCard(
                workout = workout,
                onOpen = { onWorkoutClick(workout.id) },
                onEdit = { onEditClick(workout.id) },
                onArchive = { viewModel.archiveWorkout(workout) },
                onDelete = { viewModel.deleteWorkout(workout) }
            )
        }
        item {
            ExpressiveButton(text = "Crear Rutina", modifier = Modifier.fillMaxWidth(), onClick = onCreateClick)
        }
    }
}

/**
 * One routine's row: a colour dot, its name, exercise count and weekly frequency, and edit,
 * archive and delete buttons. Tapping the card body opens the routine.
 */
@Composable
private fun RoutineCard(
    workout: WorkoutEntity,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onArchive: () -> Unit,
    onDelete: () -> Unit
) {
    ExpressiveCard(Modifier.fillMaxWidth().bouncyClickable(onClick = onOpen)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The routine's stored colour value is turned into a Compose Color for the dot.
            Box(Modifier.size(16.dp).clip(CircleShape).background(Color(workout.color)))
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(workout.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // The count is the number of exercises in the routine; frequency is shown as days
                // per week.
                Text(
                    "${workout.exercises.size} ejercicios · ${workout.frequency} días/semana",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            IconButton(onClick = onEdit) { Icon(Icons.Rounded.Edit, contentDescription = "Editar") }
            IconButton(onClick = onArchive) { Icon(Icons.Rounded.Archive, contentDescription = "Archivar") }
            IconButton(onClick = onDelete) { Icon(Icons.Rounded.Delete, contentDescription = "Eliminar", tint = MaterialTheme.colorScheme.error) }
        }
    }
}
