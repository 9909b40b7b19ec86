package app.util;

/**
 * What a pager's host activity offers the pages it shows.
 */
public interface SummaryHost {
    void setHomeEnabled(boolean enabled);

    void setMenuEnabled(boolean enabled);

    void setHeaderVisible(boolean visible);

    void setNavigationVisible(boolean visible);

    /**
     * Moves to the next page, or closes the pager on the last.
     */
    void next();
}
