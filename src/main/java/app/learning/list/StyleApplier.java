package app.learning.list;

/**
 * Applies a display style to a list row.
 * @param <T> the row's view holder.
 */
public interface StyleApplier<T> {

    /**
     * @param holder the row to style.
     * @param params values the style depends on, in the order the implementation reads them.
     */
    void applyStyle(T holder, String... params);
}
