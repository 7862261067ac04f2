/*
 * Shows a setting's choices as an Android ListPreference driven by a ListPreferenceViewDefinition.
 * Entry values are index strings "0" to "n-1" over the definition's current value list. setValue
 * turns a chosen index back into a value and dispatches a ChangeSettingAction for the setting's
 * class. update swaps in the definition from a newer setting, rebuilds entries when the supported
 * value set has changed, and moves the selection. currentIndexValue tracks the shown choice, and
 * selectedDialogValue tracks the choice in an open dialog.
 */
package com.bq.camera3.camera.settings.views;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;

import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.util.LensUtils;
import com.infinix.bqcamera.R;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SettingListPreference<T>
        extends ListPreference
        implements PreferenceViewDefinition.ViewPreference {

    private PreferenceViewDefinition.ListPreferenceViewDefinition<T> listPreferenceViewDef;
    /**
     * Set by each update and kept until the next one; while true, setValue dispatches even when
     * the index is unchanged.
     */
    private boolean haveBeenReevaluated;
    private int currentIndexValue;
    /**
     * Choice picked in the open dialog, applied only through the OK button.
     */
    private int selectedDialogValue;

    public SettingListPreference(Context context, PreferenceViewDefinition.ListPreferenceViewDefinition<T> listPreferenceViewDef) {
        super(context);

        this.listPreferenceViewDef = listPreferenceViewDef;

        setEntries(listPreferenceViewDef.getValuesNames().toArray(new String[listPreferenceViewDef.getValuesNames().size()]));

        String title = listPreferenceViewDef.getTitle();
        String summary = listPreferenceViewDef.getSummary();
        this.currentIndexValue = listPreferenceViewDef.getValueIndex();

        setKey(title);
        setTitle(title);
        setDialogTitle(listPreferenceViewDef.getDialogTitle());
        if (summary != null) {
            setSummary(summary);
        } else {
            // Without a summary, the name of the current value is shown instead.
            setSummary(listPreferenceViewDef.getValuesNames().get(listPreferenceViewDef.getValueIndex()));
        }
        setEntryValues(castValuesToIntegerValuesList());
    }

    @Override
    protected void onClick() {
        // The default dialog opens only when the definition's callback returns false.
        if (!listPreferenceViewDef.onClick()) {
            super.onClick();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        if ((getEntries() == null) || (getEntryValues() == null)
                || (getEntries().length != getEntryValues().length)) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array with the same length.");
        }

        // Reset on each opening so a cancelled choice is not carried into the next dialog.
        this.selectedDialogValue = currentIndexValue;

        final SettingListPreference<T> preference = this;
        builder.setSingleChoiceItems(getEntries(), currentIndexValue,
                (dialog, clickedValuePos) -> preference.selectedDialogValue = clickedValuePos);

        builder.setPositiveButton(R.string.dialog_ok,
                (dialog, which) -> preference.setValue(preference.getEntryValues()[preference.selectedDialogValue].toString()));

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
    }

    public void update(Setting setting) {
        this.listPreferenceViewDef = (PreferenceViewDefinition.ListPreferenceViewDefinition<T>) setting.preferenceViewDefinition();

        // Entries are rebuilt only when a lens applied and the set of names differs from the shown
        // entries.
        this.haveBeenReevaluated = listPreferenceViewDef.reevaluateValues() && valuesHaveChanged();
        if (haveBeenReevaluated) {
            setEntryValues(castValuesToIntegerValuesList());
            setEntries(listPreferenceViewDef.getValuesNames().toArray(new String[listPreferenceViewDef.getValuesNames().size()]));
        }

        // Compares by reference, which matches enum constants; when nothing changed this skips
        // setValue and its dispatch.
        if (!haveBeenReevaluated && setting.value() == listPreferenceViewDef.getValues().get(currentIndexValue)) {
            // Nothing to do, since setting doesn't need to be updated
            return;
        }

        int valueIndex;
        if (haveBeenReevaluated) {
            SupportLens supportLens = LensUtils.getLens(setting);
            if (supportLens != null) {
                // After a rebuild, the selection moves to the lens's default value, or to the
                // first entry when that default is missing or there is no lens.
                valueIndex = getIndexForValue((T) supportLens.defaultFilteredValue());
                if (valueIndex == -1) {
                    valueIndex = 0;
                }
            } else {
                valueIndex = 0;
            }
        } else {
            // Uses the setting's value, or index 0 when it is not in the list.
            valueIndex = listPreferenceViewDef.getValueIndex();
        }
        setValue(getEntryValues()[valueIndex].toString());
    }

    private int getIndexForValue(T optionValue) {
        for (int i = 0; i < listPreferenceViewDef.getValues().size(); i++) {
            // Identity comparison, unlike getValueIndex, which uses equals.
            if (listPreferenceViewDef.getValues().get(i) == optionValue)
                return i;
        }

        return -1;
    }

    private boolean valuesHaveChanged() {
        List<String> newValues = Arrays.stream(getEntries())
                .map(CharSequence::toString)
                .collect(Collectors.toList());
        // Compares as sets in both directions, so reordering or repeating names does not count: a,
        // b against b, a gives false.
        return !listPreferenceViewDef.getValuesNames().containsAll(newValues)
                || !newValues.containsAll(listPreferenceViewDef.getValuesNames());
    }

    @Override
    public PreferenceViewDefinition getPreferenceViewDefinition() {
        return listPreferenceViewDef;
    }

    @Override
    public void setValue(String value) {
        // The superclass stores the index string; persistString below keeps it out of
        // SharedPreferences.
        super.setValue(value);

        int newValue = Integer.parseInt(value);
        // A reevaluated update forces a dispatch, because the same index may now stand for a
        // different value.
        if ((currentIndexValue != newValue) || haveBeenReevaluated) {
            currentIndexValue = newValue;
            setSummary(listPreferenceViewDef.getValuesNames().get(currentIndexValue));

            listPreferenceViewDef.getSetting().getContext().dispatcher.dispatch(
                ChangeSettingAction.withValue((Class<? extends Setting>) listPreferenceViewDef.getSetting().getClass(),
                listPreferenceViewDef.getValues().get(currentIndexValue)));
        }

        // Refreshes the displayed preference on every call, whether or not anything was
        // dispatched.
        notifyChanged();
    }

    // Values are never persisted by this preference itself.
    @Override
    protected boolean persistString(String value) {
        return false;
    }

    private String[] castValuesToIntegerValuesList() {
        // One entry per value currently returned; for example, three values give "0", "1", "2".
        String[] valuesToInteger = new String[listPreferenceViewDef.getValues().size()];
        for (int i = 0; i < valuesToInteger.length; i++) {
            valuesToInteger[i] = String.valueOf(i);
        }

        return valuesToInteger;
    }
}
