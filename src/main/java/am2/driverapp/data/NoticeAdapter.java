/*
 * Shows notices as an expandable list in which each group row carries the subject, the day part of
 * the date, an arrow and a new badge, and its single child row carries the content. setData
 * appends notices one by one and clear drops them all. The owning NoticeModule registers itself
 * through setModule, and drawing an expanded unread group calls back into that module to mark the
 * notice read.
 */
package am2.driverapp.data;

import am2.driverapp.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoticeAdapter extends BaseExpandableListAdapter
{
	private LayoutInflater inflater;
	private ArrayList<NoticeData> data = new ArrayList<NoticeData>();
	/**
	 * Must be set before any unread group is drawn expanded, because getGroupView calls it without
	 * a null check; NoticeModule's constructor sets it.
	 */
	private NoticeModule mNoticeModule = null;
	
	public NoticeAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends one notice without notifying, so the caller has to call notifyDataSetChanged after a
	 * batch, as NoticeModule does once per page.
	 */
	public void setData(NoticeData sendData)
	{
		data.add(sendData);
	}
	
	public void setModule(NoticeModule module)
	{
		mNoticeModule = module;
	}
	
    @Override
    public void notifyDataSetChanged() {
    	super.notifyDataSetChanged();
    } 
    
	/**
	 * Each group has exactly one child showing the same NoticeData, so the child lookup returns
	 * the group object itself.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		final NoticeData data = (NoticeData)getGroup(groupPosition);
		ChildViewHolder holder;
		
		if (convertView == null) {
            holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.notice_child_item, null);
			holder.mContent = (TextView)convertView.findViewById(R.id.notice_item_content_txt);
            convertView.setTag(holder);
        } 
		else
		{
            holder = (ChildViewHolder) convertView.getTag();
        }
		
		holder.mContent.setText(data.getContent());
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		 return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		return data.size();
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		final NoticeData data = (NoticeData)getGroup(groupPosition);
		GroupViewHolder holder;
		
		if (convertView == null) {
            holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.notice_group_item, parent, false);
			holder.mSubject = (TextView)convertView.findViewById(R.id.notice_item_subject_txt);
			holder.mDate = (TextView)convertView.findViewById(R.id.notice_item_date_txt);
			holder.mIcon = (ImageView)convertView.findViewById(R.id.notice_item_arrow_img);
			holder.mNew = (ImageView)convertView.findViewById(R.id.notice_item_new_img);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
		
		// An expanded group whose readYn is "0" asks the module to mark it read. The arrow image
		// is set in both branches because a recycled view may still carry the other image.
		if (isExpanded == true)
		{
			if(data.getReadYn().equals("0"))
			{
				mNoticeModule.SendProtocol_Notice_Read(data.getNo());
			}
			
			holder.mIcon.setImageResource(R.drawable.list_downbt);
		}
		else
		{
			holder.mIcon.setImageResource(R.drawable.list_upbt);
		}
		
		
		holder.mSubject.setText(data.getSubject());
		// Takes the date to start with yyyy-MM-dd, so its first ten characters are the day part.
		holder.mDate.setText(data.getDate().substring(0, 10));
		try {
			boolean isNew = false;
			String date = data.getDate();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date noticeTime = format.parse(date);
			
			// Gives the elapsed time in ms. The limit is 24*60*60*1000 = 86,400,000, so a notice
			// 23 hours old (82,800,000) gets the badge and one 25 hours old (90,000,000) does not.
			// A date in the future gives a negative gap and also counts as new.
			long gap = System.currentTimeMillis() - noticeTime.getTime();
			
			// notices from the last 24 hours are marked as new
			if(gap <= 24*60*60*1000)
				isNew = true;
			
			holder.mNew.setVisibility((isNew)?View.VISIBLE:View.GONE);
		} catch (ParseException e) {
			e.printStackTrace();
			holder.mNew.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void clear()
	{
		data.clear();
		notifyDataSetChanged();
	}

	private class ChildViewHolder {
		TextView mContent;
	}

	private class GroupViewHolder {
		TextView mSubject;
		TextView mDate;
		ImageView mIcon;
		ImageView mNew;
	}
	
}
