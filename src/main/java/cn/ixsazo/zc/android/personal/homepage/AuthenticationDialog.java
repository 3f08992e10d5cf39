/*
 * Builds a dialog that shows a user's verification details from a ModelUserVerified. Usergroup id
 * "5" gets a real-name layout, "6" gets an organisation layout, and any other id gets only an
 * unverified label. The constructor creates the Dialog, inflates the layout, binds views and fills
 * them immediately, so the data must be supplied at construction; show and dismiss simply forward
 * to the dialog. ID and phone numbers are partly masked before display, and a missing phone is
 * shown as a row of asterisks.
 */
package cn.ixsazo.zc.android.personal.homepage;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.model.ModelUserVerified;
import cn.ixsazo.zc.unit.SociaxUIUtils;
import cn.ixsazo.zc.util.DateUtil;
import cn.ixsazo.zc.util.StringUtil;

public class AuthenticationDialog {

    /**
     * Source of every displayed value; it must be set before initView, because setdata reads it.
     */
    private ModelUserVerified Verified;

    private TextView authentication_dialog_usergroup_id;
    private TextView authentication_dialog_verifi;
    private TextView authentication_dialog_company_name;
    private TextView authentication_dialog_phone;
    private TextView authentication_dialog_time;
    private TextView authentication_title;
    private ImageView authentication_dialog_image;
    private LinearLayout authentication_lin;
    private TextView authentication_shouji;
    private TextView authentication_name;
    private TextView authentication_phone;

    private Context mContext;
    public Dialog dialog;
    private LayoutInflater mInflater;
    private View layout; // 对话框布局


    /**
     * init must run before initView, which sets the content view on the dialog. Verified is
     * assigned before initView because setdata reads it straight away.
     */
    public AuthenticationDialog(Context mContext, ModelUserVerified verified) {
        this.mContext = mContext;
        init();
        this.Verified = verified;
        initView();
    }

    public void init() {
        dialog = new Dialog(mContext, R.style.my_dialog);
    }

    public void initView() {
        mInflater = LayoutInflater.from(mContext);
        layout = mInflater.inflate(
                R.layout.authentication_dialog, null);
        // Width is the window width minus dip2px(70); height wraps the content.
        int dialogwidth = SociaxUIUtils.getWindowWidth(mContext) - SociaxUIUtils.dip2px(mContext, 70);
        dialog.setContentView(layout, new RelativeLayout.LayoutParams(dialogwidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        authentication_title = (TextView) layout.findViewById(R.id.authentication_title);
        authentication_dialog_image = (ImageView) layout.findViewById(R.id.authentication_dialog_image);
        authentication_dialog_company_name = (TextView) layout.findViewById(R.id.authentication_dialog_company_name);
        authentication_dialog_usergroup_id = (TextView) layout.findViewById(R.id.authentication_dialog_usergroup_id);
        authentication_dialog_phone = (TextView) layout.findViewById(R.id.authentication_dialog_phone);
        authentication_dialog_verifi = (TextView) layout.findViewById(R.id.authentication_dialog_verifi);
        authentication_dialog_time = (TextView) layout.findViewById(R.id.authentication_dialog_time);
        authentication_name = (TextView) layout.findViewById(R.id.authentication_name);
        authentication_phone = (TextView) layout.findViewById(R.id.authentication_phone);
        authentication_shouji = (TextView) layout.findViewById(R.id.authentication_shouji);
        authentication_lin = (LinearLayout) layout.findViewById(R.id.authentication_lin);
        // Filling happens here, so the dialog already shows its data when the constructor returns.
        setdata();
    }

    public void setdata() {
        // Phone and id are read once and used by both groups' branches.
        String stringPhone = Verified.getPhone();
        String stringCard = Verified.getIdcard();

        // The group id is compared as a string; calling equals on the literal sends a null id to
        // the else branch.
        if ("5".equals(Verified.getUsergroup_id())) {
            // The real-name layout hides authentication_lin and relabels the three detail rows.
            authentication_lin.setVisibility(View.GONE);
            authentication_title.setText("实名认证");
            authentication_title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.renzheng_btn_shenfen),
                    null, null, null);
            authentication_name.setText("姓名：");
            authentication_phone.setText("身份证：");
            authentication_shouji.setText("手机：");
            authentication_dialog_image.setVisibility(View.VISIBLE);
            authentication_dialog_usergroup_id.setText("已认证");
            authentication_dialog_company_name.setText(Verified.getRealname());
            if (!StringUtil.isEmpty(stringCard)) {
                StringBuffer idCard = new StringBuffer(stringCard);
                // The masked id replaces the text set just above in this same view.
                authentication_dialog_usergroup_id.setText(maskIdCard(idCard));
            }
            if (!StringUtil.isEmpty(stringPhone)) {
                StringBuffer phone = new StringBuffer(stringPhone);
                authentication_dialog_phone.setText(maskPhone(phone));
            } else {
                // With no phone, eleven asterisks fill the row so it is never blank.
                authentication_dialog_phone.setText("***********");
            }
            if (!StringUtil.isEmpty(Verified.getVerified_time())) {
                authentication_dialog_time.setVisibility(View.VISIBLE);
                // The time is formatted by DateUtil.getStrTime; without a time, the row is hidden.
                authentication_dialog_time.setText(DateUtil.getStrTime(Verified.getVerified_time()));
            } else {
                authentication_dialog_time.setVisibility(View.GONE);
            }
        } else if ("6".equals(Verified.getUsergroup_id())) {
            // Organisation layout: the company name takes the place of the real name, the masked
            // id goes into authentication_dialog_verifi, and authentication_lin keeps its layout
            // visibility.
            authentication_title.setText("机构认证");
            authentication_dialog_image.setVisibility(View.VISIBLE);
            authentication_title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.renzheng_btn_jigou),
                    null, null, null);
            authentication_dialog_usergroup_id.setText("已认证");
            authentication_dialog_company_name.setText(Verified.getCompany());
            if (!StringUtil.isEmpty(stringCard)) {
                StringBuffer idCard = new StringBuffer(stringCard);
                authentication_dialog_verifi.setText(maskIdCard(idCard));
            }

            if (!StringUtil.isEmpty(stringPhone)) {
                StringBuffer phone = new StringBuffer(stringPhone);
                authentication_dialog_phone.setText(maskPhone(phone));
            } else {
                authentication_dialog_phone.setText("***********");
            }
            if (!StringUtil.isEmpty(Verified.getVerified_time())) {
                authentication_dialog_time.setVisibility(View.VISIBLE);
                authentication_dialog_time.setText(DateUtil.getStrTime(Verified.getVerified_time()));
            } else {
                authentication_dialog_time.setVisibility(View.GONE);
            }
        } else {
            // Any other group only shows the unverified label; the other views keep their layout
            // defaults.
            authentication_dialog_usergroup_id.setText("未认证");
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Overwrites positions 3 to 17 in place and returns the same buffer. StringBuffer.replace
     * clamps the end to the length, so an 18-character id keeps its first 3 characters followed by
     * 15 asterisks. A 15-character id also becomes 3 characters plus 15 asterisks, 18 in all.
     */
    private StringBuffer maskIdCard(StringBuffer idCard) {
        idCard.replace(3, 18, "***************");
        return idCard;
    }

    private StringBuffer maskPhone(StringBuffer phone) {
        // Keeps the first 3 characters and everything from index 7 on, so 12345678901 becomes
        // 123****8901.
        phone.replace(3, 7, "****");
        return phone;
    }
}
