package animation;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import h6.f_2;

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
        Float alpha = (Float) view.getTag(f_2.B);
        return alpha != null ? alpha : 1f;
    }

    @Override
    public void set(ViewGroup view, Float alpha) {
        float value = alpha;
        view.setTag(f_2.B, value);
        for (int i = 0, count = view.getChildCount(); i < count; i++) {
            View child = view.getChildAt(i);
            child.setAlpha(value);
        }
    }
}
