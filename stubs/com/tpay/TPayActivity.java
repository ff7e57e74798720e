// Stand-in for the TPay SDK's payment screen: takes no card and answers at once. It answers unpaid
// (RESULT_CANCELED) unless a test has set paid, then RESULT_OK.
package com.tpay;

import android.app.Activity;
import android.os.Bundle;

public class TPayActivity extends Activity {
    /** Set by a test that wants the payment (or cancel) to go through. */
    public static boolean paid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(paid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
