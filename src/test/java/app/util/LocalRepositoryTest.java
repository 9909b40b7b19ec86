/*
 * Runs LocalRepository against the course database shipped with the app through the Robolectric
 * application context, and assumes each test starts on that unmodified data. The tests check
 * course counts, answer states and the counts derived from them, premium gating, flashcard filters
 * by saved state, three-level unit groups, lesson progress, the glossary content provider and time
 * formatting. Answers are recorded the way the question screen records them: one AnswerLog for
 * every answer of the question, then the question's state record. Some tests change the data with
 * raw SQL to set up cases the shipped course lacks.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.AnswerRecord;
import app.progress.AnswerLog;
import app.progress.QuestionAnswerRecord;
import app.study.FlashcardsFragment;

import io.seldatra.android.database.DatabaseContract.GlossaryEntry;
import io.seldatra.android.database.DatabaseHelper;
import app.model.GlossaryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps the order the repository returns, so a list like 5, 6, 0 checks each question's state
     * by position.
     */
    private static List<Integer> states(List<AnswerRecord> questions) {
        List<Integer> states = new ArrayList<>();
        for (AnswerRecord question : questions) {
            states.add(question.answer_state_state);
        }
        return states;
    }

    /** Saves the logs QuestionFragment writes when the answer with this id is picked. */
    private void pick(long questionId, long assessmentId, long answerId, boolean correct) {
        // Reads the state record that already exists, so its position is kept when the record is
        // saved back with the new answer id and a fixed 4000 ms.
        QuestionAnswerRecord state = LocalRepository.getQuestionState(context, questionId, assessmentId);
        state.answerId = answerId;
        state.timeSpent = 4000;
        for (app.model.Answer answer : LocalRepository.getAnswers(context, questionId, assessmentId)) {
            AnswerLog log = new AnswerLog();
            log.answerId = answer.id;
            log.assessmentId = assessmentId;
            // The picked answer gets 5 when correct and 6 when not; every other answer of the
            // question is logged with 0.
            log.state = answer.id == answerId ? (correct ? 5 : 6) : 0;
            LocalRepository.save(context, log);
        }
        // Saved after the logs, so the state record is written last.
        LocalRepository.save(context, state);
    }

    @Test
    public void shippedCourseLoads() {
        assertEquals(3, LocalRepository.getUnitCount(context));
        assertEquals(6, LocalRepository.getLessonCount(context));
        assertEquals(10, LocalRepository.getQuestionCount(context));
        assertEquals(12, LocalRepository.getGlossaryCount(context));
        assertEquals(3, LocalRepository.countUnitFlashcards(context, 3, FlashcardsFragment.State.EVERYTHING));
        // The shipped settings have no unit_levels entry; threeLevelGroupsIncludeTheirChildUnits
        // inserts one.
        assertEquals(null, LocalRepository.getSetting(context, "unit_levels"));
        assertEquals(4, LocalRepository.getAnswers(context, 1, 1).size());
    }

    @Test
    public void answersGiveStatesCountsAndCompletedAssessments() {
        // Each question of assessment 2 needs a state record with position 1, 2, 3 before pick,
        // because pick starts by reading that record.
        ArrayList<AnswerRecord> unit = LocalRepository.getAssessmentQuestions(context, 2);
        int position = 0;
        for (AnswerRecord question : unit) {
            QuestionAnswerRecord record = new QuestionAnswerRecord();
            record.questionId = question.id;
            record.assessmentId = 2;
            record.position = ++position;
            LocalRepository.insertAnswer(context, record);
        }
        pick(5, 2, 16, true);
        pick(6, 2, 18, false);
        assertEquals(Arrays.asList(5, 6, 0), states(LocalRepository.getAssessmentQuestions(context, 2)));
        // Two of three questions answered is not enough for assessment 2 to count as completed.
        assertEquals(0, LocalRepository.getCompletedAssessments(context, 2));
        pick(7, 2, 21, true);

        // Questions 5 and 7 were picked correctly and 6 incorrectly, giving 2 and 1.
        assertEquals(2, LocalRepository.getCorrectAnswers(context));
        assertEquals(1, LocalRepository.getIncorrectAnswers(context));
        assertEquals(1, LocalRepository.getCompletedAssessments(context, 2));
        // Three answers at 4000 ms each give 12000 in the first slot; the second slot is 4000,
        // which is 12000 over the three questions.
        assertEquals(12000, LocalRepository.getQuizTimes(context)[0]);
        assertEquals(4000, LocalRepository.getQuizTimes(context)[1]);
        // the same questions in another assessment have no state there
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0), states(LocalRepository.getAllQuestions(context)));

        // Clearing resets the states shown for assessment 2, but the state record for question 5
        // still holds answer id 16.
        LocalRepository.clearAnswers(context, 2);
        assertEquals(Arrays.asList(0, 0, 0), states(LocalRepository.getAssessmentQuestions(context, 2)));
        assertEquals(16, LocalRepository.getQuestionState(context, 5, 2).answerId);

        QuestionAnswerRecord again = new QuestionAnswerRecord();
        again.questionId = 5;
        again.assessmentId = 2;
        // Inserting a fresh record for a pair that already has one replaces it, so answer id and
        // time spent drop back to 0.
        LocalRepository.insertAnswer(context, again);
        assertEquals(0, LocalRepository.getQuestionState(context, 5, 2).answerId);
        assertEquals(0, LocalRepository.getQuestionState(context, 5, 2).timeSpent);
    }

    @Test
    public void premiumUnitOpensOnlyAfterPurchase() {
        // Free user: 7 of the 10 questions and 6 of the 9 flashcards are reachable, with a null
        // filter counting the same as the unfiltered list.
        assertEquals(7, LocalRepository.getAllQuestions(context).size());
        assertEquals(6, LocalRepository.countFlashcards(context, null));
        assertEquals(6, LocalRepository.getFlashcards(context, 0, FlashcardsFragment.State.UNSET).size());

        // Marking the purchase opens the premium unit, which adds 3 questions and 3 flashcards.
        Premium.getInstance().setPurchased(context, true);

        assertEquals(10, LocalRepository.getAllQuestions(context).size());
        assertEquals(9, LocalRepository.countFlashcards(context, FlashcardsFragment.State.EVERYTHING));
    }

    @Test
    public void flashcardFiltersFollowSavedState() {
        // Marks flashcard 2 saved directly in SQL, so of the 6 free cards 1 is saved and 5 are
        // not, 2 of the unsaved ones in unit 1.
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL("UPDATE flashcards SET saved = 1 WHERE _id = 2");
        assertEquals(1, LocalRepository.countFlashcards(context, FlashcardsFragment.State.SAVED_ONLY));
        assertEquals(5, LocalRepository.countFlashcards(context, FlashcardsFragment.State.UNSAVED_ONLY));
        assertEquals(2, LocalRepository.countUnitFlashcards(context, 1, FlashcardsFragment.State.UNSAVED_ONLY));
        assertEquals(true, LocalRepository.getFlashcard(context, 2).state_saved);
    }

    @Test
    public void threeLevelGroupsIncludeTheirChildUnits() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // Turns on three levels and moves questions 1 to 4 from unit 1 into its new children 11
        // and 12.
        db.execSQL("INSERT INTO settings (name, content) VALUES ('unit_levels', '3')");
        db.execSQL("INSERT INTO units (_id, parent_id, name) VALUES (11, 1, 'Centre'), (12, 1, 'Spread')");
        db.execSQL("UPDATE questions SET unit_id = 11 WHERE _id IN (1, 2)");
        db.execSQL("UPDATE questions SET unit_id = 12 WHERE _id IN (3, 4)");

        assertEquals("3", LocalRepository.getSetting(context, "unit_levels").content);
        assertEquals(2, LocalRepository.getUnits(context, 1).size());
        // Unit 1 itself now holds no questions; the variant with subcategories collects the 4 from
        // its children.
        assertEquals(0, LocalRepository.getAssessmentQuestions(context, 1).size());
        assertEquals(4, LocalRepository.getAssessmentQuestionsWithSubcategories(context, 1).size());
        assertEquals(4, LocalRepository.countQuestions(context, 1));
        assertEquals(2, LocalRepository.getAssessmentCount(context));

        // Answering both questions of child unit 11 completes that child.
        pick(1, 11, 2, true);
        pick(2, 11, 6, false);
        assertEquals(1, LocalRepository.getCompletedAssessments(context, 3));
    }

    @Test
    public void lessonProgressIsTheMeanOverAllLessons() {
        app.progress.LessonRecord record = new app.progress.LessonRecord();
        record.lessonId = 1;
        record.timeSpent = 30000;
        record.progress = 60;
        // One lesson at 60% and the rest at nothing: over the six lessons that is 60 / 6 = 10, and
        // the 30 for 1 matches 60 spread over two lessons.
        LocalRepository.save(context, record);

        assertEquals(10f, LocalRepository.getStudyProgress(context, 0), 0.001f);
        assertEquals(30f, LocalRepository.getStudyProgress(context, 1), 0.001f);
        assertEquals(30000, LocalRepository.getStudyTimes(context)[0]);
        // Lesson 2 has no saved record, so its state is null rather than an empty record.
        assertEquals(null, LocalRepository.getLessonState(context, 2));
    }

    @Test
    public void glossaryProviderFiltersByNameAndSorts() {
        List<String> names = new ArrayList<>();
        // The filter URI matches "DEV" without regard to case, and the sort order is
        // case-insensitive by name.
        try (Cursor cursor = context.getContentResolver().query(GlossaryEntry.buildFilterUri("DEV"),
                GlossaryItem.PROJECTION, null, null, "name COLLATE NOCASE")) {
            while (cursor.moveToNext()) {
                names.add(new GlossaryItem(cursor).name);
            }
        }
        assertEquals(Arrays.asList("Mean absolute deviation", "Standard deviation"), names);
    }

    @Test
    public void timeFormatterFormatsUnderAndOverAnHour() {
        // Milliseconds under a second round down to 0:00; 245000 is 4 min 5 s, and 3723000 reaches
        // an hour so it gets a third field, 1:02:03.
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("4:05", TimeFormatter.format(245000));
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }
}
