package listeners;

import android.view.View;

import com.wellera.calendar.CalendarDay;

/**
 * Called when a day of the calendar is tapped.
 */
public interface OnCalendarItemClickListener {
    void onItemClick(View view, CalendarDay calendarDay);
}
