/*
 * Lists a user's services as rows showing title, price and attachment images, plus two buttons:
 * one opens the service editor, and the other takes the service online or offline after a
 * confirmation dialog. The is_del flag, fixed at construction, sets the mode of the whole list.
 * With 1, rows offer going online and use the republish call; otherwise they offer going offline
 * and use the unpublish call. When a confirmed change returns status 1 from the server, the
 * owner's OnRefreshOrderListener is told to reload.
 */
package cn.ixsazo.zc.android.server.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.android.server.ui.CreateServiceActivity;
import cn.ixsazo.zc.entity.ServiceEntity;
import cn.ixsazo.zc.t4.android.api.ApiHttpClient;
import cn.ixsazo.zc.t4.android.popupwindow.PopUpWindowAlertDialog;
import cn.ixsazo.zc.t4.unit.DynamicInflateForWeibo;
import cn.ixsazo.zc.util.StringUtil;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.yixia.camera.util.Log;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServerAdapter extends BaseAdapter {
    /**
     * One dialog builder is shared by all rows; each showDialog sets its message, title and
     * buttons again before building.
     */
    private PopUpWindowAlertDialog.Builder builder;
    private Context mContext;

	/**
	 * 1 marks a list of offline services and any other value an online list; it picks the button
	 * text, dialog text, server call and edit request code.
	 */
	private int is_del;

    /**
     * May be null, in which case getCount reports no rows.
     */
    private ServiceEntity[] services;

    public MyServerAdapter(Context c, int is_del, ServiceEntity[] services) {
        this.is_del = is_del;
        mContext = c;
        this.services = services;
        builder = new PopUpWindowAlertDialog.Builder(mContext);
    }

    /**
     * Replaces the backing array; as with any BaseAdapter, notifyDataSetChanged is needed for the
     * list to redraw.
     */
    public void setWeibos(ServiceEntity[] services) {
        this.services = services;
    }

    @Override
    public int getCount() {
        if (services != null && services.length != 0) {
            return services.length;
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the service, so callers get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 判断是否缓存
        ViewHolder holder = null;
        // Inflates a row and its holder only when the list offers no recycled view; recycled rows
        // reuse the holder stored in the tag, so each field is set again below for the new
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_myserver, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any failure while binding, such as a null services array, is logged, and the row is
        // returned as far as it was filled.
        try {
            final ServiceEntity service = services[position];
            holder.tv_server_title.setText(service.getContent());
            // Shows the money formatted by StringUtil.getMsyPrice, then 元/ and the unit; with no
            // service object the price is blank.
            holder.server_price.setText(service.getService() == null ? "" : StringUtil.getMsyPrice(service.getService().getMoney())+ "元/" + service.getService().getUnit());

            if(service.getAttach_info()!=null) {
                // Exactly one attachment goes to the single-image stub; any other count uses the
                // group stub. The other stub is hidden so a row does not show both; without an
                // attachment list both are hidden.
                if(service.getAttach_info().size() ==1){
                    DynamicInflateForWeibo.addServiceImage(mContext, holder.stub_image, service.getAttach_info());
                    holder.stub_image_group.setVisibility(View.GONE);
                }else{
                    DynamicInflateForWeibo.addServiceImageGroup(mContext, holder.stub_image_group, service.getAttach_info());
                    holder.stub_image.setVisibility(View.GONE);
                }
            } else {
                holder.stub_image.setVisibility(View.GONE);
                holder.stub_image_group.setVisibility(View.GONE);
            }
            // A new listener on each bind captures this row's service, so a recycled view acts on
            // its current item.
            holder.server_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CreateServiceActivity.class);
                    intent.putExtra("is_modify", true);
                    intent.putExtra("feed_id", service.getFeed_id());
                    // mContext must be an ActivityMyServer; the cast happens at click time,
                    // outside the try. The request code differs by list mode.
                    ActivityMyServer mActivity = (ActivityMyServer) mContext;
                    if (is_del == 1) {
						mActivity.startActivityForResult(intent, ActivityMyServer.REFRESH_DEL_CODE);
                    } else {
						mActivity.startActivityForResult(intent, ActivityMyServer.REFRESH_CODE);
                    }
                }
            });
            // 判断上线下线
            if (is_del == 1) {
                holder.server_change_status.setText("上线");
            } else {
                holder.server_change_status.setText("下线");
            }

            holder.server_change_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (is_del == 1) {
                        showDialog("确定上线该服务吗？", service.getFeed_id());
                    } else {
                        showDialog("确定下线该服务吗？", service.getFeed_id());
                    }
                }
            });
        } catch (Exception e) {
            Log.i("MyServerAdapter", "error     e  ",e);
        }

        return convertView;
    }

    /**
     * Builds a confirm dialog whose OK button runs republish or unpublish for feed_id, chosen by
     * is_del; the cancel button does nothing.
     */
    public void showDialog(String message, final int feed_id) {
         builder.setMessage(message, 18);
         builder.setTitle(null, 0);
         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (is_del == 1) {
                    ServiceRepublish(feed_id);
                } else {
                    ServiceUnpublish(feed_id);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create();
    }

     /**
      * Holds the row's views found once by findViewById so a recycled row needs no new lookup; the
      * two stubs are where the attachment helpers place images.
      */
     class ViewHolder{

         private TextView tv_server_title;
         private TextView server_price;
         private TextView server_modify;
         private TextView server_change_status;
         private ViewStub stub_image;
         private ViewStub stub_image_group;

        public  ViewHolder(View v){
            tv_server_title = (TextView) v.findViewById(R.id.tv_server_title);
            server_price = (TextView) v.findViewById(R.id.server_price);
            server_modify = (TextView) v.findViewById(R.id.server_modify);
            server_change_status = (TextView) v.findViewById(R.id.server_change_status);
            stub_image = (ViewStub) v.findViewById(R.id.stub_image);
            stub_image_group = (ViewStub) v.findViewById(R.id.stub_image_group);
        }

    }

    // 服务上线
    public void ServiceRepublish(int feed_id) {
        // Asks the WeiboExt service_republish endpoint to put feed_id back online. On status 1 the
        // listener reloads and then the server's msg is shown; any other status only shows msg.
        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        ApiHttpClient.get(new String[]{"WeiboExt", "service_republish"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if(jsonObject.getInt("status")==1){
                        if(onRefreshOrderAdapter!=null){
                            onRefreshOrderAdapter.onRefresh();
                        }
                        Toast.makeText(mContext,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(mContext,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks status or msg is only printed; the user
                    // sees nothing.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A transport failure shows a fixed network-error toast, and the list is not
                // reloaded.
                Toast.makeText(mContext,"网络错误，请稍候再试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 服务下线
    public void ServiceUnpublish(int feed_id) {
        // Same flow as ServiceRepublish, sent to service_unpublish to take feed_id offline.
        RequestParams params = new RequestParams();
        params.put("feed_id", feed_id);
        ApiHttpClient.get(new String[]{"WeiboExt", "service_unpublish"}, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if(jsonObject.getInt("status")==1){
                        if(onRefreshOrderAdapter!=null){
                            onRefreshOrderAdapter.onRefresh();
                        }
                        Toast.makeText(mContext,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(mContext,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext,"网络错误，请稍候再试",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Set by the owner; while it is null, a successful status change shows its message but nothing
     * reloads.
     */
    private OnRefreshOrderListener onRefreshOrderAdapter;

    public void setOnRefreshOrderAdapter(OnRefreshOrderListener onRefreshOrderAdapter) {
        this.onRefreshOrderAdapter = onRefreshOrderAdapter;
    }
}
