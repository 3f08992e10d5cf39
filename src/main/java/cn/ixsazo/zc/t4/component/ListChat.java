/*
 * Chat room list view: tapping a row opens the chat detail screen, long-pressing offers to delete
 * the room, and tapping the footer starts a refresh animation and asks the wrapped adapter to
 * refresh. The open and delete paths both broadcast an "update_unread_msg" intent that carries the
 * room's negated unread count. The view also keeps chat listeners and passes chatDataChanged
 * counts on to them.
 */
package cn.ixsazo.zc.t4.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.t4.adapter.AdapterChatList;
import cn.ixsazo.zc.t4.adapter.AdapterSociaxList;
import cn.ixsazo.zc.t4.android.Quareto;
import com.quareto.tschat.ui.ActivityChatDetail;
import cn.ixsazo.zc.t4.android.chat.ChatReceiverInterface;
import cn.ixsazo.zc.t4.android.chat.OnChatListener;
import com.quareto.tschat.db.SQLHelperChatMessage;
import com.quareto.tschat.bean.ModelChatUserList;
import com.quareto.tschat.bean.ModelMemberList;
import cn.ixsazo.zc.unit.Anim;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天控件
 */
public class ListChat extends ListSociax implements ChatReceiverInterface {
	private Context context;
	/**
	 * Row that last set it on tap or long press; the delete dialog's click handler reads it at
	 * click time, so it acts on that row.
	 */
	private ModelChatUserList chat;
	/**
	 * Created on the first long press and reused afterwards, so its click handler is set up only
	 * once.
	 */
	private AlertDialog del_dialog;
	private List<OnChatListener> listeners = new ArrayList<OnChatListener>();
	static private String to_name;

	public ListChat(Context context) {
		super(context);
		this.context = context;
	}

	public ListChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void initDrag(Context context) {
	}

	@Override
	public void onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object o = view.getTag(R.id.tag_chat);
		chat = (ModelChatUserList) o;
		if (o != null && view.getId() != R.id.footer_content) {
			if (del_dialog == null) {
				del_dialog = new AlertDialog.Builder(context).create();
				// The dialog is shown first, and then its window content is replaced with the
				// delete layout.
				del_dialog.show();
				Window window = del_dialog.getWindow();
				window.setContentView(R.layout.dialog_del_room_of_chat);
				TextView tv_del_chat = (TextView) window
						.findViewById(R.id.tv_del_room_of_chat);
				tv_del_chat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unwraps the header adapter to reach the chat adapter that deletes the
						// room, then broadcasts the unread change; an unread count of 3 is sent as
						// "-3/".
						del_dialog.dismiss();
						((AdapterChatList) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).deleteRoom(chat);
						Intent intent = new Intent("update_unread_msg");
						intent.putExtra("count",
								(0 - chat.getIsNew()) + "/");
						getContext().sendBroadcast(intent);
					}
				});
			}
			// Later long presses only show the existing dialog again.
			if(!del_dialog.isShowing())
			del_dialog.show();
		}
	}

	@Override
	protected void onClick(View view, int position, long id) {
		HeaderViewListAdapter header_adapter = (HeaderViewListAdapter) this
				.getAdapter();
		AdapterSociaxList wrapped_adapter = (AdapterSociaxList) header_adapter
				.getWrappedAdapter();
		if (view.getId() == R.id.footer_content) {
			ImageView animview = (ImageView) view.findViewById(R.id.anim_view);
			animview.setVisibility(View.VISIBLE);
			Anim.refresh(getContext(), animview);
			wrapped_adapter.animView = animview;
			wrapped_adapter.doRefreshFooter();
		} else {
			Bundle bundle = new Bundle();
			chat = (ModelChatUserList) view.getTag(R.id.tag_chat);
			if (chat == null)
				return;
			// Opening a room broadcasts its negated unread count and calls clearRoomChat on the
			// application's chat database helper before navigating.
			Intent intent = new Intent("update_unread_msg");
			intent.putExtra("count", (0 - chat.getIsNew()) + "/");
			getContext().sendBroadcast(intent);
			SQLHelperChatMessage chatdb = ((Quareto) getContext()
					.getApplicationContext()).getSQLHelperChatMessage();
			chatdb.clearRoomChat(chat);
			int to_id = 0;
			// A nonzero room_id passes the room: an is_group of 1 adds the partner's name and uid,
			// and any other value adds the title.
			if (chat.getRoom_id() != 0) {
				bundle.putInt("room_id", chat.getRoom_id());
				bundle.putInt("is_group", chat.getIs_group());
				if (chat.getIs_group() == 1) {
					bundle.putString("to_name", chat.getTo_name());
					bundle.putInt("to_uid", chat.getTo_uid());
				} else
					bundle.putString("title", chat.getTitle());
			} else {
				// With no room id, the partner is the member at the other index, e.g. self_index 0
				// gives memList[1]; any other self_index leaves to_uid at 0.
				if (chat.getSelf_index() == 0)
					to_id = chat.getMemList().get(1).getUid();
				else if (chat.getSelf_index() == 1)
					to_id = chat.getMemList().get(0).getUid();
				bundle.putInt("to_uid", to_id);
				bundle.putString("to_name", chat.getTo_name());
			}
			Quareto application = (Quareto) getContext()
					.getApplicationContext();
			application.startActivity(getActivityObj(),
					ActivityChatDetail.class, bundle);
		}
	}

	@Override
	public void addChatListener(OnChatListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void chatDataChanged(int count) {
		// Listeners are notified in the order they were added.
		for (OnChatListener listener : listeners) {
			if (listener != null) {
				listener.update(count);
			}
		}
	}
}
