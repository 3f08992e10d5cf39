/*
 * Lists a user's ServiceEntity items with plain-text content, price, attached images and two
 * buttons whose meaning depends on the mode is_del given at construction. The modify button opens
 * CreateServiceActivity for editing. The status button previews, edits, or asks through a confirm
 * dialog to republish (is_del 1) or unpublish (other modes) the service. A confirmed choice sends
 * a GET with feed_id to WeiboExt service_republish or service_unpublish; on status 1 it calls the
 * optional OnRefreshOrderListener, then AdapterServiceChangeListen.update, then toasts the
 * server's msg. The Context must be an ActivityMyServer, because the click handlers cast it to
 * start activities.
 */
package cn.ixsazo.zc.android.server.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.iserver.AdapterServiceChangeListen;
import cn.ixsazo.zc.android.server.iserver.OnRefreshOrderListener;
import cn.ixsazo.zc.android.server.ui.ActivityMyServer;
import cn.ixsazo.zc.android.server.ui.CreateServiceActivity;
import cn.ixsazo.zc.android.server.ui.ServicePreviewActivity;
import cn.ixsazo.zc.entity.ImageAttachEntity;
import cn.ixsazo.zc.entity.ServiceEntity;
import cn.ixsazo.zc.entity.ServiceImageEntity;
import cn.ixsazo.zc.entity.WeiboServiceExtEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;
import cn.ixsazo.zc.t4.model.ListData;
import cn.ixsazo.zc.t4.model.ModelImageAttach;
import cn.ixsazo.zc.t4.model.ModelWeibo;
import cn.ixsazo.zc.t4.unit.DynamicInflateForWeibo;
import cn.ixsazo.zc.util.StringUtil;
import cn.ixsazo.zc.util.ToastUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.yixia.camera.util.Log;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServerAdapter extends BaseAdapter {
    /**
     * Fixed for the adapter's life, so every row takes the same switch branch; values other than
     * -2, 0, 1 and 2 leave the status label untouched, and their click goes to the unpublish
     * dialog.
     */
    private int is_del;
    private Context mContext;
    private ServiceEntity[] services;
    private AdapterServiceChangeListen listen;
    /**
     * One builder is shared by every showDialog call, and each call sets the message and buttons
     * again before create().
     */
    private PopUpWindowAlertDialog.Builder builder;

    public MyServerAdapter(Context context, int is_del, ServiceEntity[] services, AdapterServiceChangeListen listen) {
        this.is_del = is_del;
        mContext = context;
        this.services = services;
        this.listen = listen;
        builder = new PopUpWindowAlertDialog.Builder(mContext);
    }

    /**
     * Only swaps the array; the list refreshes after the caller calls notifyDataSetChanged.
     */
    public void setWeibos(ServiceEntity[] serviceEntities) {
        services = serviceEntities;
    }

    @Override
    public int getCount() {
        return services == null || services.length == 0 ? 0 : services.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the ServiceEntity.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.list_item_myserver, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();
        // Any exception while binding is logged and the row is returned partly filled, so one bad
        // entry doesn't stop the list.
        try {
            final ServiceEntity service = services[i];
            // Html.fromHtml strips the markup so the title shows plain text.
            String msg_show = Html.fromHtml(service.getContent()).toString();
            holder.tv_server_title.setText(msg_show);
            if (service.getService() != null) {
                // Price is formatted by StringUtil.getMsyPrice and followed by the unit; a row
                // without a service object keeps the price text of the view it reuses.
                holder.server_price.setText(StringUtil.getMsyPrice(service.getService().getMoney()) + "元/" + service.getService().getUnit());
            }
            if (service.getAttach_info() != null) {
                // Exactly one attachment uses the single-image stub. Any other size, including
                // zero, goes to the group stub. Without an attachment list both are hidden.
                if (service.getAttach_info().size() == 1) {
                    DynamicInflateForWeibo.addServiceImage(mContext, holder.stub_image, service.getAttach_info());
                    holder.stub_image_group.setVisibility(View.GONE);
                } else {
                    DynamicInflateForWeibo.addServiceImageGroup(mContext, holder.stub_image_group, service.getAttach_info());
                    holder.stub_image.setVisibility(View.GONE);
                }
            } else {
                holder.stub_image.setVisibility(View.GONE);
                holder.stub_image_group.setVisibility(View.GONE);
            }
            // Request code is 1 in mode 1 and 0 in every other mode. The cast runs inside the
            // click, outside the bind try, so a Context that isn't an ActivityMyServer throws
            // there.
            holder.server_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CreateServiceActivity.class);
                    intent.putExtra("is_modify", true);
                    intent.putExtra("feed_id", service.getFeed_id());
                    if (is_del == 1) {
                        (((ActivityMyServer) mContext)).startActivityForResult(intent, 1);
                    } else {
                        (((ActivityMyServer) mContext)).startActivityForResult(intent, 0);
                    }
                }
            });
            // Modes -2 and 2 hide the modify button and turn the status button into edit and
            // preview; modes 0 and 1 keep it and label the status button for the unpublish and
            // republish actions.
            switch (is_del) {
                case -2:
                    holder.server_modify.setVisibility(View.GONE);
                    holder.server_change_status.setText("修改");
                    break;
                case 2:
                    holder.server_change_status.setText("预览");
                    holder.server_modify.setVisibility(View.GONE);
                    break;
                case 0:
                    holder.server_change_status.setText("下架");
                    break;
                case 1:
                    holder.server_change_status.setText("上架");
                    holder.server_change_status.setVisibility(View.VISIBLE);
                    break;
            }
            holder.server_change_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mode 1 confirms a republish, 2 opens the preview, -2 opens the editor with
                    // request code 4, and any other mode confirms an unpublish.
                    if (is_del == 1)
                        showDialog("确定上架该服务吗？", service.getFeed_id());
                    else if (is_del == 2) {
                        initentServicePreviewActivity(service);
                    } else if (is_del == -2) {
                        Intent intent = new Intent(mContext, CreateServiceActivity.class);
                        intent.putExtra("is_modify", true);
                        intent.putExtra("feed_id", service.getFeed_id());
                        ((ActivityMyServer) mContext).startActivityForResult(intent, 4);
                    } else
                        showDialog("确定下架该服务吗？", service.getFeed_id());
                }
            });
        } catch (Exception e) {
            Log.i("MyServerAdapter", "error     e  ", e);
        }
        return v;
    }


    public void setBtn(boolean isver1, String txt1, int type1, boolean isver2, String txt2, int type2) {

    }


    /**
     * Builds a ModelWeibo preview from the service. One pass over attach_info collects the
     * remarks, and a second copies each attachment into a ModelImageAttach tagged with the feed
     * id. A null or empty attach_info leaves both lists empty. service.getService() is read
     * without a null check, so it must be set here.
     */
    public void initentServicePreviewActivity(ServiceEntity service) {
        ArrayList<ServiceImageEntity> sies = new ArrayList<ServiceImageEntity>();
        ListData<ModelImageAttach> attachs = new ListData<ModelImageAttach>();
        if (service.getAttach_info() != null && service.getAttach_info().size() != 0) {
            for (int i = 0; i < service.getAttach_info().size(); i++) {
                ServiceImageEntity serviceImageEntity = new ServiceImageEntity();
                serviceImageEntity.setRemark(service.getAttach_info().get(i).getRemark());
                sies.add(serviceImageEntity);
            }
            for (int i = 0; i < service.getAttach_info().size(); i++) {
                ImageAttachEntity imageAttachEntity = service.getAttach_info().get(i);
                ModelImageAttach ia = new ModelImageAttach();
                ia.setId(imageAttachEntity.getAttach_id());
                ia.setWeiboId(service.getFeed_id());
                ia.setName(imageAttachEntity.getAttach_name());
                ia.setMiddle(imageAttachEntity.getAttach_middle());
                ia.setSmall(imageAttachEntity.getAttach_small());
                ia.setOrigin(imageAttachEntity.getAttach_origin());
                ia.setAttach_origin_height(imageAttachEntity.getAttach_origin_height());
                ia.setAttach_origin_width(imageAttachEntity.getAttach_origin_width());
                ia.setRemark(imageAttachEntity.getRemark());
                attachs.add(ia);
            }
        }
        ModelWeibo modelWeibo = new ModelWeibo();
        modelWeibo.setContent(service.getContent().toString());
        modelWeibo.setRemarks(sies);
        modelWeibo.setAttachImage(attachs);
        modelWeibo.setAddress(service.getAddress());
        modelWeibo.setType("postimage");
        WeiboServiceExtEntity weiboServiceExtEntity = new WeiboServiceExtEntity();
        weiboServiceExtEntity.setLabel(service.getService().getLabel());
        weiboServiceExtEntity.setPrices(service.getService().getPrices());
        weiboServiceExtEntity.setPrice_type(service.getService().getPrice_type());
        weiboServiceExtEntity.setDescription(service.getService().getPlay_introduce());
        weiboServiceExtEntity.setWarm_prompt(service.getService().getWarm_prompt());
        weiboServiceExtEntity.setUnsubscribe_terms(service.getService().getUnsubscribe_terms());
        modelWeibo.setService(weiboServiceExtEntity);
        ActivityMyServer activity = ((ActivityMyServer) mContext);
        modelWeibo.setTitle_pic(service.getService().getTitle_pic());
        ServicePreviewActivity.callActivity(activity, modelWeibo);
    }

    /**
     * The positive button chooses the call by is_del when clicked, with 1 meaning republish and
     * anything else unpublish, and passes the captured feed_id on. The negative button's handler
     * is empty.
     */
    public void showDialog(String msg, int feed_id) {
        builder.setMessage(msg, 18);
        builder.setTitle(null, 0);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                if (is_del == 1) {
                    ServiceRepublish(feed_id);
                } else {
                    ServiceUnpublish(feed_id);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogr, int which) {

            }

        });
        builder.create();
    }

    /**
     *@param feed_id 上架
     */

    public void ServiceRepublish(int feed_id) {
        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        ApiHttpClient.get(new String[]{"WeiboExt", "service_republish"}, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        if (onRefreshOrderAdapter != null) {
                            onRefreshOrderAdapter.onRefresh();
                        }
                        // These flags mirror the unpublish call, which passes (true, false).
                        listen.update(false, true);
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    } else {
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(R.string.net_work_error);
            }
        });
    }

    /**
     *@param feed_id 下架
     */

    public void ServiceUnpublish(int feed_id) {
        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        ApiHttpClient.get(new String[]{"WeiboExt", "service_unpublish"}, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        if (onRefreshOrderAdapter != null) {
                            onRefreshOrderAdapter.onRefresh();
                        }
                        listen.update(true, false);
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    } else {
                        ToastUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(R.string.net_work_error);
            }
        });
    }

    /**
     * Optional and read when each response arrives, so it can be set any time before then; a null
     * one is skipped.
     */
    private OnRefreshOrderListener onRefreshOrderAdapter;

    public void setOnRefreshOrderAdapter(OnRefreshOrderListener onRefreshOrderAdapter) {
        this.onRefreshOrderAdapter = onRefreshOrderAdapter;
    }

    /**
     * Inner holder caching the row's text views and the two ViewStubs that DynamicInflateForWeibo
     * fills with a single image or an image group.
     */
    class ViewHolder {
        private TextView tv_server_title;
        private TextView server_price;
        private TextView server_modify;
        private TextView server_change_status;
        private ViewStub stub_image;
        private ViewStub stub_image_group;

        public ViewHolder(View v) {
            tv_server_title = (TextView) v.findViewById(R.id.tv_server_title);
            server_price = (TextView) v.findViewById(R.id.server_price);
            server_modify = (TextView) v.findViewById(R.id.server_modify);
            server_change_status = (TextView) v.findViewById(R.id.server_change_status);
            stub_image = (ViewStub) v.findViewById(R.id.stub_image);
            stub_image_group = (ViewStub) v.findViewById(R.id.stub_image_group);
        }
    }
}
