/*
 * Searchable exercise catalogue that can also serve as a picker. Typing updates the query, which
 * re-keys a repository search Flow collected into the list. When a workout id is given, tapping a
 * row adds that exercise through WorkoutRepository on a coroutine tied to the screen, then
 * navigates back. A top-bar action opens a dialog whose fields live only while it is shown, and
 * confirming it launches the repository call that creates a custom exercise.
 */
package com.torterex.app.ui.exercise

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torterex.app.data.repository.ExerciseRepository
import com.torterex.app.data.repository.WorkoutRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The catalogue with a search field. With a workout, a pick adds the exercise and goes back; with
 * none (null) the list only browses. A custom exercise can be created from the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExerciseListScreen(
    workoutId: Int?,
    exerciseRepository: ExerciseRepository,
    workoutRepository: WorkoutRepository,
    onBack: () -> Unit
) {
    // Coroutines started here are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    // remember(query) builds a new search Flow for each query and collectAsState switches to it,
    // starting from an empty list.
    val exercises by remember(query) { exerciseRepository.searchExercises(query) }.collectAsState(initial = emptyList())
    var showCreateDialog by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Ejercicios", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Volver") }
                },
                actions = {
                    IconButton(onClick = { showCreateDialog = true }) { Icon(Icons.Rounded.Add, contentDescription = "Nuevo ejercicio") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text("Buscar ejercicio") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            )
            LazyColumn {
                // Ids serve as keys, so they must be unique within the results.
                items(exercises, key = { it.id }) { exercise ->
                    ListItem(
                        headlineContent = { Text(exercise.name) },
                        supportingContent = { Text(exercise.description ?: exercise.alternateName) },
                        modifier = Modifier.clickable(enabled = workoutId != null) {
                            // On the main thread, so that going back after the write happens there.
                            scope.launch(Dispatchers.Main) {
                                // The add is awaited before onBack, so leaving the screen follows
                                // the write rather than racing it.
                                workoutRepository.addExerciseToWorkout(workoutId ?: return@launch, exercise.id)
                                onBack()
                            }
                        }
                    )
                }
            }
        }
    }

    if (showCreateDialog) {
        // Declared inside the if, so both fields start empty each time the dialog is opened again.
        var name by remember { mutableStateOf("") }
        var instructions by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showCreateDialog = false },
            title = { Text("Nuevo ejercicio") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Nombre") }, singleLine = true)
                    OutlinedTextField(value = instructions, onValueChange = { instructions = it }, label = { Text("Instrucciones") })
                }
            },
            confirmButton = {
                TextButton(
                    enabled = name.isNotBlank(),
                    onClick = {
                        scope.launch { exerciseRepository.createCustomExercise(name, instructions) }
                        showCreateDialog = false
                    }
                ) { Text("Crear") }
            },
            dismissButton = { TextButton(onClick = { showCreateDialog = false }) { Text("Cancelar") } }
        )
    }
}
