/*
 * Shows a tuning screen with two tabbed pages in a pager, each page a separate tuning fragment.
 * When the view is created, it sets the activity theme and injects dependencies through the
 * activity component, then sets up the toolbar and the pager. The toolbar is made invisible and
 * shown again at the first pre-draw after the view is created. The same happens whenever the
 * fragment is shown again, and the toolbar is hidden when the fragment is hidden.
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

class PhotosolidTuningFragment : FluxFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.photosolid_luckyshot_container_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        val activity = activity as MainActivity
        activity.setTheme(R.style.SettingsFragmentTheme)
        activity.component.injectTuningControls(this)
        setupViewPager(view)
    }

    private fun setupViewPager(view: View) {
        // The toolbar gets its icon, listener and title first, then revealToolbarAfterDraw hides
        // it until the next draw.
        setupToolbar()
        revealToolbarAfterDraw(view)
        // The pager adapter is built on this fragment's child fragment manager, so its pages
        // live and die with this fragment's view.
        requireView().findViewById<ViewPager>(R.id.tuning_viewpager).adapter = TuningPagerAdapter(childFragmentManager)
        requireView().findViewById<TabLayout>(R.id.tuning_tab_layout).setupWithViewPager(requireView().findViewById(R.id.tuning_viewpager))
    }

    private fun setupToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(this@PhotosolidTuningFragment.resources.getDrawable(R.drawable.ic_arrow_back_dark))
        }
        // Back navigation goes through the activity's onBackPressed; the safe call does nothing
        // once the fragment is detached.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<Toolbar>(R.id.toolbar).title = "Photosolid tuning"
    }

    /**
     * Each call hides the toolbar, sets the background and registers a new one-shot pre-draw
     * listener that makes the toolbar visible again.
     */
    private fun revealToolbarAfterDraw(view: View?) {
        view?.apply {
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
            toolbar.visibility = View.INVISIBLE
            setBackgroundResource(R.color.settings_fragment_background)
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself first, so it runs only once per
                    // revealToolbarAfterDraw call.
                    viewTreeObserver.removeOnPreDrawListener(this)
                    requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                    // Returning false cancels the current draw pass, so the next frame is drawn
                    // with the toolbar already visible.
                    return false
                }
            })
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding makes the toolbar invisible at once; showing goes back through the deferred
        // reveal.
        if (hidden) requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.INVISIBLE
        else revealToolbarAfterDraw(view)
    }

    companion object {}

    inner class TuningPagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * Position 0 gives the Photosolid tuning page and 1 the lucky shot page.
         * FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
         * that position yet.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> TuningFragment.create()
            1 -> LuckyShotTuningFragment.newInstance()
            else -> throw IllegalAccessError("No Fragment for the given position")
        }

        override fun getPageTitle(position: Int): CharSequence = when (position) {
            0 -> "Photosolid"
            1 -> "Lucky shot"
            else -> throw IllegalAccessError("No Fragment for the given position")
        }

        /**
         * With a count of 2 the pager asks only for positions 0 and 1, so the pager never reaches
         * the else branches above.
         */
        override fun getCount(): Int = 2

    }
}
