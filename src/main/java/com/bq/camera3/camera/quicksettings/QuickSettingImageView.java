package com.bq.camera3.camera.quicksettings;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * Image view for one quick setting, holding a priority and a disabled flag. Neither value affects
 * drawing in this class.
 */
public class QuickSettingImageView extends AppCompatImageView {
    private int priority;
    private boolean settingIsDisabled;

    public QuickSettingImageView(Context context) {
        super(context);
    }

    /**
     * Thin wrapper over setImageResource.
     */
    public void setIconResource(int resId) {
        setImageResource(resId);
    }

    public int getPriority() { return priority; }

    public void setPriority(int priority) { this.priority = priority; }

    public boolean isSettingDisabled() { return settingIsDisabled; }

    /**
     * Stores whether the setting shown by this view is disabled.
     * @param disabled true to mark this setting as disabled
     */
    public void setSettingIsDisabled(boolean disabled) {
        settingIsDisabled = disabled;
    }

    /**
     * A non-clickable view returns false without running super, so click listeners and the click
     * sound are skipped.
     */
    @Override
    public boolean performClick() {
        if (isClickable()) {
            return super.performClick();
        } else {
            return false;
        }
    }
}
