/*
 * Shows CallData items as call_list_item rows and handles taps on a row and on its map button,
 * with the adapter acting as the click listener for both. getView reads the display settings in
 * the adapter's fields on every bind, so a change to them appears at the next redraw. onClick
 * finds the tapped item through the ViewHolder stored in a row's tag and its mPosition. Tapping an
 * order row asks MainActivity2 to take the call, and tapping any other row opens its detail
 * screen. The map button opens the map screen that MainActivity2.getMapType() selects.
 */
package am2.driverapp.data;

import am2.driverapp.R;
import am2.driverapp.activity.CallContentActivity;
import am2.driverapp.activity.MainActivity2;
import am2.driverapp.activity.MapActivity;
import am2.driverapp.activity.MapDaumActivity;
import am2.driverapp.activity.MapNaverActivity;
import am2.driverapp.util.MyUtil;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CallAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Rows in display order; the mPosition in each ViewHolder indexes into this list.
     */
    private ArrayList<CallData> mArrayList = new ArrayList<CallData>();
    private LayoutInflater inflater;
    private Context myActivity;
    
    /**
     * Text size for both address lines; in detail mode the end address is 2 smaller when the time
     * is shown in minutes.
     */
    int mCallSize = 19;
    /**
     * Parsed with Color.parseColor on every bind, so an invalid value throws inside getView.
     */
    String mCallColor = "#c03c40";
    /**
     * A value of 1 prefers the jibun address and 2 prefers the road address; any other value uses
     * the fallback end address.
     */
    int mAddressType = 1;
    /**
     * When true, the fallback end address is the detailed one and the short-time end address is
     * shrunk.
     */
    Boolean mDetail = false;
    
    private MainActivity2 mMainActivity;

    /**
     * Reads MainActivity2's static instance, so that instance must already be set when this
     * adapter is built; all click handling calls back into it.
     */
    CallAdapter(Context activity) {
        myActivity = activity;

        //LayoutInflater 서비스 획득
        inflater = LayoutInflater.from(this.myActivity);
        
        //Main Activity 기능 호출을 위한 형변환
        mMainActivity = (MainActivity2) MainActivity2.mMainActivity;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public CallData getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	if(getCount()==0)
    		return convertView;
    	
    	View itemLayout = convertView;
        
        CallData aItem = getItem(position);
        
        ViewHolder viewHolder = null;
        if (convertView == null) { //view가 null일 경우 커스텀 레이아웃을 얻어옴

            viewHolder = new ViewHolder();  

            itemLayout = inflater.inflate(R.layout.call_list_item, parent, false); 
            
            // The row itself receives taps, and onClick tells it apart from the map button by view
            // id.
            itemLayout.setOnClickListener(this);

            viewHolder.mTimeText = (TextView) itemLayout.findViewById(R.id.call_list_item_time_txt);
            viewHolder.mStartAddrText = (TextView) itemLayout.findViewById(R.id.call_list_item_start_addr_txt);
            viewHolder.mEndAddrText = (TextView) itemLayout.findViewById(R.id.call_list_item_end_addr_txt);
            viewHolder.mAmtText = (TextView) itemLayout.findViewById(R.id.call_list_item_amt_txt);
            viewHolder.mNameText = (TextView) itemLayout.findViewById(R.id.call_list_item_name_txt);
            viewHolder.mCallIcon = (ImageView) itemLayout.findViewById(R.id.call_list_item_call_icon);
            viewHolder.mGroupNoText = (TextView) itemLayout.findViewById(R.id.call_list_item_group_no_txt);
            viewHolder.mStatusText = (TextView) itemLayout.findViewById(R.id.call_list_item_status_txt);
            viewHolder.mMapBtn = (LinearLayout) itemLayout.findViewById(R.id.mapBtn);
            
            itemLayout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Updated on every bind, so a recycled row maps to its current item when clicked.
        viewHolder.mPosition = position;
        
        viewHolder.mStartAddrText.setTextSize(mCallSize);
        
        viewHolder.mEndAddrText.setTextSize(mCallSize);
        viewHolder.mEndAddrText.setTextColor(Color.parseColor(mCallColor));
        
        //콜카테고리값에 따라 배송정보아이콘이 보여지도록 설정
        if(aItem.getCategory().equals("1") || aItem.getCategory().equals("0")){
        	//배송정보아이콘이 보여지도록 설정
        	viewHolder.mCallIcon.setVisibility(View.VISIBLE);
            // Categories "1" and "0" use the delivery icons and keep the time visible, while other
            // categories use the quick icons and hide the time. A share of 0 picks the first icon
            // of each pair.
            viewHolder.mCallIcon.setImageResource(aItem.getShare() == 0 ? R.drawable.ic_list_baedal_1 : R.drawable.ic_list_baedal_2);
            
        	viewHolder.mTimeText.setVisibility(View.VISIBLE);
        }
        else{
        	//퀵정보아이콘이 보여지도록 설정
        	viewHolder.mCallIcon.setVisibility(View.VISIBLE);
            viewHolder.mCallIcon.setImageResource(aItem.getShare() == 0 ? R.drawable.ic_list_quick_1 : R.drawable.ic_list_quick_2);
            
        	viewHolder.mTimeText.setVisibility(View.GONE);
        	
        }

        //기사가 콜을 접수한 상태에 따라 보여지는 정보값이 지니는 요소들을 세부적으로 설정
        if(aItem.getCallType().equals("complete")){

            // A completed call whose time is longer than 16 characters shows it on two lines, for
            // example "yyyy-MM-dd HH:mm:ss" as "yy-MM-dd" and "HH:mm". The icon is hidden, and the
            // end address is kept to one scrolling line.
            if(aItem.getTime().length()>16){
                try {
                	viewHolder.mCallIcon.setVisibility(View.GONE);
                	viewHolder.mTimeText.setText(aItem.getTime().substring(2, 10) + "\n" 
                			+ aItem.getTime().substring(11, 16));
					viewHolder.mTimeText.setVisibility(View.VISIBLE);
					viewHolder.mEndAddrText.setSingleLine(true);
					viewHolder.mEndAddrText.setMaxLines(1);
					viewHolder.mEndAddrText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }else{
        	//전송시간이 5자리보다 작은 콜값에 대해서는 남은 시간을 분 단위로 보여지도록 설정
            if(aItem.getTime().length()<5){
            	// A time shorter than five characters holds minutes. Category "0" shows "대기"
            	// instead, and other categories show the time minus the minutes passed since the
            	// call's date: "30" with 12 minutes passed shows "18분". A parse error is caught
            	// and logged, and the remaining views keep whatever they showed before.
            	try {
            		if(aItem.getCategory().equals("0"))
            			viewHolder.mTimeText.setText("대기");
            		else{
            			viewHolder.mTimeText.setText(Integer.valueOf(aItem.getTime())-
            					Integer.valueOf(MyUtil.getPassTime(aItem.getDate())) + "분");
            		}
            		
            		if(mDetail)
						viewHolder.mEndAddrText.setTextSize(mCallSize-2);
            		
					viewHolder.mEndAddrText.setSingleLine(false);
					viewHolder.mEndAddrText.setMaxLines(2);
					viewHolder.mEndAddrText.setEllipsize(TextUtils.TruncateAt.END);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }else{
            	// A longer time, such as a dispatched call's "HH:mm", is shown as it is.
            	viewHolder.mTimeText.setText(aItem.getTime());
            }
        }
        
        // The status label appears only for status type "42".
        viewHolder.mStatusText.setVisibility(aItem.getStatusType().equals("42") ? View.VISIBLE : View.GONE);
        
        //각 텍스트뷰별 세부적인 세팅 과정
        viewHolder.mStartAddrText.setText(aItem.getStoreName().trim());
        
        // The preferred address is used only when it is longer than five characters; for example,
        // an empty road address with type 2 drops to the fallback.
        if(mAddressType==1 && aItem.getEndAreaJibun().length()>5){
			viewHolder.mEndAddrText.setText(aItem.getEndAreaJibun());
		}else if(mAddressType==2 && aItem.getEndAreaRoad().length()>5){
			viewHolder.mEndAddrText.setText(aItem.getEndAreaRoad());
		}else{
			viewHolder.mEndAddrText.setText((mDetail) ? aItem.getEndAreaDetail() : aItem.getEndArea().trim());
		}
        
        // The view must be selected for the MARQUEE ellipsize set above to scroll.
        viewHolder.mEndAddrText.setSelected(true);
        
        // Shows the amount in thousands with one truncated decimal: 12345 gives "12.3" and 900
        // gives "0.9".
        String amt = String.format("%s.%s", aItem.getAmt()/1000, aItem.getAmt()/100%10);

        viewHolder.mAmtText.setText(amt);
		
        if(aItem.isAutoCall()){
        	viewHolder.mAmtText.append("(A)");
        }
        
        // The name line is hidden only when both the driver name and the pay change are empty, and
        // the driver name is shown in preference to the pay change.
        viewHolder.mNameText.setVisibility((aItem.getDriverName().equals("") && aItem.getPayChange().equals("")) ? View.GONE : View.VISIBLE);
        viewHolder.mNameText.setText((aItem.getDriverName().length() > 0) ? aItem.getDriverName() : aItem.getPayChange());
        
        // A group number of "0" hides the group label.
        if(aItem.getGroupNo().equals("0")){
        	viewHolder.mGroupNoText.setVisibility(View.GONE);
        }else{
        	viewHolder.mGroupNoText.setVisibility(View.VISIBLE);
        	viewHolder.mGroupNoText.setText(aItem.getGroupNo());
        }
        
        //지도버튼 이미지 및 클릭 리스너 설정
        if ("order".equals(aItem.getCallType())){
        	// Only order rows get a working map button; on other rows the listener is removed, so
        	// a recycled row keeps no listener from its earlier item.
        	viewHolder.mMapBtn.setOnClickListener(this);
        	viewHolder.mMapBtn.setBackgroundResource(R.drawable.bg_list_icon_1);
        }else{
        	viewHolder.mMapBtn.setOnClickListener(null);
        	viewHolder.mMapBtn.setBackgroundResource(R.drawable.bg_list_icon_2);
        }

        return itemLayout;
    }

    public void add(CallData _msg) {
        mArrayList.add(_msg);
    }

    public void clear() {
        mArrayList.clear();
    }

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.mapBtn){
			// The holder is read from the button's parent, so the button must stay a direct child
			// of the row root.
			ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();
			
			// Skips a position from an earlier bind that no longer exists after the list shrank.
			if(holder!=null && mArrayList.size() > holder.mPosition){
				CallData aItem = mArrayList.get(holder.mPosition);
				// The start point is the store name for category "1" and the start area otherwise.
				// The array order is start, lng, lat, end, end lng, end lat, call number and
				// category.
				String[] callData = new String[] {
						aItem.getCategory().equals("1") ? aItem.getStoreName() : aItem.getStartArea(), 
						aItem.getLng(), aItem.getLat(), 
						aItem.getEndArea(), aItem.getEndLng(), aItem.getEndLat(), 
						aItem.getCallNo(), aItem.getCategory()
				};

				// Map types 1 and 2 each choose another map screen; any other value opens
				// MapActivity.
				switch (mMainActivity.getMapType()) {
				case 1:
					MyUtil.startActivity(myActivity, MapNaverActivity.class, callData);
					break;
				case 2:
					MyUtil.startActivity(myActivity, MapDaumActivity.class, callData);
					break;
				default:
					MyUtil.startActivity(myActivity, MapActivity.class, callData);
					break;				
				}				
			}
		}else{
			ViewHolder holder = (ViewHolder) v.getTag();
			
			if(holder!=null && mArrayList.size() > holder.mPosition){
				CallData aItem = mArrayList.get(holder.mPosition);
				
				if("order".equals(aItem.getCallType())){
					
					// A positive touch flag blocks taking the call, and so does category "0"
					// (waiting); each case shows a toast and returns.
					if(mMainActivity.getTouchFlag() > 0){
						MyUtil.showToastLast(mMainActivity, "반복 터치로 인해 10초간 터치가 중지상태 입니다.");
						return;
					}
					
					if("0".equals(aItem.getCategory())){
						MyUtil.showToastLast(mMainActivity, "대기중일 때는 배차를 받을 수 없습니다.");
						return;
					}
					
					// Call sound and touch are turned off before the double-click check, even when
					// a request has already been sent.
					mMainActivity.setCallSound(false);
					mMainActivity.setTouch(false);//기사의 콜 접수에 대한 터치 방지 설정
					
					// While the double-click flag is set, later taps send no dispatch request and
					// record no chosen call.
					if(!mMainActivity.getCallDoubleClickCheck()){
						mMainActivity.setCallDoubleClickCheck(true);
						
						mMainActivity.SendProtocol_BaechaProc("1", aItem.getCallNo(), aItem.getCategory());
						mMainActivity.setChoiceCallData(aItem.getCallNo(), aItem.getCategory());
					}
				}else{
					// Rows other than orders open the detail screen with their CallData item.
					MyUtil.startActivity(myActivity, CallContentActivity.class, aItem);
				}
			}
		}
	}

	/**
	 * Holds a row's child views and the position the row was last bound to.
	 */
	private class ViewHolder {
		private TextView mTimeText;
		private TextView mStartAddrText;
		private TextView mEndAddrText;
		private TextView mAmtText;
		private TextView mNameText;
		private ImageView mCallIcon;
		private TextView mGroupNoText;
		private TextView mStatusText;
		private int mPosition;
		private LinearLayout mMapBtn;
	}
}
