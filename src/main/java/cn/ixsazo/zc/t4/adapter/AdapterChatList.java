/*
 * Feeds the chat room list. The list starts empty, and show replaces it as a whole and notifies
 * the view. A server success replaces the rows and stops the loading animation, while a failure
 * only stops the animation. A footer refresh repeats the header refresh. deleteRoom removes a room
 * from the list, then from the local store, then from the server.
 */
package cn.ixsazo.zc.t4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.model.ListData;

import com.quareto.tschat.bean.Entity;
import com.quareto.tschat.bean.ModelChatMessage;
import com.quareto.tschat.bean.ModelChatUserList;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.db.SQLHelperChatMessage;
import com.quareto.tschat.listener.TSChatCallBack;

/**
 * 聊天房间列表（ListChat 的 Adapter）：一行一个房间，显示对方名字（多人会话为房间名）、最后一条消息与未读数，
 * 行的 tag R.id.tag_chat 是房间。刷新时先显示本地缓存，再向聊天服务器取（取不到时仍显示缓存）。
 */
public class AdapterChatList extends AdapterSociaxList {
	private final Context context;
	/**
	 * Starts empty so getCount works before the first refresh; show replaces this reference rather
	 * than filling it.
	 */
	private ListData<Entity> list = new ListData<Entity>();

	public AdapterChatList(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the room id as the row id, so every element must be a ModelChatUserList or the cast
		// throws.
		return ((ModelChatUserList) list.get(position)).getRoom_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_chat_room, parent, false);
		}
		ModelChatUserList chat = (ModelChatUserList) list.get(position);
		// A null last message shows as empty text.
		ModelChatMessage last = chat.getLast_message();
		((TextView) convertView.findViewById(R.id.tv_chat_room_name))
				.setText(chat.getIs_group() == 1 ? chat.getTo_name() : chat.getTitle());
		((TextView) convertView.findViewById(R.id.tv_chat_room_last)).setText(last == null ? "" : last.getContent());
		TextView unread = (TextView) convertView.findViewById(R.id.tv_chat_room_unread);
		// Hidden when the count is 0 or less; the text is still set, so a recycled row is correct
		// when it is shown again.
		unread.setVisibility(chat.getIsNew() > 0 ? View.VISIBLE : View.GONE);
		unread.setText(String.valueOf(chat.getIsNew()));
		// The tag is replaced on every bind, so a recycled row never points to its previous room.
		convertView.setTag(R.id.tag_chat, chat);
		return convertView;
	}

	@Override
	public void doRefreshHeader() {
		// The cached rooms go up first, so the list is not blank while the server answers.
		show(SQLHelperChatMessage.getInstance().getRoomList());
		TSChatManager.getRoomList(new TSChatCallBack.SocketCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object) {
				// A null result clears the list to empty rather than keeping the cached rooms.
				show(object == null ? new ListData<Entity>() : (ListData<Entity>) object);
				stopAnim();
			}

			@Override
			public void onFailure(Object error) {
				// On failure the rows last shown stay in place, which after a header refresh are
				// the cached rooms.
				stopAnim();
			}
		});
	}

	/**
	 * 房间列表一次取全：“加载更多”即重新取
	 */
	@Override
	public void doRefreshFooter() {
		doRefreshHeader();
	}

	/**
	 * 删去房间：列表、本地缓存与聊天服务器上登录用户的房间列表
	 */
	public void deleteRoom(ModelChatUserList chat) {
		list.remove(chat);
		notifyDataSetChanged();
		// Local removal runs before the server call, and the null callback means server errors are
		// not reported here.
		SQLHelperChatMessage.getInstance().deleteRoom(chat.getRoom_id());
		TSChatManager.deleteRoom(chat.getRoom_id(), null);
	}

	private void show(ListData<Entity> rooms) {
		// Keeps the given reference, so later changes to that list appear on the next notify.
		list = rooms;
		notifyDataSetChanged();
	}

	private void stopAnim() {
		// animView comes from the base adapter; setting it to null makes any later call do
		// nothing.
		if (animView != null) {
			animView.clearAnimation();
			animView.setVisibility(View.GONE);
			animView = null;
		}
	}
}
