// Stand-in for ProcessingMetadataQuery of the Google Photos partner (OEM) API, which is not
// served. It only holds the progress status value the app reports for media still being
// processed. It sends nothing anywhere.
package com.google.android.apps.photos.api;

public final class ProcessingMetadataQuery {

    private ProcessingMetadataQuery() {
    }

    /** Progress of a media item that is still being processed. */
    public enum ProgressStatus {
        /** Processing is running and its percentage is not known. */
        INDETERMINATE(1);

        private final int identifier;

        ProgressStatus(int identifier) {
            this.identifier = identifier;
        }

        public int getIdentifier() {
            return identifier;
        }
    }
}
