/*
 * Shows one assessment question with its answers and records the user's choice and the time spent.
 * onCreate loads the question, its assessment, the saved question state and the answer list from
 * LocalRepository, and onCreateView builds one item per answer. In review mode each answer gets a
 * correct or incorrect icon, earlier choices are tinted, and nothing is clickable. Otherwise the
 * answers act as radio buttons: a click highlights one and tells the host to move on. Time is
 * counted between startTimer and accumulateTime, and outside review mode onPause writes the
 * choice, the result and one log per answer back to LocalRepository.
 */
package app.study;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.util.LocalRepository;
import app.util.Logger;
import app.util.SummaryHost;
import app.model.Answer;
import app.model.AnswerRecord;
import app.model.Assessment;
import app.progress.AnswerLog;
import app.progress.QuestionAnswerRecord;
import io.seldatra.android.Navigator;
import io.seldatra.android.ui.CustomFrameLayout;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.statistics.R;

import java.util.ArrayList;

/**
 * Displays an answer question and a list of possible answers.
 *
 */
public class QuestionFragment extends BaseFragment {

    /**
     * Set in startTimer when the options menu is created or the fragment resumes, and moved on by
     * accumulateTime, which measures from here.
     */
    private long reviewStartTime;
    /**
     * Running total in milliseconds. It is reset in each onResume from the stored state and
     * written back by saveAnswers.
     */
    private long timeSpent;
    private LinearLayout answerContainer;
    private CustomWebView contentView;
    private AnswerRecord question;
    /**
     * Items are added to answerContainer in this order, so an index in this list is also a child
     * index in selectAnswer and, plus one, the position that saveAnswers writes.
     */
    private ArrayList<Answer> answers;
    private Assessment unit;
    private SummaryHost callback;
    /**
     * Saved record for this question in this assessment: answerId holds the chosen answer and
     * timeSpent the stored total. It is reloaded in onResume.
     */
    private QuestionAnswerRecord state;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace();
        // The host must implement SummaryHost, or this cast throws.
        callback = (SummaryHost) context;
        question = (AnswerRecord) asset;
        unit = (Assessment) secondAsset;
        Logger.debug("unit: %s, question: %s", unit.id, question);
        // Later code reads state.answerId and state.timeSpent without a null check, so a record is
        // expected here even for a question never answered.
        state = LocalRepository.getQuestionState(context, question.id, unit.id);
        Logger.debug("state: %s", state);
        answers = LocalRepository.getAnswers(context, question.id, unit.id);
        Logger.debug("answers: %d", answers.size());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.value(question.id);
        callback.setHeaderVisible(true);
        // Timing also restarts whenever the host builds this page's menu; the span is closed by
        // accumulateTime in onDestroyOptionsMenu.
        startTimer();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.trace();
        rootView = inflater.inflate(R.layout.fragment_question, container, false);

        contentView = rootView.findViewById(R.id.web_content);
        contentView.loadData(question.content, null, null);

        // Tint the question by whether it was answered correctly (5) or not
        if (Navigator.Destination.FRAGMENT_QUESTION_REVIEW.equals(destination)) {
            // For example, a state of 5 gives the correct tint, any other non-zero value such as 6
            // the incorrect one, and 0 no tint at all.
            final int state = question.answer_state_state;
            if (0 != state) {
                final boolean isCorrect = 5 == state;
                rootView.setBackgroundColor(ContextCompat
                        .getColor(context, (isCorrect ? R.color.correct_transparent : R.color.incorrect_transparent)));
            }
        }
        answerContainer = rootView.findViewById(R.id.answer_container);
        // Starts from an empty container so that child i lines up with index i of answers.
        answerContainer.removeAllViews();

        // Add answers with a radio box clicklistener, lay on hover answer state
        // also "unanswered" or previously "selected" answer, the selected is the state_answer_id
        // record field
        final int size = answers.size();
        CustomFrameLayout lastSelected = null;
        for (int i = 0; i < size; i++) {
            final Answer answer = answers.get(i);
            final CustomFrameLayout answerItem = (CustomFrameLayout)
                    inflater.inflate(R.layout.view_answer_item, answerContainer, false);
            answerItem.setTag(answer);
            final CustomWebView webView = answerItem.findViewById(R.id.web_content);
            webView.loadData(answer.content, null, null);
            final ImageView icon = answerItem.findViewById(R.id.icon);
            if (Navigator.Destination.FRAGMENT_QUESTION_REVIEW.equals(destination)) {
                // Selected in state
                if (answer.id == state.answerId) {
                    // Selected in review
                    answerItem.setBackgroundColor(ContextCompat.getColor(context, R.color.grey));
                }
                // Every answer shows whether it is correct, whichever one was chosen.
                final Drawable background = ContextCompat.getDrawable(context,
                        answer.correct ? R.drawable.ic_correct : R.drawable.ic_incorrect);
                icon.setBackground(background);
                // Selected in question
                if (question.state_answer_id == answer.id) {
                    answerItem.setBackgroundColor(ContextCompat.getColor(context, R.color.light));
                }
            } else {
                final Drawable background = ContextCompat.getDrawable(context, R.drawable.button_radio);
                icon.setBackground(background);
                // Selected in state
                if (answer.id == state.answerId) {
                    // Only remembered here; the highlight is applied after the loop, once every
                    // item is in the container, because selectAnswer walks all the children.
                    lastSelected = answerItem;
                }
                // Selection is only possible outside review mode
                answerItem.setOnClickListener(this);
            }
            answerContainer.addView(answerItem);
        }
        // Highlight any previous selection
        if (null != lastSelected) {
            // Passing false restores the highlight without calling next, so reopening a question
            // does not skip ahead.
            selectAnswer(lastSelected, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        Logger.value(question.id);
        // Closes the current timed span when this page's menu goes away.
        accumulateTime();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.trace();
        contentView.destroy();
        // Each answer item holds its own web view, so all of them are destroyed along with the
        // question's.
        final int size = answerContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            final CustomWebView webView = answerContainer.getChildAt(i)
                    .findViewById(R.id.web_content);
            if (null != webView) {
                webView.destroy();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.trace();
        // Time is added only while this fragment's menu is marked visible, so a page that was
        // resumed but not shown adds nothing here.
        if (isMenuVisible()) {
            accumulateTime();
        }
        // Runs after accumulateTime so the saved total includes the span just closed.
        saveAnswers();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace();
        // Reload timing data
        state = LocalRepository.getQuestionState(context, question.id, unit.id);
        // timeSpent restarts from the stored total on each resume, and timing from now.
        timeSpent = state.timeSpent;
        startTimer();
    }

    @Override
    public void onClick(final View clicked) {
        Logger.trace();
        // A user click passes true, so choosing an answer also asks the host to advance.
        selectAnswer(clicked, true);
    }

    /**
     * Highlight selection
     */
    private void selectAnswer(final View clicked, final boolean doNext) {
        Logger.debug("mIndex: %d", index);

        final Answer answer = (Answer) clicked.getTag();
        Logger.debug("answer: %s", answer.id);

        // The tag is the same object that was taken from answers, so indexOf finds it whether or
        // not Answer overrides equals, and its index is also its child index.
        final int selectedIndex = answers.indexOf(answer);
        Logger.debug("selectedIndex: %s", selectedIndex);

        final int size = answerContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            // Highlight icon and whole selected item
            final View view = answerContainer.getChildAt(i);
            final ImageView icon = view.findViewById(R.id.icon);
            // Exactly one child ends up marked selected and the rest are cleared; saveAnswers
            // later reads the choice back from this icon state.
            final boolean selected = selectedIndex == i;
            icon.setSelected(selected);
            view.setBackgroundColor(ContextCompat
                    .getColor(context, (selected ? R.color.background : R.color.off_light)));
        }
        if (doNext) {
            callback.next();
        }
    }

    private void saveAnswers() {
        Logger.debug("isReview: %b", Navigator.Destination.FRAGMENT_QUESTION_REVIEW.equals(destination));
        // Review mode only displays earlier results, so nothing is written.
        if (!Navigator.Destination.FRAGMENT_QUESTION_REVIEW.equals(destination)) {
            // Save a record of any answer selected by user, if any
            state.timeSpent = timeSpent;

            // Question state: 0 unanswered, 5 correct, 6 incorrect
            int questionState = 0;

            // Get selected answer id and question state_flag state - unanswered, correct or incorrect
            final int size = answerContainer.getChildCount();
            // The first item whose icon is selected decides the result. If none is selected,
            // answerId keeps its loaded value and the state stays 0.
            for (int i = 0; i < size; i++) {
                final View view = answerContainer.getChildAt(i);
                final ImageView icon = view
                        .findViewById(R.id.icon);
                if (icon.isSelected()) {
                    final Object tag = view.getTag();
                    if (tag instanceof Answer) {
                        final Answer answer = (Answer) tag;
                        state.answerId = answer.id;
                        if (answer.correct) {
                            questionState = 5;
                        } else {
                            questionState = 6;
                        }
                    }
                    break;
                }
            }

            // Save state of answers, according to user selection
            final int length = answers.size();
            for (int i = 0; i < length; i++) {
                final Answer answer = answers.get(i);
                final AnswerLog answerLog = new AnswerLog();
                answerLog.answerId = answer.id;
                answerLog.assessmentId = unit.id;
                // Positions are 1-based: the first answer listed is saved as 1.
                answerLog.position = i + 1;
                // Only the chosen answer carries the result. For example, with three answers and
                // the second one chosen and correct, the logs get states 0, 5 and 0 at positions
                // 1, 2 and 3.
                answerLog.state =
                        state.answerId == answerLog.answerId ? questionState : 0;
                LocalRepository.save(context, answerLog);
            }

            // The question record is saved after the answer logs and carries the chosen answerId
            // and the total time.
            LocalRepository.save(context, state);
        }
    }

    /**
     * Starts the timer
     */
    private void startTimer() {
        Logger.trace();
        reviewStartTime = System.currentTimeMillis();
    }

    /**
     * Adds accumulated time from def start time to now, which becomes the new start time
     */
    private void accumulateTime() {
        Logger.trace();
        final long now = System.currentTimeMillis();
        // Moving the start to now keeps later calls from counting the same time twice. A start at
        // 1000 and a now of 4000 adds 3000, and the next span starts at 4000.
        timeSpent += now - reviewStartTime;
        reviewStartTime = now;
    }

    public static QuestionFragment newInstance(final AnswerRecord answerRecord,
            final Assessment assessment, final Navigator.Destination destination,
            final int index) {
        final QuestionFragment fragment = new QuestionFragment();
        final Bundle args = new Bundle();
        args.putParcelable("args_asset_1", answerRecord);
        args.putParcelable("args_asset_2", assessment);
        // onCreate casts asset to AnswerRecord and secondAsset to Assessment, and destination
        // chooses between review and answer mode, so the types passed here must match.
        args.putSerializable("args_destination", destination);
        args.putInt("args_index", index);
        fragment.setArguments(args);
        return fragment;
    }
}
