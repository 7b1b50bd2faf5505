/*
 * Holds the views of one row_for_seasons card so SeasonsAdapterEnglish can set the image and name
 * and attach click handling; all three views are looked up once, when the holder is built.
 */
package obvaria.badshah.dragonballx.adapters

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView

import obvaria.badshah.dragonballx.R

class SeasonsEnglishData(viewHolder: View): RecyclerView.ViewHolder(viewHolder) {
    val img : ShapeableImageView = viewHolder.findViewById(R.id.userImg)
    val name : TextView = viewHolder.findViewById(R.id.tvName)
    val cardLayout: ConstraintLayout = viewHolder.findViewById(R.id.clSeasonCard)
}
