package app.span;

/**
 * Told when an emoticon span's picture has changed (downloaded, or the next gif frame), so the
 * text view showing it redraws.
 */
public interface SpanUpdateListener {
    void update();
}
