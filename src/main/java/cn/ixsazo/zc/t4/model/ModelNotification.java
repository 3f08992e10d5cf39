package cn.ixsazo.zc.t4.model;

/**
 * 未读提醒数
 */
public class ModelNotification {
	/** 新粉丝数 */
	private int follower;

	public int getFollower() {
		return follower;
	}
}
