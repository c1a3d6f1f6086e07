/*
 * Holds one month page as a Serializable bean: a month timestamp, the list of days, a cover photo
 * and an identification number that starts at 1. Every field is a plain get/set with no checks,
 * and serializing a month also serializes its days and cover.
 */
package com.quarorix.in.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One month page of a calendar: its days, its cover photo and an identification that changes
 * whenever the page is edited.
 */
public class CalendarMonth implements Serializable {
    private long monthTime;
    private int identification = 1;
    /**
     * The getter and setter hand over this list itself, not a copy, so changes made through either
     * reach the month; it stays null until set.
     */
    private ArrayList<CalendarDay> calendarDays;
    private QuarorixGalleryItem coverImage;

    public long getMonthTime() {
        return monthTime;
    }

    public void setMonthTime(long monthTime) {
        this.monthTime = monthTime;
    }

    public int getIdentification() {
        return identification;
    }

    /**
     * Any value is accepted, with no check of range or order against the old one.
     */
    public void setIdentification(int identification) {
        this.identification = identification;
    }

    public ArrayList<CalendarDay> getCalendarDays() {
        return calendarDays;
    }

    public void setCalendarDays(ArrayList<CalendarDay> calendarDays) {
        this.calendarDays = calendarDays;
    }

    public QuarorixGalleryItem getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(QuarorixGalleryItem coverImage) {
        this.coverImage = coverImage;
    }
}
