package cn.ixsazo.zc.widget;

import android.app.Activity;

import java.text.ParseException;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）：选日期时间
 */
public class DateTimePickDialog {

    public interface CallBack {
        void doSomething(String time);
    }

    public DateTimePickDialog(Activity activity) {
    }

    public void setCallBack(CallBack callBack) {
    }

    public void dateTimePicKDialog() throws ParseException {
    }
}
