/*
 * Shows a boolean setting as an Android switch row and keeps the two in step. The view definition
 * supplies the title, summary, initial value and an optional click hook. User toggles reach the
 * app only as a ChangeSettingAction sent through the setting's dispatcher, while update pushes
 * store changes back into the switch without sending them again.
 */
package com.bq.camera3.camera.settings.views;

import android.content.Context;
import android.preference.SwitchPreference;

import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Setting;

public class SettingSwitchPreference extends SwitchPreference implements PreferenceViewDefinition.ViewPreference {

    private PreferenceViewDefinition.SwitchPreferenceViewDefinition switchPreferenceView;

    public SettingSwitchPreference(Context context, PreferenceViewDefinition.SwitchPreferenceViewDefinition switchPreferenceView) {
        super(context);

        this.switchPreferenceView = switchPreferenceView;

        // The title doubles as the preference key.
        setKey(switchPreferenceView.getTitle());
        setTitle(switchPreferenceView.getTitle());
        setSummary(switchPreferenceView.getSummary());
        setChecked(switchPreferenceView.getSetting().value());
    }

    @Override
    protected void onClick() {
        // When the definition's click hook returns true it consumes the click, so the default
        // toggle and its setChecked call never run.
        if (!switchPreferenceView.onClick()) {
            super.onClick();
        }
    }

    @Override
    public void update(Setting setting) {
        switchPreferenceView = (PreferenceViewDefinition.SwitchPreferenceViewDefinition) setting.preferenceViewDefinition();
        if (switchPreferenceView != null) {
            // Calls super.setChecked directly, so a value arriving from the store is not
            // dispatched back as a change.
            super.setChecked((boolean) switchPreferenceView.getSetting().value());
        }
    }

    @Override
    public PreferenceViewDefinition getPreferenceViewDefinition() {
        return switchPreferenceView;
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        // Returning false writes nothing to shared preferences; the value lives only in the
        // setting.
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Dispatches only when the switch differs from the setting. For example, the constructor's
        // initial setChecked matches the setting and sends nothing.
        if (switchPreferenceView.getSetting().value() != checked) {
            switchPreferenceView.getSetting().getContext().dispatcher
                    .dispatch(ChangeSettingAction.withValue(switchPreferenceView.getSetting().getClass(), isChecked()));
        }
    }
}
