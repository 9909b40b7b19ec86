/*
 * Holds the provider authority and the URIs built from it. GlossaryProvider matches exactly these
 * paths, so any change here must be made there too.
 */
package io.seldatra.android.database;

import android.net.Uri;

/**
 * Names and URIs of the course database's content.
 */
public final class DatabaseContract {
    public static final String AUTHORITY = "io.seldatra.statistics.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private DatabaseContract() {
    }

    public static final class GlossaryEntry {
        public static final String TABLE_NAME = "glossary";
        public static final String PATH_FILTER = "filter";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        private GlossaryEntry() {
        }

        /**
         * The entries whose name contains the query, ignoring case.
         */
        public static Uri buildFilterUri(String query) {
            // appendPath encodes the query, so a query that contains a slash stays a single
            // segment and still matches the provider's one-segment wildcard.
            return CONTENT_URI.buildUpon().appendPath(PATH_FILTER).appendPath(query).build();
        }
    }
}
