package view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import kotlin.sequences.SequenceScope

/** Yields [root], then, for a view group, the views of a [ViewTreeIterator] over its children. */
class ViewTraversal(private val root: View) {
    /**
     * Root is yielded before any descendant, and a plain View yields only itself.
     */
    suspend fun SequenceScope<View>.traverse() {
        yield(root)
        if (root is ViewGroup) {
            yieldAll(ViewTreeIterator(root.children.iterator()))
        }
    }
}
