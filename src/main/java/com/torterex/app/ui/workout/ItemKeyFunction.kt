/*
 * Turns an index into a list key by passing that index and its item to key.
 */
package com.torterex.app.ui.workout

internal class ItemKeyFunction<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
