/*
 * Hooks RecyclerView touch gestures and reports them to an OnIndexChangeListener. Moves between
 * items report source and target positions, swipes report the swiped position, and the end of a
 * drag reports the position where it started. While an item is swiped it fades with distance, and
 * clearView restores its opacity.
 */
package com.torravex.ui.widget

import android.graphics.Canvas
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.support.v7.widget.helper.ItemTouchHelper

class DragSwipeCallback(private val adapter: OnIndexChangeListener) : ItemTouchHelper.Callback() {

    /**
     * Long-press dragging stays off until setLongPressDragEnabled(true) is called.
     */
    private var longPressDrag: Boolean = false
    private var selectedPosition: Int = 0

    companion object {
        /**
         * This is the starting opacity for the swipe fade and the value clearView restores. Only
         * this class can change it.
         */
        var baseAlpha = 1.0f
            private set
    }

    fun setLongPressDragEnabled(enabled: Boolean) {
        longPressDrag = enabled
    }

    override fun isLongPressDragEnabled(): Boolean = longPressDrag

    // only items of the same view type may be moved onto each other.
    override fun onMove(recyclerView: RecyclerView, source: ViewHolder, target: ViewHolder): Boolean {
        return if (source.itemViewType != target.itemViewType) {
            false
        } else {
            // The listener is told about the move before true is returned, which makes
            // ItemTouchHelper accept the move.
            adapter.shouldSelectIndex(source.adapterPosition, target.adapterPosition)
            true
        }
    }

    // pass the swiped position to the adapter.
    override fun onSwiped(viewHolder: ViewHolder, direction: Int) = adapter.onIndexSelected(viewHolder.adapterPosition)

    override fun isItemViewSwipeEnabled(): Boolean = true

    // drag directions.
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        val swipeFlags: Int
        val dragFlags: Int
        // Grid items sit side by side, so they can be dragged in four directions, while list items
        // move only up and down. The swipe flags are 0 in both branches.
        if (recyclerView.layoutManager is GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            swipeFlags = 0
        } else {
            dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            swipeFlags = 0
        }
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onChildDraw(
            c: Canvas, recyclerView: RecyclerView, viewHolder: ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The fade grows with distance: a swipe of dX = -150 on a 600 px row gives 1.0 -
            // 150/600 = 0.75.
            viewHolder.itemView.alpha = baseAlpha - Math.abs(dX) / viewHolder.itemView.width
            viewHolder.itemView.translationX = dX
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun onSelectedChanged(holder: ViewHolder?, actionState: Int) {
        // The holder is read only when the state is not idle, because ItemTouchHelper passes a
        // null holder on going idle. At idle, the position saved when the drag started is reported
        // and then reset to 0.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) selectedPosition = holder!!.adapterPosition else {
            adapter.onIndexCleared(selectedPosition)
            selectedPosition = 0
        }
        super.onSelectedChanged(holder, actionState)
    }

    override fun clearView(view: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(view, viewHolder)

        viewHolder.itemView.alpha = baseAlpha
    }
}
