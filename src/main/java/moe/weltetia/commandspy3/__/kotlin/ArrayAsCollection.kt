package moe.weltetia.commandspy3.__.kotlin

/**
 * Wrapper for an Array that provides implementations of read methods from java.util.Collection
 */
internal class ArrayAsCollection<T>(val values: Array<out T>) : Collection<T> {
    override val size: Int get() = values.size
    override fun isEmpty(): Boolean = values.isEmpty()
    /**
     * Always true when elements is empty.
     */
    override fun containsAll(elements: Collection<T>) = elements.all { contains(it) }
    /**
     * Matches by equals, so a null element finds null entries.
     */
    override fun contains(element: T) = values.contains(element)
    override fun iterator(): Iterator<T> = values.iterator()
    fun toArray(): Array<Any?> = values.varargToArrayOfAny()
}

/**
 * Copies the array into a new Array<Any?> of the same elements.
 */
internal fun <T> Array<out T>.varargToArrayOfAny(): Array<Any?> = Array(size) { this[it] }
