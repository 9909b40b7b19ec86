package app.chart;

/**
 * One slice of a PieChart: its value, as a share of the slices' total, and its colour.
 */
public class PieSlice {
    private float value;
    private int color;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
