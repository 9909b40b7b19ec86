package app.progress;

/**
 * An answer's state in one assessment: 5 picked and correct, 6 picked and incorrect, 0 otherwise.
 */
public class AnswerLog {
    public long answerId;
    public long assessmentId;
    public int position;
    public int state;
}
