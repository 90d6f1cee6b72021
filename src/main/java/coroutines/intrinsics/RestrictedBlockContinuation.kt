/*
 * The label is advanced before each step, so even a step that throws leaves the state moved on,
 * and a third resume throws IllegalStateException. Unlike BlockContinuation, no context is handed
 * to the superclass.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

// Runs a suspending block with its receiver once; a second resume only passes the result on.
internal class RestrictedBlockContinuation(
    private val block: suspend Any?.() -> Any?,
    private val receiver: Any?,
    completion: Continuation<*>
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                // Because the label is set first, a block that suspends and is later resumed lands
                // in state 1.
                label = 1
                result.getOrThrow()
                (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
}
