// Stand-in for CalendarListView's DayPickerView (not served; the app calls a variant of its API):
// a list of months, from the current one, getMonthCount() long. Days in the given map are marked:
// available ones (true) are tinted and can be tapped, full ones (false) are greyed. A tapped day
// stays highlighted until unhightlightItems().
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Marked days are kept in a map keyed by year * 10000 + 0-based month * 100 + day. setController
 * refills that map, resets the first month to the current date and clears the selection. The
 * adapter rebuilds each month view from scratch in every getView call. Each view has a title, then
 * a weekday header that starts at the locale's first day of the week, then blank cells up to the
 * first day's column, then the day cells, with the last row padded to seven. scrollToMonth turns
 * the month difference from the first month into a list position.
 */
public class DayPickerView extends ListView {

    private static final int AVAILABLE_COLOR = 0xFFBBDEFB;
    private static final int FULL_COLOR = 0xFFEEEEEE;
    private static final int SELECTED_COLOR = 0xFF1976D2;
    private static final int GREY_TEXT = 0xFF9E9E9E;

    private final MonthAdapter adapter = new MonthAdapter();
    /** Marked days by key(year, month, day). */
    private final Map<Integer, Boolean> markedDays = new HashMap<>();
    private final Calendar firstMonth = Calendar.getInstance();
    private DatePickerController controller;
    private int selectedDay = -1;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DayPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDivider(null);
        setAdapter(adapter);
    }

    public void setController(DatePickerController controller, HashMap<Date, Boolean> dates) {
        this.controller = controller;
        markedDays.clear();
        Calendar day = Calendar.getInstance();
        for (Map.Entry<Date, Boolean> entry : dates.entrySet()) {
            day.setTime(entry.getKey());
            markedDays.put(key(day), entry.getValue());
        }
        firstMonth.setTime(new Date());
        selectedDay = -1;
        adapter.notifyDataSetChanged();
    }

    public void scrollToMonth(Date date) {
        Calendar month = Calendar.getInstance();
        month.setTime(date);
        setSelection((month.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
                + month.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH));
    }

    public void unhightlightItems() {
        selectedDay = -1;
        adapter.notifyDataSetChanged();
    }

    private static int key(Calendar day) {
        return day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100
                + day.get(Calendar.DAY_OF_MONTH);
    }

    private final class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return controller == null ? 0 : controller.getMonthCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout month = convertView != null ? (LinearLayout) convertView : new LinearLayout(context);
            month.setOrientation(LinearLayout.VERTICAL);
            month.removeAllViews();
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

            Calendar day = (Calendar) firstMonth.clone();
            day.set(Calendar.DAY_OF_MONTH, 1);
            day.add(Calendar.MONTH, position);

            TextView title = cell(context, padding,
                    new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(day.getTime()));
            title.setTypeface(Typeface.DEFAULT_BOLD);
            month.addView(title);

            String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
            int firstWeekday = day.getFirstDayOfWeek();
            LinearLayout row = row(context);
            for (int i = 0; i < 7; i++) {
                TextView name = cell(context, padding, weekdays[(firstWeekday - 1 + i) % 7 + 1]);
                name.setTextColor(GREY_TEXT);
                row.addView(name, weighted());
            }
            month.addView(row);

            int offset = (day.get(Calendar.DAY_OF_WEEK) - firstWeekday + 7) % 7;
            int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int cellIndex = 0; cellIndex < offset + daysInMonth; cellIndex++) {
                if (cellIndex % 7 == 0) {
                    row = row(context);
                    month.addView(row);
                }
                int dayOfMonth = cellIndex - offset + 1;
                if (dayOfMonth < 1) {
                    row.addView(cell(context, padding, ""), weighted());
                    continue;
                }
                day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                row.addView(dayCell(context, padding, day), weighted());
            }
            while (row.getChildCount() < 7) {
                row.addView(cell(context, padding, ""), weighted());
            }
            return month;
        }

        private TextView dayCell(Context context, int padding, Calendar day) {
            final int year = day.get(Calendar.YEAR);
            final int month = day.get(Calendar.MONTH);
            final int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
            final int dayKey = key(day);
            TextView cell = cell(context, padding, String.valueOf(dayOfMonth));
            Boolean available = markedDays.get(dayKey);
            if (dayKey == selectedDay) {
                cell.setBackgroundColor(SELECTED_COLOR);
                cell.setTextColor(Color.WHITE);
            } else if (Boolean.TRUE.equals(available)) {
                cell.setBackgroundColor(AVAILABLE_COLOR);
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (available != null) {
                cell.setBackgroundColor(FULL_COLOR);
                cell.setTextColor(GREY_TEXT);
            }
            if (Boolean.TRUE.equals(available)) {
                cell.setOnClickListener(v -> {
                    selectedDay = dayKey;
                    notifyDataSetChanged();
                    controller.onDayOfMonthSelected(year, month, dayOfMonth);
                });
            }
            return cell;
        }

        private TextView cell(Context context, int padding, String text) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setText(text);
            return cell;
        }

        private LinearLayout row(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            return row;
        }

        private LinearLayout.LayoutParams weighted() {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        }
    }
}
