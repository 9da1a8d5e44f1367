/*
 * Returns null for any item, giving every lazy-list entry one shared content type.
 */
package com.torterex.app.ui.routine

internal object NullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
