/*
 * Shows an AlertDialog with a DatePicker above a 24-hour TimePicker, both set to the current
 * minute, and passes the chosen moment to CallBack as a string. dateTimePicKDialog builds, shows
 * and returns the dialog. Only the confirm button reads the pickers, and callBack is read at the
 * time of that click, so it may be set after the dialog is shown. The string uses PATTERN in the
 * default locale, so a receiver can parse it back with the same pattern.
 */
package cn.ixsazo.zc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择框：确定后把所选时间以 "yyyy年MM月dd日 HH:mm" 交给 CallBack
 */
public class DateTimePickDialog {
    /**
     * HH gives hours 00 to 23, so a pick of 17:09 prints its time as "17:09".
     */
    private static final String PATTERN = "yyyy年MM月dd日 HH:mm";
    private Context context;
    /**
     * May stay null; confirm then closes the dialog without reporting anything.
     */
    private CallBack callBack;

    public DateTimePickDialog(Context context) {
        this.context = context;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 弹出选择框，初始为当前时间
     */
    public AlertDialog dateTimePicKDialog() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
        Calendar calendar = Calendar.getInstance();
        // Formatting and then parsing drops seconds and milliseconds, leaving the current time at
        // the start of its minute; this parse is where the declared ParseException comes from.
        calendar.setTime(sdf.parse(sdf.format(new Date())));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        // Calendar and DatePicker both count months from zero, so the month passes through
        // unchanged; no change listener is needed because the pickers are read only on confirm.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("选择时间")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // Seconds are set to 0 to match the pickers' minute precision;
                        // milliseconds keep the current value, which the pattern does not print.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        if (callBack != null) {
                            // Formats with the same PATTERN the dialog started from, so the caller
                            // gets one fixed form.
                            callBack.doSomething(new SimpleDateFormat(PATTERN).format(picked.getTime()));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }

    public interface CallBack {
        void doSomething(String dateTime);
    }
}
