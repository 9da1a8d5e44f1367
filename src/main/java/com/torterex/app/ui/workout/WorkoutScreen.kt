/*
 * Renders an in-progress workout from the state flows of WorkoutViewModel and sends every user
 * edit back to that view model. WorkoutScreen collects the flows and builds a scaffold with a name
 * and timer header, a lazy list of exercise cards and a bottom bar. ExerciseBlockCard turns one
 * exercise's sets into SetRowItem rows. It tags each row callback with the zero-based set index,
 * and the screen pairs that index with the exercise id before calling the view model. The
 * weight/reps adjuster, the rest sheet and the two confirmation dialogs are drawn after the
 * Scaffold. Each is gated by a remembered local flag or by the view model's rest-active state.
 */
package com.torterex.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torterex.app.data.model.ExerciseInstance
import com.torterex.app.data.model.WorkoutSet
import com.torterex.app.ui.components.ExpressiveCard
import com.torterex.app.ui.components.ExpressiveCircularCheckbox
import com.torterex.app.ui.components.NumberAdjusterDialog
import com.torterex.app.ui.components.RestTimerSheet
import com.torterex.app.ui.theme.bouncyClickable
import com.torterex.app.ui.theme.ExpressiveSuccessGreen
import com.torterex.app.ui.theme.SetRowShape

/**
 * Stateless apart from dialog bookkeeping: all workout data comes from viewModel, and all changes
 * go through its methods. onNavigateBack is called directly by the back arrow, and it is also
 * handed to discardWorkout and finishWorkout so the view model can call it. onAddExercise is only
 * wired to the bottom-bar button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutScreen(
    viewModel: WorkoutViewModel,
    onNavigateBack: () -> Unit,
    onAddExercise: () -> Unit
) {
    // Each collectAsState below recomposes the screen when its flow emits. workout can be null; in
    // that case the title falls back to a fixed string and the list body is not drawn at all.
    val workout by viewModel.workout.collectAsState()
    val elapsedSec by viewModel.elapsedSeconds.collectAsState()
    val exercisesMap by viewModel.exercisesMap.collectAsState()
    val previousSets by viewModel.previousSets.collectAsState()
    val isRestActive by viewModel.isRestTimerActive.collectAsState()
    val restRemaining by viewModel.restRemainingSeconds.collectAsState()
    val restTotal by viewModel.restTotalSeconds.collectAsState()
    val nextExerciseName by viewModel.nextExercisePreview.collectAsState()
    val nextSetInfo by viewModel.nextSetPreview.collectAsState()
    
    // Remembered at screen level, so the same sheet state is reused each time isRestActive turns
    // the sheet on. skipPartiallyExpanded = true means the sheet has no half-open stop, only
    // expanded or hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    
    // The two confirmation flags are independent. Each is set by its own bar button and cleared by
    // that dialog's confirm, dismiss or outside tap.
    var showDiscardConfirmDialog by remember { mutableStateOf(false) }
    var showFinishConfirmDialog by remember { mutableStateOf(false) }

    // Adjusters dinámicos para pesos y reps
    var activeAdjusterType by remember { mutableStateOf<String?>(null) } // "weight" or "reps"
    // Together with activeAdjusterType, these describe which set the adjuster dialog edits. Both
    // edit callbacks write all four values. The three target values are read only while the type
    // is non-null, so whatever they hold after dismissal is not used.
    var activeAdjusterExerciseId by remember { mutableStateOf(0) }
    var activeAdjusterSetIndex by remember { mutableStateOf(0) }
    // Kept as Float so one dialog can serve both fields. Reps are widened on the way in (8 becomes
    // 8.0f) and narrowed again on confirm.
    var activeAdjusterInitialValue by remember { mutableStateOf(0f) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Shows the fixed fallback title until the view model emits a workout.
                        Text(workout?.name ?: "Entrenamiento", fontWeight = FontWeight.Bold)
                        // Monospace digits keep the timer text from changing width as the seconds
                        // tick.
                        Text(
                            text = WorkoutViewModel.formatTime(elapsedSec),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // Leaves without confirmation and without calling any view model method.
                        // Only the close action below goes through the discard dialog.
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Volver")
                    }
                },
                actions = {
                    IconButton(onClick = { showDiscardConfirmDialog = true }) {
                        // Does not discard directly; it only raises the flag that shows the
                        // discard confirmation.
                        Icon(Icons.Filled.Close, contentDescription = "Cancelar", tint = MaterialTheme.colorScheme.error)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        bottomBar = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
                tonalElevation = 8.dp
            ) {
                // navigationBarsPadding is applied inside the 16.dp padding so the buttons stay
                // above the system navigation bar while the Surface colour still extends behind
                // it.
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .navigationBarsPadding(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The weights split the row width left after the 12.dp gap in a 1 : 1.3 ratio,
                    // so this button gets about 43% and FINALIZAR about 57%.
                    OutlinedButton(
                        onClick = onAddExercise,
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(24.dp)
                    ) {
                        Icon(Icons.Filled.Add, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text("Ejercicio")
                    }
                    // Opens the finish confirmation instead of saving immediately.
                    Button(
                        onClick = { showFinishConfirmDialog = true },
                        modifier = Modifier.weight(1.3f),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ExpressiveSuccessGreen)
                    ) {
                        Text("FINALIZAR", fontWeight = FontWeight.ExtraBold)
                    }
                }
            }
        }
    ) { paddingValues ->
        workout?.let { w ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // Items are keyed by exerciseId, and LazyColumn keys must be unique, so each
                // exercise id may appear at most once in w.exercises. The position index is
                // ignored because every callback addresses the exercise by id.
                itemsIndexed(w.exercises, key = { _, ex -> ex.exerciseId }) { _, exerciseInstance ->
                    val exerciseId = exerciseInstance.exerciseId
                    // previousSets[exerciseId] is null when there is no history for the exercise.
                    // The name falls back to an empty string when exercisesMap has no entry for
                    // the id.
                    ExerciseBlockCard(
                        instance = exerciseInstance,
                        previousSets = previousSets[exerciseId],
                        exerciseName = exercisesMap[exerciseId]?.name ?: "",
                        onSetChecked = { setIndex, checked ->
                            viewModel.toggleSetCompleted(exerciseId, setIndex, checked)
                        },
                        onEditWeight = { setIndex, weight ->
                            activeAdjusterExerciseId = exerciseId
                            activeAdjusterSetIndex = setIndex
                            activeAdjusterInitialValue = weight
                            activeAdjusterType = "weight"
                        },
                        onEditReps = { setIndex, reps ->
                            activeAdjusterExerciseId = exerciseId
                            activeAdjusterSetIndex = setIndex
                            activeAdjusterInitialValue = reps.toFloat()
                            activeAdjusterType = "reps"
                        },
                        onAddSet = { viewModel.addSet(exerciseId) },
                        onRemoveSet = { setIndex -> viewModel.removeSet(exerciseId, setIndex) },
                        onDeleteExercise = { viewModel.removeExercise(exerciseId) }
                    )
                }
            }
        }
    }

    // RestTimerSheet
    if (isRestActive) {
        // Shown only while the view model reports an active rest. Adding time, skipping and
        // dismissing are all delegated, so whether the sheet disappears depends on how those
        // methods update isRestTimerActive.
        RestTimerSheet(
            sheetState = sheetState,
            remainingSeconds = restRemaining,
            totalSeconds = restTotal,
            nextExerciseName = nextExerciseName,
            nextSetInfo = nextSetInfo,
            onAdd30Sec = { viewModel.add30SecondsToRest() },
            onSkip = { viewModel.skipRestTimer() },
            onDismiss = { viewModel.dismissRestTimerSheet() }
        )
    }

    // Dialogo de edición de peso/reps expresivo
    activeAdjusterType?.let { type ->
        val isReps = type == "reps"
        // A non-null activeAdjusterType both opens the dialog and selects its mode: "reps" picks
        // the reps title, suffix and isReps behaviour, and any other value edits weight in kg.
        // Dismissing only clears the type, so no update is sent.
        NumberAdjusterDialog(
            title = if (isReps) "Modificar Repeticiones" else "Modificar Peso",
            initialValue = activeAdjusterInitialValue,
            suffix = if (isReps) "reps" else "kg",
            isReps = isReps,
            onDismiss = { activeAdjusterType = null },
            onConfirm = { newVal ->
                if (isReps) {
                    // toInt truncates toward zero, so a returned 8.9f is stored as 8 reps.
                    viewModel.updateSetReps(activeAdjusterExerciseId, activeAdjusterSetIndex, newVal.toInt())
                } else {
                    // Weight passes through unchanged as a Float. Both branches then clear the
                    // type to close the dialog.
                    viewModel.updateSetWeight(activeAdjusterExerciseId, activeAdjusterSetIndex, newVal)
                }
                activeAdjusterType = null
            }
        )
    }

    // Confirmación de cancelación
    if (showDiscardConfirmDialog) {
        // The flag is cleared before discardWorkout runs, so the dialog is already gone by the
        // time the view model invokes onNavigateBack.
        AlertDialog(
            onDismissRequest = { showDiscardConfirmDialog = false },
            title = { Text("Descartar Entrenamiento") },
            text = { Text("¿Estás seguro de abandonar el entrenamiento actual? Se perderán todos los sets registrados.") },
            confirmButton = {
                Button(
                    onClick = {
                        showDiscardConfirmDialog = false
                        viewModel.discardWorkout(onNavigateBack)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) { Text("Abandonar") }
            },
            dismissButton = {
                TextButton(onClick = { showDiscardConfirmDialog = false }) { Text("Seguir Entrenando") }
            },
            shape = RoundedCornerShape(28.dp)
        )
    }

    // Confirmación de finalización
    if (showFinishConfirmDialog) {
        // Same pattern as discard: the dialog is hidden first, and navigation is left to
        // finishWorkout through the callback it receives.
        AlertDialog(
            onDismissRequest = { showFinishConfirmDialog = false },
            title = { Text("Guardar Entrenamiento") },
            text = { Text("Revisaremos los logros y guardaremos los récords. ¡Excelente trabajo!") },
            confirmButton = {
                Button(
                    onClick = {
                        showFinishConfirmDialog = false
                        viewModel.finishWorkout("", onNavigateBack)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = ExpressiveSuccessGreen)
                ) { Text("Finalizar y Guardar") }
            },
            dismissButton = {
                TextButton(onClick = { showFinishConfirmDialog = false }) { Text("Aún no") }
            },
            shape = RoundedCornerShape(28.dp)
        )
    }
}

/**
 * Stateless card for one exercise: a header with the name and a delete button, column headings,
 * one SetRowItem per set and an add-set button. It adapts each row's parameterless callbacks into
 * index-carrying ones, so a row never needs to know its own position.
 */
@Composable
fun ExerciseBlockCard(
    instance: ExerciseInstance,
    previousSets: List<WorkoutSet>?,
    exerciseName: String,
    onSetChecked: (Int, Boolean) -> Unit,
    onEditWeight: (Int, Float) -> Unit,
    onEditReps: (Int, Int) -> Unit,
    onAddSet: () -> Unit,
    onRemoveSet: (Int) -> Unit,
    onDeleteExercise: () -> Unit
) {
    ExpressiveCard(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surfaceContainerHigh
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    exerciseName,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.weight(1f)
                )
                // Calls onDeleteExercise straight away; unlike discarding the workout, there is no
                // confirmation step.
                IconButton(onClick = onDeleteExercise) {
                    Icon(Icons.Filled.Delete, contentDescription = "Eliminar", tint = MaterialTheme.colorScheme.error)
                }
            }

            Spacer(Modifier.height(12.dp))

            // Tabla de encabezados de columna
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The four headings are spread with SpaceBetween, matching the order of the row
                // cells: number, weight, reps, checkbox.
                Text("SERIE", style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
                Text("PESO (KG)", style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
                Text("REPS", style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
                Text("LISTO", style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant))
            }

            Spacer(Modifier.height(8.dp))

            // Iterar por sets
            instance.sets.forEachIndexed { setIndex, set ->
                val prevSet = previousSets?.getOrNull(setIndex)
                // index is the one-based number shown to the user (setIndex 0 displays as 1),
                // while every callback keeps the zero-based setIndex. The weight and reps passed
                // up are read at composition, so the dialog opens with the values currently shown.
                SetRowItem(
                    set = set,
                    previousSet = prevSet,
                    index = setIndex + 1,
                    onChecked = { onSetChecked(setIndex, it) },
                    onWeightClick = { onEditWeight(setIndex, set.weight) },
                    onRepsClick = { onEditReps(setIndex, set.reps) },
                    onRemove = { onRemoveSet(setIndex) }
                )
                // Spacing is added after every row, including the last, which together with the
                // spacer below puts 16.dp above the add-set button.
                Spacer(Modifier.height(8.dp))
            }

            Spacer(Modifier.height(8.dp))
            // Calls onAddSet, which the screen maps to addSet for this exercise; the card itself
            // adds nothing locally.
            TextButton(
                onClick = onAddSet,
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(Icons.Filled.Add, contentDescription = null)
                Spacer(Modifier.width(4.dp))
                Text("Añadir Set")
            }
        }
    }
}

/**
 * Draws one set as a row of number, tappable weight, tappable reps, completion checkbox and remove
 * button, with an optional history line from the previous session. It holds no state of its own;
 * every tap goes straight to a callback.
 */
@Composable
fun SetRowItem(
    set: WorkoutSet,
    previousSet: WorkoutSet?,
    index: Int,
    onChecked: (Boolean) -> Unit,
    onWeightClick: () -> Unit,
    onRepsClick: () -> Unit,
    onRemove: () -> Unit
) {
    // Completed sets use the same container colour at half alpha, so checked rows look dimmer than
    // pending ones.
    val rowBgColor = if (set.completed) MaterialTheme.colorScheme.surfaceContainerHighest.copy(alpha = 0.5f)
        else MaterialTheme.colorScheme.surfaceContainerHighest

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = SetRowShape,
        color = rowBgColor
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp)) {
            // Fila principal
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // 1. Número de serie
                Text(
                    index.toString(),
                    modifier = Modifier.width(28.dp),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )

                // 2. Peso dinámico (BOUNCY CLICK targets)
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainerLow)
                        .bouncyClickable(onClick = onWeightClick)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // String.format uses the default locale and one decimal place, so 62.5 shows
                    // as "62.5 kg" or "62,5 kg" depending on the locale, and 62.25 is rounded to
                    // one decimal.
                    Text(
                        text = String.format("%.1f", set.weight) + " kg",
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                    )
                }

                // 3. Reps dinámicas (BOUNCY CLICK targets)
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainerLow)
                        .bouncyClickable(onClick = onRepsClick)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Reps are shown as a plain integer; tapping the box opens the shared adjuster
                    // dialog in reps mode through onRepsClick.
                    Text(
                        text = set.reps.toString(),
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                    )
                }

                // 4. Checkbox expresivo
                ExpressiveCircularCheckbox(
                    checked = set.completed,
                    onCheckedChange = onChecked,
                    size = 38.dp
                )

                // Removes the set immediately through onRemove, which the card maps to removeSet
                // with this row's zero-based index.
                IconButton(onClick = onRemove) {
                    Icon(Icons.Filled.Close, contentDescription = "Quitar serie")
                }
            }

            // Sub-linea de historial de entrenamiento previo (Auto-history expressive)
            if (previousSet != null) {
                // Only drawn when a set exists at the same position in the previous data. The
                // 32.dp start padding roughly lines the text up past the 28.dp set-number column.
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Anterior: ${String.format("%.1f", previousSet.weight)} kg x ${previousSet.reps}",
                    style = MaterialTheme.typography.labelSmall.copy(color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold),
                    modifier = Modifier.padding(start = 32.dp)
                )
            }
        }
    }
}
