/*
 * Displays a sale's start and end times, each split across four text views for date, hour, minute
 * and second, inflated from one layout into this LinearLayout.
 */
package com.tellerex.mall.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerex.mall.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CrazyListTimeView extends LinearLayout{
	
	private Context context;
	  private TextView sdate;
	  private TextView shour;
	  private TextView smin;
	  private TextView ssecond;
	  
	  private TextView edate;
	  private TextView ehour;
	  private TextView emin;
	  private TextView esecond;
	
	public CrazyListTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_crazy_time, this);
		sdate = (TextView)view.findViewById(R.id.tv_start_date);
		shour = (TextView)view.findViewById(R.id.tv_start_hour);
		smin = (TextView)view.findViewById(R.id.tv_start_min);
		ssecond = (TextView)view.findViewById(R.id.tv_start_sec);
		edate = (TextView)view.findViewById(R.id.tv_end_date);
		ehour = (TextView)view.findViewById(R.id.tv_end_hour);
		emin = (TextView)view.findViewById(R.id.tv_end_min);
		esecond = (TextView)view.findViewById(R.id.tv_end_sec);
		
	}

	/**
	 * Both arguments are Unix times in seconds, multiplied by 1000 as longs for Date and formatted
	 * in the device's default time zone. The pattern puts ':' between the date and the time and
	 * uses '-' inside the date, so split(":") yields exactly four parts. For a time of 09:05:30
	 * the parts are the date, "09", "05" and "30".
	 */
	public void setTime(long starTime,long endTime){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
		String startstr = formatter.format(new Date(starTime*1000));
		String endstr = formatter.format(new Date(endTime*1000));
		
		String[] ss = startstr.split(":");
		String[] se = endstr.split(":");
		
		sdate.setText(ss[0]);
		shour.setText(ss[1]);
		smin.setText(ss[2]);
		ssecond.setText(ss[3]);
		
		edate.setText(se[0]);
		ehour.setText(se[1]);
		emin.setText(se[2]);
		esecond.setText(se[3]);
	}
}
