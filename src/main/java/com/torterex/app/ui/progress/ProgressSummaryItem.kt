/*
 * Builds a summary card for the selected exercise from its name and its best estimated 1RM, then
 * passes both, with the points, to ProgressSummaryContent.
 */
package com.torterex.app.ui.progress

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.torterex.app.data.model.ExerciseEntity
import com.torterex.app.ui.components.ExpressiveCard

@Composable
internal fun LazyItemScope.ProgressSummaryItem(
    exercises: State<List<ExerciseEntity>>,
    selectedId: State<Int?>,
    progressPoints: State<List<SessionProgress>>
) {
    // Falls back to "Ejercicio" when nothing is selected or the id isn't in the list.
    val name: String = exercises.value.firstOrNull { it.id == selectedId.value }?.name ?: "Ejercicio"

    // An empty list yields 0f; points of 80.5 and 92.0 give 92.0.
    val max1RM: Float = progressPoints.value.maxOfOrNull { it.estimated1RM } ?: 0f

    ExpressiveCard(Modifier.fillMaxWidth(), MaterialTheme.colorScheme.surfaceContainerHigh) {
        ProgressSummaryContent(name, max1RM, progressPoints)
    }
}
