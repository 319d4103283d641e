package app.contacts;

/** Interface for custom list features */
public interface ListCallback {
    void onRefresh2();

    /** Called with a search query. */
    void onSearch(String query);
}
