/*
 * Holds an immutable year, month and day. toArray returns a new array in that order, so changing
 * the array leaves the object untouched.
 */
package com.wellera.calendar;

/**
 * One calendar date; the month counts from 1.
 */
public class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int[] toArray() {
        return new int[]{year, month, day};
    }
}
