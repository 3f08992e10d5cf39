/*
 * Unread counts per notification kind, read through getters; a field that is never set keeps the
 * int default 0.
 */
package cn.ixsazo.zc.t4.model;

import java.io.Serializable;

/**
 * 未读通知数：评论、赞、@我、系统通知（财务、订单、众创）、新粉丝
 */
public class ModelNotification implements Serializable {
	private int comment;
	private int digg;
	private int atme;
	private int sys_notify_finance;
	private int sys_notify_order;
	private int sys_notify_msy;
	private int follower;

	/**
	 * Always returns true, so every instance passes this check.
	 */
	public boolean checkValid() {
		return true;
	}

	public int getComment() {
		return comment;
	}

	public int getDigg() {
		return digg;
	}

	public int getAtme() {
		return atme;
	}

	public int getSys_notify_finance() {
		return sys_notify_finance;
	}

	public int getSys_notify_order() {
		return sys_notify_order;
	}

	public int getSys_notify_msy() {
		return sys_notify_msy;
	}

	public int getFollower() {
		return follower;
	}
}
