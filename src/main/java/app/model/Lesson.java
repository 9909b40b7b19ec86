package app.model;

/**
 * A lesson page in the assets; premium when its unit is.
 */
public class Lesson extends Asset {
    public String name;
    public String url;
    public boolean premium;
}
