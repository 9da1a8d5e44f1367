/*
 * Serializable measurement system, pairing a display label with a short weight-unit string.
 */
package com.torterex.app.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class UnitSystem(val label: String, val shortUnit: String) {
    METRIC("Metric", "kg"),
    IMPERIAL("Imperial", "lbs")
}
