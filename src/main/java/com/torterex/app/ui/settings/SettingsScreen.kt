package com.torterex.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Unarchive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torterex.app.data.model.UnitSystem
import com.torterex.app.ui.components.ExpressiveCard
import com.torterex.app.ui.theme.bouncyClickable

private val restTimerChoices = listOf(30, 60, 90, 120, 180)

@Composable
fun SettingsScreen(viewModel: SettingsViewModel, onRequestHealthPermissions: (() -> Unit)?) {
    val restTimer = viewModel.restTimerSeconds.collectAsState()
    val unitSystem = viewModel.unitSystem.collectAsState()
    val archivedWorkouts = viewModel.archivedWorkouts.collectAsState()
    val isHealthConnected = viewModel.isHealthConnected.collectAsState()
    val showTimerDialog = remember { mutableStateOf(false) }
    val showUnitDialog = remember { mutableStateOf(false) }
    val showArchivedDialog = remember { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Text("Ajustes", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold) }
        item { RestTimerItem(restTimer, showTimerDialog) }
        item { UnitSystemItem(unitSystem, showUnitDialog) }
        item { ArchivedRoutinesItem(archivedWorkouts, showArchivedDialog) }
        item { HealthConnectItem(isHealthConnected, onRequestHealthPermissions) }
    }

    if (showTimerDialog.value) {
        ChoiceDialog(
            title = "Temporizador de Descanso",
            choices = restTimerChoices,
            selected = restTimer.value,
            label = { "$it segundos" },
            onChoose = { viewModel.setRestTimer(it) },
            onClose = { showTimerDialog.value = false }
        )
    }
    if (showUnitDialog.value) {
        ChoiceDialog(
            title = "Sistema de Unidades",
            choices = UnitSystem.entries,
            selected = unitSystem.value,
            label = { "${it.label} (${it.shortUnit})" },
            onChoose = { viewModel.setUnitSystem(it) },
            onClose = { showUnitDialog.value = false }
        )
    }
    if (showArchivedDialog.value) {
        AlertDialog(
            onDismissRequest = { showArchivedDialog.value = false },
            title = { Text("Rutinas Archivadas") },
            text = {
                Column {
                    if (archivedWorkouts.value.isEmpty()) Text("No hay rutinas archivadas")
                    archivedWorkouts.value.forEach { workout ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(workout.name, modifier = Modifier.weight(1f))
                            IconButton(onClick = { viewModel.restoreWorkout(workout) }) {
                                Icon(Icons.Rounded.Unarchive, contentDescription = "Restaurar ${workout.name}")
                            }
                            IconButton(onClick = { viewModel.deleteWorkout(workout) }) {
                                Icon(Icons.Rounded.Delete, contentDescription = "Eliminar ${workout.name}", tint = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showArchivedDialog.value = false }) { Text("Cerrar") } }
        )
    }
}

/** One choice of a list; picking one stores it and closes the dialog. */
@Composable
private fun <T> ChoiceDialog(
    title: String,
    choices: List<T>,
    selected: T,
    label: (T) -> String,
    onChoose: (T) -> Unit,
    onClose: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(title) },
        text = {
            Column {
                choices.forEach { choice ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(selected = choice == selected, role = Role.RadioButton) {
                                onChoose(choice)
                                onClose()
                            }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = choice == selected, onClick = null)
                        Text(label(choice), modifier = Modifier.padding(start = 8.dp))
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text("Cerrar") } }
    )
}

/** A settings row: icon, title and subtitle; the whole card is the tap target. */
@Composable
fun SettingsOptionCard(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    ExpressiveCard(Modifier.fillMaxWidth().bouncyClickable(onClick = onClick)) {
        Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Column(Modifier.padding(start = 16.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
