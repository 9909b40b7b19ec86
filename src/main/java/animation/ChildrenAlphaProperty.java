/*
 * Animatable Property that gives every current child of a ViewGroup the same alpha and stores that
 * value in a view tag so get can report it back.
 */
package animation;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import io.seldatra.statistics.R;

/**
 * Property to change the alpha of the children views of a {@link ViewGroup}.
 */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> childrenAlpha = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup view) {
        Float alpha = (Float) view.getTag(R.id.children_alpha);
        // A group whose tag was never set reads as fully opaque, 1.
        return alpha != null ? alpha : 1f;
    }

    @Override
    public void set(ViewGroup view, Float alpha) {
        float value = alpha;
        view.setTag(R.id.children_alpha, value);
        // Only children present at this moment are updated; a child added later keeps its own
        // alpha until the next set.
        for (int i = 0, count = view.getChildCount(); i < count; i++) {
            View child = view.getChildAt(i);
            child.setAlpha(value);
        }
    }
}
