/*
 * Message body for a commodity: the constructor passes "commodity" to the parent and keeps the
 * title, link, image and price. createMessageBody copies the inherited sender, content and pack
 * fields plus these four into a new ModelChatMessage for the given room.
 */
package com.quareto.tschat.chat;

import com.quareto.tschat.bean.ModelChatMessage;

public class CommodityMessageBody extends MessageBody {
	private String title = null;// tittle
	private String url = null;
	private String commodity_img = null;
	private String price = null;

	public CommodityMessageBody(String title, String url, String commodity_img,String price) {
		super("commodity");
		this.url = url;
		this.title = title;
		this.commodity_img = commodity_img;
		this.price = price;
	}

	@Override
	public ModelChatMessage createMessageBody(int room_id) {
		ModelChatMessage modelChatMessage = new ModelChatMessage();
		modelChatMessage.setRoom_id(room_id);
		modelChatMessage.setType(msg_type);
		modelChatMessage.setContent(content);
		modelChatMessage.setFrom_uid(from_uid);
		modelChatMessage.setFrom_uname(from_uname);
		modelChatMessage.setFrom_uface(from_uface);
		modelChatMessage.setPackid(pack_id);
		modelChatMessage.setUrl(url);
		modelChatMessage.setTitle(title);
		modelChatMessage.setCommodity_img(commodity_img);
		modelChatMessage.setPrice(price);
		return modelChatMessage;
	}
}
