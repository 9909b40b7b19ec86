package app.model;

/**
 * One possible answer to a question.
 */
public class Answer extends Asset {
    public String content;
    public boolean correct;
}
