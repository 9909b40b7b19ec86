/*
 * Lets the user pick top-level units for a custom assessment and starts it. onCreateView adds one
 * check box per unit, skipping premium units for a user without premium, and keeps each unit as
 * its box's tag. onClick collects the questions of the checked units and their child units,
 * shuffles them and hands them to AssessmentSummaryFragment, then closes the activity with
 * RESULT_OK.
 */
package assessment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.model.AnswerRecord;
import app.model.Assessment;
import app.study.AssessmentSummaryFragment;
import app.study.BaseFragment;
import app.util.LocalRepository;
import app.util.Logger;
import app.util.Premium;
import app.util.TimeFormatter;

import io.seldatra.statistics.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a custom assessment: a check box for each unit the user may open, and Start, which runs
 * the checked units' questions, shuffled, under the assessment of id 0.
 */
public class AssessmentBuilderFragment extends BaseFragment {
    /**
     * Holds the boxes in the order they were added, so onClick can read their state and units
     * without searching the layout.
     */
    private final List<CheckBox> checkBoxes = new ArrayList<>();

    public static AssessmentBuilderFragment newInstance() {
        AssessmentBuilderFragment fragment = new AssessmentBuilderFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.trace();
        rootView = inflater.inflate(R.layout.fragment_assessment_builder, container, false);

        LinearLayout unitsHolder = rootView.findViewById(R.id.units_holder);
        boolean premium = Premium.getInstance().isPremium(context);
        // Parent id 0 selects the top-level units.
        for (Assessment unit : LocalRepository.getUnits(context, 0)) {
            if (unit.premium && !premium) {
                continue;
            }
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(TimeFormatter.formatName(unit.name));
            checkBox.setTag(unit);
            unitsHolder.addView(checkBox);
            checkBoxes.add(checkBox);
        }
        rootView.findViewById(R.id.button_start).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        ArrayList<AnswerRecord> questions = new ArrayList<>();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                // The unit id is also the assessment id that queryQuestions binds, so each
                // record's state is the state in that unit's own assessment.
                questions.addAll(LocalRepository.getAssessmentQuestionsWithSubcategories(context, ((Assessment) checkBox.getTag()).id));
            }
        }
        // With nothing checked, or only units without questions, the tap does nothing and the
        // screen stays open.
        if (questions.isEmpty()) {
            return;
        }
        Collections.shuffle(questions);

        // A new Assessment keeps the default id 0, the id of the custom assessment.
        Assessment assessment = new Assessment();
        assessment.name = getString(R.string.custom_assessment);
        AssessmentSummaryFragment.startQuestions(context, questions, assessment, false, 0, assessment.name);

        Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
