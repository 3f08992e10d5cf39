/*
 * Tag group built from one JSON object: the constructor reads id and title, then turns each child
 * entry into a Child with the checked flag cleared. Getters return the title and the live child
 * list, and a Child's checked flag changes through setChecked.
 */
package cn.ixsazo.zc.t4.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组标签（认证的服务类型）：组名与其下的标签；checked 只在客户端记录是否选中
 */
public class ModelUserTagandVerify extends SociaxItem {
	private String id;
	private String title;
	private List<Child> child;

	/**
	 * 由接口返回的一组 {id, title, child:[{id, title}]} 建立，标签都未选中
	 */
	public ModelUserTagandVerify(JSONObject data) throws JSONException {
		// A missing id or title throws JSONException, so the whole group is rejected.
		id = data.getString("id");
		title = data.getString("title");
		child = new ArrayList<Child>();
		// A missing child array gives an empty list, never null.
		JSONArray childs = data.optJSONArray("child");
		for (int i = 0; childs != null && i < childs.length(); i++) {
			Child c = new Child();
			// One child missing id or title aborts the constructor, even if earlier children
			// parsed.
			c.id = childs.getJSONObject(i).getString("id");
			c.title = childs.getJSONObject(i).getString("title");
			child.add(c);
		}
	}

	public String getTitle() {
		return title;
	}

	public List<Child> getChild() {
		return child;
	}

	public static class Child implements Serializable {
		private String id;
		private String title;
		/**
		 * Starts false and changes only through setChecked.
		 */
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
