/*
 * Shows a list of EpisodesDataEnglish entries as row_4_movies rows held by EpisodesEnglishData.
 * Each row gets the episode's image, number, size in MB and download progress. Only the row at
 * position 0 loads its image with a Glide listener; when that bitmap is ready, the listener hides
 * the shared list loader and sets adapterClickingEnable. A tap on a row goes straight to
 * episodeListener. A tap on the delete button first opens a confirmation dialog and calls
 * deleteListener only after the user agrees. The shown code reads episodeData on each bind but
 * never changes it.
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

import obvaria.badshah.dragonballx.R
import obvaria.badshah.dragonballx.activities.BaseActivity
import obvaria.badshah.dragonballx.interfaces.EpisodeDeleteListener
import obvaria.badshah.dragonballx.interfaces.EpisodesListener
import obvaria.badshah.dragonballx.models.seasonsData.EpisodesDataEnglish

class EpisodesAdapterEnglish(
    private val episodeData: ArrayList<EpisodesDataEnglish>,
    _context: Context,
    private val episodesListLoader: ImageView,
    private val episodeListener: EpisodesListener,
    private val deleteListener: EpisodeDeleteListener
) : RecyclerView.Adapter<EpisodesEnglishData>() {
    /**
     * Starts false and becomes true only when the first row's image is ready. It stays false if
     * that image fails to load.
     */
    var adapterClickingEnable: Boolean = false
    /**
     * Used for the image requests and for building the delete dialog. onCreateViewHolder inflates
     * from the parent's context instead.
     */
    var ctx: Context = _context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodesEnglishData {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_4_movies, parent, false)
        return EpisodesEnglishData(view)
    }

    override fun onBindViewHolder(holder: EpisodesEnglishData, position: Int) {
        // Only the first row's image controls the loader, so the loader disappears as soon as the
        // top of the list has an image to show.
        if (position == 0) {
            // Once the first image is loaded, hide the list loader and allow clicks
            val requestListener: RequestListener<Bitmap> = object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves the failure to Glide. The loader stays visible and
                    // clicking stays disabled.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    episodesListLoader.visibility = View.GONE
                    adapterClickingEnable = true
                    // Returning false lets Glide still place the bitmap in the target, so the row
                    // shows its image after the loader is hidden.
                    return false
                }
            }


            BaseActivity().getImageRequest4Episodes(
                episodeData[position].img,
                ctx,
                holder.episodeImg,
                requestListener
            )
        } else {
            BaseActivity().getImageRequest4EpisodesWithoutListener(
                episodeData[position].img,
                ctx,
                holder.episodeImg
            )
        }
        // For example, num 5 gives "Episode #5", and a sizeInMb whose string form is 120 gives
        // "120 MB".
        holder.episodeCount.text = "Episode #".plus(episodeData[position].num)
        holder.downloadSize.text = episodeData[position].sizeInMb.toString().plus(" MB")
        holder.downloadBar.progress = episodeData[position].loadingProgress

        // showActive decides the row's look: full opacity with the delete button, or dimmed to 30%
        // with the button removed from the layout (GONE).
        if (episodeData[position].showActive) {
            holder.banner.alpha = 1.0f
            holder.bannerItle.alpha = 1.0f
            holder.deleteVideo.visibility = View.VISIBLE
        } else {
            holder.banner.alpha = 0.3f
            holder.bannerItle.alpha = 0.3f
            holder.deleteVideo.visibility = View.GONE
        }

        // The click passes the position captured at bind time, along with the name, URL and size
        // read from episodeData.
        holder.itemView.setOnClickListener {
            episodeListener.onEpisodeClickItem(
                episodeData[position].name,
                episodeData[position].videoUrl,
                episodeData[position].sizeInMb,
                position
            )
        }

        holder.deleteVideo.setOnClickListener {
            showDeleteDialog(episodeData[position].name, position)
        }
    }

    private fun showDeleteDialog(videoName: String, position: Int) {
        val alertDialog = Dialog(ctx)
        alertDialog.setContentView(R.layout.delete_dialog)
        // A new Dialog is built on every delete tap. The transparent window background lets the
        // layout's own shape show through.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // With cancelable off, a back press or an outside touch does not close the dialog; only
        // the two buttons do.
        alertDialog.setCancelable(false)

        val yesBtn = alertDialog.findViewById<Button>(R.id.yesBtn)
        val cancelBtn = alertDialog.findViewById<Button>(R.id.cancelBtn)

        cancelBtn.setOnClickListener {
            alertDialog.dismiss()
        }

        yesBtn.setOnClickListener {
            // The dialog is dismissed before onDelete is called, so it is already gone whatever
            // the listener does next.
            alertDialog.dismiss()
            deleteListener.onDelete(videoName, position)
        }

        alertDialog.create()
        alertDialog.show()
    }

    /**
     * The row count follows episodeData directly. An empty list shows no rows, so the first-row
     * listener never runs and the loader stays visible.
     */
    override fun getItemCount(): Int {
        return episodeData.size
    }
}
