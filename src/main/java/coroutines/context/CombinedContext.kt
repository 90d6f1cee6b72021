/*
 * Immutable chain of coroutine context elements. Each node holds one element plus a left context
 * that is either another node or the final tail, so get, containsAll and minusKey walk from the
 * newest element toward the oldest. fold instead recurses to the tail first and applies elements
 * oldest first. Equality ignores order: it compares sizes and then checks that every element is
 * found by key.
 */
package coroutines.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class CombinedContext(
    private val element: CoroutineContext.Element,
    private val left: CoroutineContext
) : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            // The tail is not a CombinedContext, so the last lookup is delegated to it.
            if (next is CombinedContext) cur = next else return next[key]
        }
    }

    private fun size(): Int {
        var cur = this
        // Starting at 2 counts the head element and the tail together.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is CombinedContext && other.size() == size() && other.containsAll(this)
    }

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) cur = next else return contains(next as CoroutineContext.Element)
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean = get(element.key) == element

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun hashCode() = left.hashCode() + element.hashCode()
    override fun plus(context: CoroutineContext) = super.plus(context)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // A key matching the head removes it, and left alone remains.
        element[key]?.let { return left }
        return left.minusKey(key).let {
            when {
                // Identity checks avoid allocation: an unchanged left returns this, and an emptied
                // left collapses to the lone element.
                it === left -> this
                it === EmptyCoroutineContext -> element
                else -> CombinedContext(element, it)
            }
        }
    }

    override fun toString() =
        "[${fold("") { acc, elem -> if (acc.isEmpty()) elem.toString() else "$acc, $elem" }}]"
}
