/*
 * Draws the bottom row of the workout screen with two pill-shaped buttons side by side. The add
 * button calls the onAddExercise callback it is given. The finish button does not end the workout
 * itself; it only sets showFinishConfirmDialog to true, so the caller must show the confirmation
 * dialog and act on it.
 */
package com.torterex.app.ui.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torterex.app.R
import com.torterex.app.ui.theme.ExpressiveSuccessGreen

@Composable
internal fun WorkoutActionRow(
    onAddExercise: () -> Unit,
    showFinishConfirmDialog: MutableState<Boolean>
) {
    // The two weights split the width left after the 12dp gap in a 1 to 1.5 ratio. For example,
    // 300dp of free width gives 120dp to add and 180dp to finish.
    Row(
        modifier              = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment     = Alignment.Top
    ) {
        // Add Exercise
        OutlinedButton(
            onClick  = onAddExercise,
            modifier = Modifier.weight(1f).height(56.dp),
            shape    = CircleShape,
        ) {
            // The icon gets a null content description because the text label beside it already
            // names the action.
            Icon(Icons.Outlined.Add, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text(stringResource(R.string.add_exercise), style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        // Finish Workout
        Button(
            onClick  = { showFinishConfirmDialog.value = true },
            modifier = Modifier.weight(1.5f).height(56.dp),
            shape    = CircleShape,
            colors   = ButtonDefaults.buttonColors(containerColor = ExpressiveSuccessGreen)
        ) {
            // This icon has no tint, so it takes the button's content color over the green
            // container.
            Icon(Icons.Outlined.Done, null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            // The label is bold, which sets finish apart from the plainer add label.
            Text(stringResource(R.string.finish_workout), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
        }
    }
}
