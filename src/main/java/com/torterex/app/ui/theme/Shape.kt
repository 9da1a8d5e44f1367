package com.torterex.app.ui.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

/**
 * Corner radii grow with component size, from 8dp to 36dp.
 */
val ExpressiveShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small      = RoundedCornerShape(14.dp),
    medium     = RoundedCornerShape(22.dp),
    large      = RoundedCornerShape(28.dp),
    extraLarge = RoundedCornerShape(36.dp),
)

// Fully rounded pill shape
val PillShape = CircleShape

// Large hero card radius
val HeroCardShape = RoundedCornerShape(32.dp)

// Workout set-row shape
val SetRowShape = RoundedCornerShape(20.dp)

// Bottom sheet / modal sheet
val BottomSheetShape = RoundedCornerShape(topStart = 36.dp, topEnd = 36.dp)
