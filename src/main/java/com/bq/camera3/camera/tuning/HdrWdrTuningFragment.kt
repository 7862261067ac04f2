/*
 * Hosts a two-tab tuning screen in which the WDR and HDR tuning fragments are paged under a tab
 * strip. After the view is inflated, onViewCreated applies the settings theme and runs injection,
 * then builds the toolbar, the pre-draw reveal and the pager, in that order. The toolbar stays
 * invisible until the view's first draw after each time the screen is shown. Hiding the fragment
 * hides the toolbar again.
 */
package com.bq.camera3.camera.tuning

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toolbar
import com.bq.camera3.common.MainActivity
import com.bq.camera3.flux.FluxFragment
import com.infinix.bqcamera.R

class HdrWdrTuningFragment : FluxFragment() {

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.hdr_wdr_container_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setTheme(R.style.SettingsFragmentTheme)
        (activity as MainActivity).component.injectTuningOverlay(this)
        setupViewPager(view)
    }

    /**
     * The toolbar must be set up before prepareView. Both look it up through requireView(), which
     * works here because the fragment's view already exists once onViewCreated runs. The tab
     * layout takes its labels from the adapter's getPageTitle.
     */
    private fun setupViewPager(view: View) {
        setupToolbar()
        prepareView(view)
        val pager = view.findViewById<ViewPager>(R.id.tuning_viewpager)
        pager.adapter = TuningPagerAdapter(childFragmentManager)

        view.findViewById<TabLayout>(R.id.tuning_tab_layout).setupWithViewPager(
            view.findViewById(
                R.id.tuning_viewpager
            )
        )
    }

    private fun setupToolbar() {
        // The back arrow hands navigation to the activity's back handling, and the title is a
        // fixed literal.
        this.requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon =
                resources.getDrawable(R.drawable.ic_arrow_back_dark)
        this.requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { activity?.onBackPressed() }
        this.requireView().findViewById<Toolbar>(R.id.toolbar).title = "HDR tuning"
    }

    /**
     * Inside run, the Toolbar lookup goes to the fragment's requireView(), while
     * setBackgroundResource applies to the passed view. If view is null, nothing happens.
     */
    private fun prepareView(view: View?) {
        view?.run {
            requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.INVISIBLE
            setBackgroundResource(R.color.settings_fragment_background)
            // The listener removes itself on its first callback, so it fires once for each
            // prepareView call.
            view.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                    requireView().findViewById<Toolbar>(R.id.toolbar).visibility =
                            View.VISIBLE
                    // Returning false cancels this draw pass. The toolbar made visible above
                    // appears on the next one.
                    return false
                }
            })
        }
    }

    /**
     * Showing the fragment again runs prepareView, which adds a fresh one-shot listener so the
     * toolbar reappears on the next draw.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.INVISIBLE
        } else {
            prepareView(view)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Position 0 maps to WDR and position 1 to HDR. getItem and getPageTitle must keep the same
     * order so each tab label matches its page.
     */
    inner class TuningPagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> WdrTuningFragment.newInstance()
                1 -> HdrTuningFragment.newInstance()
                else -> throw IllegalAccessError("No Fragment for the given position")
            }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> "Wdr"
                1 -> "Hdr"
                else -> throw IllegalAccessError("No Fragment for the given position")
            }
        }

        /**
         * The count of 2 keeps the pager within the two handled positions. Any other index would
         * reach the throwing branches.
         */
        override fun getCount(): Int = 2

    }
}
