/*
 * Shows every lesson's name in a list and opens the tapped lesson, or the upgrade screen when the
 * lesson's unit is premium and the user has not bought premium.
 */
package app.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.model.Lesson;
import app.util.LocalRepository;
import app.util.Logger;
import app.util.Premium;

import io.seldatra.android.Navigator;
import io.seldatra.statistics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of the course by name. A tap opens the lesson, or the upgrade screen for a premium
 * unit's lesson while premium is not bought.
 */
public class LessonListFragment extends BaseFragment {

    /**
     * Starts with an empty argument bundle, as the list needs no argument.
     */
    public static LessonListFragment newInstance() {
        LessonListFragment fragment = new LessonListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.trace();
        rootView = inflater.inflate(R.layout.fragment_lessons, container, false);

        // Names are added in the order of the lessons, so a list position indexes both lists; the
        // order is that of getLessons, by unit and then by lesson position.
        final ArrayList<Lesson> lessons = LocalRepository.getLessons(context);
        List<String> names = new ArrayList<>();
        for (Lesson lesson : lessons) {
            names.add(lesson.name);
        }
        ListView listView = rootView.findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Lesson lesson = lessons.get(position);
            // Premium is checked at each tap, so a purchase made after the list was built takes
            // effect without rebuilding it.
            if (lesson.premium && !Premium.getInstance().isPremium(context)) {
                Navigator.startUpgradeActivity(context);
            } else {
                // The web font size comes from the preferences, and is 16 when none is stored.
                Navigator.startDestinationActivity(context, Navigator.Destination.FRAGMENT_LESSON, lesson, null, null,
                        false, preferences.getInt("key_web_font_size", 16), lesson.name);
            }
        });
        return rootView;
    }
}
