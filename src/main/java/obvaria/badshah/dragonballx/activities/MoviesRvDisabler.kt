package obvaria.badshah.dragonballx.activities

import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/** Swallows every touch on the list it is added to, while a download runs. */
class MoviesRvDisabler : RecyclerView.OnItemTouchListener {
    /**
     * Returning true sends every touch to onTouchEvent, which does nothing, so rows get no taps or
     * scrolls.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
