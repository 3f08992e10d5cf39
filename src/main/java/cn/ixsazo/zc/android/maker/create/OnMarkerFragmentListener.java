package cn.ixsazo.zc.android.maker.create;

import cn.ixsazo.zc.entity.VerifyInfoEntity;
import cn.ixsazo.zc.t4.model.ModelMyTag;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类名:OnMarkerFragmentListener
 * 功能:标志认证OnMarkerFragmentListener
 */
public interface OnMarkerFragmentListener {
	/**
	 * FragmentType更改监听
	 */
	public void typeFragmentListener(boolean isHave,String tagIds,ArrayList<ModelMyTag> tags);
	/**
	 * FragmentInfo更改监听
	 */
	public void infoFragmentListener(boolean isHave,String strName, String strId,
			String strInfo, String strReason, String company);
	/**
	 * FragmentContact更改监听
	 */
	public void contactFragmentListener(boolean isHave,String strPhone, 
            String strEmail, String strAddress, 
            String strAreaId, String strCityName);
	/**
	 * FragmentIdentity更改监听
	 */
	public void identityFragmentListener(boolean isHave,Map<String, InputStream> imgs,List<VerifyInfoEntity.AttachmentEntity> attachs);
	
}
