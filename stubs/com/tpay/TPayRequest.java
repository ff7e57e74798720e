// Stand-in for the TPay SDK's payment request: opens the TPay stand-in screen (TPayActivity) for a
// card payment with the call's keys and amount, the same extras the app itself puts on a cancel.
package com.tpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TPayRequest {
    /** The request code the caller reads the payment's answer under (its REQUEST_TPAY). */
    public static final int REQUEST_CODE = 7;

    /**
     * @param extras further values handed to the payment screen, or null for none
     */
    public TPayRequest(Activity activity, String callDt, String callNo, int amt, String storeName, String drvNo, String catId, Bundle extras) {
        Intent intent = new Intent(activity, TPayActivity.class);
        intent.putExtra("call_dt", callDt);
        intent.putExtra("call_no", callNo);
        intent.putExtra("drv_no", drvNo);
        intent.putExtra("pay_tp", "1");
        intent.putExtra("amt", amt);
        intent.putExtra("store_nm", storeName);
        intent.putExtra("cat_id", catId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
