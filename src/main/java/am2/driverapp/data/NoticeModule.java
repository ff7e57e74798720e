/*
 * Loads pages of notices over the network into a NoticeAdapter and marks single notices read.
 * sendProtocol stores the driver code and page, then sends the list request. onReceiveData either
 * shows the empty layout or builds NoticeData rows and appends them on the UI thread. The adapter
 * calls back SendProtocol_Notice_Read, which reuses the driver code stored by the last
 * sendProtocol call. parentType chooses which list view id gets toggled.
 */
package am2.driverapp.data;

import am2.driverapp.R;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.PopupDialog;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NoticeModule implements Define,NetworkReceiver{
	private Activity parent = null;

	private NetworkInterface mInterface = null;
	private NoticeAdapter mNoticeAdapter = null;
	private String mDriverCode = "0";
	/**
	 * Holds the page of the latest request; onReceiveData reads it to decide whether an empty
	 * answer means there are no notices at all.
	 */
	private Integer mPage = 1;
	private String currentCmd;
	private Integer receiveDataCnt = 0;
	private String parentType = "";
	
	private PopupDialog mPopupDialog;
	
	public NoticeModule(Activity parent,String type)
	{
		this.parent = parent;
		mInterface = new NetworkInterface(this);
		mNoticeAdapter = new NoticeAdapter(parent);
		mPopupDialog = new PopupDialog(parent);
		parentType = type;
		mNoticeAdapter.setModule(this);
	}
	
	@Override
	public void onReceiveData(NetworkData data) {
		// Row 0 carries the command in column 0; in a list answer, the rows from index 1 on are
		// notices.
		List<String[]> receiveData = data.getReceiveData();
		currentCmd = receiveData.get(0)[0];
		
		if (currentCmd.equals("1000"))
		{
			final String failCommend = receiveData.get(0)[1];
			// errors of the read-mark query are not shown
			if(!failCommend.equals("21"))
			{
				parent.runOnUiThread(new Runnable() {
					public void run() {
						if("main".equals(parentType))
							mPopupDialog.setType("MainDBError");
						else
							mPopupDialog.setType("DBError");
						
						mPopupDialog.setTitle("Error");
						mPopupDialog.setContent(String.format(parent.getString(R.string.db_error_msg), failCommend));
						mPopupDialog.show();
					}
				});
			}
		} 
		else if (currentCmd.equals("14")) 
		{
			// Counts the header row too, so a page of 10 notices gives 11.
			receiveDataCnt = receiveData.size();
			
			// Only page 1 with no notices switches to the empty layout. An empty later page, say
			// page 3 with just the header, takes the else branch, adds nothing and leaves the list
			// visible.
			if(receiveData.size() <= 1 && mPage == 1)
			{
				parent.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						if("main".equals(parentType))
							parent.findViewById(R.id.main1_notice_list_view).setVisibility(View.GONE);
						else
							parent.findViewById(R.id.notice_list_view).setVisibility(View.GONE);
						
						parent.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
					}
				});
			}
			else
			{
				// Pages append to the adapter on the UI thread, so clear must run before page 1 is
				// reloaded or rows repeat.
				final List<NoticeData> rows = new ArrayList<NoticeData>();
				for (int i = 1; i < receiveData.size(); i++) 
				{
					String[] strData = receiveData.get(i);
					NoticeData noticeData;
					// A row with fewer than six columns is logged and left out.
					try {
						noticeData = new NoticeData(strData[0],strData[1], strData[2], strData[3], strData[4], strData[5]);
					} catch (Exception e) {
						noticeData = null;
						e.printStackTrace();
					}
					if (noticeData != null)
						rows.add(noticeData);
				}

				parent.runOnUiThread(new Runnable() 
				{
					public void run() {
						for (NoticeData row : rows)
							mNoticeAdapter.setData(row);
						if("main".equals(parentType))
							parent.findViewById(R.id.main1_notice_list_view).setVisibility(View.VISIBLE);
						else
							parent.findViewById(R.id.notice_list_view).setVisibility(View.VISIBLE);
						
						parent.findViewById(R.id.no_data_layout).setVisibility(View.GONE);
						notifyDataSetChanged();
					}
				});
			}
		}
	}
	
	public void sendProtocol(String driver_code,String type,Integer page)
	{
		mDriverCode = driver_code;
		mPage = page;

		String[] command = { "14", driver_code, type, page.toString(),"10"};
		mInterface.send(command);
	}
	
	/**
	 * Sends mDriverCode twice, and it stays "0" until sendProtocol has run once.
	 */
	public void SendProtocol_Notice_Read(String txt_No)
	{
		String[] senddata = { 
				"21", 
				mDriverCode, 
				txt_No, 
				"1", 
				"8", 
				mDriverCode};
		
		mInterface.send(senddata);
	}
	
	public NoticeAdapter getAdapter()
	{
		return mNoticeAdapter;
	}
	
	/**
	 * Size of the last list answer including its header row, or 0 before any answer has come.
	 */
	public int getReceiveDataCnt()
	{
		return receiveDataCnt;
	}
	
	public void clear()
	{
		mNoticeAdapter.clear();
	}
	
	public Boolean isConnection()
	{
		return mInterface.isConnection();
	}
	
	public void notifyDataSetChanged()
	{
		mNoticeAdapter.notifyDataSetChanged();
	}
}
