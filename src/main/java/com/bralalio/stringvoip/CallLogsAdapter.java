/*
 * Binds a list of call-log entries to row views for a list widget. Each getView call reuses or
 * inflates a row, keeps a ViewHolder in the row's tag, and copies the entry's name, number, date,
 * time and duration into its text views. Text size depends on the screen height passed to the
 * constructor. A flag on each entry shows or hides the delete control, and one of three direction
 * strings picks the row icon.
 */
package com.bralalio.stringvoip;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CallLogsAdapter extends ArrayAdapter<CallLogsBean> {
	private Activity activity;
	private int row;
    private List<CallLogsBean> items;
	/**
	 * Overwritten by each getView call with the entry being bound, so it keeps no state from one
	 * row to the next.
	 */
	private CallLogsBean objBean;
	/**
	 * Rows use the larger text size only when this height is above 800.
	 */
	private int heightPixels;  
	   
    /**
     * resId is the layout inflated for each new row, and ht is the height later compared against
     * 800.
     */
    public CallLogsAdapter(Activity act, int resId, List<CallLogsBean> arrayList,int ht) {
        super(act, resId, arrayList);
        activity = act;
        row = resId;
        items = arrayList;
        heightPixels = ht;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;
        if(view == null) {
        	
        	LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	// Inflated without a parent, and the holder is stored as the tag so a later call that
        	// receives this view as convertView can fetch it.
        	view = inflater.inflate(row, null);
        	
        	holder = new ViewHolder();
        	
        	view.setTag(holder);
        	
        } else {
        	
            holder = (ViewHolder)view.getTag();
        }
        
        // A null list or a position past the end returns the row without binding it; for example,
        // with 3 items, position 3 gives 4 > 3.
        if(items == null || (position + 1) > items.size()) {
        	return view;
        }

        objBean = items.get(position);
        
        // The child views are looked up again on every call, recycled rows included, so the holder
        // is refilled each time rather than filled once at inflation.
        holder.calllog_name = (TextView) view.findViewById(R.id.calllogs_name);
        holder.calllog_number = (TextView) view.findViewById(R.id.calllogs_number);
        holder.calllog_date = (TextView) view.findViewById(R.id.calllogs_date);
        holder.calllog_time = (TextView) view.findViewById(R.id.calllogs_time);
        holder.calllog_duration = (TextView) view.findViewById(R.id.calllogs_duration);
        holder.calllog_iconImg = (ImageView) view.findViewById(R.id.imgViewLogo);
        
        // GONE also frees the delete control's layout space, which INVISIBLE would not.
        if(objBean.getDelButtonVisibility()) {
            view.findViewById(R.id.deleteLogs).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.deleteLogs).setVisibility(View.GONE);
        }
        
        // Sizes are in scaled pixels: a height of 801 gives 14, and exactly 800 gives 11.
        if(heightPixels > 800) {
        	holder.calllog_date.setTextSize(14);
        	holder.calllog_time.setTextSize(14);
        	holder.calllog_duration.setTextSize(14);
        } else {
        	holder.calllog_date.setTextSize(11);
        	holder.calllog_time.setTextSize(11);
        	holder.calllog_duration.setTextSize(11);
        }
        
        // Each field is set when it is non-blank and cleared otherwise, so a recycled row keeps no
        // text of its last entry. Values are parsed with Html.fromHtml, so markup in a name or
        // number is rendered rather than shown as typed.
        if(holder.calllog_name != null && null != objBean.getName() && objBean.getName().trim().length() > 0) {
	          holder.calllog_name.setText(Html.fromHtml(objBean.getName()));
	    } else if(holder.calllog_name != null) {
	          holder.calllog_name.setText("");
	    }  
	    if(holder.calllog_number != null && null != objBean.getPhoneNo() && objBean.getPhoneNo().trim().length() > 0) {
	    	holder.calllog_number.setText(Html.fromHtml(objBean.getPhoneNo()));
	    } else if(holder.calllog_number != null) {
	    	holder.calllog_number.setText("");
	    }
	    if(holder.calllog_date != null && null != objBean.getDate() && objBean.getDate().trim().length() > 0) {
	    	holder.calllog_date.setText(Html.fromHtml(objBean.getDate()));
	    } else if(holder.calllog_date != null) {
	    	holder.calllog_date.setText("");
	    }
	    if(holder.calllog_time != null && null != objBean.getTime() && objBean.getTime().trim().length() > 0) {
	    	holder.calllog_time.setText(Html.fromHtml(objBean.getTime()));
	    } else if(holder.calllog_time != null) {
	    	holder.calllog_time.setText("");
	    }
	    if(holder.calllog_duration != null && null != objBean.getDuration() && objBean.getDuration().trim().length() > 0) {
	    	holder.calllog_duration.setText(Html.fromHtml(objBean.getDuration()));
	    } else if(holder.calllog_duration != null) {
	    	holder.calllog_duration.setText("");
	    }
        
        // equals is called on the stored icon string, so it must be non-null. A value matching
        // none of the three constants leaves the image as it was.
        if(objBean.getCallLogIconImg().equals(Constants.IN_CALL)) {
        	if(holder.calllog_iconImg != null) {
       	     holder.calllog_iconImg.setImageResource(R.drawable.in_call);
       	     holder.calllog_iconImg.invalidate();
        	}
        } else if(objBean.getCallLogIconImg().equals(Constants.OUT_CALL)) {
        	if(holder.calllog_iconImg != null) {
        	     holder.calllog_iconImg.setImageResource(R.drawable.out_call);
        	     holder.calllog_iconImg.invalidate();
           	}
        } else if(objBean.getCallLogIconImg().equals(Constants.ALL_CALL)) {
        	if(holder.calllog_iconImg != null) {
        	     holder.calllog_iconImg.setImageResource(R.drawable.out_in_call);
        	     holder.calllog_iconImg.invalidate();
           	}
        }

        return view;
    }
    
    /**
     * As a non-static inner class, each holder keeps a reference to its adapter.
     */
    public class ViewHolder {                
        public TextView calllog_name;
        public TextView calllog_number; 
        public TextView calllog_date; 
        public TextView calllog_time; 
        public TextView calllog_duration;
        public ImageView calllog_iconImg;
    }
}
