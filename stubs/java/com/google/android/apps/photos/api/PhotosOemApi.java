// Stand-in for PhotosOemApi of the Google Photos partner (OEM) API, which is not served.
// It does real local work only: it reads ids out of the URIs Google Photos sends to this app's
// content provider, and builds the processing URI of a media item from the authority of this
// app's own content provider, found through the PackageManager. It sends nothing anywhere.
package com.google.android.apps.photos.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

public final class PhotosOemApi {

    private PhotosOemApi() {
    }

    /** A "type/&lt;media store id&gt;" query URI gives its media store id. */
    public static long getMediaStoreIdFromQueryTypeUri(Uri queryTypeUri) {
        return Long.parseLong(queryTypeUri.getLastPathSegment());
    }

    /** A "data/&lt;special type id&gt;" query URI gives its special type id. */
    public static String getSpecialTypeIdFromQueryDataUri(Uri queryDataUri) {
        return queryDataUri.getLastPathSegment();
    }

    /** The "processing/&lt;media store id&gt;" URI of this app's content provider. */
    public static Uri getQueryProcessingUri(Context context, long mediaStoreId) {
        return new Uri.Builder()
                .scheme("content")
                .authority(findProviderAuthority(context))
                .appendPath("processing")
                .appendPath(String.valueOf(mediaStoreId))
                .build();
    }

    private static String findProviderAuthority(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    if (provider.authority != null) {
                        return provider.authority.split(";")[0];
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Falls through: the package always knows itself, so this is not expected.
        }
        throw new IllegalStateException("No content provider declared by " + context.getPackageName());
    }
}
