/*
 * Fills row_for_options rows from a list of OptionsData, using SongsListData as the holder for the
 * option's title and image. Binding sets the title, picks a drawable through Glide from the
 * option's name, and sends the row's position and name to optionListener on tap.
 */
package obvaria.badshah.dragonballx.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

import obvaria.badshah.dragonballx.R
import obvaria.badshah.dragonballx.constructors.OptionsData
import obvaria.badshah.dragonballx.interfaces.OptionsListener

class OptionsAdapter(private val optionssData : ArrayList<OptionsData>, _context: Context,
                     private val optionListener: OptionsListener) : RecyclerView.Adapter<SongsListData>() {
    var ctx : Context = _context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongsListData {
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.row_for_options,parent,false)
        return SongsListData(viewHolder)
    }

    override fun onBindViewHolder(holder: SongsListData, position: Int) {

        holder.optionTitle.text = optionssData[position].name

        // This is an exact, case-sensitive match, so only "Toons" gets the toons drawable and
        // every other name, "toons" included, shows option_dragon_ball.
        if (optionssData[position].name == "Toons"){
            Glide.with(ctx).load(R.drawable.toons).into(holder.img)
        }else{
            Glide.with(ctx).load(R.drawable.option_dragon_ball).into(holder.img)

        }

        holder.itemView.setOnClickListener {

            // position is the index in optionssData at bind time, so the listener gets the same
            // pair that was shown.
            optionListener.onClicked(position, optionssData[position].name)

        }



    }

    override fun getItemCount(): Int {
        return optionssData.size
    }




}
