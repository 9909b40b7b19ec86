package app.model;

/**
 * A flashcard: the name on the front, the content on the back.
 */
public class Flashcard extends Asset {
    public String name;
    public String content;
    public boolean state_saved;
}
