/*
 * A constants-only class: eight public static final String fields, one per listed library, and
 * nothing else. To list another library, add a field whose name uses the same define_int_ prefix.
 */
package com.bq.camera3.about;

/**
 * The open source libraries shown on the settings screen's About page. AboutLibraries reads the
 * names of these fields (as it would read the "define_" string resources of an R.string class) and
 * shows each library from the definition it ships under that name; the values are not read.
 */
public final class LibrariesList {
    public static final String define_int_rxjava = "rxjava";
    public static final String define_int_rxandroid = "rxandroid";
    public static final String define_int_Dagger2 = "Dagger2";
    public static final String define_int_Butterknife = "Butterknife";
    public static final String define_int_Timber = "Timber";
    public static final String define_int_gson = "gson";
    public static final String define_int_zxing = "zxing";
    public static final String define_int_Picasso = "Picasso";

    /**
     * Private and empty, so no instance is ever created; the class exists only for its fields.
     */
    private LibrariesList() {
    }
}
