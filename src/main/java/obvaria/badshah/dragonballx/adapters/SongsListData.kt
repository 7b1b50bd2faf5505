/*
 * Caches a row's option title and image views, looked up once from the inflated row, so a binding
 * adapter can reuse them.
 */
package obvaria.badshah.dragonballx.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import obvaria.badshah.dragonballx.R

class SongsListData(viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {
    val optionTitle: TextView = viewHolder.findViewById(R.id.optionTitle)
    val img: ImageView = viewHolder.findViewById(R.id.dragonBallImg)
}
