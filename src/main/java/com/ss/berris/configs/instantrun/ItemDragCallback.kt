/*
 * An ItemTouchHelper callback that allows only vertical drags. It forwards the drag start, each
 * move and the drag end to the draggable adapter's handlers. Swiping is turned off.
 */
package com.ss.berris.configs.instantrun

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter

/**
 * Moves the rows of a draggable adapter up and down.
 */
class ItemDragCallback(private val adapter: BaseItemDraggableAdapter<*, *>) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    /**
     * A long press does not start a drag, so drags have to be started explicitly, for example
     * through ItemTouchHelper.startDrag.
     */
    override fun isLongPressDragEnabled() = false

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onItemDragMoving(source, target)
        // Returning true tells ItemTouchHelper that the move took place, so it keeps tracking the
        // dragged row at its new position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Only the start of a drag with a real view holder is forwarded; idle and swipe states are
        // ignored.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) adapter.onItemDragStart(viewHolder)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        adapter.onItemDragEnd(viewHolder)
    }
}
