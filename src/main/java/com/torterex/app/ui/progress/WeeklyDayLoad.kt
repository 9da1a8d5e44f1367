/*
 * Holds one labelled day's training volume, with a flag marking the current day.
 */
package com.torterex.app.ui.progress

data class WeeklyDayLoad(
    val dayLabel: String,
    val volumeKg: Float,
    val isToday: Boolean,
)
