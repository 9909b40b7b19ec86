package app.model;

/**
 * A unit of the course, which is also the assessment of its questions.
 */
public class Assessment extends Asset {
    public String name;
    public boolean premium;
}
