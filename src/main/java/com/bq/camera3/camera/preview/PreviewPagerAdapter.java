/*
 * PreviewPagerAdapter feeds a ViewPager whose pages are empty placeholder views, used only for
 * their titles and swipe positions. A Mode flag, set from whether the capture mode is video, picks
 * the page list. In PHOTO mode the pages come from PreviewMode's available tabs; in VIDEO mode
 * they come from the preview package's own CameraMode list. getCount, getPageTitle and
 * getCaptureModeAt all index into that same list, so a position must lie between 0 and getCount()
 * minus 1.
 */
package com.bq.camera3.camera.preview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bq.camera3.camera.hardware.session.output.CameraMode;

public class PreviewPagerAdapter extends PagerAdapter {
    /**
     * Chooses which list backs the pages; it has no connection to CameraMode.
     */
    public enum Mode {
        PHOTO, VIDEO
    }

    private Context context;
    private Mode mode;

    public PreviewPagerAdapter(Context context, CameraMode captureMode) {
        this.context = context;
        setCaptureMode(captureMode);
    }

    // Page count
    @Override
    public int getCount() {
        // A fresh array is built on every call, so the count follows the current mode.
        if (mode == Mode.PHOTO)
            return PreviewMode.getTabAvailableModes().length;
        else
            return com.bq.camera3.camera.preview.CameraMode.getAvailableModes().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as its key, so plain identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is a blank View; whatever is on screen is drawn outside the pager.
        View v = new View(context);
        v.setLayoutParams(new ViewPager.LayoutParams());
        container.addView(v);
        return v;
    }

    // Page title
    @Override
    public CharSequence getPageTitle(int position) {
        if (mode == Mode.PHOTO)
            return context.getString(PreviewMode.getTabAvailableModes()[position].getTabNameId());
        else
            return context.getString(com.bq.camera3.camera.preview.CameraMode.getAvailableModes()[position].getTabNameId());

    }

    /**
     * Turns a page position into the hardware CameraMode to switch to; PHOTO pages go through
     * toCaptureMode and VIDEO pages through toOutputType.
     */
    public com.bq.camera3.camera.hardware.session.output.CameraMode getCaptureModeAt(int position) {
        if (mode == Mode.PHOTO)
            return PreviewMode.getTabAvailableModes()[position].toCaptureMode();
        else
            return com.bq.camera3.camera.preview.CameraMode.getAvailableModes()[position].toOutputType();
    }

    public void setCaptureMode(com.bq.camera3.camera.hardware.session.output.CameraMode captureMode) {
        // Any video capture mode selects the VIDEO list; every other capture mode selects PHOTO.
        if (captureMode.isVideo()) {
            mode = Mode.VIDEO;
        } else {
            mode = Mode.PHOTO;
        }
    }

    public Mode getMode() {
        return mode;
    }
}
