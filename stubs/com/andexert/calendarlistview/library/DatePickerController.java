// Stand-in for CalendarListView's DatePickerController (not served; the app calls a variant of
// its API): what DayPickerView asks its host.
package com.andexert.calendarlistview.library;

public interface DatePickerController {

    /** How many months to show, from the current one. */
    int getMonthCount();

    /** A tapped day; month is 0-based, as in Calendar. */
    void onDayOfMonthSelected(int year, int month, int day);
}
