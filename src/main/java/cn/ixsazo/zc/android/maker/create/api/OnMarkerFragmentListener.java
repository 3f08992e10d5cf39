package cn.ixsazo.zc.android.maker.create.api;

/**
 * 创客认证各分页向认证界面报告填写情况（create/ui 的分页用）
 */
public interface OnMarkerFragmentListener {
	/**
	 * 联系方式：isFinish 为电话、地址、城市、微信都已填写
	 */
	void contactFragmentListener(boolean isFinish, String phone, String email, String address,
			String area_id, String cityName, String weixin);
}
