package app.model;

/**
 * A course setting's value.
 */
public class Setting extends Asset {
    public String content;
}
