package app.progress;

/**
 * Time spent on a lesson, in milliseconds, and the reading progress it gives, in percent.
 */
public class LessonRecord {
    public long lessonId;
    public long timeSpent;
    public float progress;

    @Override
    public String toString() {
        return "LessonRecord{lessonId=" + lessonId + ", timeSpent=" + timeSpent + ", progress=" + progress + "}";
    }
}
