/*
 * Robolectric tests of small library parts: ObjectPool's bounded last-in-first-out store,
 * ViewTraversal's depth-first walk run as a sequence, and the input handlers that pass URIs and a
 * deletion request through ServiceBridge to LocalMeasurementManager. That manager records every
 * source and trigger it receives, so its lists show what arrived.
 */
package pool

import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.privacysandbox.ads.adservices.measurement.DeletionRequest
import androidx.privacysandbox.ads.adservices.measurement.MeasurementManager
import org.robolectric.RuntimeEnvironment
import input.DelegateInvoker
import input.MultiCoroutine
import input.ServiceBridge
import input.UriEventHandler
import items.PoolItem
import kotlinx.coroutines.runBlocking
import measurement.LocalMeasurementManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import view.ViewTraversal

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @Test
    fun poolIsBoundedLifoAndRejectsDuplicates() {
        val a = object : PoolItem {}
        val b = object : PoolItem {}
        val c = object : PoolItem {}
        // A capacity of 2: acquiring from an empty pool gives null, and tryRelease returns true
        // until the pool is full, then false.
        val pool = ObjectPool(2)
        assertNull(pool.acquire())
        assertTrue(pool.tryRelease(a))
        assertTrue(pool.tryRelease(b))
        assertFalse(pool.tryRelease(c))
        // On a full pool, release neither throws nor stores c: the acquires that follow give only
        // b, a and then null.
        pool.release(c)
        // a is still pooled, so releasing it again throws, even though the pool is full.
        assertThrows(IllegalStateException::class.java) { pool.tryRelease(a) }
        assertSame(b, pool.acquire())
        assertSame(a, pool.acquire())
        assertNull(pool.acquire())
        assertThrows(IllegalArgumentException::class.java) { ObjectPool(0) }
        // The default capacity holds at least two items, again returned last in first out.
        val big = ObjectPool()
        assertNull(big.acquire())
        big.release(a)
        big.release(b)
        assertSame(b, big.acquire())
        assertSame(a, big.acquire())
        assertNull(big.acquire())
    }

    @Test
    fun traversalYieldsRootThenDepthFirst() {
        val ctx = RuntimeEnvironment.getApplication()
        val root = LinearLayout(ctx)
        val g1 = FrameLayout(ctx)
        val v11 = View(ctx)
        val g12 = FrameLayout(ctx)
        val v121 = View(ctx)
        val v2 = View(ctx)
        val g3 = FrameLayout(ctx)
        g12.addView(v121)
        g1.addView(v11); g1.addView(g12)
        root.addView(g1); root.addView(v2); root.addView(g3)
        // Pre-order: each group comes before its children, an empty group such as g3 yields only
        // itself, and a lone view yields only itself.
        assertEquals(listOf(root, g1, v11, g12, v121, v2, g3),
            sequence { with(ViewTraversal(root)) { traverse() } }.toList())
        assertEquals(listOf(v2), sequence { with(ViewTraversal(v2)) { traverse() } }.toList())
    }

    @Test
    fun inputHandlersForwardToMeasurementManager() {
        val manager = LocalMeasurementManager()
        val bridge = ServiceBridge(manager)
        val source = Uri.parse("https://a.test/source")
        val trigger = Uri.parse("https://a.test/trigger")
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        runBlocking {
            // The down event at (1, 1) goes with the source registration; afterwards the manager
            // must hold exactly one source and one trigger.
            UriEventHandler(bridge, source, event).run()
            MultiCoroutine(bridge, trigger, 0)()
            assertEquals(MeasurementManager.MEASUREMENT_API_STATE_ENABLED, DelegateInvoker(bridge).run())
            assertEquals(listOf(source), manager.sources)
            assertEquals(listOf(trigger), manager.triggers)
            // A deletion request of DELETION_MODE_ALL, passed with 1, must leave both the
            // manager's sources and triggers empty.
            MultiCoroutine(bridge, DeletionRequest.Builder(DeletionRequest.DELETION_MODE_ALL,
                DeletionRequest.MATCH_BEHAVIOR_DELETE).build(), 1)()
        }
        assertTrue(manager.sources.isEmpty() && manager.triggers.isEmpty())
    }
}
