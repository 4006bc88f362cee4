// Stand-in for android-week-view's WeekViewEvent in the variant the app was written against: it
// also carries an availability flag and the objects (time slots) behind the event. The served
// 1.2.6 class has neither, and the app never uses the WeekView widget itself, so the library is left
// out and this class stands in for it.
package com.alamkanak.weekview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekViewEvent {

    private final long id;
    private final String name;
    private final Calendar startTime;
    private final Calendar endTime;
    private int color;
    private boolean isAvailable;
    private final List<Object> objects = new ArrayList<>();

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /** A mutable ArrayList: the app adds the slots to it and reads them back as one. */
    public List<Object> getObjects() {
        return objects;
    }
}
