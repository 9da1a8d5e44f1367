/*
 * Shared Compose building blocks styled with the app theme's shapes and colours: a card surface, a
 * pill button, and a round checkbox. All three are stateless. Callers supply content, click
 * handlers and the checked flag, and the checkbox only reports the toggled value back through
 * onCheckedChange.
 */
package com.torterex.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.torterex.app.ui.theme.ExpressiveSuccessGreen
import com.torterex.app.ui.theme.HeroCardShape
import com.torterex.app.ui.theme.PillShape

/** A rounded surface in the given colour; the content is laid out as a column. */
@Composable
fun ExpressiveCard(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    content: @Composable ColumnScope.() -> Unit
) {
    // The ColumnScope receiver is passed through to the Column, so callers can use column
    // modifiers such as weight inside the card.
    Surface(modifier = modifier, shape = HeroCardShape, color = color) {
        Column(content = content)
    }
}

/** The app's primary pill button. */
@Composable
fun ExpressiveButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The height is fixed at 56 dp on top of whatever modifier the caller supplies.
    Button(onClick = onClick, modifier = modifier.height(56.dp), shape = PillShape) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}

/** A round tick box: filled success green with a check mark when checked, outlined otherwise. */
@Composable
fun ExpressiveCircularCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, size: Dp = 32.dp) {
    // Clipping comes before background so the fill is round, and the border uses the same
    // CircleShape.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (checked) ExpressiveSuccessGreen else MaterialTheme.colorScheme.surfaceContainerLow)
            .border(2.dp, if (checked) ExpressiveSuccessGreen else MaterialTheme.colorScheme.outline, CircleShape)
            .toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
        contentAlignment = Alignment.Center
    ) {
        if (checked) {
            // The content description is null because toggleable semantics already report the
            // checked state.
            Icon(Icons.Rounded.Check, contentDescription = null, tint = Color.Black)
        }
    }
}
