package cn.ixsazo.zc.android.demand.manager;

import android.app.Activity;

/**
 * 借用（本分支单独编译用；合并时以负责者的版本为准）
 */
public class DemandDetailsActivity extends Activity {
}
