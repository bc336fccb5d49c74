package com.dorbevan.extensions

/**
 * Removes any matching elements in the ArrayList given a predicate
 * @receiver [ArrayList<T>]
 * @param predicate Function1<T, Boolean>
 */
fun <T : Any> ArrayList<T>.removeAllBy(predicate: (T) -> Boolean) {
    val removals = arrayListOf<T>()
    // The predicate runs over the whole list before anything is removed, so it never sees a list
    // that is partly changed.
    val filtered = this.filter { predicate(it) }
    filtered.forEach { removals.add(it) }
    // removeAll matches by equals, so an element equal to a matched one is removed too.
    this.removeAll(removals)
}

/**
 * Removes any matching elements in the list given a predicate
 * @receiver [MutableList<T>]
 * @param predicate Function1<T, Boolean>
 */
fun <T : Any> MutableList<T>.removeAllBy(predicate: (T) -> Boolean) {
    val removals = mutableListOf<T>()
    val filtered = this.filter { predicate(it) }
    filtered.forEach { removals.add(it) }
    this.removeAll(removals)
}

/**
 * Converts a list to an ArrayList
 */
fun <E> Collection<E>.toArrayList(): ArrayList<E> {
    return ArrayList(this)
}
/**
 * Maps each index in the list to a new list of int values representing the indexes of the list
 */
fun <T> Collection<T>.toIndexes(): List<Int> {
    // Three elements give [0, 1, 2]; an empty collection gives an empty list.
    return this.mapIndexed { index, _ ->
        index
    }
}
