package com.renlarex.ip.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date picker preset to the Date it is given. On confirm the picked day (at 00:00) is written
 * back into that same Date object, and as "yyyy-MM-dd" into the TextView if one was passed.
 * Cancel changes nothing.
 */
public class DateTimePickDialogUtil implements DatePickerDialog.OnDateSetListener {

    private Activity activity;
    private Date initDate;
    private TextView inputDate;

    public DateTimePickDialogUtil(Activity activity, Date initDate) {
        this.activity = activity;
        this.initDate = initDate;
    }

    /**
     * Shows the picker; the picked date goes to initDate and inputDate (may be null).
     */
    public DatePickerDialog dateTimePicKDialog(TextView inputDate) {
        this.inputDate = inputDate;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initDate);
        DatePickerDialog dialog = new DatePickerDialog(activity, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        initDate.setTime(calendar.getTimeInMillis());
        if (inputDate != null) {
            inputDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(initDate));
        }
    }
}
