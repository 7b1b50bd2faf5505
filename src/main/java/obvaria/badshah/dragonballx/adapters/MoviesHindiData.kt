/*
 * Caches the row_4_movies views for one MoviesAdapterHindi row. Each view is found once per
 * holder, and later binds only update the stored views.
 */
package obvaria.badshah.dragonballx.adapters

import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView

import obvaria.badshah.dragonballx.R

/**
 * The properties are non-null, so a layout without any of these ids throws when the holder is
 * created, not during binding.
 */
class MoviesHindiData(viewHolder : View): RecyclerView.ViewHolder(viewHolder) {

    val episodeImg : ShapeableImageView = viewHolder.findViewById(R.id.episodesImg)
    val episodeCount : TextView = viewHolder.findViewById(R.id.gCount)
    val downloadSize : TextView = viewHolder.findViewById(R.id.fileSize)
    val downloadBar : ProgressBar = viewHolder.findViewById(R.id.pBarVidUrl)
    val banner: CardView = viewHolder.findViewById(R.id.banner4Episodes)
    val bannerItle: CardView = viewHolder.findViewById(R.id.bannerTitle)
    val deleteVideo: ImageButton = viewHolder.findViewById(R.id.deleteBtn)

}
