/*
 * Hindi counterpart of the English seasons adapter: it binds SeasonHindi entries into
 * row_for_seasons cards held by SeasonsHindiData and loads every image through the BaseActivity
 * helpers. Only index 0 gets a Glide RequestListener. Hiding the loader and unlocking clicks is
 * therefore driven by whichever bind of position 0 finishes loading first. Taps launch
 * ContentListingActivity with fixed extras for seasons, plus the card's index and the language
 * passed in.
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
import obvaria.badshah.dragonballx.models.seasonsData.SeasonHindi

/**
 * Adapter for Hindi season cards; like the English one, the first card's image load controls the
 * shared list loader and whether any card accepts clicks.
 */
class SeasonsAdapterHindi(private val seasonData : ArrayList<SeasonHindi>, _context: Context, private val seasonsListLoader: ImageView,private val language:String): RecyclerView.Adapter<SeasonsHindiData>() {
    var ctx: Context = _context
    /**
     * Each card's click listener reads this when the card is tapped, not when it is bound. Cards
     * bound before the first image arrives therefore still become clickable once it does.
     */
    var adapterClickingEnable = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonsHindiData {
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.row_for_seasons,parent,false)
        return SeasonsHindiData(viewHolder)
    }

    override fun onBindViewHolder(holder: SeasonsHindiData, position: Int) {
        val seasonImg = seasonData[position].seasonImg

        // Rebinding position 0 after scrolling builds a new listener and loads the image again.
        // Setting GONE and true a second time changes nothing further.
        if (position == 0) {
            // Hides the list loader and enables clicks once the first image is shown
            val loaderVanish = object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false keeps Glide's default failure handling. The loader is not
                    // hidden here, so a failed first image leaves every card unclickable.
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
                    // Returning false lets Glide deliver the bitmap to holder.img as normal.
                    return false
                }

            }
            BaseActivity().getImageRequest4Seasons(seasonImg, ctx, holder.img, loaderVanish)
        }
        else{
            BaseActivity().getImageRequest4SeasonsWithoutListener(seasonImg, ctx, holder.img)
        }

        holder.name.text = seasonData[position].seasonName
        holder.itemView.setOnClickListener{
            if(adapterClickingEnable) {
                holder.cardLayout.isPressed
                val intent = Intent(ctx, ContentListingActivity::class.java)
                intent.putExtra("whatToShow", "Seasons")
                intent.putExtra("stopRandomRefresh", true)
                // This is the index captured at bind time, so the first card sends 0.
                intent.putExtra("position", position)
                intent.putExtra("language",language)
                ctx.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return seasonData.size
    }
}
