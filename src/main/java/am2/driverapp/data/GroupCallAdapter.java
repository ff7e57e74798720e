/*
 * Shows CallData items in an expandable list, with each item as one group that has exactly one
 * child. The group row summarises the item: cook time for category "1", start and end areas, and
 * the amount in thousands. The child row shows the details, and tapping an address opens a map
 * screen chosen by mMapType. setData only appends an item, so the caller must call
 * notifyDataSetChanged afterwards; clear empties the list and notifies by itself. Both row types
 * reuse recycled views through holders stored in each view's tag.
 */
package am2.driverapp.data;

import am2.driverapp.R;
import am2.driverapp.activity.LocationActivity;
import am2.driverapp.activity.LocationDaumActivity;
import am2.driverapp.activity.LocationNaverActivity;
import am2.driverapp.util.MyUtil;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupCallAdapter extends BaseExpandableListAdapter {
	/**
	 * List order defines group positions, and those positions also serve as group and child ids.
	 */
	private ArrayList<CallData> data = new ArrayList<CallData>();
	
	private LayoutInflater inflater;
	private Context myActivity = null;
	/**
	 * 1 selects LocationNaverActivity, 2 selects LocationDaumActivity, and any other value selects
	 * LocationActivity when an address is tapped.
	 */
	private int mMapType = 0;

	public GroupCallAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.myActivity = context;
	}

	/**
	 * Appends without notifying the list, so a batch of adds needs one notifyDataSetChanged call
	 * at the end.
	 */
	public void setData(CallData item) {
		this.data.add(item);
	}
	
	public void setMapType(int mapType) {
		this.mMapType = mapType;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Every group has a single child, so the child is the group's own item and childPosititon
		// is ignored.
		return data.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
		ChildViewHolder holder = null;
		
		final CallData data = (CallData)getGroup(groupPosition);
		
		if (v == null) {
			holder = new ChildViewHolder();
			// Inflating against the parent without attaching keeps the layout params from the XML.
			v = inflater.inflate(R.layout.groupcall_child_item, parent, false);
	
			holder.mEndTelLayout = (LinearLayout)v.findViewById(R.id.groupcall_child_end_tel_layout);
			holder.mRequestLayout = (LinearLayout)v.findViewById(R.id.groupcall_child_request_layout);
			holder.mCategory = (TextView)v.findViewById(R.id.groupcall_child_category_txt);
			holder.mRunType = (TextView)v.findViewById(R.id.groupcall_child_runtype_txt);
			holder.mType = (TextView)v.findViewById(R.id.groupcall_child_type_txt);
			holder.mStartArea = (TextView)v.findViewById(R.id.groupcall_child_start_area_txt);
			holder.mStartTel = (TextView)v.findViewById(R.id.groupcall_child_tel_txt);
			holder.mEndArea = (TextView)v.findViewById(R.id.groupcall_child_end_area_txt);
			holder.mEndTel = (TextView)v.findViewById(R.id.groupcall_child_end_tel_txt);
			holder.mPay = (TextView)v.findViewById(R.id.groupcall_child_amt_txt);
			holder.mPayType = (TextView)v.findViewById(R.id.groupcall_child_card_txt);
			holder.mRequestName = (TextView)v.findViewById(R.id.groupcall_child_request_name_txt);
			holder.mRequestTel = (TextView)v.findViewById(R.id.groupcall_child_request_tel_txt);
			holder.mNote = (TextView)v.findViewById(R.id.groupcall_child_note_txt);
			holder.mEndAreaTitle = (TextView)v.findViewById(R.id.groupcall_child_end_area_title_txt);
			
			v.setTag(holder);
	
		} else {
			holder = (ChildViewHolder)v.getTag();
		}
		// setText then append: the share prefix appears only when getShare() is positive, then one
		// of two category labels follows.
		holder.mCategory.setText((data.getShare() > 0) ? "타사 " : "");
		holder.mCategory.append((data.getCategory().equals("1")) ? myActivity.getString(R.string.call_category_1) : myActivity.getString(R.string.call_category_2));
		
		// Order types "11" and "12" have their own labels; every other value, including empty,
		// uses the third.
		if (data.getOrderType().equals("11")) {
			holder.mType.setText(myActivity.getString(R.string.call_baecha_type_1));
		} else if (data.getOrderType().equals("12")) {
			holder.mType.setText(myActivity.getString(R.string.call_baecha_type_2));
		} else {
			holder.mType.setText(myActivity.getString(R.string.call_baecha_type_3));
		}
		
		// A detail of "-" counts as missing. The trim in the next lines drops the trailing space
		// this leaves, so area "A" with detail "-" shows "A".
		String mStartAreaText = String.format("%s %s", data.getStartArea(), (data.getStartAreaDetail().equals("-") ? "" : data.getStartAreaDetail()));
		String mEndAreaText = String.format("%s %s", data.getEndArea(), (data.getEndAreaDetail().equals("-") ? "" : data.getEndAreaDetail()));
		
		holder.mStartArea.setText(Html.fromHtml(String.format("<u>%s</u>", mStartAreaText.trim())));
		// A phone stored as the text "null" shows as "-".
		holder.mStartTel.setText(PhoneNumberUtils.formatNumber(data.getTel().equals("null") ? "-" : data.getTel()));
		holder.mEndArea.setText(Html.fromHtml(String.format("<u>%s</u>", mEndAreaText.trim())));
		holder.mPay.setText(MyUtil.intToMoney(myActivity, data.getAmt(), true));
		// Only "1" and "2" are matched, so "0", an empty value and anything else all get the
		// call_pay_type_2 label.
		if (data.getCarduse().equals("1")) {
			holder.mPayType.setText(myActivity.getString(R.string.call_pay_type_1));
		} else if (data.getCarduse().equals("2")) {
			holder.mPayType.setText(myActivity.getString(R.string.call_pay_type_3));
		} else {
			holder.mPayType.setText(myActivity.getString(R.string.call_pay_type_2));
		}
		
		holder.mNote.setText(data.getNote().equals("null") ? "-" : data.getNote());
		
		// Category "1" hides the run type, requester and end phone, with the layout's end-area
		// title. Only other categories bind them.
		if (data.getCategory().equals("1")) {
			holder.mRunType.setVisibility(View.GONE);
			holder.mRequestLayout.setVisibility(View.GONE);
			holder.mEndTelLayout.setVisibility(View.GONE);
			holder.mEndAreaTitle.setText(myActivity.getString(R.string.calls_end_t));
			
		} else {
			// Builds "runtype(fastuse)": runtype "1" picks call_run_type_1 and fastuse "1" picks
			// call_fastuse_2; any other value picks the other string of each pair.
			String mRunTypeText = String.format("%s(%s)", (data.getRunType().equals("1") ? myActivity.getString(R.string.call_run_type_1) : myActivity.getString(R.string.call_run_type_2)), (data.getFastuse().equals("1") ? myActivity.getString(R.string.call_fastuse_2) : myActivity.getString(R.string.call_fastuse_1)));
			holder.mRunType.setText(mRunTypeText);
			holder.mRunType.setVisibility(View.VISIBLE);
			
			// Both "null" and an empty value become "-", so a single check covers both below.
			String mQuickRequestNameText = (!data.getQuickRequestName().equals("null") && !data.getQuickRequestName().equals("")) ? data.getQuickRequestName() : "-";
			String mQuickRequestTelText = (!data.getQuickRequestTel().equals("null") && !data.getQuickRequestTel().equals("")) ? data.getQuickRequestTel() : "-";
			
			// The requester block hides only when name and phone are both missing; otherwise each
			// line is shown or hidden on its own.
			if (mQuickRequestNameText.equals("-") && mQuickRequestTelText.equals("-")) {
				holder.mRequestLayout.setVisibility(View.GONE);
			} else {
				holder.mRequestLayout.setVisibility(View.VISIBLE);
				
				if (mQuickRequestNameText.equals("-")) {
					holder.mRequestName.setVisibility(View.GONE);
				} else {
					holder.mRequestName.setText(mQuickRequestNameText);
					holder.mRequestName.setVisibility(View.VISIBLE);
				}
				
				if (mQuickRequestTelText.equals("-")) {
					holder.mRequestTel.setVisibility(View.GONE);
				} else {
					holder.mRequestTel.setText(PhoneNumberUtils.formatNumber(mQuickRequestTelText));
					holder.mRequestTel.setVisibility(View.VISIBLE);
				}
			}
			
			holder.mEndAreaTitle.setText(myActivity.getString(R.string.area_end_t_2));
			
			// The end phone uses the same "null"/empty-to-"-" rule, and its whole layout hides
			// when the phone is missing.
			String mEndTelText = (!data.getEndTel().equals("null") && !data.getEndTel().equals("")) ? data.getEndTel() : "-";
			if (!mEndTelText.equals("-")) {
				holder.mEndTel.setText(PhoneNumberUtils.formatNumber(mEndTelText));
				holder.mEndTelLayout.setVisibility(View.VISIBLE);
			} else {
				holder.mEndTelLayout.setVisibility(View.GONE);
			}
		}
		
		holder.mStartArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String mLat = data.getLat();
				String mLng = data.getLng();
				
				// Empty or "null" coordinates only show a toast. Otherwise latitude, longitude and
				// store name are passed as the map screen's parameters, in that order.
				if (mLat.equals("") || mLat.equals("null") || mLng.equals("") || mLng.equals("null")) {
					MyUtil.showToast(myActivity, myActivity.getString(R.string.no_start_area_info_msg));
				} else {
					String[] mParam = {mLat, mLng, data.getStoreName()};
					switch (mMapType) {
						case 1:
							MyUtil.startActivity(myActivity, LocationNaverActivity.class, mParam);
							break;
						case 2:
							MyUtil.startActivity(myActivity, LocationDaumActivity.class, mParam);
							break;
						default:
							MyUtil.startActivity(myActivity, LocationActivity.class, mParam);
							break;
					}
				}
			}
		});

		holder.mEndArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The end point uses the end coordinates, which only some constructors or
				// setEndLat and setEndLng fill, and passes the end area as the label.
				String mLat = data.getEndLat();
				String mLng = data.getEndLng();
				if (mLat.equals("") || mLat.equals("null") || mLng.equals("") || mLng.equals("null")) {
					MyUtil.showToast(myActivity, myActivity.getString(R.string.no_end_area_info_msg));
				} else {
					String[] mParam = {mLat, mLng, data.getEndArea()};
					switch (mMapType) {
						case 1:
							MyUtil.startActivity(myActivity, LocationNaverActivity.class, mParam);
							break;
						case 2:
							MyUtil.startActivity(myActivity, LocationDaumActivity.class, mParam);
							break;
						default:
							MyUtil.startActivity(myActivity, LocationActivity.class, mParam);
							break;
					}
				}
			}
		});
		
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one, matching getChild, which returns the group's own item.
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

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
		GroupViewHolder holder = null;
		CallData data = (CallData)getGroup(groupPosition);
		
		if (v == null) {
			holder = new GroupViewHolder();
			v = inflater.inflate(R.layout.groupcall_group_item, null);
			
			holder.mCookTime = (TextView)v.findViewById(R.id.groupcall_group_item_cooktime_txt);
			holder.mStartArea = (TextView)v.findViewById(R.id.groupcall_group_item_startaddr_txt);
			holder.mEndArea = (TextView)v.findViewById(R.id.groupcall_group_item_endaddr_txt);
			holder.mPay = (TextView)v.findViewById(R.id.groupcall_group_item_pay_txt);
			holder.mIcon = (ImageView)v.findViewById(R.id.groupcall_group_item_arrow_img);
			
			v.setTag(holder);
		} else {
			holder = (GroupViewHolder)v.getTag();
		}
		
		// list_downbt is shown while the group is expanded, and list_upbt while it is collapsed.
		if (isExpanded) {
			holder.mIcon.setImageResource(R.drawable.list_downbt);
		} else {
			holder.mIcon.setImageResource(R.drawable.list_upbt);
		}
		
		// Cook time, formatted into str_minute, appears only for category "1"; other categories
		// hide the field.
		if (data.getCategory().equals("1")) {
			holder.mCookTime.setVisibility(View.VISIBLE);
			holder.mCookTime.setText(String.format(myActivity.getString(R.string.str_minute), data.getTime()));
		} else {
			holder.mCookTime.setVisibility(View.GONE);
		}
		holder.mStartArea.setText(data.getStartArea().trim());
		// The amount below is truncated, not rounded: 12345 gives 12345/1000 = 12 and 12345/100 %
		// 10 = 3, shown as "12.3", while 999 shows "0.9".
		holder.mEndArea.setText(data.getEndArea().trim());
		// amount in thousands with one decimal place
		holder.mPay.setText(String.format("%s.%s", (data.getAmt() / 1000), (data.getAmt() / 100 % 10)));
		
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Unlike setData, this notifies the list itself, so the rows disappear at once.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the group row's views so recycled rows skip findViewById.
	 */
	private class GroupViewHolder {
		TextView mCookTime, mStartArea, mEndArea, mPay;
		ImageView mIcon;
	}
	
	/**
	 * Caches the child row's views, including the two layouts whose visibility getChildView
	 * toggles.
	 */
	private class ChildViewHolder {
		LinearLayout mEndTelLayout, mRequestLayout;
		TextView mCategory, mRunType, mType, mEndAreaTitle, mStartArea, mStartTel, mEndArea, mEndTel, mPay, mPayType, mRequestName, mRequestTel, mNote;
	}
}
