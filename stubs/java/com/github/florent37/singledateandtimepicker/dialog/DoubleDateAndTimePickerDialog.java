// Stand-in for florent37's DoubleDateAndTimePickerDialog
// (com.github.florent37.singledateandtimepicker.dialog): a dialog that picks two moments, the start
// (tab 0) and the end (tab 1), or only the first in single-tab mode. Built with the framework's
// DatePicker (spinners) and TimePicker instead of the library's wheels.
//
// Both tabs' dates keep within the min/max dates given; with secondDateAfterFirst the end tab
// cannot pick a day before the start. The done button hands [start, end] to the listener and
// leaves closing the dialog to the caller (Builder.dismiss). Cancelling (back, outside tap) tells
// the listener's onClose. Parts the start tab does not display keep the value of its date; picked
// minutes are rounded to the minutes step.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DoubleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(List<Date> dates);

        void onClose();
    }

    public static class Builder {
        private final Context context;
        private String tab0Text = "";
        private String tab1Text = "";
        private String doneButtonText;
        private Date tab0Date;
        private Date tab1Date;
        private Date minDate;
        private Date maxDate;
        private boolean secondDateAfterFirst;
        private boolean singleTab;
        private boolean displayAmPm;
        private boolean tab0Days = true;
        private boolean tab0Hours = true;
        private boolean tab0Minutes = true;
        private int minutesStep = 1;
        private Listener listener;
        private DoubleDateAndTimePickerDialog dialog;

        public Builder(Context context) {
            this.context = context;
            displayAmPm = !DateFormat.is24HourFormat(context);
        }

        public Builder tab0Text(String text) {
            tab0Text = text;
            return this;
        }

        public Builder tab1Text(String text) {
            tab1Text = text;
            return this;
        }

        public Builder tab0Date(Date date) {
            tab0Date = date;
            return this;
        }

        public Builder tab1Date(Date date) {
            tab1Date = date;
            return this;
        }

        /** Earliest moment either tab can pick; null for no limit. */
        public Builder minDateRange(Date date) {
            minDate = date;
            return this;
        }

        /** Latest moment either tab can pick; null for no limit. */
        public Builder maxDateRange(Date date) {
            maxDate = date;
            return this;
        }

        /** The library draws curved wheels; framework pickers have no such look. */
        public Builder curved() {
            return this;
        }

        public Builder doneButtonText(String text) {
            doneButtonText = text;
            return this;
        }

        public Builder secondDateAfterFirst(boolean enabled) {
            secondDateAfterFirst = enabled;
            return this;
        }

        public Builder minutesStep(int step) {
            minutesStep = Math.max(1, step);
            return this;
        }

        public Builder displayAmPm(boolean enabled) {
            displayAmPm = enabled;
            return this;
        }

        public Builder singleTab(boolean enabled) {
            singleTab = enabled;
            return this;
        }

        public boolean isSingleTab() {
            return singleTab;
        }

        public Builder setTab0DisplayDays(boolean enabled) {
            tab0Days = enabled;
            return this;
        }

        public Builder setTab0DisplayHours(boolean enabled) {
            tab0Hours = enabled;
            return this;
        }

        public Builder setTab0DisplayMinutes(boolean enabled) {
            tab0Minutes = enabled;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** Opens a new dialog with the current settings, closing one still open. */
        public void display() {
            if (dialog != null) dialog.close();
            dialog = new DoubleDateAndTimePickerDialog(this);
            dialog.dialog.show();
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.close();
                dialog = null;
            }
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private final Date[] dates = new Date[2];
    private final Button[] tabs = new Button[2];
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private int tab = -1;

    private DoubleDateAndTimePickerDialog(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        dates[0] = builder.tab0Date != null ? builder.tab0Date : new Date();
        dates[1] = builder.tab1Date != null ? builder.tab1Date : dates[0];
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout tabRow = new LinearLayout(context);
        for (int i = 0; i < 2; i++) {
            final int index = i;
            tabs[i] = new Button(context);
            tabs[i].setAllCaps(false);
            tabs[i].setText(i == 0 ? builder.tab0Text : builder.tab1Text);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        tabs[1].setVisibility(builder.singleTab ? View.GONE : View.VISIBLE);

        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(!builder.displayAmPm);
        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(pickers);

        Button done = new Button(context);
        done.setText(builder.doneButtonText != null ? builder.doneButtonText : context.getString(android.R.string.ok));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(tabRow);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done);

        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (builder.dialog == DoubleDateAndTimePickerDialog.this) builder.dialog = null;
                if (builder.listener != null) builder.listener.onClose();
            }
        });
        selectTab(0);
    }

    private boolean showsDays() {
        return tab != 0 || builder.tab0Days;
    }

    private boolean showsHours() {
        return tab != 0 || builder.tab0Hours;
    }

    private boolean showsMinutes() {
        return tab != 0 || builder.tab0Minutes;
    }

    private void selectTab(int index) {
        if (tab >= 0) dates[tab] = readPickers(dates[tab]);
        tab = index;
        for (int i = 0; i < 2; i++) {
            tabs[i].setTypeface(null, i == tab ? Typeface.BOLD : Typeface.NORMAL);
            tabs[i].setAlpha(i == tab ? 1f : 0.6f);
        }
        datePicker.setVisibility(showsDays() ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(showsHours() || showsMinutes() ? View.VISIBLE : View.GONE);
        Date min = builder.minDate;
        if (tab == 1 && builder.secondDateAfterFirst && (min == null || dates[0].after(min))) min = dates[0];
        // Widen first so that the new limits never cross the old ones.
        datePicker.setMinDate(new GregorianCalendar(1900, Calendar.JANUARY, 1).getTimeInMillis());
        datePicker.setMaxDate(new GregorianCalendar(2100, Calendar.DECEMBER, 31).getTimeInMillis());
        if (min != null) datePicker.setMinDate(min.getTime());
        if (builder.maxDate != null && (min == null || !builder.maxDate.before(min))) {
            datePicker.setMaxDate(builder.maxDate.getTime());
        }
        Calendar c = Calendar.getInstance();
        c.setTime(dates[tab]);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
    }

    /** The date with the parts the current tab shows taken from the pickers. */
    private Date readPickers(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (showsDays()) c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (showsHours()) c.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        if (showsMinutes()) {
            int step = builder.minutesStep;
            c.set(Calendar.MINUTE, 0);
            c.add(Calendar.MINUTE, Math.round(timePicker.getMinute() / (float) step) * step);
        }
        if (showsHours() || showsMinutes()) {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return c.getTime();
    }

    private Date withinRange(Date date) {
        if (builder.minDate != null && date.before(builder.minDate)) return builder.minDate;
        if (builder.maxDate != null && date.after(builder.maxDate)) return builder.maxDate;
        return date;
    }

    private void onDone() {
        dates[tab] = readPickers(dates[tab]);
        List<Date> picked = new ArrayList<>();
        picked.add(withinRange(dates[0]));
        picked.add(withinRange(dates[1]));
        if (builder.listener != null) builder.listener.onDateSelected(picked);
    }

    private void close() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
