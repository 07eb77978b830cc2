package listeners;

/**
 * Called when the calendar pages to another month, with {year, month (1-12), day}.
 */
public interface OnCalendarPagerChangeListener {
    void onPagerChanged(int[] date);
}
