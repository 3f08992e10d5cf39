/*
 * Submits the form that publishes a new service or edits an existing one. The constructor picks
 * the action from isModifyService and flattens its arguments into one request. Tags are joined
 * into a comma list, and prices and image records are serialized to JSON with Gson. It then posts
 * the request and reports the reply through iPushLishService, where status 1 passes the server's
 * state to onSuccess and anything else becomes an onFailure message.
 */
package cn.ixsazo.zc.android.server.Request;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.domain.PriceEntity;
import cn.ixsazo.zc.android.server.domain.UploadImageBean;
import cn.ixsazo.zc.t4.android.Quareto;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.model.ModelMyTag;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @describe 提交发布服务或者修改
 */

public class RequestPushLishService {
    public RequestPushLishService(boolean isModifyService, int feed_id, String title, String descriptionEdit, String detailReason, String detailReturnConditions,
                                  ArrayList<ModelMyTag> list_tag, int priceType, List<PriceEntity> prices, int serviceAddressType,
                                  double latitude, double longitued, String address, String
                                          IntutAddress, String area_id, CopyOnWriteArrayList<UploadImageBean> uploadImageBeanList,
                                  final iPushLishService iPushLishService, UploadImageBean uploadImageBeanTitle, int service_type) {
        // Both actions use the same module and the same parameter set, and feed_id is sent in both
        // cases.
        String action = null;
        if (isModifyService) {
            action = "service_modify_new";
        } else {
            action = "service_publish_new";
        }

        Gson gson = new Gson();

        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        params.put("description", descriptionEdit);
        params.put("warm_prompt", detailReason);
        params.put("unsubscribe_terms", detailReturnConditions);
        params.put("content", title);
        // Tag ids are joined with a trailing comma, which the substring below trims: ids 3 and 7
        // give "3,7," and then "3,7". list_tag needs at least one entry, because with none the
        // string is empty and substring(0, -1) throws.
        String tags = "";
        for (int i = 0; i < list_tag.size(); i++) {
            tags += list_tag.get(i).getTag_id() + ",";
        }
        params.put("label", (tags.substring(0, tags.length() - 1)));
        // from is fixed at 2 for every submission. is_pledge and pledge_cash are always sent
        // empty.
        params.put("from", 2);
        params.put("latitude", latitude);
        params.put("longitude", longitued);
        params.put("address", address);
        params.put("detail_address", IntutAddress);
        params.put("address_type", serviceAddressType);
        params.put("area_id", area_id);
        params.put("is_pledge", "");
        params.put("pledge_cash", "");
        params.put("price_type", priceType);
        // prices and file_remarks each go as one JSON string, not as repeated fields.
        params.put("prices", gson.toJson(prices));
        params.put("file_remarks", gson.toJson(uploadImageBeanList));
        // Only the cover image's attach_id is sent, so uploadImageBeanTitle must not be null.
        params.put("title_pic", uploadImageBeanTitle.getAttach_id());
        params.put("service_type", service_type);

        ApiHttpClient.post(new String[]{"WeiboExt", action}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // With status 1, the reply must also carry an integer state. Without it, the
                    // catch reports the network-error string instead of success.
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        int state = jsonObject.getInt("state");
                        iPushLishService.onSuccess(state);
                    } else {
                        String message = jsonObject.getString("msg");
                        iPushLishService.onFailure(message);
                    }
                } catch (Exception e) {
                    iPushLishService.onFailure(Quareto.getContext().getString(R.string.net_work_error));
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                iPushLishService.onFailure(Quareto.getContext().getString(R.string.net_work_error));
            }
        });

    }


    public interface iPushLishService {
        void onSuccess(int state);

        void onFailure(String message);
    }

}
