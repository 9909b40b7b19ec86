/*
 * Reads the course and the learner's progress from DatabaseHelper's SQLite database and writes
 * progress back, through static methods that each run one statement and close their cursor before
 * returning. Question lists are QUESTION_STATE plus a caller's WHERE clause, with the assessment
 * id bound ahead of the caller's arguments; flashcard lists and counts are FLASHCARDS plus a saved
 * filter, bound to the unit id and the premium flag from Premium. Progress is saved with
 * insertWithOnConflict and CONFLICT_REPLACE, and the statistics methods read it back as counts,
 * sums and averages.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.model.Answer;
import app.model.AnswerRecord;
import app.model.Assessment;
import app.model.Flashcard;
import app.model.Lesson;
import app.model.Setting;
import app.progress.AnswerLog;
import app.progress.LessonRecord;
import app.progress.QuestionAnswerRecord;
import app.study.FlashcardsFragment;

import io.seldatra.android.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * The course and the learner's progress. A unit id of 0 stands for every unit the user may open:
 * premium units count only for a premium user.
 */
public final class LocalRepository {
    /**
     * A question's state in an assessment, from the logs of its answers there.
     */
    private static final String QUESTION_STATE =
            "SELECT q._id, q.content, IFNULL((SELECT MAX(l.state) FROM answer_logs l JOIN answers a ON a._id = l.answer_id"
                    + " WHERE a.question_id = q._id AND l.assessment_id = ?), 0),"
                    + " IFNULL(r.time_spent, 0), IFNULL(r.answer_id, 0)"
                    + " FROM questions q JOIN units u ON u._id = q.unit_id"
                    + " LEFT JOIN question_answer_records r ON r.question_id = q._id AND r.assessment_id = ?";
    /**
     * The flashcards of a unit and its child units; of unit 0: of every unit the user may open.
     */
    private static final String FLASHCARDS = " FROM flashcards f JOIN units u ON u._id = f.unit_id"
            + " WHERE (CASE WHEN ?1 = '0' THEN" + openUnit(2) + " ELSE u._id = ?1 OR u.parent_id = ?1 END)";

    private LocalRepository() {
    }

    /**
     * Each query asks DatabaseHelper's instance for the writable database anew instead of keeping
     * a handle in a field.
     */
    private static SQLiteDatabase db(Context context) {
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Whether the unit u, or its parent, is open to the user; parameter index takes "1" for a
     * premium user.
     */
    private static String openUnit(int index) {
        // With the flag "1" every unit is open; otherwise the unit must not be premium and must
        // not have a premium parent. The numbered parameter lets callers put the flag after
        // parameters they already bind, as getAllQuestions does with ?3 and FLASHCARDS with ?2.
        return " (?" + index + " = '1' OR (u.premium = 0 AND NOT EXISTS (SELECT 1 FROM units p WHERE p._id = u.parent_id AND p.premium = 1)))";
    }

    /**
     * Returns the flag as the text "1" or "0" that openUnit compares against.
     */
    private static String premium(Context context) {
        return Premium.getInstance().isPremium(context) ? "1" : "0";
    }

    /**
     * longForQuery reads the first column of the first row, and the long is narrowed to int.
     */
    private static int count(Context context, String sql, String... args) {
        return (int) DatabaseUtils.longForQuery(db(context), sql, args);
    }

    // settings and counts

    public static Setting getSetting(Context context, String name) {
        // Only the first matching row is read; with none, the result is null rather than an empty
        // Setting.
        try (Cursor cursor = db(context).rawQuery("SELECT content FROM settings WHERE name = ?", new String[]{name})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Setting setting = new Setting();
            setting.content = cursor.getString(0);
            return setting;
        }
    }

    public static int getUnitCount(Context context) {
        // Top-level units have parent 0; getAssessmentCount counts the rest.
        return count(context, "SELECT COUNT(*) FROM units WHERE parent_id = 0");
    }

    public static int getAssessmentCount(Context context) {
        return count(context, "SELECT COUNT(*) FROM units WHERE parent_id != 0");
    }

    public static int getLessonCount(Context context) {
        return count(context, "SELECT COUNT(*) FROM lessons");
    }

    public static int getQuestionCount(Context context) {
        return count(context, "SELECT COUNT(*) FROM questions");
    }

    public static int getGlossaryCount(Context context) {
        return count(context, "SELECT COUNT(*) FROM glossary");
    }

    // units and questions

    public static ArrayList<Assessment> getUnits(Context context, long parentId) {
        ArrayList<Assessment> units = new ArrayList<>();
        // Ordered by position, with the id breaking ties, so lists built from the result keep a
        // stable order.
        try (Cursor cursor = db(context).rawQuery("SELECT _id, name, premium FROM units WHERE parent_id = ? ORDER BY position, _id",
                new String[]{String.valueOf(parentId)})) {
            while (cursor.moveToNext()) {
                Assessment unit = new Assessment();
                unit.id = cursor.getLong(0);
                unit.name = cursor.getString(1);
                unit.premium = cursor.getInt(2) == 1;
                units.add(unit);
            }
        }
        return units;
    }

    /**
     * The questions of the unit and of its child units.
     */
    public static int countQuestions(Context context, long unitId) {
        // The id is bound twice, once for the unit itself and once for its children, so a unit
        // with 4 questions and a child with 3 gives 7; only one level of children is counted.
        return count(context, "SELECT COUNT(*) FROM questions q JOIN units u ON u._id = q.unit_id WHERE u._id = ? OR u.parent_id = ?",
                String.valueOf(unitId), String.valueOf(unitId));
    }

    private static ArrayList<AnswerRecord> queryQuestions(Context context, long assessmentId, String where, String... args) {
        // The assessment id fills the two plain ? of QUESTION_STATE, numbered 1 and 2, and the
        // caller's arguments follow from index 3, which is why getAllQuestions uses openUnit(3).
        String[] all = new String[args.length + 2];
        all[0] = all[1] = String.valueOf(assessmentId);
        System.arraycopy(args, 0, all, 2, args.length);
        ArrayList<AnswerRecord> questions = new ArrayList<>();
        // The caller's clause follows WHERE, so its own plain ? placeholders take the numbers
        // after 2, in the order they appear.
        try (Cursor cursor = db(context).rawQuery(QUESTION_STATE + " WHERE " + where + " ORDER BY q._id", all)) {
            while (cursor.moveToNext()) {
                AnswerRecord question = new AnswerRecord();
                question.id = cursor.getLong(0);
                question.content = cursor.getString(1);
                // MAX over the logs of the question's answers in this assessment: logs with states
                // 5 and 6 give 6, and no log gives 0.
                question.answer_state_state = cursor.getInt(2);
                // state_time holds the record's time_spent, which is 0 when the question has no
                // record in this assessment.
                question.state_time = cursor.getLong(3);
                question.state_answer_id = cursor.getLong(4);
                questions.add(question);
            }
        }
        return questions;
    }

    public static ArrayList<AnswerRecord> getAssessmentQuestions(Context context, long unitId) {
        // Only questions whose own unit is this one; child units are left out.
        return queryQuestions(context, unitId, "q.unit_id = ?", String.valueOf(unitId));
    }

    public static ArrayList<AnswerRecord> getAssessmentQuestionsWithSubcategories(Context context, long unitId) {
        return queryQuestions(context, unitId, "(u._id = ? OR u.parent_id = ?)", String.valueOf(unitId), String.valueOf(unitId));
    }

    /**
     * Every question the user may open, with its state in the custom assessment (id 0).
     */
    public static ArrayList<AnswerRecord> getAllQuestions(Context context) {
        // Assessment id 0 is bound for both state lookups, and the premium flag as ?3.
        return queryQuestions(context, 0, openUnit(3), premium(context));
    }

    public static ArrayList<Answer> getAnswers(Context context, long questionId, long assessmentId) {
        ArrayList<Answer> answers = new ArrayList<>();
        try (Cursor cursor = db(context).rawQuery("SELECT _id, content, correct FROM answers WHERE question_id = ? ORDER BY _id",
                new String[]{String.valueOf(questionId)})) {
            while (cursor.moveToNext()) {
                Answer answer = new Answer();
                answer.id = cursor.getLong(0);
                answer.content = cursor.getString(1);
                answer.correct = cursor.getInt(2) == 1;
                answers.add(answer);
            }
        }
        return answers;
    }

    // progress

    /**
     * The stored record, or a new one for that question and assessment.
     */
    public static QuestionAnswerRecord getQuestionState(Context context, long questionId, long assessmentId) {
        // The keys are set before the lookup, so a missing row still gives a record ready to save,
        // with every other field 0.
        QuestionAnswerRecord record = new QuestionAnswerRecord();
        record.questionId = questionId;
        record.assessmentId = assessmentId;
        try (Cursor cursor = db(context).rawQuery(
                "SELECT position, time, state_time, time_spent, answer_id FROM question_answer_records WHERE question_id = ? AND assessment_id = ?",
                new String[]{String.valueOf(questionId), String.valueOf(assessmentId)})) {
            if (cursor.moveToFirst()) {
                record.position = cursor.getInt(0);
                record.time = cursor.getLong(1);
                record.stateTime = cursor.getLong(2);
                record.timeSpent = cursor.getLong(3);
                record.answerId = cursor.getLong(4);
            }
        }
        return record;
    }

    /**
     * Replaces the stored record of that question and assessment.
     */
    public static void insertAnswer(Context context, QuestionAnswerRecord record) {
        // Delegates to save, so the same replace rule applies.
        save(context, record);
    }

    public static void save(Context context, QuestionAnswerRecord record) {
        ContentValues values = new ContentValues();
        values.put("question_id", record.questionId);
        values.put("assessment_id", record.assessmentId);
        values.put("position", record.position);
        values.put("time", record.time);
        values.put("state_time", record.stateTime);
        values.put("time_spent", record.timeSpent);
        values.put("answer_id", record.answerId);
        // CONFLICT_REPLACE deletes any stored row that clashes with the new one on a unique
        // constraint before inserting it.
        db(context).insertWithOnConflict("question_answer_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void save(Context context, AnswerLog log) {
        ContentValues values = new ContentValues();
        values.put("answer_id", log.answerId);
        values.put("assessment_id", log.assessmentId);
        values.put("position", log.position);
        values.put("state", log.state);
        db(context).insertWithOnConflict("answer_logs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the assessment's answer logs; its question records stay.
     */
    public static void clearAnswers(Context context, long assessmentId) {
        db(context).delete("answer_logs", "assessment_id = ?", new String[]{String.valueOf(assessmentId)});
    }

    public static int getCorrectAnswers(Context context) {
        // Counts over every assessment, including the custom one with id 0.
        return count(context, "SELECT COUNT(*) FROM answer_logs WHERE state = 5");
    }

    public static int getIncorrectAnswers(Context context) {
        return count(context, "SELECT COUNT(*) FROM answer_logs WHERE state = 6");
    }

    /**
     * Assessment units whose every question is answered: top-level units with two levels, child
     * units with three.
     */
    public static int getCompletedAssessments(Context context, int levels) {
        int completed = 0;
        // A levels value of 3 selects child units; any other value selects the top-level units.
        try (Cursor cursor = db(context).rawQuery(
                "SELECT _id FROM units WHERE " + (levels == 3 ? "parent_id != 0" : "parent_id = 0"), null)) {
            while (cursor.moveToNext()) {
                // Only the unit's own questions are checked, each with its state in the assessment
                // of that unit's id.
                ArrayList<AnswerRecord> questions = getAssessmentQuestions(context, cursor.getLong(0));
                // Starting from isEmpty keeps a unit with no questions from counting as complete;
                // a single unanswered question, state 0, makes the unit incomplete, so states 5,
                // 0, 6 do not count.
                boolean answered = !questions.isEmpty();
                for (AnswerRecord question : questions) {
                    answered &= question.answer_state_state != 0;
                }
                if (answered) {
                    completed++;
                }
            }
        }
        return completed;
    }

    private static long[] times(Context context, String sql) {
        try (Cursor cursor = db(context).rawQuery(sql, null)) {
            // An aggregate query always returns one row, so moveToFirst needs no check.
            cursor.moveToFirst();
            long total = cursor.getLong(0);
            long records = cursor.getLong(1);
            // The average uses integer division and is 0 when there are no rows: 9000 ms over 4
            // records gives 2250.
            return new long[]{total, records > 0 ? total / records : 0};
        }
    }

    /**
     * {total, average} time of the answered questions.
     */
    public static long[] getQuizTimes(Context context) {
        // Records with answer id 0 have no answer picked, so they add neither time nor count.
        return times(context, "SELECT IFNULL(SUM(time_spent), 0), COUNT(*) FROM question_answer_records WHERE answer_id != 0");
    }

    /**
     * {total, average} time of the lessons read.
     */
    public static long[] getStudyTimes(Context context) {
        return times(context, "SELECT IFNULL(SUM(time_spent), 0), COUNT(*) FROM lesson_records");
    }

    /**
     * The mean progress of the unit's lessons (0: of all lessons), unread ones counting 0.
     */
    public static float getStudyProgress(Context context, long unitId) {
        // Unread lessons join no record and count as 0, so a lesson at 50 and an unread one give
        // 25. With unit 0 the '0' test matches every lesson; with no lessons AVG is NULL and the
        // result is 0.
        try (Cursor cursor = db(context).rawQuery("SELECT IFNULL(AVG(IFNULL(r.progress, 0)), 0) FROM lessons l"
                + " LEFT JOIN lesson_records r ON r.lesson_id = l._id WHERE ? = '0' OR l.unit_id = ?",
                new String[]{String.valueOf(unitId), String.valueOf(unitId)})) {
            cursor.moveToFirst();
            return cursor.getFloat(0);
        }
    }

    // lessons

    public static ArrayList<Lesson> getLessons(Context context) {
        ArrayList<Lesson> lessons = new ArrayList<>();
        // Each lesson takes premium from its unit; the order is unit position, then lesson
        // position, with ids breaking ties.
        try (Cursor cursor = db(context).rawQuery("SELECT l._id, l.name, l.url, u.premium FROM lessons l"
                + " JOIN units u ON u._id = l.unit_id ORDER BY u.position, u._id, l.position, l._id", null)) {
            while (cursor.moveToNext()) {
                Lesson lesson = new Lesson();
                lesson.id = cursor.getLong(0);
                lesson.name = cursor.getString(1);
                lesson.url = cursor.getString(2);
                lesson.premium = cursor.getInt(3) == 1;
                lessons.add(lesson);
            }
        }
        return lessons;
    }

    public static LessonRecord getLessonState(Context context, long lessonId) {
        try (Cursor cursor = db(context).rawQuery("SELECT time_spent, progress FROM lesson_records WHERE lesson_id = ?",
                new String[]{String.valueOf(lessonId)})) {
            // A lesson never saved gives null, unlike getQuestionState, which builds a fresh
            // record.
            if (!cursor.moveToFirst()) {
                return null;
            }
            LessonRecord record = new LessonRecord();
            record.lessonId = lessonId;
            record.timeSpent = cursor.getLong(0);
            record.progress = cursor.getFloat(1);
            return record;
        }
    }

    public static void save(Context context, LessonRecord record) {
        ContentValues values = new ContentValues();
        values.put("lesson_id", record.lessonId);
        values.put("time_spent", record.timeSpent);
        values.put("progress", record.progress);
        db(context).insertWithOnConflict("lesson_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // flashcards

    private static String savedFilter(FlashcardsFragment.State state) {
        // Any other state, null included, adds no filter, so both saved and unsaved cards count.
        if (state == FlashcardsFragment.State.SAVED_ONLY) {
            return " AND f.saved = 1";
        }
        if (state == FlashcardsFragment.State.UNSAVED_ONLY) {
            return " AND f.saved = 0";
        }
        return "";
    }

    public static int countFlashcards(Context context, FlashcardsFragment.State state) {
        // Unit 0 means every flashcard of the units the user may open.
        return countUnitFlashcards(context, 0, state);
    }

    public static int countUnitFlashcards(Context context, long unitId, FlashcardsFragment.State state) {
        // The unit id binds ?1 and the premium flag binds ?2, the parameter that openUnit(2) reads
        // inside FLASHCARDS.
        return count(context, "SELECT COUNT(*)" + FLASHCARDS + savedFilter(state), String.valueOf(unitId), premium(context));
    }

    public static ArrayList<Flashcard> getFlashcards(Context context, long unitId, FlashcardsFragment.State state) {
        ArrayList<Flashcard> flashcards = new ArrayList<>();
        // Sorted by id, so the order stays the same between calls.
        try (Cursor cursor = db(context).rawQuery("SELECT f._id, f.name, f.content, f.saved" + FLASHCARDS + savedFilter(state)
                + " ORDER BY f._id", new String[]{String.valueOf(unitId), premium(context)})) {
            while (cursor.moveToNext()) {
                flashcards.add(readFlashcard(cursor));
            }
        }
        return flashcards;
    }

    public static Flashcard getFlashcard(Context context, long id) {
        try (Cursor cursor = db(context).rawQuery("SELECT _id, name, content, saved FROM flashcards WHERE _id = ?",
                new String[]{String.valueOf(id)})) {
            // Reads the card whatever its unit or premium state; null when the id matches no card.
            return cursor.moveToFirst() ? readFlashcard(cursor) : null;
        }
    }

    /**
     * Expects the columns _id, name, content and saved in that order, as both flashcard queries
     * select them.
     */
    private static Flashcard readFlashcard(Cursor cursor) {
        Flashcard flashcard = new Flashcard();
        flashcard.id = cursor.getLong(0);
        flashcard.name = cursor.getString(1);
        flashcard.content = cursor.getString(2);
        flashcard.state_saved = cursor.getInt(3) == 1;
        return flashcard;
    }
}
