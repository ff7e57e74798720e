/*
 * Binds a list of AmtData rows into amt_list_item views for a ListView. Rows enter only through
 * add() and leave through clear(), and the caller must call notifyDataSetChanged() afterwards, as
 * AmtModule does on the UI thread. getView keeps a ViewHolder on each inflated row, so the seven
 * child views are looked up once per inflation. It then sets the icon and color by the sign of the
 * amount, the optional pre-tax and total lines, and the check mark from the row's data.
 */
package am2.driverapp.data;

import am2.driverapp.R;
import am2.driverapp.util.MyUtil;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class AmtAdapter extends BaseAdapter {

	/**
	 * Backing rows in display order; the position passed to getView and getItem indexes straight
	 * into this list.
	 */
	private ArrayList<AmtData> mArrayList = new ArrayList<AmtData>();
	private LayoutInflater inflater = null; 
	private Context myActivity = null;
	
	public AmtAdapter(Context activity, int resId) {
		myActivity = activity;
		inflater = LayoutInflater.from(myActivity);
	}
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public AmtData getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemLayout = convertView;
		AmtData data = getItem(position);
		
		ViewHolder viewHolder = null;
		if (convertView == null) { 
			viewHolder = new ViewHolder();  
			
			itemLayout = inflater.inflate(R.layout.amt_list_item, parent, false); 
			
			viewHolder.mDateText = (TextView) itemLayout.findViewById(R.id.amt_list_item_date_txt);
			viewHolder.mInfoText = (TextView) itemLayout.findViewById(R.id.amt_list_item_etc_txt);
			viewHolder.mMessageText = (TextView) itemLayout.findViewById(R.id.amt_list_item_message_txt);
			viewHolder.mAmtText = (TextView) itemLayout.findViewById(R.id.amt_list_item_amt_txt);
			viewHolder.mTotalText = (TextView) itemLayout.findViewById(R.id.amt_list_item_total_txt);
			viewHolder.mTypeIcon = (ImageView) itemLayout.findViewById(R.id.amt_list_item_type_icon);
			viewHolder.mCheck = (ImageView) itemLayout.findViewById(R.id.checkImage);
			
			itemLayout.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Boolean reformat = false;
		int amt = data.getAmt();
		String amtColor = "#94d0ef";
		// A negative amount is shown as its absolute value with the out icon and the second color.
		// For example, -3000 is drawn as 3000 in the second color, while 3000 keeps the first
		// color and the in icon.
		if(data.getAmt() < 0){
			amt = amt * -1;
			amtColor = "#ee9090";
			viewHolder.mTypeIcon.setImageResource(R.drawable.ic_amt_out);
		}else{
			viewHolder.mTypeIcon.setImageResource(R.drawable.ic_amt_in);
			viewHolder.mCheck.setVisibility(View.GONE);
		}
		
		viewHolder.mDateText.setText(data.getDate());
		
		
		// An income of zero or less hides the pre-tax line. Otherwise a value such as 12000 is
		// grouped by the default locale's NumberFormat before it goes into the label.
		if(data.getIncome() > 0){
			viewHolder.mInfoText.setVisibility(View.VISIBLE);		
			
			NumberFormat nf = NumberFormat.getInstance(); 
			String price = nf.format(data.getIncome());
			viewHolder.mInfoText.setText(String.format("세전금액 (%s원)", price));
		}else{
			viewHolder.mInfoText.setVisibility(View.GONE);
		}
		
		viewHolder.mMessageText.setText(data.getMessage());
		viewHolder.mAmtText.setText(MyUtil.intToMoney(myActivity, amt, reformat));
		// Sets the check mark for both signs, so the earlier GONE on the positive branch is
		// replaced by the row's own check flag.
		viewHolder.mCheck.setVisibility((data.getCheck()) ? View.VISIBLE : View.GONE);
		viewHolder.mAmtText.setTextColor(Color.parseColor(amtColor));		
		
		// Only rows whose type is "all" show the running total, which is formatted through the
		// modamt_t string resource.
		if(data.getType().equals("all")){
			viewHolder.mTotalText.setVisibility(View.VISIBLE);
			
			String totalStr = MyUtil.intToMoney(myActivity, data.getTotal(), reformat);
			viewHolder.mTotalText.setText(String.format(myActivity.getString(R.string.modamt_t), totalStr));
		}else{
			viewHolder.mTotalText.setVisibility(View.GONE);
		}
		
		return itemLayout;
	}
	
	public void add(AmtData _msg) {
		mArrayList.add(_msg);
	}

	public void clear() {
		mArrayList.clear();
	}
	
	/**
	 * Caches a row's child views in the row's tag, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	private class ViewHolder {
		private TextView mDateText;
		private TextView mInfoText;
		private TextView mMessageText;
		private TextView mAmtText;
		private TextView mTotalText;
		private ImageView mTypeIcon;
		private ImageView mCheck;
	}
}
