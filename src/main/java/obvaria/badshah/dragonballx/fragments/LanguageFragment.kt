package obvaria.badshah.dragonballx.fragments

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import obvaria.badshah.dragonballx.R
import obvaria.badshah.dragonballx.activities.BaseActivity
import obvaria.badshah.dragonballx.activities.contentListing.ContentListingActivity

/** One language tab of the listing screen: 0 English, 1 Hindi. */
class LanguageFragment : Fragment(R.layout.fragment_language) {

    companion object {
        /**
         * The position lives in the arguments, so it survives recreation.
         */
        fun newInstance(position: Int) = LanguageFragment().apply {
            arguments = Bundle().apply { putInt("position", position) }
        }
    }

    /** Only the shown tab is resumed: it becomes the list that loads and that downloads update. */
    override fun onResume() {
        super.onResume()
        // Made only through newInstance, so the arguments are there.
        val position = arguments!!.getInt("position")
        // 0 is English; any other position is Hindi.
        BaseActivity.languageSelected = if (position == 0) "english" else "hindi"
        BaseActivity.hindiState = position
        // The layout is given to the constructor, so view is set by onResume.
        BaseActivity.rvContent = view!!.findViewById<RecyclerView>(R.id.rvLanguage)
        (activity as ContentListingActivity).runloadFunction()
    }
}
