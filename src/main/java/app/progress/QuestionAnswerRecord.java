package app.progress;

/**
 * A question's place and time in one assessment, and the answer picked.
 */
public class QuestionAnswerRecord {
    public long questionId;
    public long assessmentId;
    public int position;
    public long time;
    public long stateTime;
    public long timeSpent;
    public long answerId;
}
