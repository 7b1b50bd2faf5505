/*
 * Shows HindiMovy entries in row_4_movies rows through MoviesHindiData holders. The binding
 * follows the same path as the English list: a thumbnail, a "#num name" title, a size label and
 * download progress. Taps go to episodeListener, and confirmed deletes go to deleteListener. The
 * first row's thumbnail callback is the only place that hides episodesListLoader and turns
 * adapterClickingEnable on.
 */
package obvaria.badshah.dragonballx.adapters

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import java.util.ArrayList

import obvaria.badshah.dragonballx.R
import obvaria.badshah.dragonballx.activities.BaseActivity
import obvaria.badshah.dragonballx.interfaces.EpisodeDeleteListener
import obvaria.badshah.dragonballx.interfaces.EpisodesListener
import obvaria.badshah.dragonballx.models.moviesDataModel.HindiMovy

class MoviesAdapterHindi(
    private val episodeData: ArrayList<HindiMovy>, _context: Context,
    private val episodesListLoader: ImageView, private val episodeListener: EpisodesListener,
    private val deleteListener: EpisodeDeleteListener) :
    RecyclerView.Adapter<MoviesHindiData>() {
    /**
     * Serves as the context both for thumbnail loading and for the delete Dialog, so it must be
     * able to show windows.
     */
    var ctx: Context = _context
    /**
     * Flipped to true only from the position-0 image callback and never reset here.
     */
    var adapterClickingEnable = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoviesHindiData {
        val viewHolder = LayoutInflater.from(parent.context).inflate(
            R.layout.row_4_movies, parent,
            false
        )
        return MoviesHindiData(viewHolder)
    }

    override fun onBindViewHolder(holder: MoviesHindiData, position: Int) {


        // Every other row loads without a callback, so the loader's visibility depends only on the
        // first item's image.
        if (position == 0) {
            BaseActivity().getImageRequest4Episodes(
                episodeData[position].thumbnail, ctx,
                holder.episodeImg,
                object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // With false, Glide goes on with its normal failure handling, and the
                        // loader and the flag are left untouched.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap, model: Any?, target: Target<Bitmap>,
                        dataSource: DataSource, isFirstResource: Boolean
                    ): Boolean {
                        episodesListLoader.visibility = View.GONE
                        adapterClickingEnable = true

                        // With false, Glide still delivers the bitmap to the image view as normal.
                        return false
                    }
                })
        } else {
            BaseActivity().getImageRequest4EpisodesWithoutListener(
                episodeData[position].thumbnail, ctx, holder.episodeImg,
            )
        }



        // num and name are joined with "#" and a space, so num 12 and name "Beta" read "#12 Beta".
        holder.episodeCount.text = "#"+episodeData[position].num+" " + episodeData[position].name
        holder.downloadSize.text = episodeData[position].fileSize.toString() + " " + episodeData[position].sizeUnit
        holder.downloadBar.progress = episodeData[position].loadingProgress

        // showActive decides both how the row looks and whether it can be deleted: 1f opacity with
        // the delete button shown, or 0.3f with it gone.
        if (episodeData[position].showActive){
            holder.banner.alpha = 1f
            holder.bannerItle.alpha = 1f
            holder.deleteVideo.visibility = View.VISIBLE

        }else{
            holder.banner.alpha = 0.3f
            holder.bannerItle.alpha = 0.3f
            holder.deleteVideo.visibility = View.GONE
        }




        // Passes the position captured at this bind together with the name, videoUrl and sizeInMb
        // of that entry.
        holder.itemView.setOnClickListener {

            episodeListener.onEpisodeClickItem(episodeData[position].name,
                episodeData[position].videoUrl, episodeData[position].sizeInMb , position)
        }

        holder.deleteVideo.setOnClickListener {
            showDeleteDialog(episodeData[position].name, position)
        }


    }

    /**
     * Modal confirm: setCancelable(false) leaves only the two buttons able to close it.
     * deleteListener.onDelete runs only on Yes, after the dialog is dismissed.
     */
    private fun showDeleteDialog(videoName: String, position: Int) {

        val dialog = Dialog(ctx)
        dialog.setContentView(R.layout.delete_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        val cancelBtn = dialog.findViewById<Button>(R.id.cancelBtn)
        val yesBtn = dialog.findViewById<Button>(R.id.yesBtn)

        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }

        yesBtn.setOnClickListener {
            dialog.dismiss()
            deleteListener.onDelete(videoName, position)
        }


        dialog.create()
        dialog.show()

    }

    override fun getItemCount(): Int {
        return episodeData.size
    }
}
