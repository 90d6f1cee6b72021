/*
 * Tests the coroutine helpers: CombinedContext lookup, key removal, fold order and equality, and
 * two continuations that run a block on resume and hand its outcome to a completion.
 */
package libparts

import coroutines.context.CombinedContext
import coroutines.intrinsics.BlockContinuation
import coroutines.intrinsics.RestrictedBlockContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import org.junit.Assert.*
import org.junit.Test

class CoroutinesTest {
    @Test fun combinedContext() {
        val old = CoroutineName("old"); val new = CoroutineName("new"); val job = NonCancellable
        // new wraps (job wraps old), so new is the outermost element.
        val ctx = CombinedContext(new, CombinedContext(job, old))
        assertSame(new, ctx[CoroutineName])
        assertSame(new, CombinedContext(new, job).minusKey(Job))
        // fold starts at the innermost element: old, then job, then new.
        assertEquals(listOf(old, job, new), ctx.fold(listOf<CoroutineContext.Element>()) { l, e -> l + e })
        // Equality ignores nesting order and compares elements by value; CoroutineName is a data
        // class.
        assertEquals(CombinedContext(job, CoroutineName("new")), CombinedContext(new, job))
        assertNotEquals(ctx, CombinedContext(new, job))
    }

    @Test fun blockContinuations() {
        val results = mutableListOf<Result<Any?>>()
        val done = Continuation<Any?>(EmptyCoroutineContext) { results += it }
        BlockContinuation(done, EmptyCoroutineContext, { "$this!" }, "hi").resumeWith(Result.success(Unit))
        var suspended: Continuation<Any?>? = null
        RestrictedBlockContinuation({ suspendCoroutineUninterceptedOrReturn<Any?> { suspended = it; COROUTINE_SUSPENDED } }, null, done)
            .resumeWith(Result.success(Unit))
        // The second block suspended, so only the first result has reached done.
        assertEquals(1, results.size)
        suspended!!.resume("later")
        val boom = IllegalStateException("boom")
        // A failed resume goes straight to the completion; the block, which would call fail(),
        // never runs.
        BlockContinuation(done, EmptyCoroutineContext, { fail() }, null).resumeWith(Result.failure(boom))
        assertEquals(listOf(Result.success("hi!"), Result.success("later"), Result.failure(boom)), results)
    }
}
