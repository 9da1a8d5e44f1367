/*
 * Lists the three results that checkAvailability reports for the health service.
 */
package com.torterex.app.data.health

enum class HealthConnectAvailability {
    INSTALLED,
    NOT_INSTALLED,
    NOT_SUPPORTED
}
