/*
 * Shows one intro page. Callers create the fragment through newInstance with a page position,
 * which is stored in the arguments bundle. Once the view is inflated, that position picks both the
 * title from the page_titles array and the matching drawable from screenImages.
 */
package co.welraro.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.welraro.R
import co.welraro.ViewIds

class IntroFragment : Fragment() {

    /**
     * Indexed by page position alongside page_titles, so a negative position, or one of five or
     * more, throws when the view is built.
     */
    private val screenImages = intArrayOf(
            R.drawable.screen_0,
            R.drawable.screen_1,
            R.drawable.screen_2,
            R.drawable.screen_3,
            R.drawable.screen_4
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.clj_intro_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            val position = it.getInt("page_position")
            val titles = resources.getTextArray(R.array.page_titles)
            requireView().findViewById<TextView>(ViewIds.page_description).text = titles[position]
            requireView().findViewById<ImageView>(ViewIds.intro_image).setImageResource(screenImages[position])
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(position: Int): IntroFragment {
            val frag = IntroFragment()
            val bundle = Bundle()
            bundle.putInt("page_position", position)
            frag.arguments = bundle
            return frag
        }
    }

}
