/*
 * Turns a chat room list response into ListData entries, setting each room's partner and unread
 * count and storing the room in the chat message database along the way. parseRoomResponseList
 * drives the conversion and calls getMemberInfo to find the logged-in user's member entry for
 * rooms whose is_group is not 1.
 */
package com.quareto.tschat.utils;

import android.text.TextUtils;

import cn.ixsazo.zc.commonutils.Logger;

import com.google.gson.Gson;
import com.quareto.tschat.bean.Entity;
import cn.ixsazo.zc.t4.model.ListData;
import com.quareto.tschat.bean.ModelChatUserList;
import com.quareto.tschat.bean.ModelMemberList;
import com.quareto.tschat.chat.TSChatManager;
import com.quareto.tschat.db.SQLHelperChatMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertUtils {
    private static final String TAG = ConvertUtils.class.getSimpleName();



    public static ListData<Entity> parseRoomResponseList(JSONObject jsonObject) throws JSONException {
        ListData<Entity> data = null;
        // A missing "result" object or "list" key throws JSONException; an empty list string is
        // only logged, and the method then returns null rather than an empty list.
        JSONObject resultJson = jsonObject.getJSONObject("result");
        String room_list = resultJson.getString("list");
        if (!TextUtils.isEmpty(room_list)) {
            JSONArray jsonArray = new JSONArray(room_list);
            data = new ListData<Entity>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject roomJson = jsonArray.getJSONObject(i);
                JSONObject lastMessage = roomJson.optJSONObject("last_message");
                // Rooms without a last_message object are skipped, so they are neither stored nor
                // returned.
                if (lastMessage != null) {
                    ModelChatUserList chat = new ModelChatUserList(roomJson);
                    List<ModelMemberList> memList = chat.getMemList();
                    int self_index = chat.getSelf_index();
                    int is_group = chat.getIs_group();
                    if (is_group == 1) {// 仅处理两人聊天信息
                        // Fewer than two members leave no partner to pick, so the room is logged
                        // with its members as JSON and skipped; if serialization fails, that is
                        // logged and an empty string is used.
                        if (memList == null || memList.size() < 2) {
                            String memListJson = "";
                            try {
                                Gson gson = new Gson();
                                memListJson = gson.toJson(memList);
                            } catch (Exception e) {
                                Logger.e(TAG, "", e);
                            }
                            Logger.e(TAG, "数据异常,聊天列表只有一个成员,信息如下: " + memListJson);
                            continue;
                        }
                        // The partner is index 1 when self_index is 0 and index 0 otherwise, and
                        // the unread count comes from the other index; e.g. self_index 1 takes uid
                        // and name from memList[0] and message_new from memList[1].
                        int to_spot = 0;
                        if (self_index == 0) {
                            to_spot = 1;
                        }else {
                            to_spot = 0;
                        }
                        int touid = memList.get(to_spot).getUid();
                        String toname = memList.get(to_spot).getUname();
                        int num;
                        if (to_spot == 1) {
                            num = memList.get(0).getMessage_new();
                        }else {
                            num = memList.get(1).getMessage_new();
                        }
                        chat.setIsNew(num);
                        chat.setTo_uid(touid);
                        chat.setTo_name(toname);
                    }else {
                        // If no member matches the logged-in uid, isNew keeps whatever value the
                        // model already had.
                        ModelMemberList memberInfo = getMemberInfo(memList, TSChatManager.getInstance().getLoginUser().getUid());
                        if (memberInfo != null) {
                            chat.setIsNew(memberInfo.getMessage_new());
                        }
                    }
                    SQLHelperChatMessage db = SQLHelperChatMessage.getInstance();
                    // Each kept room is added to the database room list before it is appended, in
                    // server order.
                    db.addRoomToRoomList(chat,chat.getRoom_id());
                    data.add(chat);
                }
            }
        }else {
            Logger.e(TAG, "服务器返回的聊天数据为空, " + jsonObject);
        }
        return data;
    }

    /**
     * Linear scan that returns the first member whose uid matches, or null for a null, empty or
     * unmatched list.
     */
    private static ModelMemberList getMemberInfo(List<ModelMemberList> list, int uid){
        if (list == null || list.size() == 0) {
            return null;
        }

        for (ModelMemberList modelMemberList : list) {
            if (modelMemberList.getUid() == uid) {
                return modelMemberList;
            }
        }

        return null;
    }

}
