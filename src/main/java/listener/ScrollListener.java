package listener;

/**
 * Told how far a page has scrolled, and when it reached its end.
 */
public interface ScrollListener {
    void onScrolled(int y);

    void onScrollEnd();
}
