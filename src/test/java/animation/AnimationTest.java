/*
 * Checks two animation helpers on plain views: the children-alpha property of a view group, and
 * clamped linear interpolation between two values over a sub-range of the input.
 */
package animation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    @Test
    public void childrenAlphaSetsEveryChildAndReadsBack() {
        FrameLayout group = new FrameLayout(RuntimeEnvironment.getApplication());
        View first = new View(group.getContext());
        View second = new View(group.getContext());
        group.addView(first);
        group.addView(second);

        // Before any set, two children at the default alpha read back as 1, so get reports the
        // children's common alpha.
        assertEquals(1f, ChildrenAlphaProperty.childrenAlpha.get(group), 0f);
        ChildrenAlphaProperty.childrenAlpha.set(group, 0.25f);

        assertEquals(0.25f, first.getAlpha(), 0f);
        assertEquals(0.25f, second.getAlpha(), 0f);
        assertEquals(0.25f, ChildrenAlphaProperty.childrenAlpha.get(group), 0f);
    }

    @Test
    public void lerpClampedClampsAtBothEnds() {
        // With range 10 to 20 mapped over 0.2 to 0.6, an input of 0.1 clamps to 10 and 0.9 clamps
        // to 20; 0.4 is (0.4-0.2)/(0.6-0.2) = 0.5 of the way, giving 15.
        assertEquals(10f, Interpolators.lerpClamped(10f, 20f, 0.2f, 0.6f, 0.1f), 0f);
        assertEquals(20f, Interpolators.lerpClamped(10f, 20f, 0.2f, 0.6f, 0.9f), 0f);
        assertEquals(15f, Interpolators.lerpClamped(10f, 20f, 0.2f, 0.6f, 0.4f), 0.0001f);
    }
}
