/*
 * Walks the study screens reached from MainActivity under Robolectric: the practice list,
 * assessment summary, question pager, custom assessment builder, flashcards, glossary search and
 * lessons. next takes each started intent from the shadow's queue and checks its target class. The
 * test then builds the next activity by hand from that same intent, so every screen runs on the
 * arguments its caller put under "args_intent_extra". Rows are created and bound through the list
 * adapter rather than read from the laid-out list. Pages and items are read from the pager adapter
 * at its current index. Three-level units are set up with raw SQL where a test needs them.
 */
package io.seldatra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.model.AnswerRecord;
import app.model.Assessment;
import app.model.Asset;
import app.model.GlossaryItem;
import app.progress.LessonRecord;
import app.ui.units.ContentPagerAdapter;
import app.util.LocalRepository;

import io.seldatra.android.Navigator;
import io.seldatra.android.database.DatabaseHelper;
import io.seldatra.statistics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StudyScreensTest {
    /**
     * A new main activity, set up before each test.
     */
    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

    /**
     * Same tab helper as the dashboard tests: clicks a child of the tab strip by index, then idles
     * the looper.
     */
    private void showTab(int index) {
        ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row at this adapter position, bound as the list would bind it. */
    private static View row(RecyclerView list, int position) {
        // Asking for the position's view type before creating the holder gives the matching row
        // layout, and binding attaches the adapter's click listeners, so clicks work even for rows
        // off screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Taking the intent removes it from the shadow's queue, so each started activity can be
        // read once; with none started the intent is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Bundle args(Intent intent) {
        return intent.getBundleExtra("args_intent_extra");
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    private static Fragment page(Activity activity) {
        ViewPager pager = pager(activity);
        // The result is cast to Fragment, so this only works on pagers whose pages are fragments.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static Asset itemAt(Activity activity) {
        ViewPager pager = pager(activity);
        // Casts to ContentPagerAdapter and returns the content item behind the current page.
        return ((ContentPagerAdapter) pager.getAdapter()).getItemAt(pager.getCurrentItem());
    }

    @Test
    public void practiceListLocksPremiumOpensSummaryAndDrillsIntoGroups() {
        showTab(2);
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        // Five rows: row 1 is the custom assessment over the 7 free questions, row 2 the first
        // unit with 4, and row 4 a premium unit.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Custom assessment", text(row(list, 1), R.id.text_name));
        assertEquals("   (7)", text(row(list, 1), R.id.extra_info));
        assertEquals("   (4)", text(row(list, 2), R.id.extra_info));

        // A locked premium row opens UpgradeActivity rather than the summary.
        row(list, 4).performClick();
        next(main.get(), UpgradeActivity.class);

        // A unit row opens its summary with the unit as the first asset, id 1.
        row(list, 2).performClick();
        Bundle args = args(next(main.get(), ViewActivity.class));
        assertEquals(Navigator.Destination.ACTIVITY_VIEW_ASSESSMENT_SUMMARY, args.getSerializable("args_destination"));
        assertEquals(1, ((Asset) args.getParcelable("args_asset_1")).id);

        // Inserts without column names, so it relies on settings having exactly the two columns
        // name and content in that order.
        DatabaseHelper.getInstance(main.get()).getWritableDatabase().execSQL("INSERT INTO settings VALUES ('unit_levels', '3')");
        DatabaseHelper.getInstance(main.get()).getWritableDatabase().execSQL(
                "INSERT INTO units (_id, parent_id, name) VALUES (11, 1, 'Centre'), (12, 1, 'Spread')");
        // Splits unit 1's questions by id parity: even ids go to child 11, odd ids to child 12.
        DatabaseHelper.getInstance(main.get()).getWritableDatabase().execSQL("UPDATE questions SET unit_id = 11 + _id % 2 WHERE unit_id = 1");
        showTab(2);
        list = main.get().findViewById(R.id.recycler_view);
        // Clicking the group drills in: a header row for the group, then its children.
        row(list, 2).performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Descriptive statistics", text(row(list, 1), R.id.text_name));
        assertEquals("Centre", text(row(list, 2), R.id.text_name));
        // Clicking the header row goes back up to the five-row list.
        row(list, 1).performClick();
        assertEquals(5, list.getAdapter().getItemCount());
    }

    /** The glossary query pager's cursor. */
    private static Cursor cursor(Activity activity) throws ReflectiveOperationException {
        // Reads the adapter's private field "cursor" by reflection, so renaming that field breaks
        // this helper.
        Field field = ContentPagerAdapter.class.getDeclaredField("cursor");
        field.setAccessible(true);
        return (Cursor) field.get(pager(activity).getAdapter());
    }

    /** The banner view in a list's ad row, with a child that its destroy removes. */
    static ViewGroup banner(RecyclerView list) {
        // Takes child 0 of the list as the ad row; its container's first child is the banner.
        ViewGroup banner = (ViewGroup) ((ViewGroup) list.getChildAt(0).findViewById(R.id.adview_container)).getChildAt(0);
        banner.addView(new View(list.getContext()));
        return banner;
    }

    @Test
    public void summaryStartAnswerAndReview() throws InterruptedException {
        // The second level-0 unit is the one checked as assessment 2 below.
        Assessment unit = LocalRepository.getUnits(main.get(), 0).get(1);
        Navigator.startDestinationActivity(main.get(), Navigator.Destination.ACTIVITY_VIEW_ASSESSMENT_SUMMARY, unit, null, null, true, 0, "Probability");
        ActivityController<ViewActivity> summary = Robolectric.buildActivity(ViewActivity.class, next(main.get(), ViewActivity.class)).setup();
        // With nothing answered yet, the review section is hidden.
        assertEquals(View.GONE, summary.get().findViewById(R.id.review_holder).getVisibility());

        // Starting writes a state record with a non-zero position for each question of assessment
        // 2 and leaves every answer state at 0.
        summary.get().findViewById(R.id.button_start).performClick();
        Intent questions = next(summary.get(), ViewPagerActivity.class);
        assertEquals(Navigator.Destination.ACTIVITY_VIEWPAGER_QUESTIONS, args(questions).getSerializable("args_destination"));
        for (AnswerRecord question : LocalRepository.getAssessmentQuestions(summary.get(), 2)) {
            assertNotEquals(0, LocalRepository.getQuestionState(summary.get(), question.id, 2).position);
            assertEquals(0, question.answer_state_state);
        }

        ActivityController<ViewPagerActivity> pager = Robolectric.buildActivity(ViewPagerActivity.class, questions).setup();
        ViewGroup answers = page(pager.get()).getView().findViewById(R.id.answer_container);
        long questionId = itemAt(pager.get()).id;
        // time on a question counts once, and not while the screen is paused
        ShadowLooper.idleMainLooper();
        // 300 ms on screen, then 300 ms while paused, then an extra resume and pause; only the
        // first 300 ms may count, so the total must lie between 300 and 550.
        Thread.sleep(300);
        pager.pause();
        Thread.sleep(300);
        pager.resume().pause().resume();
        long spent = LocalRepository.getQuestionState(pager.get(), questionId, 2).timeSpent;
        assertTrue("time spent: " + spent, spent >= 300 && spent < 550);
        // Whether the first answer is correct decides the expected state: 5 if it is, 6 if not.
        boolean correct = LocalRepository.getAnswers(pager.get(), questionId, 2).get(0).correct;
        answers.getChildAt(0).performClick();
        // Answering moves the pager to the next question at index 1.
        assertEquals(1, pager(pager.get()).getCurrentItem());
        // Pausing stores the answer, so only the answered question has a non-zero state.
        pager.pause();
        int state = correct ? 5 : 6;
        for (AnswerRecord question : LocalRepository.getAssessmentQuestions(pager.get(), 2)) {
            assertEquals(question.id == questionId ? state : 0, question.answer_state_state);
        }

        // Restarting the summary reloads it: one question answered gives a score of 100 or 0, and
        // correct over incorrect of "1 / 0" or "0 / 1".
        summary.pause().stop().start().resume();
        assertEquals(View.VISIBLE, summary.get().findViewById(R.id.review_holder).getVisibility());
        assertEquals(correct ? "100" : "0", ((TextView) summary.get().findViewById(R.id.score)).getText().toString());
        assertEquals(correct ? "1 / 0" : "0 / 1", ((TextView) summary.get().findViewById(R.id.correct_incorrect)).getText().toString());
        ViewGroup rows = summary.get().findViewById(R.id.questions_holder);
        assertEquals(3, rows.getChildCount());

        // The review button opens the review at the first question.
        summary.get().findViewById(R.id.button_review).performClick();
        Intent review = next(summary.get(), ViewPagerActivity.class);
        assertEquals(Navigator.Destination.ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW, args(review).getSerializable("args_destination"));
        assertEquals(0, args(review).getInt("args_index"));
        // Keeps the last row whose icon is visible, which is the answered question's row, and
        // expects its index in the review intent.
        int answered = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.icon).getVisibility() == View.VISIBLE) {
                answered = i;
            }
        }
        rows.getChildAt(answered).performClick();
        review = next(summary.get(), ViewPagerActivity.class);
        assertEquals(answered, args(review).getInt("args_index"));
        Activity reviewPager = Robolectric.buildActivity(ViewPagerActivity.class, review).setup().get();
        assertEquals(questionId, itemAt(reviewPager).id);
        // A reviewed page's background shows whether its answer was right or wrong.
        assertEquals(ContextCompat.getColor(reviewPager, correct ? R.color.correct_transparent : R.color.incorrect_transparent),
                ((ColorDrawable) page(reviewPager).getView().getBackground()).getColor());
    }

    @Test
    public void customAssessmentBuildsFromCheckedUnits() {
        // A new Assessment with its default id, started with the false flag, stands for the custom
        // assessment.
        Assessment custom = new Assessment();
        custom.name = "Custom assessment";
        Navigator.startDestinationActivity(main.get(), Navigator.Destination.ACTIVITY_VIEW_ASSESSMENT_SUMMARY, custom, null, null, false, 0, custom.name);
        Activity summary = Robolectric.buildActivity(ViewActivity.class, next(main.get(), ViewActivity.class)).setup().get();
        // Start on the custom assessment opens the builder instead of the questions.
        summary.findViewById(R.id.button_start).performClick();
        Intent builderIntent = next(summary, ViewActivity.class);
        assertEquals(Navigator.Destination.FRAGMENT_ASSESSMENT_BUILDER, args(builderIntent).getSerializable("args_destination"));

        Activity builder = Robolectric.buildActivity(ViewActivity.class, builderIntent).setup().get();
        ViewGroup units = builder.findViewById(R.id.units_holder);
        // Two free units are offered; checking both gives 4 + 3 = 7 questions.
        assertEquals(2, units.getChildCount());
        ((CheckBox) units.getChildAt(0)).setChecked(true);
        ((CheckBox) units.getChildAt(1)).setChecked(true);
        builder.findViewById(R.id.button_start).performClick();

        Bundle args = args(next(builder, ViewPagerActivity.class));
        assertEquals(7, args.getParcelableArrayList("args_assets").size());
        // The built assessment keeps id 0, so question 1's state is stored under assessment 0.
        assertEquals(0, ((Asset) args.getParcelable("args_asset_1")).id);
        assertNotEquals(0, LocalRepository.getQuestionState(builder, 1, 0).position);
        // The builder returns RESULT_OK and finishes once the questions start.
        assertEquals(Activity.RESULT_OK, shadowOf(builder).getResultCode());
        assertTrue(builder.isFinishing());
    }

    @Test
    public void flashcardFilterDecksFlipShuffleAndLocks() {
        showTab(3);
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        View toolbar = main.get().findViewById(R.id.bottom_toolbar);
        TextView status = main.get().findViewById(R.id.saved_status_text);
        // The bottom toolbar cycles the filter from all to saved, then unsaved, then all again.
        assertEquals(main.get().getString(R.string.flashcards_selected_all), status.getText().toString());
        assertEquals("(6)", text(row(list, 1), R.id.extra_info));
        toolbar.performClick();
        assertEquals(main.get().getString(R.string.flashcards_selected_saved), status.getText().toString());
        // No card is saved yet, so the saved filter counts 0.
        assertEquals("(0)", text(row(list, 1), R.id.extra_info));

        // Under the saved filter a unit with no cards shows a toast and opens no deck.
        row(list, 2).performClick();
        assertEquals(main.get().getString(R.string.no_flashcards_available), ShadowToast.getTextOfLatestToast());
        toolbar.performClick();
        assertEquals(main.get().getString(R.string.flashcards_selected_unsaved), status.getText().toString());
        assertEquals("(6)", text(row(list, 1), R.id.extra_info));
        toolbar.performClick();
        assertEquals(main.get().getString(R.string.flashcards_selected_all), status.getText().toString());

        // Row 4 is the premium unit, which opens UpgradeActivity.
        row(list, 4).performClick();
        next(main.get(), UpgradeActivity.class);

        // Row 1 opens the deck at index 0, on card id 1.
        row(list, 1).performClick();
        Intent deck = next(main.get(), ViewPagerActivity.class);
        assertEquals(0, args(deck).getInt("args_index"));
        Activity pager = Robolectric.buildActivity(ViewPagerActivity.class, deck).setup().get();
        assertEquals(1, itemAt(pager).id);
        View card = page(pager).getView();
        card.findViewById(R.id.card_view).performClick();
        // a tap on the text while the card turns is ignored
        card.findViewById(R.id.web_name).performClick();
        // A second of looper time lets the flip finish, leaving the back shown and the front
        // hidden.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, card.findViewById(R.id.back_view).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.front_view).getVisibility());
        // A tap on the back's content turns the card to the front again.
        card.findViewById(R.id.web_content).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, card.findViewById(R.id.front_view).getVisibility());

        // Idling lets the options menu be prepared, so the shuffle item can be checked.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(pager).getOptionsMenu().findItem(R.id.action_shuffle).isVisible());
        List<Long> before = ids(args(deck).getParcelableArrayList("args_assets"));
        // A shuffle can give the same order by chance, so it is tried up to ten times; the new
        // order is read from the launching intent's bundle, so the test expects the shuffle to
        // write it there.
        for (int i = 0; i < 10 && before.equals(ids(args(deck).getParcelableArrayList("args_assets"))); i++) {
            shadowOf(pager).clickMenuItem(R.id.action_shuffle);
        }
        assertNotEquals(before, ids(args(deck).getParcelableArrayList("args_assets")));
    }

    private static List<Long> ids(List<Asset> assets) {
        List<Long> ids = new ArrayList<>();
        for (Asset asset : assets) {
            ids.add(asset.id);
        }
        return ids;
    }

    /**
     * Submits the query and then polls up to 100 times 20 ms, idling the looper, until the list
     * has one row more than the terms, the top row that banner() uses as the ad row.
     */
    private static void search(SearchView searchView, RecyclerView list, String query, int expectedRows) throws InterruptedException {
        searchView.setQuery(query, true);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != expectedRows + 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expectedRows + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void glossarySearchAndPagerOpenTheTappedTerm() throws InterruptedException, ReflectiveOperationException {
        // The search menu item opens ViewActivity for the search screen.
        shadowOf(main.get()).clickMenuItem(R.id.action_search);
        ActivityController<ViewActivity> search = Robolectric.buildActivity(ViewActivity.class, next(main.get(), ViewActivity.class)).setup();
        Activity searchScreen = search.get();
        SearchView searchView = searchScreen.findViewById(R.id.search_view);
        RecyclerView list = searchScreen.findViewById(R.id.recycler_view);
        // All 12 terms plus the top row.
        assertEquals(13, list.getAdapter().getItemCount());

        // "dev" matches two terms, with Standard deviation second after Mean absolute deviation.
        search(searchView, list, "dev", 2);
        assertEquals("Standard deviation", ((TextView) row(list, 2)).getText().toString());
        row(list, 2).performClick();
        Intent intent = next(searchScreen, ViewPagerActivity.class);
        // The query goes to the pager, which pages through the filtered terms starting at the
        // tapped one.
        assertEquals("dev", args(intent).getString("args_query"));
        ActivityController<ViewPagerActivity> terms = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup();
        assertEquals("Standard deviation", ((GlossaryItem) itemAt(terms.get())).name);
        // the pager's cursors are closed when replaced and when the pager goes
        Cursor rows = cursor(terms.get());
        ((ContentPagerAdapter) pager(terms.get()).getAdapter()).reshuffle();
        assertTrue(rows.isClosed());
        rows = cursor(terms.get());
        // Destroying the pager closes the cursor it held at that time.
        terms.pause().stop().destroy();
        assertTrue(rows.isClosed());
        // The search list's banner is destroyed with the search activity.
        ViewGroup banner = banner(list);
        search.pause().stop().destroy();
        assertEquals(0, banner.getChildCount());

        // From the glossary tab, row 8 is the lower-case term p-value, and the query passed on is
        // empty.
        showTab(4);
        list = main.get().findViewById(R.id.recycler_view);
        View lowerCase = row(list, 8);
        assertEquals("p-value", ((TextView) lowerCase).getText().toString());
        lowerCase.performClick();
        intent = next(main.get(), ViewPagerActivity.class);
        assertEquals("", args(intent).getString("args_query"));
        assertEquals("p-value", ((GlossaryItem) itemAt(Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get())).name);
    }

    @Test
    public void lessonFontProgressAndTip() {
        LessonRecord read = new LessonRecord();
        read.lessonId = 1;
        // Lesson 1 already has time spent, so the tip falls due after a few seconds of looper
        // time.
        read.timeSpent = 24800;
        LocalRepository.save(main.get(), read);
        showTab(1);
        ((android.widget.ListView) main.get().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        ActivityController<ViewActivity> lesson = Robolectric.buildActivity(ViewActivity.class, next(main.get(), ViewActivity.class)).setup();
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(lesson.get());

        shadowOf(lesson.get()).clickMenuItem(R.id.action_font_increase);
        // One step up gives 17 and two steps down give 15, so the size starts at 16 and moves by
        // 1.
        assertEquals(17, preferences.getInt("key_web_font_size", 0));
        shadowOf(lesson.get()).clickMenuItem(R.id.action_font_decrease);
        shadowOf(lesson.get()).clickMenuItem(R.id.action_font_decrease);
        assertEquals(15, preferences.getInt("key_web_font_size", 0));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second on, the tip is not yet shown; after another second it is.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        lesson.pause();
        // Pausing saves reading progress for the lesson, checked at about 50.
        assertEquals(50f, LocalRepository.getLessonState(lesson.get(), 1).progress, 1f);

        // After a reset, resuming and idling three seconds shows no second tip.
        ShadowAlertDialog.reset();
        lesson.resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
