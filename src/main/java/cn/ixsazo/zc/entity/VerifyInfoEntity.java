package cn.ixsazo.zc.entity;

import java.io.Serializable;

/**
 * 创客认证信息
 */
public class VerifyInfoEntity implements Serializable {
	/** -1 驳回，0 审核中，1 已通过 */
	private int verified;

	public int getVerified() {
		return verified;
	}
}
