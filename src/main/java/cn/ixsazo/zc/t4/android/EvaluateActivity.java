/*
 * Shows the evaluations of one service on four pages: all, good, middle and bad. Each page is a
 * FragmentEvalua with level 0 to 3. The service id arrives as an int extra and is kept in the
 * public feed_id, and the activity exposes itself through the static getEvaluateActivity so the
 * fragments can read it. Radio buttons and pager stay in step: a button click moves the pager to
 * the page stored in the button's tag, and a page change restyles the buttons through TabUtils.
 */
package cn.ixsazo.zc.t4.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.adapter.AdapterViewPager;
import cn.ixsazo.zc.t4.android.fragment.FragmentEvalua;
import cn.ixsazo.zc.t4.unit.TabUtils;

/**
 * 一个服务的全部评价：标签页“全部/好评/中评/差评”，每页一个 FragmentEvalua（level 0/1/2/3），
 * 它们从 getEvaluateActivity().feed_id 读出是哪个服务。
 */
public class EvaluateActivity extends QuaretoAbscractActivity {
    public static final String FEED_ID = "feed_id";
    /** 各标签页的 level：0 全部，1 好评，2 中评，3 差评 */
    private static final int[] LEVELS = {0, 1, 2, 3};

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
     * destroying an older instance does not clear a newer one.
     */
    private static EvaluateActivity instance;

    /**
     * 0 when the extra is absent.
     */
    public int feed_id;
    private ViewPager vp_evaluate;
    private TabUtils mTabUtils;

    public static EvaluateActivity getEvaluateActivity() {
        return instance;
    }

    public static void callActivity(Context context, int feed_id) {
        Intent intent = new Intent(context, EvaluateActivity.class);
        intent.putExtra(FEED_ID, feed_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 各页在创建视图时就读 feed_id，所以先记下
        instance = this;
        feed_id = getIntent().getIntExtra(FEED_ID, 0);
        super.onCreateNoTitle(savedInstanceState);
        ((ImageButton) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vp_evaluate = (ViewPager) findViewById(R.id.vp_evaluate);
        mTabUtils = new TabUtils();
        for (int level : LEVELS) {
            FragmentEvalua fragment = new FragmentEvalua();
            fragment.setLevel(level);
            mTabUtils.addFragments(fragment);
        }
        mTabUtils.addButtons((RadioGroup) findViewById(R.id.rg_evaluate));
        mTabUtils.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button's tag must be its page index as an Integer.
                vp_evaluate.setCurrentItem((Integer) v.getTag());
            }
        });
        AdapterViewPager adapter = new AdapterViewPager(getSupportFragmentManager());
        adapter.bindData(mTabUtils.getFragments());
        // A limit of 3 keeps all four pages alive, so switching tabs does not rebuild them or
        // reload their lists.
        vp_evaluate.setOffscreenPageLimit(LEVELS.length - 1);
        vp_evaluate.setAdapter(adapter);
        vp_evaluate.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabUtils.setDefaultUI(EvaluateActivity.this, position);
            }
        });
        // Styles the first button as selected, matching the page the pager starts on.
        mTabUtils.setDefaultUI(this, 0);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluate;
    }
}
