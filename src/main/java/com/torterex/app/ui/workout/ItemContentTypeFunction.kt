/*
 * Gives every item the same null content type.
 */
package com.torterex.app.ui.workout

internal class ItemContentTypeFunction<T>(
    private val items: List<T>
): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The list access throws for an index outside items.
        items[index]
        return null
    }
}
