package com.google.android.lens.processing;

import android.content.Context;
import android.net.Uri;

import com.infinix.bqcamera.R;

/**
 * Provides static methods for constructing and working with Uris.
 */
public final class ProcessingUris {


  /**
   * Gets the Content Provider authority.
   */
  public static String getAuthority(Context context) {
    // The authority comes from a string resource, so it must match the provider's declared
    // authority.
    return context.getString(R.string.provider_authority);
  }

  /**
   * Returns ProcessingId from Processing Uri.
   */
  public static long getProcessingId(Uri uri) {
    return Long.parseLong(decodeLastSegment(uri));
  }

  /**
   * Returns decoded last segment of URI.
   *
   * <p>Note: decodes % encoded characters.
   */
  public static String decodeLastSegment(Uri uri) {
    // Percent escapes are decoded, so "a%20b" becomes "a b".
    return Uri.decode(uri.getLastPathSegment());
  }

  /**
   * Creates Uri for a given processing.
   */
  public static Uri buildProcessingUri(Context context, long id) {
    return createBaseBuilder(context)
      .appendPath("processing")
      .appendPath(String.valueOf(id))
      .build();
  }

  private static Uri.Builder createBaseBuilder(Context context) {
    String authority = getAuthority(context);
    return new Uri.Builder().scheme("content").authority(authority);
  }
}
