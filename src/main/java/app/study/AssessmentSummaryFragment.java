/*
 * Shows the saved results of one assessment and launches study or review from it. onStart reloads
 * the questions from LocalRepository, counts correct (state 5) and incorrect (state 6) answers and
 * their time, then calls updateSummary and populateQuestionList. updateSummary fills in the score,
 * the times, the pie chart and the start button's label. populateQuestionList builds one tappable
 * row per question. onClick either opens the assessment builder (id 0) or shuffles the list and
 * starts the questions; the review button and each row open the review screen at an index.
 * onCreate must set the assessment and onCreateView must find the views before onStart runs.
 */
package app.study;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.chart.PieSlice;
import app.progress.QuestionAnswerRecord;
import io.seldatra.android.Navigator;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.android.ui.PieChart;
import io.seldatra.statistics.R;
import app.model.AnswerRecord;
import app.model.Assessment;
import app.util.LocalRepository;
import app.util.Logger;
import app.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;

public class AssessmentSummaryFragment extends BaseFragment {
    private TextView scoreText;
    private TextView questionsText;
    private TextView timeText;
    private TextView correctIncorrectText;

    /**
     * Saved in onCreateView so that populateQuestionList can inflate rows later, outside that
     * callback.
     */
    private LayoutInflater inflater;
    /**
     * Shown only when at least one question has been answered; it is hidden otherwise.
     */
    private View reviewHolder;
    private ViewGroup questionsHolder;
    private PieChart progressChart;
    private Button startButton;
    private Button reviewButton;

    /**
     * Cast in onCreate from the asset that BaseFragment reads from the arguments under
     * "args_asset_1".
     */
    private Assessment assessment;
    /**
     * Replaced on each onStart. The start button shuffles it in place and hands this same list on
     * to the question screen.
     */
    private ArrayList<AnswerRecord> questions = new ArrayList<>();
    /**
     * These four fields are reset and recomputed together in onStart; updateSummary and
     * populateQuestionList only read them.
     */
    private boolean hasProgress;
    private int correctCount;
    private int incorrectCount;
    private long totalTime;

    /**
     * Factory method for creating a new fragment instance
     *
     * @param assessment            Assessment to display
     * @param includeSubcategories  Include questions from subcategories
     * @param title                 Screen title
     */
    public static AssessmentSummaryFragment newInstance(Assessment assessment,
                                                        boolean includeSubcategories,
                                                        String title) {
        Logger.info(assessment);

        AssessmentSummaryFragment fragment = new AssessmentSummaryFragment();

        // These keys are the ones BaseFragment.onCreate reads into asset, title and
        // includeSubcategories. No "args_index" is put here, so index reads as the Bundle default
        // 0.
        Bundle args = new Bundle();
        args.putParcelable("args_asset_1", assessment);
        args.putString("args_title", title);
        args.putBoolean("args_boolean", includeSubcategories);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the counts that onStart computed, so onStart must run before this method.
     */
    private void updateSummary() {
        // The start label depends on two things: whether there is progress, and whether id 0 (the
        // all-questions set) is shown.
        Logger.trace();

        // set text
        if (hasProgress) {
            if (0 == assessment.id) {                       // all questions
                startButton.setText(R.string.create_new_assessment);
            } else {
                startButton.setText(R.string.restart_assessment);
            }
        } else {
            if (0 == assessment.id) {                       // all questions
                startButton.setText(R.string.create_assessment);
            } else {
                startButton.setText(R.string.start_assessment);
            }
        }

        // set data
        ArrayList<PieSlice> pieSlices = new ArrayList<>();
        // Zero defaults make the no-progress path show a score of 0 and zero average time.
        float percentage = 0;
        PieSlice pieSlice;
        long avgTime = 0L;
        if (hasProgress) {
            // This branch runs only when hasProgress is set, and onStart sets it only when correct +
            // incorrect > 0, so the divisor is never zero. For example, 3 correct and 1 incorrect
            // with totalTime 40000 gives avgTime 10000 and percentage 75.
            avgTime = totalTime / (correctCount + incorrectCount);
            // Dividing 100f first keeps the maths in float. For example, 2 correct and 1 incorrect
            // gives 2 * 33.33 = 66.67, which the score text rounds to 67.
            percentage = correctCount * (100f / (correctCount + incorrectCount));
            Logger.debug("correct: %s", percentage);

            // The correct slice is added first and the incorrect slice after the branch, so the
            // two slices sum to 100. Without progress the chart has one grey slice of 100.
            PieSlice piePart = new PieSlice();
            piePart.setValue(percentage);
            piePart.setColor(ContextCompat.getColor(context, R.color.correct));
            pieSlices.add(piePart);

            pieSlice = new PieSlice();
            pieSlice.setValue(100 - percentage);
            pieSlice.setColor(ContextCompat.getColor(context, R.color.incorrect));
        } else {
            totalTime = 0L;

            pieSlice = new PieSlice();
            pieSlice.setValue(100);
            pieSlice.setColor(ContextCompat.getColor(context, R.color.grey));
        }
        pieSlices.add(pieSlice);

        // refresh score / questions text
        scoreText.setText(String.valueOf(Math.round(percentage)));
        // This counts every loaded question, answered or not. The score, by contrast, uses only
        // the answered ones.
        questionsText.setText(String.valueOf(questions.size()));

        // refresh time text
        Logger.debug("total: %s, avg: %s", totalTime, avgTime);
        // Shown as "total / average", each part formatted by TimeFormatter. Without progress both
        // parts are zero.
        timeText.setText(TimeFormatter.format(totalTime) + " / " + TimeFormatter.format(avgTime));
        correctIncorrectText.setText(correctCount + " / " + incorrectCount);

        // The radius ratios and zero text sizes are passed straight to PieChart, and they are
        // applied again on every onStart along with the data.
        progressChart.setWidthScaleRadius(0.90);
        progressChart.setRadiusScaleTransparent(0.78);
        progressChart.setRadiusScaleInside(0.72);
        progressChart.setCenterTextSize(0);
        progressChart.setPercentTextSize(0);

        // set & refresh
        progressChart.setAnimatedFlag(true);
        progressChart.setAnimatorDuration(400L);
        progressChart.setStartAngle(270); // start on angle top
        // The data is set last, after the styling and animation settings, so the animated draw
        // uses them.
        progressChart.setPieData(pieSlices);
    }

    /**
     * Rows are rebuilt from scratch on every onStart, so the old rows are removed first.
     */
    private void populateQuestionList() {
        Logger.trace();

        // Rows are built only when there is progress; otherwise the whole review area is hidden
        // and the old rows are left in place.
        if (hasProgress) {
            reviewHolder.setVisibility(View.VISIBLE);
            questionsHolder.removeAllViews();

            int total = questions.size();
            for (int i = 0; i < total; ++i) {
                AnswerRecord question = questions.get(i);
                Logger.debug("question: %s", question);

                View view = inflater.inflate(R.layout.view_answer_item,
                                             questionsHolder,
                                             false);
                // The list index is stored as the tag. onClick reads it back for any view whose id
                // matches neither button and opens the review at that position.
                view.setTag(i);
                view.setOnClickListener(this);

                // set icon
                ImageView iconView = view.findViewById(R.id.icon);
                // State 0 hides the icon and 5 marks the row correct. Any other non-zero state is
                // styled as incorrect, although onStart counts only 6 as incorrect.
                if (question.answer_state_state != 0) {
                    boolean isCorrect = 5 == question.answer_state_state;
                    view.setBackgroundColor(ContextCompat.getColor(context,
                            isCorrect ? R.color.correct_transparent : R.color.incorrect_transparent));
                    iconView.setBackground(ContextCompat.getDrawable(context,
                            isCorrect ? R.drawable.ic_correct : R.drawable.ic_incorrect));
                } else {
                    // For state 0 only the icon is hidden; the row keeps its default background.
                    iconView.setVisibility(View.GONE);
                }

                // set question content
                CustomWebView questionWebView = view.findViewById(R.id.web_content);
                questionWebView.loadData(question.content, null, null);
                // The row was inflated with attachToRoot false so that it can be configured before
                // it is added here.
                questionsHolder.addView(view);
            }
        } else {
            reviewHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Creates answer records for the questions and starts the assessment
     *
     * @param context               Context
     * @param questions             List of questions
     * @param assessment            Assessment object
     * @param includeSubcategories  Include questions from subcategories
     * @param index                 Selected question index
     */
    public static void startQuestions(Context context,
                                      ArrayList<AnswerRecord> questions,
                                      Assessment assessment,
                                      boolean includeSubcategories,
                                      int index,
                                      String title) {
        Logger.trace();

        // Positions are 1-based and follow the list's current order. Three questions get positions
        // 1, 2 and 3, and after the shuffle in onClick that is the shuffled order.
        int position = 0;
        for (AnswerRecord question : questions) {
            QuestionAnswerRecord questionAnswerRecord = new QuestionAnswerRecord();
            questionAnswerRecord.time = 0;
            questionAnswerRecord.position = ++position;
            questionAnswerRecord.questionId = question.id;
            questionAnswerRecord.assessmentId = assessment.id;
            questionAnswerRecord.stateTime = 0;

            // One record is inserted per question, each with time and stateTime starting at zero.
            LocalRepository.insertAnswer(context, questionAnswerRecord);
        }
        // Runs once, after every record above is inserted and before the question activity opens.
        LocalRepository.clearAnswers(context, assessment.id);

        // Receives the same list that was just numbered, so positions and pager order agree. The
        // second asset slot is null.
        Navigator.startDestinationActivity(context,
                                           Navigator.Destination.ACTIVITY_VIEWPAGER_QUESTIONS,
                                           assessment,
                                           questions,
                                           null,
                                           includeSubcategories,
                                           index,
                                           title);
    }

    /**
     * Opens the review destination with the same arguments as startQuestions, but with no records
     * written. The review button passes 0 and the rows pass their tag.
     */
    private void openQuestionReview(int questionIndex) {
        Logger.debug("index: %d", questionIndex);

        Navigator.startDestinationActivity(context,
                                           Navigator.Destination.ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW,
                                           assessment,
                                           questions,
                                           null,
                                           includeSubcategories,
                                           questionIndex,
                                           title);
    }

    /**
     * super.onCreate must run first, because BaseFragment fills asset, context and analytics from
     * the arguments. The cast requires the argument to be an Assessment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assessment = (Assessment) asset;
        Logger.debug("includeSubcategories: %b", includeSubcategories);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, assessment.name);
        analytics.logEvent(getString(R.string.analytics_event_view_assessment_summary), params);
    }

    /**
     * Caches the inflater and finds every view that onStart later fills. Both buttons route clicks
     * to this fragment's onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.trace();

        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_assessment_summary,
                                    container,
                                    false);

        reviewHolder = rootView.findViewById(R.id.review_holder);
        questionsHolder = rootView.findViewById(R.id.questions_holder);
        progressChart = rootView.findViewById(R.id.chart_progress);

        startButton = rootView.findViewById(R.id.button_start);
        startButton.setOnClickListener(this);
        reviewButton = rootView.findViewById(R.id.button_review);
        reviewButton.setOnClickListener(this);

        scoreText = rootView.findViewById(R.id.score);
        questionsText = rootView.findViewById(R.id.questions);
        timeText = rootView.findViewById(R.id.time);
        correctIncorrectText = rootView.findViewById(R.id.correct_incorrect);

        return rootView;
    }

    /**
     * Destroys each row's web view when the view hierarchy goes away. Rows without a web_content
     * view are skipped by the null check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.trace();

        int count = questionsHolder.getChildCount();
        for (int i = 0; i < count; ++i) {
            CustomWebView webView = questionsHolder.getChildAt(i).findViewById(R.id.web_content);
            if (null != webView) {
                webView.destroy();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // update from local repository
        if (0L == assessment.id) {                  // all questions
            questions = LocalRepository.getAllQuestions(context);
        } else if (includeSubcategories) {
            // Questions from subcategories are included only when the caller asked for them in
            // newInstance.
            questions = LocalRepository.getAssessmentQuestionsWithSubcategories(context,
                                                                                assessment.id);
        } else {
            questions = LocalRepository.getAssessmentQuestions(context, assessment.id);
        }
        // onStart runs each time the fragment becomes visible, so the counts must be reset here or
        // they would add up across visits.
        hasProgress = false;
        correctCount = 0;
        incorrectCount = 0;
        totalTime = 0L;
        // Only states 5 and 6 are counted, and continue skips the time of all other states. For
        // example, states 5, 6 and 0 with times 10, 20 and 30 give correct 1, incorrect 1 and
        // totalTime 30.
        for (AnswerRecord question : questions) {
            if (5 == question.answer_state_state) {
                correctCount++;
            } else if (6 == question.answer_state_state) {
                incorrectCount++;
            } else {
                continue;
            }
            totalTime += question.state_time;
        }
        // Progress means at least one answer was judged correct or incorrect.
        if (correctCount + incorrectCount > 0) {
            hasProgress = true;
        }
        Logger.debug("hasProgress: %b, correct: %d, incorrect: %d",
                     hasProgress,
                     correctCount,
                     incorrectCount);

        // Both calls read the counts and list computed above, so they must come after the loop.
        updateSummary();
        populateQuestionList();
    }

    /**
     * The buttons are matched by id. Any other view, such as an answer row, falls to the default
     * branch.
     */
    @Override
    public void onClick(View view) {
        int position;
        int id = view.getId();
        switch (id) {
            case R.id.button_start:
                Logger.info("(Re)Start button clicked");

                // The all-questions set has no fixed question list, so the button opens the
                // builder instead. The cast requires the host context to be an Activity.
                if (0L == assessment.id) {      // create new
                    Navigator.startAssessmentBuilder((Activity) context);
                    return;
                }

                // Shuffles the fragment's own list in place before numbering, so each start uses a
                // new order.
                Collections.shuffle(questions);
                // index comes from the BaseFragment arguments; newInstance never sets it, so it is
                // 0 here.
                startQuestions(context,
                               questions,
                               assessment,
                               includeSubcategories,
                               index,
                               title);

                // analytics event
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, assessment.name);
                analytics.logEvent(getString(R.string.analytics_event_view_assessment),
                                   params);

                break;
            case R.id.button_review:
                Logger.info("Review button clicked");

                // Review always starts from the first question of the current list order.
                openQuestionReview(0);

                break;
            default:
                Logger.info("Specific item clicked");

                // The instanceof check skips views whose tag is null or not an Integer.
                if (view.getTag() instanceof Integer) {
                    position = (Integer) view.getTag();
                    openQuestionReview(position);
                }

                break;
        }
    }

}
