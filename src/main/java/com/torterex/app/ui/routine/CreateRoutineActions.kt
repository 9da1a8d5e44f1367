/*
 * Draws the form's closing buttons: a save button, and a red delete button when isEditMode is
 * true. Both hand the same onRoutineCreated callback to the view model. Spacers of 12 dp separate
 * the buttons, and a 40 dp spacer ends the list.
 */
package com.torterex.app.ui.routine

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torterex.app.ui.components.ExpressiveButton

internal class CreateRoutineActions(
    private val viewModel: CreateRoutineViewModel,
    private val onRoutineCreated: () -> Unit,
    private val isEditMode: Boolean
) {
    @Composable
    fun LazyItemScope.invoke() {
        Spacer(Modifier.height(12.dp))

        ExpressiveButton(
            text = "Guardar Rutina",
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(viewModel, onRoutineCreated) { { viewModel.saveCustomRoutine(onRoutineCreated) } }
        )

        // isEditMode is fixed when the instance is built, so the delete button only appears or
        // disappears with a new instance.
        if (isEditMode) {
            Spacer(Modifier.height(12.dp))

            OutlinedButton(
                onClick = remember(viewModel, onRoutineCreated) { { viewModel.deleteCurrentRoutine(onRoutineCreated) } },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                shape = CircleShape,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error
                ),
                border = BorderStroke(1.5.dp, MaterialTheme.colorScheme.error)
            ) {
                Text("Eliminar Rutina")
            }
        }

        Spacer(Modifier.height(40.dp))
    }
}
