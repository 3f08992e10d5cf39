/*
 * Binds one checkbox per service tag to a list view and keeps a running list of the tags the user
 * has ticked. Every tick or untick updates checkedList and hands the whole list to the
 * OnDemandAdapterListener. That listener must be set before any checkbox changes, because it is
 * called without a null check. The isReset flag is static, so every instance of this adapter
 * shares it.
 */
package cn.ixsazo.zc.android.demand.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.ixsazo.zc.R;
import cn.ixsazo.zc.entity.DemandServiceTagEntity.ServiceTag;

import java.util.ArrayList;
import java.util.List;

public class AdapterDemandService extends BaseAdapter
{

    /**
     * Becomes true only through setReset; any checkbox change sets it back to false.
     */
    private static boolean isReset = false;
    
    private List<ServiceTag> checkedList = new ArrayList<ServiceTag>();
    
    private List<ServiceTag> serviceTags = new ArrayList<ServiceTag>();
    
    private Context mContext;
    
    private OnDemandAdapterListener onDemandAdapterListener;
    
    public AdapterDemandService(Context context)
    {
        this.mContext = context;
    }
    
    public void setOnDemandAdapterListener(OnDemandAdapterListener onDemandAdapterListener)
    {
        this.onDemandAdapterListener = onDemandAdapterListener;
    }
    
    /**
     * Replaces the list by reference and leaves checkedList as it was. The view redraws only when
     * the caller notifies the adapter.
     */
    public void setServiceTags(List<ServiceTag> serviceTags)
    {
        this.serviceTags = serviceTags;
    }
    
    public boolean isReset()
    {
        return AdapterDemandService.isReset;
    }
    
    public void setReset(boolean reset)
    {
        AdapterDemandService.isReset = reset;
    }
    
    public int getCount()
    {
        return serviceTags == null ? 0 : serviceTags.size();
    }
    
    /**
     * Returns the position itself, not the tag, so callers that need the tag have to index
     * serviceTags.
     */
    public Object getItem(int position)
    {
        return position;
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_demand_service, null);
            viewHolder = new ViewHolder();
            viewHolder.cb_demand_service = (CheckBox) convertView.findViewById(R.id.cb_demand_service);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.cb_demand_service.setText(serviceTags.get(position).getTitle());
        // A new listener is attached on every bind, so a reused row always reports for its current
        // position.
        viewHolder.cb_demand_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                AdapterDemandService.isReset = false;
                if (isChecked)
                {
                    // Adds without a duplicate check, and the removal below drops only one
                    // matching entry.
                    checkedList.add(serviceTags.get(position));
                }
                else
                {
                    if (checkedList.contains(serviceTags.get(position)))
                    {
                        checkedList.remove(serviceTags.get(position));
                    }
                }
                onDemandAdapterListener.serviceCheckedCallback(checkedList);
            }
        });
        // Runs after the new listener is attached. If a reused checkbox was ticked, unticking it
        // here fires that listener, which removes this position's tag if present and calls the
        // callback. Every bound row therefore starts unticked.
        viewHolder.cb_demand_service.setChecked(false);
        return convertView;
    }
    
    public class ViewHolder
    {
        private CheckBox cb_demand_service;
    }
    
}
