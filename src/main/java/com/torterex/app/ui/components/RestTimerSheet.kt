/*
 * Bottom sheet that shows a rest countdown passed in from the caller. It owns no timer of its own.
 * The ring and clock are recomputed from remainingSeconds and totalSeconds on each recomposition,
 * the optional next-exercise lines appear only when given, and the +30 s, skip and dismiss actions
 * are handed straight back as callbacks.
 */
package com.torterex.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torterex.app.ui.theme.BottomSheetShape
import com.torterex.app.ui.theme.ExpressiveRestTimerPurple
import com.torterex.app.ui.workout.WorkoutViewModel

/** The rest countdown with its share of the total, what comes next, and +30 s and skip. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RestTimerSheet(
    sheetState: SheetState,
    remainingSeconds: Long,
    totalSeconds: Long,
    nextExerciseName: String?,
    nextSetInfo: String?,
    onAdd30Sec: () -> Unit,
    onSkip: () -> Unit,
    onDismiss: () -> Unit
) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, shape = BottomSheetShape) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Descanso", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Box(contentAlignment = Alignment.Center) {
                // The ring shows the remaining share, so it empties as time runs. For example, 45
                // of 90 seconds fills 0.5. A total of 0 draws an empty ring instead of dividing by
                // zero.
                CircularProgressIndicator(
                    progress = { if (totalSeconds > 0) remainingSeconds.toFloat() / totalSeconds else 0f },
                    modifier = Modifier.size(160.dp),
                    color = ExpressiveRestTimerPurple,
                    strokeWidth = 10.dp
                )
                // The text uses the same formatTime as the workout screen and a monospace font, so
                // the digits do not shift width as they tick.
                Text(
                    WorkoutViewModel.formatTime(remainingSeconds),
                    style = MaterialTheme.typography.displaySmall,
                    fontFamily = FontFamily.Monospace
                )
            }
            // Each of the two lines is shown only when its value is non-null.
            nextExerciseName?.let { Text("Siguiente: $it", fontWeight = FontWeight.SemiBold) }
            nextSetInfo?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onAdd30Sec) { Text("+30 s") }
                Button(onClick = onSkip) { Text("Saltar") }
            }
        }
    }
}
