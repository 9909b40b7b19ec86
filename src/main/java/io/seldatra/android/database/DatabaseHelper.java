/*
 * Shares one SQLiteOpenHelper for course.db at version 1. When the database file is first created,
 * onCreate reads course.sql from the assets and runs it one statement at a time. The version is
 * fixed and onUpgrade is empty, so an existing database is never reloaded from the file.
 */
package io.seldatra.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The course database. Its first open runs the course file from the assets: schema and content.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "course.db";
    private static final String COURSE_FILE = "course.sql";
    /**
     * The shared helper. It is replaced when the database path for the given context no longer
     * matches its own.
     */
    private static DatabaseHelper instance;

    private final Context context;
    private final String path;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        this.path = context.getDatabasePath(DATABASE_NAME).getPath();
    }

    /**
     * One helper per database file.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The application context keeps the helper from holding on to an activity.
        Context application = context.getApplicationContext();
        if (instance == null || !instance.path.equals(application.getDatabasePath(DATABASE_NAME).getPath())) {
            instance = new DatabaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder statement = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(COURSE_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Comment lines are skipped only when -- starts the line, and blank lines only
                // between statements, so blank lines inside a statement are kept.
                if (line.startsWith("--") || (statement.length() == 0 && line.trim().isEmpty())) {
                    continue;
                }
                statement.append(line).append('\n');
                // A statement ends at a line whose trimmed text ends with a semicolon, so the
                // lines "CREATE TABLE glossary (" and "name TEXT);" run as one execSQL call. Text
                // after the last semicolon is never run.
                if (line.trim().endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            // onCreate cannot throw a checked exception, so the read failure is rethrown
            // unchecked. It aborts the creation, and the next open tries again.
            throw new IllegalStateException("Cannot read " + COURSE_FILE, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
