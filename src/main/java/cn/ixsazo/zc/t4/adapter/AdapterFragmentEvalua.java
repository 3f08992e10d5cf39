/*
 * Binds review rows. For each ModelEvaluateEntity it loads the avatar through GlideUtils, then
 * sets the reviewer name, a level word, the content and the formatted time. setEvaluate swaps in
 * another list, and getCount treats a null list as empty.
 */
package cn.ixsazo.zc.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.commonutils.GlideUtils;
import cn.ixsazo.zc.commonutils.Logger;
import cn.ixsazo.zc.t4.model.ModelEvaluateEntity;
import cn.ixsazo.zc.util.StringUtil;

import java.util.List;

/**
 * 评价列表（FragmentEvalua）的适配器：头像、评价人、好评/中评/差评、内容、时间
 */
public class AdapterFragmentEvalua extends BaseAdapter {
    private static final String TAG = AdapterFragmentEvalua.class.getSimpleName();
    private Context mContext;
    private List<ModelEvaluateEntity> evaluates;

    public AdapterFragmentEvalua(Context context, List<ModelEvaluateEntity> evaluates) {
        this.mContext = context;
        this.evaluates = evaluates;
    }

    /**
     * 换成另一份列表；调用方随后 notifyDataSetChanged
     */
    public void setEvaluate(List<ModelEvaluateEntity> evaluates) {
        // Does not notify; the view shows the new list only after notifyDataSetChanged.
        this.evaluates = evaluates;
    }

    @Override
    public int getCount() {
        return evaluates == null ? 0 : evaluates.size();
    }

    @Override
    public Object getItem(int position) {
        return evaluates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row; every view below is set again, so no stale values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_detail_evaluate_row, parent, false);
        }
        ModelEvaluateEntity evaluate = evaluates.get(position);
        // Errors from building the image request are only logged, so the text fields below are
        // still set.
        try {
            GlideUtils.createGlideImpl(evaluate.getAvatar(), mContext).into((ImageView) convertView.findViewById(R.id.iv_evaluate_avatar));
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
        ((TextView) convertView.findViewById(R.id.tv_evaluate_uname)).setText(evaluate.getUname());
        ((TextView) convertView.findViewById(R.id.tv_evaluate_level)).setText(levelText(evaluate.getLevel()));
        ((TextView) convertView.findViewById(R.id.tv_evaluate_content)).setText(evaluate.getContent());
        ((TextView) convertView.findViewById(R.id.tv_evaluate_time)).setText(StringUtil.getTime(evaluate.getCtime(), true));
        return convertView;
    }

    /**
     * 评价等级：1 好评，0 中评，-1 差评
     */
    private String levelText(String level) {
        // The constant comes first, so a null level does not throw; any value other than "1" or
        // "-1", such as "0", "2" or null, reads 中评.
        if ("1".equals(level)) {
            return "好评";
        } else if ("-1".equals(level)) {
            return "差评";
        }
        return "中评";
    }
}
