/*
 * Binds chat messages to list rows, inflating a right-hand layout for sent messages and a
 * left-hand one for received messages. getView reuses a recycled row only when its ViewHolder was
 * built for the same side. It then fills the date and time from msg_time, and shows the date only
 * when the previous message falls on another calendar day, which inSameDay decides. It shows
 * either the text or a thumbnail that loads asynchronously, and makes a tap on the bubble open the
 * full picture in ImagePagerActivity. The avatar URL comes from setHeadUrl, so only rows bound
 * after that call get the sender's avatar.
 */
package com.tellerex.mall.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.base.adapter.LBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.MsgBean;
import com.tellerex.mall.ui.activity.ImagePagerActivity;
import com.tellerex.mall.ui.custom.CircleImageView;
import com.tellerex.mall.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChartAdapter extends LBaseAdapter<MsgBean> {
	public Context mContext;
	/**
	 * The same list handed to the base adapter; getView reads the previous entry from it to decide
	 * whether to show the date header.
	 */
	private List<MsgBean> chartList = null;
	/**
	 * Avatar URL for sent messages only; stays null until setHeadUrl is called, and nothing loads
	 * it for received rows.
	 */
	private String headUrl;
	private ImageLoader imageLoader;

	public ChartAdapter(Context c, List<MsgBean> list) {
		super(c, list, true);
		this.mContext = c;
		this.chartList = list;
		imageLoader = this.getAdapter().getImageLoader();
	}

	public final class ViewHolder
	{
		/**
		 * Which side the row's layout was inflated for; getView compares it with the message
		 * before reusing the row.
		 */
		public boolean isSend = true;
		public int position_id = -1;
		
	    public ImageView userAvatarImageView;
	    public TextView sendDateTextView;
	    public TextView sendTimeTextView;
	    public TextView textTextView;
	    public ImageView msgImg;
	    public ImageView failImageView;
	    public ProgressBar sendingProgressBar;
	    public LinearLayout checkBigImg;
	}
	
	private View newView(int position, View convertView , ViewHolder viewHolder,boolean isSend){
		ViewHolder holder = new ViewHolder();
		View _con = null;
		if (isSend) {
			// Sent messages use the right-aligned layout, whose avatar view is a CircleImageView;
			// received messages use the left-aligned layout.
			_con = LayoutInflater.from(mContext).inflate(R.layout.chart_item_right, null);
			holder.userAvatarImageView = (CircleImageView)_con.findViewById(R.id.userAvatarImageView);
		}else {
			_con = LayoutInflater.from(mContext).inflate(R.layout.chart_item_left, null);
			holder.userAvatarImageView = (ImageView)_con.findViewById(R.id.userAvatarImageView);
		}
		holder.sendDateTextView = (TextView)_con.findViewById(R.id.sendDateTextView);
		holder.sendTimeTextView = (TextView)_con.findViewById(R.id.sendTimeTextView);
		holder.textTextView = (TextView)_con.findViewById(R.id.textTextView);
		holder.failImageView = (ImageView)_con.findViewById(R.id.failImageView);
		holder.msgImg = (ImageView)_con.findViewById(R.id.msg_img);
		holder.sendingProgressBar = (ProgressBar)_con.findViewById(R.id.sendingProgressBar);
		holder.checkBigImg = (LinearLayout)_con.findViewById(R.id.textTextView_layout);
		
		holder.isSend = isSend;
		holder.position_id = position;
		
		// The holder rides on the row as its tag, so getView can read it back from any recycled
		// row.
		_con.setTag(holder);
		return _con;
	}
	
    @Override  
    public View getView(final int position, View itemView, ViewGroup parent) {
    	final MsgBean bean = (MsgBean) getItem(position);
    	boolean isSend = bean.isSend();
    	ViewHolder viewHolder = null;
    	// A recycled row is reused only if it was built for this same side, so its left/right
    	// layout always matches the message; otherwise a new row is inflated.
    	if (itemView == null) {
			itemView = newView(position,itemView,viewHolder,isSend);
		}else if (((ViewHolder)itemView.getTag()).isSend != isSend){
			itemView = newView(position,itemView,viewHolder,isSend);
		}
    	
    	viewHolder = (ViewHolder)itemView.getTag();
        try {
			// msg_time is expected as "date time" with a single space, for example "yyyy-MM-dd
			// HH:mm:ss". The part before the space goes to the date view and the part after goes
			// to the time view.
			String[] dateAndTime = bean.msg_time.split(" ");

			viewHolder.sendDateTextView.setText(dateAndTime[0]);
			viewHolder.sendTimeTextView.setText(dateAndTime[1]);
			// The first row always shows its date. Later rows hide it when the message before was
			// sent on the same day, so the date appears once per day group.
			if (position == 0) {
				viewHolder.sendDateTextView.setVisibility(View.VISIBLE);
			}else {
				MsgBean pmsg = chartList.get(position - 1);
				if (inSameDay(pmsg.msg_time, bean.msg_time)) {
					viewHolder.sendDateTextView.setVisibility(View.GONE);
				}else {
					viewHolder.sendDateTextView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
        
        // Empty text means an image message. The 100x200 thumbnail is loaded without a target view
        // and set into the captured ImageView once loading completes, if it still shows this message.
        if (TextUtils.isEmpty(bean.msg_content)) {
        	ImageSize mImageSize = new ImageSize(100, 200);
        	final ImageView msgImageView = viewHolder.msgImg;
        	viewHolder.textTextView.setText("");
        	msgImageView.setImageDrawable(null);
        	msgImageView.setVisibility(View.VISIBLE);
        	msgImageView.setTag(bean);
        	imageLoader.loadImage(bean.picture_thumb_url, mImageSize, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    if (msgImageView.getTag() == bean) {
                        msgImageView.setImageBitmap(loadedImage);
                    }
                }
            });
		}else {
			viewHolder.textTextView.setText(bean.msg_content);
			viewHolder.msgImg.setTag(null);
			viewHolder.msgImg.setVisibility(View.GONE);
		}
        
        //根据发送接收的不同值不同设置一些视图的样式
        if (bean.isSend()) {
        	if (!TextUtils.isEmpty(headUrl)) {
				imageLoader.displayImage(headUrl, viewHolder.userAvatarImageView);
			}
			// Sent rows put the time to the left of the text bubble; received rows below put it to
			// the right of the bubble container.
			RelativeLayout.LayoutParams sendTimeTextViewLayoutParams = (RelativeLayout.LayoutParams)viewHolder.sendTimeTextView.getLayoutParams();
			sendTimeTextViewLayoutParams.addRule(RelativeLayout.LEFT_OF,R.id.textTextView);
			viewHolder.sendTimeTextView.setLayoutParams(sendTimeTextViewLayoutParams);
			
			RelativeLayout.LayoutParams failImageViewLayoutParams = (RelativeLayout.LayoutParams)viewHolder.failImageView.getLayoutParams();
			failImageViewLayoutParams.addRule(RelativeLayout.LEFT_OF,R.id.textTextView_layout);
		}else{
			//如果是接收到的信息
            viewHolder.failImageView.setVisibility( View.GONE );
            viewHolder.sendingProgressBar.setVisibility(View.GONE);
            
            RelativeLayout.LayoutParams sendTimeTextViewLayoutParams = (RelativeLayout.LayoutParams)viewHolder.sendTimeTextView.getLayoutParams();
            sendTimeTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.textTextView_layout);
            viewHolder.sendTimeTextView.setLayoutParams(sendTimeTextViewLayoutParams);
		}
        
        //大图的单击事件
        viewHolder.checkBigImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(bean.picture_url)) {
					imageBrower(bean.picture_url);
				}
			}
		});
        
        return itemView;
    }
    
    /**
     * Parses both strings with the "yyyy-MM-dd HH:mm:ss" pattern and compares the year and the day
     * of the year in the default calendar. day1 and day1_2 hold the years, and day2 and day2_2
     * hold the days of the year. Comparing the year as well stops the same day number in different
     * years from matching.
     */
    public static boolean inSameDay(String pDate,String pDate2){
    	Date _date1 = DateUtil.formatString2Date(pDate, "yyyy-MM-dd HH:mm:ss");
    	Date _date2 = DateUtil.formatString2Date(pDate2, "yyyy-MM-dd HH:mm:ss");
    	Calendar dateCalendar = Calendar.getInstance();
    	dateCalendar.setTime(_date1);
    	int day1 = dateCalendar.get(Calendar.YEAR);
    	int day2 = dateCalendar.get(Calendar.DAY_OF_YEAR);
    	dateCalendar.setTime(_date2);
    	int day1_2 = dateCalendar.get(Calendar.YEAR);
    	int day2_2 = dateCalendar.get(Calendar.DAY_OF_YEAR);
    	return day1 == day1_2 && day2 == day2_2;
    }
    
    /**
	 * 点击大图之后使全屏大图浏览的activity显示出来
	 * 
	 * @param message 大图地址
	 */
	protected void imageBrower(String message) {
		// The full-size URL travels to ImagePagerActivity under the extra key "chart_big_img".
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("chart_big_img", message);
		mContext.startActivity(intent);
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	
}
