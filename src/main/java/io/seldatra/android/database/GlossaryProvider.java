/*
 * Maps the two glossary URIs from DatabaseContract to queries on the glossary table of the shared
 * course database, turning the filter segment into a LIKE pattern bound as an argument. Every
 * write method throws, and getType returns null. The cursor watches for change notifications on
 * the URI it was asked for.
 */
package io.seldatra.android.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import io.seldatra.android.database.DatabaseContract.GlossaryEntry;

/**
 * Read-only access to the glossary: all entries, or those whose name contains a query.
 */
public class GlossaryProvider extends ContentProvider {
    private static final int ALL = 1;
    private static final int FILTER = 2;
    /**
     * ALL matches exactly glossary; FILTER matches glossary/filter followed by exactly one more
     * segment. Any other path, deeper ones included, gets NO_MATCH and is rejected in query.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(DatabaseContract.AUTHORITY, GlossaryEntry.TABLE_NAME, ALL);
        MATCHER.addURI(DatabaseContract.AUTHORITY, GlossaryEntry.TABLE_NAME + "/" + GlossaryEntry.PATH_FILTER + "/*", FILTER);
    }

    @Override
    public boolean onCreate() {
        // Returns true without opening the database, so the database is first opened by the first
        // query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's selection and selectionArgs are ignored; only the filter URI produces a
        // where clause.
        String where = null;
        String[] args = null;
        switch (MATCHER.match(uri)) {
            case ALL:
                break;
            case FILTER:
                where = "name LIKE ?";
                // getLastPathSegment gives back the decoded query, wrapped in % so it matches
                // anywhere in the name: "mean" becomes "%mean%". Because it is bound as an
                // argument, quotes cannot break the SQL, but a % or _ in the query still acts as a
                // wildcard. SQLite's LIKE ignores case for ASCII letters.
                args = new String[]{"%" + uri.getLastPathSegment() + "%"};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = DatabaseHelper.getInstance(getContext()).getReadableDatabase()
                .query(GlossaryEntry.TABLE_NAME, projection, where, args, null, null, sortOrder);
        // Cursors returned here are refreshed whenever a change is notified for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The glossary is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The glossary is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The glossary is read-only");
    }
}
