/*
 * Turns a Destination into either a fragment shown in the current screen's container or an Intent
 * for a hosting activity. createFragment maps destinations to fragment factories and casts the
 * generic asset arguments to the type each factory needs; showFragment places the result in
 * R.id.container. startDestinationActivity, startAssessmentBuilder and startUpgradeActivity each
 * pick an activity class. The first two pack their arguments with buildArguments into one Bundle
 * stored under the args_intent_extra extra.
 */
package io.seldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.study.AssessmentSummaryFragment;
import app.study.BaseFragment;
import app.study.FlashcardFragment;
import app.study.FlashcardsFragment;
import app.study.GlossaryDetailFragment;
import app.study.GlossarySearchFragment;
import app.study.LessonFragment;
import app.study.QuestionFragment;

import assessment.AssessmentBuilderFragment;

import io.seldatra.android.activity.UpgradeActivity;
import io.seldatra.android.activity.ViewActivity;
import io.seldatra.android.activity.ViewPagerActivity;
import io.seldatra.statistics.R;

import java.util.ArrayList;

import app.model.Assessment;
import app.model.Asset;
import app.model.Flashcard;
import app.model.GlossaryItem;
import app.model.Lesson;
import app.model.AnswerRecord;

import app.util.Logger;

/**
 * Navigation logic.
 */
public class Navigator {
    /**
     * The three ACTIVITY_VIEW_ names and every FRAGMENT_ name map to a fragment in createFragment;
     * the ACTIVITY_VIEWPAGER_ names map only to an activity.
     */
    public enum Destination {
        ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS,
        ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY,
        ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS,
        ACTIVITY_VIEWPAGER_QUESTIONS,
        ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW,

        ACTIVITY_VIEW_GLOSSARY_LIST,
        ACTIVITY_VIEW_ASSESSMENT_SUMMARY,
        ACTIVITY_VIEW_FLASHCARD_LIST,

        FRAGMENT_GLOSSARY,
        FRAGMENT_FLASHCARD,
        FRAGMENT_QUESTION,
        FRAGMENT_QUESTION_REVIEW,
        FRAGMENT_LESSON,

        FRAGMENT_ASSESSMENT_BUILDER,
    }

    /**
     * Returns null for the ACTIVITY_VIEWPAGER_ destinations, which fall to the default branch. A
     * non-null asset1 or asset2 must be the type the chosen case casts to, for example a Lesson
     * for FRAGMENT_LESSON, or a ClassCastException is thrown. showAnswer and title are read only
     * by some cases.
     */
    public static <T extends Asset> Fragment createFragment(final Destination destination, final T asset1, final T asset2, final boolean showAnswer, final int index, String title) {
        Logger.d("destination: %s, asset1: %s, asset2: %s", destination, asset1, asset2);

        BaseFragment fragment = null;
        switch (destination) {
            case ACTIVITY_VIEW_GLOSSARY_LIST:
                fragment = GlossarySearchFragment.newInstance();
                break;
            case ACTIVITY_VIEW_FLASHCARD_LIST:
                fragment = FlashcardsFragment.newInstance();
                break;
            case ACTIVITY_VIEW_ASSESSMENT_SUMMARY:
                fragment = AssessmentSummaryFragment.newInstance((Assessment) asset1, showAnswer, title);
                break;

            case FRAGMENT_LESSON:
                fragment = LessonFragment.newInstance((Lesson) asset1, index, title);
                break;
            case FRAGMENT_GLOSSARY:
                fragment = GlossaryDetailFragment.newInstance((GlossaryItem) asset1, index);
                break;
            case FRAGMENT_FLASHCARD:
                fragment = FlashcardFragment.newInstance((Flashcard) asset1, index);
                break;
            case FRAGMENT_QUESTION:
            case FRAGMENT_QUESTION_REVIEW:
                // Both question destinations build the same fragment class and differ here only in
                // the destination passed on.
                fragment = QuestionFragment.newInstance((AnswerRecord) asset1, (Assessment) asset2, destination, index);
                break;

            case FRAGMENT_ASSESSMENT_BUILDER:
                fragment = AssessmentBuilderFragment.newInstance();
                break;

            default:
                break;
        }
        return fragment;
    }

    public static <T extends Asset> void showFragment(FragmentManager fragmentManager, final Destination destination, final T asset1, final T asset2, final boolean showAnswer, final int index, String title) {
        Logger.d("asset1: %s, asset2: %s", asset1, asset2);
        Fragment fragment = createFragment(destination, asset1, asset2, showAnswer, index, title);
        // A null fragment from an ACTIVITY_VIEWPAGER_ destination is skipped, and the container
        // keeps its current fragment.
        if (fragment != null) {
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Every key is written even when its value is null or unused, so each Bundle built here
     * carries the same set of keys. putParcelableArrayList accepts the list only because Asset is
     * Parcelable.
     */
    private static <T extends Asset> Bundle buildArguments(final Destination destination, final Asset asset, final ArrayList<T> assets, final String query, final boolean boolValue, final int index, final String title) {
        Bundle args = new Bundle();
        args.putSerializable("args_destination", destination);
        args.putBoolean("args_boolean", boolValue);
        args.putInt("args_index", index);
        args.putString("args_title", title);
        args.putParcelable("args_asset_1", asset);
        args.putParcelableArrayList("args_assets", assets);
        args.putString("args_query", query);
        return args;
    }

    public static <T extends Asset> void startDestinationActivity(final Context context, final Destination destination, final Asset asset, final ArrayList<T> assets, final String query, final boolean boolValue, final int index, String title) {
        Logger.d("destination: %s, asset: %s, assets: %s, query: %s, title: %s", destination, asset, assets == null ? null : assets.size(), query, title);

        Class activityClass = null;
        // The five ACTIVITY_VIEWPAGER_ destinations open ViewPagerActivity; the three
        // ACTIVITY_VIEW_ ones and FRAGMENT_LESSON open ViewActivity.
        switch (destination) {
            case ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS:
            case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
            case ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS:
            case ACTIVITY_VIEWPAGER_QUESTIONS:
            case ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW:
                activityClass = ViewPagerActivity.class;
                break;

            case ACTIVITY_VIEW_GLOSSARY_LIST:
            case ACTIVITY_VIEW_FLASHCARD_LIST:
            case ACTIVITY_VIEW_ASSESSMENT_SUMMARY:
            case FRAGMENT_LESSON:
                activityClass = ViewActivity.class;
                break;

            default:
                break;
        }

        Intent intent = new Intent(context, activityClass);
        intent.putExtra("args_intent_extra", buildArguments(destination, asset, assets, query, boolValue, index, title));
        context.startActivity(intent);
    }

    public static void startAssessmentBuilder(Activity activity) {
        Logger.trace();

        Intent intent = new Intent(activity, ViewActivity.class);
        // Opens ViewActivity with FRAGMENT_ASSESSMENT_BUILDER and otherwise empty arguments. It
        // starts for a result with request code 50, which the calling activity's onActivityResult
        // receives.
        intent.putExtra("args_intent_extra", buildArguments(Destination.FRAGMENT_ASSESSMENT_BUILDER, null, null, null, false, 0, null));
        activity.startActivityForResult(intent, 50);
    }

    public static void startUpgradeActivity(final Context context) {
        Logger.trace();

        Intent intent = new Intent(context, UpgradeActivity.class);
        // An empty Bundle still fills args_intent_extra, matching the other entry points.
        intent.putExtra("args_intent_extra", new Bundle());
        context.startActivity(intent);
    }
}
