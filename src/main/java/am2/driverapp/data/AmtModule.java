/*
 * Connects the amount list screen to the network layer. Each sendProtocol method builds a string
 * array whose first element is a request code and hands it to NetworkInterface. onReceiveData
 * branches on the first field of the reply's first row: "11" fills the shared AmtAdapter, "26"
 * writes the summary labels, "35" forwards to a popup, and "1000" shows a database error dialog.
 * Replies are parsed on the calling thread, and all view and adapter changes are posted through
 * runOnUiThread. The "11" and "35" branches cast parent to AmtListActivity.
 */
package am2.driverapp.data;

import am2.driverapp.R;
import am2.driverapp.activity.AmtListActivity;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.MyUtil;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AmtModule implements Define, NetworkReceiver {

		
	private Activity parent = null;
	private NetworkInterface mInterface = null;
	private AmtAdapter mAmtAdapter = null;
	/**
	 * The request built last; Send() transmits whatever is stored here, so each builder overwrites
	 * it before sending.
	 */
	private String[] sendProtocol;
	private PopupDialog mPopupDialog;
	
	/**
	 * The withdraw value handed to the activity after an "11" reply; it is reset to "0" each time
	 * such a reply arrives.
	 */
	private String mWithDraw = "0";
	/**
	 * Must be set through setDriverType before a "26" reply arrives, because that handler calls
	 * equals on it.
	 */
	private String mDriverAmtType;
	/**
	 * The type of the last list request, stamped onto each AmtData built from an "11" reply.
	 */
	private String mAmtType;
	
	public AmtModule(Activity parent){
		this.parent = parent;
		mInterface = new NetworkInterface(this);
		mAmtAdapter = new AmtAdapter(parent, R.layout.amt_list_item);
		mPopupDialog = new PopupDialog(parent);
	}
	
	public void sendProtocol(String type, String bYearMonth, String eYearMonth, String callNo, String pageNo){
    		
    	sendProtocol = null;
		
		mAmtType = type;
    	
    	String c_1 = "11";
    	String c_2 = bYearMonth;
    	String c_3 = eYearMonth;
    	String c_4 = callNo;
    	String c_5 = pageNo;

    	sendProtocol = new String[]{c_1, c_2, c_3, c_4, c_5};
    	
    	Send();
    }
	
	public void sendProtocol_totalamt(String callNo, String yearMonth, String amtType){
		sendProtocol = null;
		
		String c_1 = "26";
		String c_2 = yearMonth;
		String c_3 = amtType;
		String c_4 = callNo;
		
		sendProtocol = new String[]{c_1, c_2, c_3, c_4};
		
		Send();
	}
	
	public void sendProtocol_withdraw(String callNo){
		sendProtocol = null;
		
		String c_1 = "35";
		String c_2 = "8";
		String c_3 = callNo;
		
		sendProtocol = new String[]{c_1, c_2, c_3};
		
		Send();
	}
		
	public void Send(){
		// When there is no connection, the request is dropped without an error or a retry.
		if(mInterface.isConnection())
			mInterface.send(sendProtocol);
	}
	
	public AmtAdapter getAdapter() {
		return mAmtAdapter;
	}
	
	public void setDriverType(String type){
		mDriverAmtType = type;
	}
	
	public void clear(){
		mAmtAdapter.clear();
	}
	
	public Boolean isConnection(){
		return mInterface.isConnection();
	}
	
	public void notifyDataSetChanged(){
		mAmtAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onReceiveData(final NetworkData data) {
		
		final List<String[]> listData = data.getReceiveData();
		
    	// A reply with no rows throws here.
    	final String header = listData.get(0)[0];
    	
    	if(header.equals("1000")){
    		final String failCommend = listData.get(0)[1];
    		
    		parent.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String msg = parent.getString(R.string.db_error_msg);
					mPopupDialog.setType("DBError");
					mPopupDialog.setTitle("Error");
					mPopupDialog.setContent(String.format(msg, failCommend));
					mPopupDialog.show();
				}
			});
    	}else if(header.equals("26")){
    		
    		// The summary values come from the second row, in the order total count, month amount,
    		// count amount and penalty.
    		final String[] item = listData.get(1);
    		
    		final Integer mTotCount = Integer.valueOf(item[0]);
			final Integer mCMamt_Month = Integer.valueOf(item[1]);
			final Integer mCMamt_Count = Integer.valueOf(item[2]);
			final Integer mPenalty = Integer.valueOf(item[3]);
			
			parent.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Driver type "20" uses the month amount and any other type uses the count
					// amount. The all-amount label adds the penalty, so a month amount of 3000
					// with a penalty of 500 shows 3000 and 3500.
					if(mDriverAmtType.equals("20")){
						((TextView)parent.findViewById(R.id.amt_list_amt_txt)).setText(MyUtil.intToMoney(parent, mCMamt_Month, false));
						((TextView)parent.findViewById(R.id.amt_list_all_amt_txt)).setText(MyUtil.intToMoney(parent, mPenalty + mCMamt_Month, false));
					}else{
						((TextView)parent.findViewById(R.id.amt_list_amt_txt)).setText(MyUtil.intToMoney(parent, mCMamt_Count, false));
						((TextView)parent.findViewById(R.id.amt_list_all_amt_txt)).setText(MyUtil.intToMoney(parent, mPenalty + mCMamt_Count, false));
					}
					
					((TextView)parent.findViewById(R.id.amt_list_call_count_txt)).setText(mTotCount.toString());
					((TextView)parent.findViewById(R.id.amt_list_penalty_amt_txt)).setText(MyUtil.intToMoney(parent, mPenalty, false));
				}
			});
			    		
    	}else if(header.equals("11")){
			
			mWithDraw = "0";
			// A reply holding only the header row counts as no data: the list is hidden, the empty
			// layout is shown and the two amount labels are set to "0".
			if(listData.size() <= 1){
				
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						parent.findViewById(R.id.amt_list_listview).setVisibility(View.GONE);
						parent.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
						
						((TextView)parent.findViewById(R.id.amt_list_amt_txt)).setText("0");
						((TextView)parent.findViewById(R.id.amt_list_penalty_amt_txt)).setText("0");
						
						notifyDataSetChanged();
					}
				});
				
			}else{
				
				// Rows are appended, not replaced, on the UI thread. Call clear() first for a fresh
				// list.
				final List<AmtData> rows = new ArrayList<AmtData>();
				for(int i=1;i<listData.size();i++){
					final String[] amtData = listData.get(i);
					
					// A row whose second field is "0" supplies the withdraw value from its
					// eleventh field; if several rows match, the last one wins.
					if(amtData[1].equals("0"))
						mWithDraw = amtData[10];
					
					// Column mapping: message 2, amount 7, total 8, regdate 5, date 0, no 9, check
					// 10, income 11.
					AmtData amt = new AmtData(mAmtType, amtData[2],amtData[7],amtData[8],amtData[5],amtData[0],amtData[9],amtData[10],amtData[11]);
					rows.add(amt);
				}
				
				// The adapter's list is changed only inside this UI-thread runnable, immediately
				// before notifyDataSetChanged, so the change and the notification happen together
				// on the thread that draws the list.
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for(AmtData amt : rows)
							mAmtAdapter.add(amt);
						((AmtListActivity)parent).setWithdraw(mWithDraw);
						parent.findViewById(R.id.amt_list_listview).setVisibility(View.VISIBLE);
						parent.findViewById(R.id.no_data_layout).setVisibility(View.GONE);
						notifyDataSetChanged();
					}
				});
				
			}
		}else if(header.equals("35")){
			// The whole header row is handed to the activity's popup.
			parent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((AmtListActivity)parent).showPopup(listData.get(0));
				}
			});
		}
	}
}
