/*
 * Requests tax amounts for a date range and shows them in TaxAdapter, with a total row on top.
 * sendProtocol empties the adapter, stores the request and passes it to Send, which sends only
 * while connected; the request stays in its field so Send can be called again. onReceiveData shows
 * an error popup for command 1000. For command 36 it shows either the empty layout or the summed
 * total followed by each received row. TaxAdapter relies on that order and draws position 0 as the
 * total, without a payment date.
 */
package am2.driverapp.data;

import am2.driverapp.R;
import am2.driverapp.network.NetworkData;
import am2.driverapp.network.NetworkInterface;
import am2.driverapp.network.NetworkReceiver;
import am2.driverapp.util.Define;
import am2.driverapp.util.PopupDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TaxModule implements Define, NetworkReceiver {
	private Activity parent = null;

	private NetworkInterface mInterface = null;
	private TaxAdapter mAdapter = null;
	/**
	 * Holds the last request built by sendProtocol, which Send sends again on each call.
	 */
	private String[] sendProtocol;

	private PopupDialog mPopupDialog;

	public TaxModule(Activity parent) {
		this.parent = parent;
		mInterface = new NetworkInterface(this);
		mAdapter = new TaxAdapter(parent, R.layout.tax_list_item);
		mPopupDialog = new PopupDialog(parent);
	}

	public void sendProtocol(String startDate, String endDate) {
		// Drops the old rows before the new request, and tells the list.
		sendProtocol = null;
		clear();
		sendProtocol = new String[] { "36", startDate, endDate };

		Send();
	}

	/**
	 * Does nothing when there is no connection, so a request made offline is dropped unless Send
	 * is called again later.
	 */
	public void Send() {
		if (mInterface.isConnection()) {
			mInterface.send(sendProtocol);
		}
	}

	public TaxAdapter getAdapter() {
		return mAdapter;
	}

	public void clear() {
		mAdapter.clear();
		mAdapter.notifyDataSetChanged();
	}

	public Boolean isConnection() {
		return mInterface.isConnection();
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * mInterface에서 수신한 데이터를 처리할 부분
	 */
	@Override
	public void onReceiveData(NetworkData data) {
		List<String[]> receiveData = data.getReceiveData();
		// Row 0 holds the command in column 0 and, for error 1000, the failed command in column 1.
		String cmd = receiveData.get(0)[0];

		if (cmd.equals("1000")) {
			final String failCommend = receiveData.get(0)[1];
			parent.runOnUiThread(new Runnable() {
				public void run() {
					mPopupDialog.setType("DBError");
					mPopupDialog.setTitle("Error");
					mPopupDialog.setContent(String.format(parent.getString(R.string.db_error_msg), failCommend));
					mPopupDialog.show();
				}
			});
		} else if (cmd.equals("36")) {
			// A header-only answer hides the list and shows the no-data layout. sendProtocol
			// emptied the adapter before the request, so no rows are left in it.
			if (receiveData.size() <= 1) {
				// Notify
				parent.runOnUiThread(new Runnable() {
					public void run() {

						parent.findViewById(R.id.tax_list_listview).setVisibility(View.GONE);
						parent.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
						notifyDataSetChanged();
					}
				});
			} else {
				String[] strColumns;
				AmtData item;
				final ArrayList<AmtData> amtList = new ArrayList<AmtData>();

				int sumIncome = 0;
				int sumIncomeTax = 0;
				int sumLocalTax = 0;
				int sumBackIncomeTax = 0;
				int sumBackLocalTax = 0;

				// Each row needs at least seven columns. Columns 0 and 1 go to AmtData as text,
				// and columns 2 to 6 are parsed as int and summed; for example, two rows with
				// income 1000 and 2500 give a total income of 3500. A non-numeric amount throws
				// NumberFormatException out of this method before anything reaches the UI.
				for (int i = 1; i < receiveData.size(); i++) {
					strColumns = receiveData.get(i);

					sumIncome += Integer.parseInt(strColumns[2]);
					sumIncomeTax += Integer.parseInt(strColumns[3]);
					sumLocalTax += Integer.parseInt(strColumns[4]);
					sumBackIncomeTax += Integer.parseInt(strColumns[5]);
					sumBackLocalTax += Integer.parseInt(strColumns[6]);

					item = new AmtData("tax", strColumns[0], strColumns[1], strColumns[2], strColumns[3], strColumns[4], strColumns[5], strColumns[6]);
					amtList.add(item);
				}

				// 총계입력
				final AmtData total = new AmtData("tax","합계","", String.valueOf(sumIncome),String.valueOf(sumIncomeTax),String.valueOf(sumLocalTax),
						String.valueOf(sumBackIncomeTax), String.valueOf(sumBackLocalTax));

				// The total is added before the rows so it sits at position 0, which getView draws
				// without a date.
				parent.runOnUiThread(new Runnable() {
					public void run() {
						// The adapter changes on the UI thread, where the list reads it.
						if (amtList.size() > 0) {
							mAdapter.add(total);

							for (AmtData value : amtList)
								mAdapter.add(value);
						}

						parent.findViewById(R.id.tax_list_listview).setVisibility(View.VISIBLE);
						parent.findViewById(R.id.no_data_layout).setVisibility(View.GONE);
						notifyDataSetChanged();
					}
				});
			}
		}

	}

	/**
	 * List adapter over AmtData rows. add and clear change mArrayList without notifying, so
	 * callers follow them with notifyDataSetChanged, as TaxModule does.
	 */
	public class TaxAdapter extends BaseAdapter {
		public ArrayList<AmtData> mArrayList = new ArrayList<AmtData>();

		private LayoutInflater inflater = null;
		private Context myActivity = null;

		public TaxAdapter(Context context, int textViewResourceId) {
			myActivity = context;
			inflater = LayoutInflater.from(context);
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AmtData data = getItem(position);
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.tax_list_item, parent, false);
				holder.mMonthText = (TextView) convertView.findViewById(R.id.tax_list_item_month_txt);
				holder.mDateLayout = (LinearLayout) convertView.findViewById(R.id.tax_list_item_date_layout);
				holder.mDateText = (TextView) convertView.findViewById(R.id.tax_list_item_date_txt);
				holder.mIncomeText = (TextView) convertView.findViewById(R.id.tax_list_item_income_txt);
				holder.mIncomeTaxText = (TextView) convertView.findViewById(R.id.tax_list_item_incometax_txt);
				holder.mLocalTaxText = (TextView) convertView.findViewById(R.id.tax_list_item_localtax_txt);
				holder.mTotalText = (TextView) convertView.findViewById(R.id.tax_list_item_total_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			((GradientDrawable) holder.mMonthText.getBackground()).setColor(Color.parseColor(data.getColor()));
			holder.mMonthText.setText(data.getMonth());

			// Position 0 is the total row built in onReceiveData, so its date area is hidden.
			// Other rows show the payment date, red #d52e2e when it equals the literal "미지급" and
			// grey #626262 otherwise. Both branches set visibility because a recycled view may
			// come from the other kind of row.
			if (position == 0) {
				// 첫번째는 총계
				holder.mDateLayout.setVisibility(View.GONE);
			} else {
				holder.mDateText.setTextColor(Color.parseColor(data.getPaymentsDate().equals("미지급")? "#d52e2e" : "#626262"));
				
				holder.mDateText.setText(data.getPaymentsDate());
				holder.mDateLayout.setVisibility(View.VISIBLE);
			}

			// Amounts go through the default-locale NumberFormat, so 1234567 shows as 1,234,567 in
			// a locale that groups digits with commas.
			holder.mIncomeText.setText(NumberFormat.getInstance().format(data.getIncome()));
			holder.mIncomeTaxText.setText(NumberFormat.getInstance().format(data.getIncomeTax()));
			holder.mLocalTaxText.setText(NumberFormat.getInstance().format(data.getLocalTax()));
			holder.mTotalText.setText(NumberFormat.getInstance().format(data.getTotal()));

			return convertView;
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

		public void add(AmtData sendData) {
			mArrayList.add(sendData);
		}

		public void clear() {
			mArrayList.clear();
		}

		private class ViewHolder {

			private TextView mMonthText;
			private LinearLayout mDateLayout;
			private TextView mDateText;
			private TextView mIncomeText;
			private TextView mIncomeTaxText;
			private TextView mLocalTaxText;
			private TextView mTotalText;
		}
	}

}
