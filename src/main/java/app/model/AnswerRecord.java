package app.model;

/**
 * A question with its state in one assessment: 0 unanswered, 5 correct, 6 incorrect.
 */
public class AnswerRecord extends Asset {
    public String content;
    public int answer_state_state;
    public long state_time;
    public long state_answer_id;
}
