package cn.ixsazo.zc.entity;

/**
 * 钱包余额：status 为 1 时 money 是余额（分）
 */
public class MyMoneyEntity {
	private int status;
	private String money;

	public int getStatus() {
		return status;
	}

	public String getMoney() {
		return money;
	}
}
