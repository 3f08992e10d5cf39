package cn.ixsazo.zc.t4.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一组标签（认证的服务类型）：组名与其下的标签；checked 只在客户端记录是否选中
 */
public class ModelUserTagandVerify extends SociaxItem {
	private String id;
	private String title;
	private List<Child> child;

	public String getTitle() {
		return title;
	}

	public List<Child> getChild() {
		return child;
	}

	public static class Child implements Serializable {
		private String id;
		private String title;
		private boolean checked;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
