/*
 * Exercises MainActivity and UpgradeActivity under Robolectric, with a main activity already set
 * up by a field initializer. Tests record answers straight through LocalRepository, then pause and
 * resume the activity so the dashboard reads them again. Started activities, dialogs and ad views
 * are inspected through Robolectric shadows. The tests cover dashboard counts and the rate dialog,
 * the feedback mail, ad rows in the practice list and their release, the upgrade card, the banner
 * for free users, buying with no store, and the lessons tab.
 */
package io.seldatra.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import app.model.Answer;
import app.progress.AnswerLog;
import app.ui.units.AdAwareAdapter;
import app.util.LocalRepository;
import app.util.Premium;

import io.seldatra.android.Navigator;
import io.seldatra.statistics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    /**
     * Built, created, started and resumed before each test runs.
     */
    private ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

    /**
     * Picks a tab by its child index and idles the main looper so the work posted by the click
     * runs.
     */
    private void showTab(int index) {
        ((ViewGroup) main.get().findViewById(R.id.tabs)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /**
     * Walks the answers in order and stops after logging the first whose correct flag matches the
     * wanted outcome, with 5 or 6; the answers before it are logged with 0 and later ones get no
     * log. If no answer matches, every answer gets 0 and the question stays unanswered.
     */
    private void answer(long questionId, long assessmentId, boolean correct) {
        for (Answer answer : LocalRepository.getAnswers(main.get(), questionId, assessmentId)) {
            AnswerLog log = new AnswerLog();
            log.answerId = answer.id;
            log.assessmentId = assessmentId;
            log.state = answer.correct == correct ? (correct ? 5 : 6) : 0;
            LocalRepository.save(main.get(), log);
            if (log.state != 0) {
                return;
            }
        }
    }

    @Test
    public void dashboardShowsCourseCountsAndScore() {
        assertEquals("3", text(R.id.units));
        assertEquals("6", text(R.id.lessons));
        assertEquals("6", text(R.id.flashcards));
        assertEquals("12", text(R.id.glossaries));
        // Total questions over questions answered, and the same form for assessments.
        assertEquals("10 / 0", text(R.id.questions));
        assertEquals("3 / 0", text(R.id.assessments));
        assertEquals("0", text(R.id.score_practice));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        answer(1, 1, true);
        answer(2, 1, true);
        answer(3, 1, true);
        answer(4, 1, false);
        // Pausing and resuming makes the dashboard read the new answers.
        main.pause().resume();
        assertEquals("10 / 4", text(R.id.questions));
        // Four answered, three correct: 3 / 4 gives a score of 75, and assessment 1 now counts as
        // completed.
        assertEquals("75", text(R.id.score_practice));
        assertEquals("3 / 1", text(R.id.assessments));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // six of ten answered passes the remote target of 50: the rate dialog shows once
        answer(5, 2, true);
        answer(6, 2, false);
        main.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Clears the shadow's record so that any dialog shown by the next resume would be seen;
        // none is, so the dialog shows only once.
        ShadowAlertDialog.reset();
        main.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackButtonMailsSupport() {
        // Registers an activity that handles mailto SENDTO, so the feedback intent resolves to
        // something.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.get().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(main.get().getPackageManager()).addIntentFilterForActivity(mailApp, sendTo);
        // Six answers pass the rate dialog's threshold, so the dialog is up after the resume.
        for (long question = 1; question <= 6; question++) {
            answer(question, 1, true);
        }
        main.pause().resume();

        // The negative button of the rate dialog starts the mail intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@statsapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void practiceAdRowRefreshesAndIsReleasedWithItsView() {
        showTab(2);
        // A configuration change with an equal configuration, then a second of looper time for the
        // banner in the list's ad row to load.
        main.get().onConfigurationChanged(new Configuration(main.get().getResources().getConfiguration()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = main.get().findViewById(R.id.recycler_view);
        // The helper adds a child to the banner so that its destruction shows as the child count
        // dropping to 0.
        ViewGroup banner = StudyScreensTest.banner(list);
        assertTrue(banner instanceof AdView);
        // a second ad row, as the list asks for in a change animation, is a row of its own
        assertNotSame(list.getChildAt(0), list.getAdapter().createViewHolder(list, AdAwareAdapter.TYPE_ADVIEW).itemView);

        // a view recreated from the back stack gets a new adapter; the old banner is destroyed
        FragmentManager fragments = main.get().getSupportFragmentManager();
        Fragment topics = fragments.findFragmentById(R.id.container);
        // Detach then attach recreates the fragment's view, which gets a new adapter and a new ad
        // row.
        fragments.beginTransaction().detach(topics).commitNow();
        fragments.beginTransaction().attach(topics).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals(0, banner.getChildCount());
        assertTrue(StudyScreensTest.banner(main.get().findViewById(R.id.recycler_view)) instanceof AdView);
    }

    @Test
    public void upgradeCardOpensUpgradeAndHidesOncePurchased() {
        // For a free user the card opens UpgradeActivity.
        main.get().findViewById(R.id.upgrade_card).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        Premium.getInstance().setPurchased(main.get(), true);
        // After the purchase, resuming hides the whole upgrade holder.
        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.upgrade_holder).getVisibility());
    }

    @Test
    public void bannerOnlyForFreeUser() {
        FrameLayout container = main.get().findViewById(R.id.adview_container);
        // A free user has exactly one child in the container, and it is the banner.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);

        Premium.getInstance().setPurchased(main.get(), true);
        // Leaving the first tab and returning rebuilds it, now with no banner for the paying user.
        showTab(1);
        showTab(0);
        container = main.get().findViewById(R.id.adview_container);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void buyWithoutStoreReportsUnavailableAndStaysUnpaid() {
        // No billing store is available under Robolectric, so the buy click ends on the
        // unavailable message and no purchase is recorded.
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        upgrade.findViewById(R.id.button_buy).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(upgrade.getString(R.string.purchases_unavailable),
                ((TextView) upgrade.findViewById(R.id.status_text)).getText().toString());
        assertFalse(Premium.getInstance().isPremium(upgrade));
    }

    @Test
    public void lessonsTabOpensLessonOrUpgradeForPremiumUnit() {
        showTab(1);
        ListView list = main.get().findViewById(R.id.list_view);
        assertEquals(6, list.getCount());

        // Position 0 opens ViewActivity with the lesson destination and title in the navigator
        // bundle under "args_intent_extra".
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), intent.getComponent().getClassName());
        Bundle args = intent.getBundleExtra("args_intent_extra");
        assertEquals(Navigator.Destination.FRAGMENT_LESSON, args.getSerializable("args_destination"));
        assertEquals("Measures of centre", args.getString("args_title"));

        // Position 5 is a lesson of the premium unit, so a free user is sent to UpgradeActivity
        // instead.
        list.performItemClick(null, 5, 5);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
