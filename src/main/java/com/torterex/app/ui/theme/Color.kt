/*
 * Defines the app's fixed Compose colors as top-level values, each built from a 32-bit ARGB
 * literal whose leading FF byte makes it fully opaque. They fall into brand, accent, dark and
 * light groups, and the dark and light groups use the same role names, with each On value meant
 * for content drawn over its matching base. Shared values are repeated as literals rather than
 * referenced, so editing one leaves its twins unchanged.
 */
package com.torterex.app.ui.theme

import androidx.compose.ui.graphics.Color

// ── Overload Brand ──────────────────────────────────────────────
val OverloadOrange = Color(0xFFFF5722)
/**
 * Same literal as DarkPrimary, but the two are separate values, so a brand change has to be made
 * in both places.
 */
val OverloadOrangeLight = Color(0xFFFF8A65)
val OverloadOrangeDark = Color(0xFFE64A19)

// ── Material Expressive Palette ────────────────────────────────
val ExpressiveActiveCyan = Color(0xFF00E5FF)
val ExpressiveSuccessGreen = Color(0xFF00E676)
val ExpressiveStreakAmber = Color(0xFFFFD600)
val ExpressiveRestTimerPurple = Color(0xFFD500F9)


// ── Dark Palette ────────────────────────────────────────────────
val DarkSurfaceLowest = Color(0xFF0E0E11)
/**
 * The dark surface levels get lighter step by step from Lowest to Highest, forming a tonal ramp
 * for stacked containers.
 */
val DarkSurfaceLow = Color(0xFF16161C)
val DarkSurfaceContainer = Color(0xFF1E1E26)
val DarkSurfaceHigh = Color(0xFF262630)
val DarkSurfaceHighest = Color(0xFF2E2E3C)

val DarkOutline = Color(0xFFA08C87)

val DarkPrimary = Color(0xFFFF8A65)
val DarkOnPrimary = Color(0xFF5A1A04)
val DarkPrimaryContainer = Color(0xFF7E2B0C)
val DarkOnPrimaryContainer = Color(0xFFFFDBD1)
val DarkSecondary = Color(0xFFE7BDB2)
val DarkOnSecondary = Color(0xFF442A22)
val DarkSecondaryContainer = Color(0xFF5D4037)
val DarkOnSecondaryContainer = Color(0xFFFFDBD1)
val DarkTertiary = Color(0xFF80D8FF)
val DarkOnTertiary = Color(0xFF003649)
val DarkTertiaryContainer = Color(0xFF004D68)
val DarkOnTertiaryContainer = Color(0xFFBCE9FF)
val DarkBackground = Color(0xFF0C0C0F)
val DarkOnBackground = Color(0xFFEDE0DD)
val DarkSurface = Color(0xFF121217)
val DarkOnSurface = Color(0xFFEDE0DD)
/**
 * Equals LightOnSurfaceVariant, just as DarkOnPrimaryContainer equals LightPrimaryContainer, so
 * the two palettes swap some values between roles.
 */
val DarkSurfaceVariant = Color(0xFF53433F)
val DarkOnSurfaceVariant = Color(0xFFD8C2BC)

// ── Light Palette ───────────────────────────────────────────────
val LightSurfaceLowest = Color(0xFFFFFFFF)
/**
 * The light ramp runs the other way: lightness falls from Lowest to Highest, so higher levels are
 * darker here.
 */
val LightSurfaceLow = Color(0xFFF7F2F1)
val LightSurfaceContainer = Color(0xFFF0EAE8)
val LightSurfaceHigh = Color(0xFFEAE3E1)
val LightSurfaceHighest = Color(0xFFE4DDDC)

val LightPrimary = Color(0xFFBF360C)
val LightOnPrimary = Color(0xFFFFFFFF)
val LightPrimaryContainer = Color(0xFFFFDBD1)
val LightOnPrimaryContainer = Color(0xFF3B0900)
val LightSecondary = Color(0xFF77574E)
val LightOnSecondary = Color(0xFFFFFFFF)
val LightSecondaryContainer = Color(0xFFFFDBD1)
val LightOnSecondaryContainer = Color(0xFF2C150F)
val LightTertiary = Color(0xFF006687)
val LightOnTertiary = Color(0xFFFFFFFF)
val LightTertiaryContainer = Color(0xFFBCE9FF)
val LightOnTertiaryContainer = Color(0xFF001F2C)
val LightBackground = Color(0xFFFCF8F7)
val LightOnBackground = Color(0xFF201A19)
val LightSurface = Color(0xFFFCF8F7)
val LightOnSurface = Color(0xFF201A19)
val LightSurfaceVariant = Color(0xFFF5DED8)
val LightOnSurfaceVariant = Color(0xFF53433F)
val LightOutline = Color(0xFF85736E)
