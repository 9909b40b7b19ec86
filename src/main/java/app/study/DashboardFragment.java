package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.model.Setting;
import app.chart.PieSlice;
import io.seldatra.android.Navigator;
import io.seldatra.android.ui.PieChart;
import io.seldatra.statistics.R;
import app.util.LocalRepository;
import app.util.Logger;
import app.util.Premium;
import app.util.TimeFormatter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The dashboard shows the user information such as current performance.
 *
 * @see BaseFragment
 */
public class DashboardFragment extends BaseFragment {
    /**
     * The quiz times.
     */
    private long[] quizTimes;
    /**
     * The study times.
     */
    private long[] studyTimes;
    /**
     * The number of units in the course.
     */
    private int units;
    /**
     * The number of lessons in the course.
     */
    private int lessons;
    /**
     * The number of questions in the course.
     */
    private int totalQuestions;
    /**
     * The number of assessments in the course.
     */
    private int totalAssessments;
    /**
     * The number of completed assessments.
     */
    private int completedAssessments;
    /**
     * The text view for showing the user's study times.
     */
    private TextView timeText;
    /**
     * The text view for showing the number of units in the course.
     */
    private TextView unitsText;
    /**
     * The text view for showing the number of lessons in the course.
     */
    private TextView lessonsText;
    /**
     * The text view for showing the user's study performance.
     */
    private TextView studyScore;
    /**
     * The pie chart that shows the user's study progress.
     */
    private PieChart studyChart;
    /**
     * The study section holder. The section shows the information for the study tab.
     */
    private View studyHolder;
    /**
     * The flashcards holder. The section shows the information for the flashcards sub tab.
     */
    private View flashcardsHolder;
    /**
     * The glossaries holder. The section shows the information for the glossaries sub tab.
     */
    private View glossariesHolder;
    /**
     * The text view for showing the number of flashcards.
     */
    private TextView flashcardsText;
    /**
     * The text view for showing the number of glossaries available.
     */
    private TextView glossariesText;
    /**
     * The number of levels in the course.
     */
    private int levels;
    /**
     * The text view for showing the number of assessments in the course.
     */
    private TextView assessmentsText;
    /**
     * The text view for showing the number of questions in the course.
     */
    private TextView questionsText;
    /**
     * The text view for showing the user's quiz times.
     */
    private TextView quizTimeText;
    /**
     * The text view for showing the user's performance for questions.
     */
    private TextView practiceScore;
    /**
     * The pie chart that shows the user's practice progress.
     */
    private PieChart practiceChart;
    /**
     * The practice section holder. The section shows the information for the practice tab.
     */
    private View practiceHolder;
    /**
     * The upgrade section holder.
     */
    private View upgradeHolder;
    /**
     * The card inside {@link #upgradeHolder} that opens the upgrade screen.
     */
    private CardView upgradeCard;
    /**
     * The text view for showing the message shown in the upgrade section.
     */
    private TextView upgradeText;

    /**
     * Constructs a new dashboard.
     *
     * @return a new dashboard.
     */
    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();

        // Set the arguments.
        Bundle args = new Bundle();
        // An empty bundle is still attached, so getArguments() returns non-null for this fragment.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Presents a dialog where the user can rate the app.
     */
    private void showRateDialog() {
        // The dialog appears at most twice. It shows on the first request, and again on a later
        // request made more than seven days after the stored time. The second showing turns the
        // key off. Either button also turns it off, so only dismissing the dialog without choosing
        // leaves room for the second showing. Example: shown on day 0, skipped on day 3, shown and
        // then disabled on day 8.
        Logger.logCall();

        // Has the dialog been disabled permanently?
        if (preferences.getBoolean("key_show_rate_dialog", true)) {
            Logger.logCall();

            // Has the dialog been requested lately?
            long now = System.currentTimeMillis();
            long lastRequestedAt = preferences.getLong("key_show_rate_dialog_last_requested_at", 0);
            long period = TimeUnit.DAYS.toMillis(7);
            // Zero means the dialog was never requested. The comparison is strict, so a request
            // exactly seven days later still waits.
            if (lastRequestedAt == 0 || lastRequestedAt + period < now) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());

                // Set the properties.
                dialogBuilder.setTitle(R.string.feedback_title)
                             .setMessage(R.string.feedback_message);
                dialogBuilder.setPositiveButton(R.string.feedback_rate_it,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.logCall();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.example.statistics"));
                            // startActivity would throw ActivityNotFoundException with no matching
                            // activity, so it is only called when one resolves. The key is cleared
                            // either way.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                startActivity(intent);
                            }

                            // For the user not being asked in the future.
                            preferences.edit().putBoolean("key_show_rate_dialog", false).apply();

                            analytics.logEvent(getString(R.string.analytics_event_view_rate_dialog_rate),
                                Bundle.EMPTY);
                        }
                    });
                dialogBuilder.setNegativeButton(R.string.feedback_send_feedback,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.logCall();

                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:"));
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@statsapp.example"});
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.feedback_email_subject));
                            // Same guard as the rate button. The key is cleared even when no mail
                            // app handles the intent.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                startActivity(intent);
                            }

                            // For the user not being asked in the future.
                            preferences.edit().putBoolean("key_show_rate_dialog", false).apply();

                            analytics.logEvent(
                                getString(R.string.analytics_event_view_rate_dialog_feedback),
                                Bundle.EMPTY);
                        }
                    });

                // Show the dialog.
                dialogBuilder.create().show();

                // Log the event.
                analytics.logEvent(getString(R.string.analytics_event_view_rate_dialog), Bundle.EMPTY);

                // Set the time when the dialog is requested.
                preferences.edit().putLong("key_show_rate_dialog_last_requested_at", now).apply();

                // Has the dialog been requested before? Then it is not shown again.
                if (lastRequestedAt != 0) {
                    // lastRequestedAt was read before the timestamp write above, so it still tells
                    // whether this is the first showing. The stored time is set when the dialog is
                    // shown, not when the user answers, so the seven-day wait counts from display.
                    preferences.edit().putBoolean("key_show_rate_dialog", false).apply();
                }
            }
        }
    }

    /**
     * Updates the UI components for an answer chart.
     *
     * @param pieChart         the pie chart to update.
     * @param scoreTextView    the score field on the center.
     * @param correctAnswers   the number of correctly answered questions.
     * @param incorrectAnswers the number of incorrectly answered questions.
     */
    private void updateAnswerChart(PieChart pieChart, TextView scoreTextView, int correctAnswers,
            int incorrectAnswers) {
        // The score is correct answers as a percentage of all answers. Example: 3 correct and 1
        // incorrect give slices 75 and 25 and the text "75". With no answers, one grey slice fills
        // the ring and the text reads "0", which also avoids dividing by zero.
        Logger.debug("correct: %d, incorrect: %d", correctAnswers, incorrectAnswers);

        ArrayList<PieSlice> slices = new ArrayList<>();
        int answers = correctAnswers + incorrectAnswers;
        float percentage = 0;
        if (answers > 0) {
            // Show correct answers out of the answers.
            percentage = (100f / answers * correctAnswers);

            PieSlice correctSlice = new PieSlice();
            correctSlice.setValue(percentage);
            correctSlice.setColor(ContextCompat.getColor(context, R.color.button_green_enabled));
            slices.add(correctSlice);

            PieSlice incorrectSlice = new PieSlice();
            incorrectSlice.setValue(100 - percentage);
            incorrectSlice.setColor(ContextCompat.getColor(context, R.color.button_red_enabled));
            slices.add(incorrectSlice);
        } else {
            // The user didn't answer any questions.
            PieSlice noAnswersSlice = new PieSlice();
            noAnswersSlice.setValue(100);
            noAnswersSlice.setColor(ContextCompat.getColor(context, R.color.grey));
            slices.add(noAnswersSlice);
        }

        // Update score.
        scoreTextView.setText(String.valueOf(Math.round(percentage)));

        // Update the pie chart.
        pieChart.setWidthScaleRadius(0.9);
        // The ring settings match updateProgressChart, so both charts share one look. The chart's
        // own text sizes are zero and the score appears in scoreTextView.
        pieChart.setRadiusScaleTransparent(0.78);
        pieChart.setRadiusScaleInside(0.72);
        pieChart.setCenterTextSize(0);
        pieChart.setPercentTextSize(0);
        pieChart.setAnimatedFlag(true);
        pieChart.setAnimatorDuration(400);
        pieChart.setStartAngle(270);
        pieChart.setPieData(slices);
    }

    /**
     * Updates the UI components for a progress chart.
     *
     * @param pieChart      the pie chart to update.
     * @param scoreTextView the score field on the center.
     * @param progress      the progress, from the range {@code 0f} to {@code 100f}.
     */
    private void updateProgressChart(PieChart pieChart, TextView scoreTextView, float progress) {
        // At zero or below, one grey slice fills the ring. Otherwise the completed slice and its
        // remainder to 100 are drawn. Example: 42.6 gives slices 42.6 and 57.4 and the text "43".
        Logger.debug("progress: %s", progress);

        ArrayList<PieSlice> slices = new ArrayList<>();

        // Update the pie chart.
        if (progress > 0) {
            PieSlice completedSlice = new PieSlice();
            completedSlice.setValue(progress);
            completedSlice.setColor(ContextCompat.getColor(context, R.color.button_blue_enabled));
            slices.add(completedSlice);

            PieSlice remainingSlice = new PieSlice();
            remainingSlice.setValue(100 - progress);
            remainingSlice.setColor(ContextCompat.getColor(context, R.color.grey));
            slices.add(remainingSlice);
        } else {
            PieSlice remainingSlice = new PieSlice();
            remainingSlice.setValue(100);
            remainingSlice.setColor(ContextCompat.getColor(context, R.color.grey));
            slices.add(remainingSlice);
        }

        // Update score.
        scoreTextView.setText(String.valueOf(Math.round(progress)));

        // Update the pie chart.
        pieChart.setWidthScaleRadius(0.9);
        pieChart.setRadiusScaleTransparent(0.78);
        pieChart.setRadiusScaleInside(0.72);
        pieChart.setCenterTextSize(0);
        pieChart.setPercentTextSize(0);
        pieChart.setAnimatedFlag(true);
        pieChart.setAnimatorDuration(400);
        pieChart.setStartAngle(270);
        pieChart.setPieData(slices);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logCall();

        // Get the number of levels in order.
        levels = 2;
        // The count of levels is 2 when the "unit_levels" setting is absent. Non-numeric content
        // makes Integer.parseInt throw NumberFormatException during onCreate.
        Setting setting = LocalRepository.getSetting(context, "unit_levels");
        if (setting != null) {
            levels = Integer.parseInt(setting.content);
        }
        Logger.debug("levels: %d", levels);

        // Get the number of units, lessons, and questions.
        units = LocalRepository.getUnitCount(context);
        // These counts are read once per creation. onResume reuses them rather than querying
        // again.
        lessons = LocalRepository.getLessonCount(context);
        totalQuestions = LocalRepository.getQuestionCount(context);

        // A two-level course has one assessment per unit.
        if (levels == 2) {
            // With two levels the assessment total equals the unit count, and getAssessmentCount
            // is not queried.
            totalAssessments = units;
        } else {
            totalAssessments = LocalRepository.getAssessmentCount(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.logCall();

        // Get the root view of the fragment.
        rootView = inflater.inflate(R.layout.fragment_tab_dashboard, container, false);

        // Set the upgrade card.
        upgradeHolder = rootView.findViewById(R.id.upgrade_holder);
        upgradeCard = upgradeHolder.findViewById(R.id.upgrade_card);
        // Clicks on the upgrade card are handled in this fragment's onClick.
        upgradeCard.setOnClickListener(this);
        upgradeText = upgradeHolder.findViewById(R.id.upgrade_text);
        upgradeCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.button_green_enabled));
        upgradeText.setText(context.getString(R.string.upgrade_now));

        // Set the study holder. Hide the study section if the course is without lessons.
        studyHolder = rootView.findViewById(R.id.study_holder);
        // Section visibility is decided once per view creation. The counts shown inside the
        // sections are refreshed in onResume.
        studyHolder.setVisibility(LocalRepository.getLessonCount(context) > 0 ? View.VISIBLE
            : View.GONE);

        // Set the flashcards text view.
        flashcardsText = rootView.findViewById(R.id.flashcards);

        // Set the glossaries text view.
        glossariesText = rootView.findViewById(R.id.glossaries);

        // Set the flashcards holder. Hide the flashcards section if the course is without flashcards.
        flashcardsHolder = rootView.findViewById(R.id.flashcards_holder);
        FlashcardsFragment.State state = FlashcardsFragment.State.EVERYTHING;
        // EVERYTHING counts all flashcards regardless of the saved filter. onResume uses the same
        // state for the shown count.
        if (LocalRepository.countFlashcards(context, state) == 0) {
            flashcardsHolder.setVisibility(View.GONE);
        }

        // Set the glossaries holder. Hide the glossaries section if the course is without
        // glossaries.
        glossariesHolder = rootView.findViewById(R.id.glossaries_holder);
        if (LocalRepository.getGlossaryCount(context) == 0) {
            glossariesHolder.setVisibility(View.GONE);
        }

        // Set the study chart and score.
        studyChart = rootView.findViewById(R.id.chart_progress_study);
        studyScore = rootView.findViewById(R.id.score_study);

        // Set the units text view.
        unitsText = rootView.findViewById(R.id.units);
        unitsText.setText(String.valueOf(units));

        // Set the lessons text view.
        lessonsText = rootView.findViewById(R.id.lessons);
        lessonsText.setText(String.valueOf(lessons));

        // Set the time text view.
        timeText = rootView.findViewById(R.id.time);

        // Set the practice holder. Hide the practice section if the course is without questions.
        practiceHolder = rootView.findViewById(R.id.practice_holder);
        practiceHolder.setVisibility(LocalRepository.getQuestionCount(context) > 0 ? View.VISIBLE
            : View.GONE);

        // Set the practice chart and score.
        practiceChart = rootView.findViewById(R.id.chart_progress_practice);
        practiceScore = rootView.findViewById(R.id.score_practice);

        // Set the assessments text view.
        assessmentsText = rootView.findViewById(R.id.assessments);

        // Set the questions text view.
        questionsText = rootView.findViewById(R.id.questions);

        // Set the quiz time text view.
        quizTimeText = rootView.findViewById(R.id.quiz_time);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Upgrade visibility is decided on every resume instead of once at view creation, so it
        // follows the current premium status.
        Logger.logCall();

        // Show or hide the upgrade section.
        upgradeHolder.setVisibility(Premium.getInstance().isPremium(context) ? View.GONE
            : View.VISIBLE);

        // Get the time stats.
        quizTimes = LocalRepository.getQuizTimes(context);
        // Each times array must hold at least two entries. The first two are shown as "first /
        // second" through TimeFormatter.
        studyTimes = LocalRepository.getStudyTimes(context);

        // Update the time text views.
        timeText.setText(TimeFormatter.format(studyTimes[0]) + " / " + TimeFormatter.format(
            studyTimes[1]));
        quizTimeText.setText(TimeFormatter.format(quizTimes[0]) + " / " + TimeFormatter.format(
            quizTimes[1]));

        // Update the flashcards text view.
        FlashcardsFragment.State state = FlashcardsFragment.State.EVERYTHING;
        flashcardsText.setText(String.valueOf(LocalRepository.countFlashcards(context, state)));

        // Update the glossaries text view.
        glossariesText.setText(String.valueOf(LocalRepository.getGlossaryCount(context)));

        // Display the study and practice progress.
        float unitsCompleted = LocalRepository.getStudyProgress(context, 0L);
        // Study progress is used as a percentage from 0 to 100, the range updateProgressChart
        // expects.
        updateProgressChart(studyChart, studyScore, unitsCompleted);
        int correctAnswers = LocalRepository.getCorrectAnswers(context);
        int incorrectAnswers = LocalRepository.getIncorrectAnswers(context);
        updateAnswerChart(practiceChart, practiceScore, correctAnswers, incorrectAnswers);

        // Get the number of completed assessments.
        completedAssessments = LocalRepository.getCompletedAssessments(context, levels);

        // Update the assessments text view.
        assessmentsText.setText(
            String.valueOf(totalAssessments) + " / " + String.valueOf(completedAssessments));

        // Update the questions text view.
        int answers = correctAnswers + incorrectAnswers;
        questionsText.setText(
            String.valueOf(totalQuestions) + " / " + String.valueOf(answers));

        // Compute the questions progress.
        float questionsCompleted = totalQuestions > 0 ? answers / (float) totalQuestions * 100 : 0;

        // Show the rate dialog if the user has completed study or practice assignments.
        float target = (float) remoteConfig.getDouble(
            getString(R.string.remote_config_show_rate_dialog));
        // questionsCompleted is answers over total questions as a percentage. Example: 30 answers
        // out of 120 questions give 25. A course without questions gives 0 instead of dividing by
        // zero.
        Logger.debug("target: %s, unitCompletion: %s, questionCompletion: %s", target,
            unitsCompleted, questionsCompleted);
        // One percentage must strictly exceed the remote target. With a target of 50, exactly 50
        // does not trigger the dialog. showRateDialog applies its own seven-day and disable
        // checks, so it can be called on every resume.
        if (unitsCompleted > target || questionsCompleted > target) {
            showRateDialog();
        }

        // Update the assessments progress.
        float assessmentProgress =
            totalAssessments > 0 ? completedAssessments / (float) totalAssessments * 100 : 0;

        // Update the overall score.
        float overallScore = answers > 0 ? 100f / answers * correctAnswers : 0f;

        // Log the user's study progress.
        analytics.setUserProperty(
            getString(R.string.analytics_user_property_study_completed),
            String.valueOf(unitsCompleted));
        // Example: 3 of 12 assessments give 25.0. String.valueOf writes floats with a decimal
        // part, such as "25.0".
        analytics.setUserProperty(
            getString(R.string.analytics_user_property_assessments_completed),
            String.valueOf(assessmentProgress));
        analytics.setUserProperty(
            getString(R.string.analytics_user_property_questions_completed),
            String.valueOf(questionsCompleted));
        // This uses the same formula as the practice chart's percentage, left unrounded.
        analytics.setUserProperty(
            getString(R.string.analytics_user_property_overall_score),
            String.valueOf(overallScore));
        analytics.setUserProperty(
            getString(R.string.analytics_user_property_premium),
            String.valueOf(Premium.getInstance().isPremium(context)));
        // The purchase type is "subs" when the remote flag is true and "inapp" otherwise.
        analytics.setUserProperty(
            getString(R.string.analytics_user_property_purchase_type),
            remoteConfig.getBoolean(
                context.getString(R.string.remote_config_purchase_type_subs)) ? "subs" : "inapp");
    }

    @Override
    public void onClick(View view) {
        Logger.logCall();

        // Get the view id.
        int id = view.getId();

        if (id == R.id.upgrade_card) {
            // Navigate to the upgrade activity.
            Navigator.startUpgradeActivity(context);
        } else {
            // Views other than the upgrade card go to BaseFragment's handler.
            super.onClick(view);
        }
    }
}
