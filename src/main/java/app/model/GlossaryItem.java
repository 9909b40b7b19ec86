package app.model;

import android.database.Cursor;

/**
 * A glossary term, read from a row of the glossary provider.
 */
public class GlossaryItem extends Asset {
    public static final String[] PROJECTION = {"_id", "name", "content"};

    public String name;
    public String content;

    public GlossaryItem(Cursor cursor) {
        id = cursor.getLong(0);
        name = cursor.getString(1);
        content = cursor.getString(2);
    }
}
