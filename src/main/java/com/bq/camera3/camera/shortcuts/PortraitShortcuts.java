/*
 * Publishes and withdraws one launcher shortcut that opens MainActivity with a portrait-specific
 * intent action. Both methods identify the shortcut by the id "portrait", so the two uses must
 * stay equal.
 */
package com.bq.camera3.camera.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.bq.camera3.common.MainActivity;
import com.infinix.bqcamera.R;

import java.util.Collections;

public class PortraitShortcuts {

    /**
     * Adds portrait shortcut
     */
    public static void addPortraitShortcut(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        Intent intent = new Intent(context, MainActivity.class);
        // This action string is what sets this launch apart from a normal start of MainActivity.
        intent.setAction("android.intent.action.ACTION_SHORTCUT_PORTRAIT");
        ShortcutInfo info = new ShortcutInfo.Builder(context, "portrait")
                .setShortLabel(context.getResources().getString(R.string.shortcuts_portrait))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcuts_camera_portrait))
                .setIntent(intent)
                .build();
        // setDynamicShortcuts replaces every dynamic shortcut the app has published with this
        // single one. When the manager is null, nothing is published.
        if (shortcutManager != null)
            shortcutManager.setDynamicShortcuts(Collections.singletonList(info));
    }

    /**
     * Removes portrait shortcut
     */
    public static void removePortraitShortcut(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // When the manager is null, nothing is removed.
        if (shortcutManager != null)
            shortcutManager.removeDynamicShortcuts(Collections.singletonList("portrait"));
    }
}
