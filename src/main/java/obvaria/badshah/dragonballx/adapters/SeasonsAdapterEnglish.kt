/*
 * Binds a list of English season entries into cards inflated from row_for_seasons, each showing a
 * season image and name. Only the card at index 0 loads its image with a listener. When that
 * bitmap is ready, the listener hides the shared seasonsListLoader view and sets
 * adapterClickingEnable, which every card's click handler reads. Until then taps are ignored, so
 * the list does not respond while the first image is still loading. A tap opens
 * ContentListingActivity with the season's index and the adapter's language string as extras.
 */
package obvaria.badshah.dragonballx.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.util.ArrayList

import obvaria.badshah.dragonballx.R
import obvaria.badshah.dragonballx.activities.BaseActivity
import obvaria.badshah.dragonballx.activities.contentListing.ContentListingActivity
import obvaria.badshah.dragonballx.models.seasonsData.SeasonEnglish

class SeasonsAdapterEnglish(
    private val seasonData: ArrayList<SeasonEnglish>,
    _context: Context,
    private val seasonsListLoader: ImageView,
    private val language: String
) : RecyclerView.Adapter<SeasonsEnglishData>() {
    var ctx: Context = _context
    /**
     * Shared by all bound cards and starts false. Only the first card's image listener sets it
     * true, so with an empty list or a failed first load it never turns on.
     */
    var adapterClickingEnable = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonsEnglishData {
        val viewHolder =
            LayoutInflater.from(parent.context).inflate(R.layout.row_for_seasons, parent, false)
        return SeasonsEnglishData(viewHolder)
    }

    override fun onBindViewHolder(holder: SeasonsEnglishData, position: Int) {
        val seasonImg = seasonData[position].seasonImg

        if (position == 0) {
            // Hides the list loader and enables clicks once the first image is shown
            val loaderVanish = object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves the failure to Glide's normal handling. Nothing here
                    // hides the loader, so it stays visible and clicks stay off.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    seasonsListLoader.visibility = View.GONE
                    adapterClickingEnable = true
                    // Returning false lets Glide still place the bitmap into holder.img itself.
                    return false
                }

            }
            BaseActivity().getImageRequest4Seasons(seasonImg, ctx, holder.img, loaderVanish)
        } else {
            BaseActivity().getImageRequest4SeasonsWithoutListener(seasonImg, ctx, holder.img)
        }

        holder.name.text = seasonData[position].seasonName
        holder.itemView.setOnClickListener {
            if (adapterClickingEnable) {
                holder.cardLayout.isPressed
                val intent = Intent(ctx, ContentListingActivity::class.java)
                intent.putExtra("whatToShow", "Seasons")
                intent.putExtra("stopRandomRefresh", true)
                // This is the index captured when the card was bound, so tapping the third card
                // sends 2.
                intent.putExtra("position", position)
                intent.putExtra("language", language)
                ctx.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return seasonData.size
    }
}
