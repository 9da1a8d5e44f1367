/*
 * Shows a bold header and a horizontally scrolling row of filter chips, one per exercise, inside a
 * lazy list item. Which chip is highlighted comes from selectedId, and taps go back through
 * viewModel.selectExercise. The highlight therefore only moves when the view model updates the
 * selectedId state it exposes.
 */
package com.torterex.app.ui.progress

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torterex.app.data.model.ExerciseEntity

@Composable
internal fun LazyItemScope.ExerciseChipsItem(
    exercises: State<List<ExerciseEntity>>,
    viewModel: ProgressViewModel,
    selectedId: State<Int?>
) {
    Text(
        "SOBRECARGA PROGRESIVA POR EJERCICIO",
        style = MaterialTheme.typography.labelMedium.copy(
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.2.sp
        )
    )

    Spacer(
        Modifier.height(10.dp))

    // The scroll position is remembered across recompositions, so the row keeps its place when a
    // new selection triggers a redraw.
    val scrollState = rememberScrollState()

    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Only the first 20 exercises are offered as chips
        for (exercise in exercises.value.take(20)) {
            // When selectedId is null, no chip matches and none is highlighted; if two exercises
            // shared an id, both would appear selected.
            val isSelected = exercise.id == selectedId.value
            // Selected chips use the primaryContainer colours, while unselected ones keep the
            // FilterChipDefaults colours. Tapping a selected chip passes the same id again; the
            // chip itself has no deselect path.
            FilterChip(
                selected = isSelected,
                onClick = { viewModel.selectExercise(exercise.id) },
                label = { ExerciseChipLabel(exercise, isSelected) },
                shape = CircleShape,
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                    selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        }
    }
}
