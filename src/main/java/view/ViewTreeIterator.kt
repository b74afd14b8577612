/*
 * Pre-order walk of a view hierarchy without recursion. It keeps a stack with one child iterator
 * for each open level.
 */
package view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/** Depth first over the views of [children]: each view, then its descendants. */
class ViewTreeIterator(children: Iterator<View>) : Iterator<View> {
    private val stack = ArrayDeque<Iterator<View>>().apply { addLast(children) }

    override fun hasNext(): Boolean {
        // Exhausted iterators are popped here, so hasNext can be called repeatedly, and next
        // relies on it leaving a live iterator on top.
        while (stack.isNotEmpty() && !stack.last().hasNext()) stack.removeLast()
        return stack.isNotEmpty()
    }

    override fun next(): View {
        if (!hasNext()) throw NoSuchElementException()
        val view = stack.last().next()
        // A ViewGroup's children are pushed after the group itself is returned, so they come
        // before its later siblings.
        if (view is ViewGroup) stack.addLast(view.children.iterator())
        return view
    }
}
