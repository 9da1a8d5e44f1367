/*
 * Shows a settings entry counting archived workouts. A click only sets showArchivedDialog to true,
 * so the caller that owns that flag must show the dialog.
 */
package com.torterex.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Archive
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torterex.app.data.model.WorkoutEntity

@Composable
fun LazyItemScope.ArchivedRoutinesItem(archivedWorkouts: State<List<WorkoutEntity>>, showArchivedDialog: MutableState<Boolean>) {
    // The subtitle reads archivedWorkouts.value, so an empty list yields a count of 0.
    SettingsOptionCard(
        icon = Icons.Rounded.Archive,
        title = "Rutinas Archivadas",
        subtitle = "${archivedWorkouts.value.size} rutinas archivadas",
        onClick = { showArchivedDialog.value = true }
    )
}
