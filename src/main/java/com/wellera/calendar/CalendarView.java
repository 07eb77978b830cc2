/*
 * Pages through months with a ViewPager whose adapter builds a seven-column GridLayout for each
 * month it instantiates. Page positions map to months through pageOf and its inverse (position /
 * 12, position % 12 + 1). The selected date lives in currentDate, and the indicator dates live in
 * indicators. When either changes, refreshPages redraws every grid still held in pages. init must
 * run before the other public methods, because it creates currentDate and sets the adapter.
 */
package com.wellera.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellera.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import listeners.OnCalendarItemClickListener;
import listeners.OnCalendarPagerChangeListener;

/**
 * Month calendar, one page per month from 1990-01 to 2030-12. Days can be tapped, the selected
 * day is highlighted and the days given to setShowIndicator carry a dot.
 */
public class CalendarView extends ViewPager {

    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2030;
    /**
     * 41 years times 12 gives 492 pages, positions 0 to 491.
     */
    private static final int MONTH_COUNT = (END_YEAR - START_YEAR + 1) * 12;

    /**
     * Today's date at the time init ran, with a 1-based month. It never changes afterwards.
     */
    private int[] dateInit;
    /**
     * The selected date as {year, month 1-12, day}. It is null until init runs.
     */
    private int[] currentDate;
    /**
     * The list passed to setShowIndicator is kept as given, not copied.
     */
    private List<Calendar> indicators = new ArrayList<>();
    private OnCalendarPagerChangeListener pagerChangeListener;
    private OnCalendarItemClickListener itemClickListener;
    /**
     * Grids the adapter currently holds. instantiateItem adds them and destroyItem removes them,
     * so refreshPages only touches live pages.
     */
    private final List<GridLayout> pages = new ArrayList<>();

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the month of today with today selected.
     */
    public void init() {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month used throughout.
        dateInit = new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
        currentDate = dateInit.clone();
        setAdapter(new MonthAdapter());
        setCurrentItem(pageOf(dateInit[0], dateInit[1]), false);
        // Each call of init adds one more listener.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Inverse of pageOf: position 14 gives 1990 + 1 = 1991 and 14 % 12 + 1 = 3, that
                // is March 1991.
                int year = START_YEAR + position / 12;
                int month = position % 12 + 1;
                // Swiping to another month selects its day 1. setDate updates currentDate before
                // paging, so here it finds the same month and keeps the chosen day.
                if (currentDate[0] != year || currentDate[1] != month) {
                    currentDate = new int[]{year, month, 1};
                    refreshPages();
                }
                if (pagerChangeListener != null) {
                    // The listener receives a copy, so it cannot alter the internal selection.
                    pagerChangeListener.onPagerChanged(currentDate.clone());
                }
            }
        });
    }

    public CalendarDay getDateInit() {
        return new CalendarDay(dateInit[0], dateInit[1], dateInit[2]);
    }

    public int[] getCurrentDate() {
        return currentDate.clone();
    }

    /**
     * Selects the given date (month 1-12) and pages to its month. Returns false for a date the
     * calendar cannot show, e.g. 2020-02-31.
     */
    public boolean setDate(int year, int month, int day) {
        // Rejects dates outside the pager's range before building a Calendar. A day that is too
        // large is checked after the month length is known.
        if (year < START_YEAR || year > END_YEAR || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 gives a valid date in the target month, from which getActualMaximum reads
        // its length. For example, February 2020 has 29 days, so day 31 returns false.
        calendar.set(year, month - 1, 1);
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        // The selection changes before setCurrentItem, so the page-change listener sees the same
        // month and does not reset to day 1. refreshPages also clears the old highlight.
        currentDate = new int[]{year, month, day};
        refreshPages();
        setCurrentItem(pageOf(year, month), false);
        return true;
    }

    public void setShowIndicator(List<Calendar> dates) {
        // Only live pages redraw now. Pages created later read the new list in fillMonth.
        indicators = dates;
        refreshPages();
    }

    public void setOnPagerChangeListener(OnCalendarPagerChangeListener listener) {
        this.pagerChangeListener = listener;
    }

    public void setOnItemClickListener(OnCalendarItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private int pageOf(int year, int month) {
        // Example: 1990-01 gives 0 and 2030-12 gives 491, the last page.
        return (year - START_YEAR) * 12 + month - 1;
    }

    private void refreshPages() {
        for (GridLayout page : pages) {
            // The tag holds the position stored in instantiateItem. It is unboxed here to rebuild
            // that month.
            fillMonth(page, (Integer) page.getTag());
        }
    }

    /**
     * Scans every indicator for each day drawn, so one month costs days × indicators comparisons.
     */
    private boolean hasIndicator(int year, int month, int day) {
        for (Calendar c : indicators) {
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.DAY_OF_MONTH) == day) {
                return true;
            }
        }
        return false;
    }

    private void fillMonth(GridLayout grid, int position) {
        // Each fill rebuilds the grid from scratch, so old cells and their listeners are dropped.
        grid.removeAllViews();
        final int year = START_YEAR + position / 12;
        final int month = position % 12 + 1;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so weeks start on Sunday. A month
        // starting on Wednesday (4) gets 3 empty cells.
        int blanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Cells are square, and their size comes from the screen width rather than the view's own
        // width.
        int cellWidth = getResources().getDisplayMetrics().widthPixels / 7;
        for (int i = 0; i < blanks + days; i++) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cellWidth;
            lp.height = cellWidth;
            cell.setLayoutParams(lp);
            if (i >= blanks) {
                // With 3 blanks, cell index 3 shows day 1.
                final int day = i - blanks + 1;
                cell.setText(String.valueOf(day));
                boolean selected = currentDate[0] == year && currentDate[1] == month && currentDate[2] == day;
                cell.setSelected(selected);
                cell.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
                if (selected) {
                    cell.setBackgroundResource(R.drawable.calendar_selected_bg);
                }
                if (hasIndicator(year, month, day)) {
                    cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.calendar_indicator_dot);
                }
                // A tap changes the selection and redraws all live pages without paging, then
                // reports the tapped day.
                cell.setOnClickListener(v -> {
                    currentDate = new int[]{year, month, day};
                    refreshPages();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, new CalendarDay(year, month, day));
                    }
                });
            }
            grid.addView(cell);
        }
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return MONTH_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's GridLayout serves as its own key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridLayout grid = new GridLayout(getContext());
            grid.setColumnCount(7);
            grid.setTag(position);
            fillMonth(grid, position);
            pages.add(grid);
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the grid keeps refreshPages from filling a grid that is no longer shown.
            pages.remove(object);
            container.removeView((View) object);
        }
    }
}
