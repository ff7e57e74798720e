// Stand-in for the TPay SDK's payment screen: takes no card and answers at once, unpaid
// (RESULT_CANCELED). The app reads no answer from it.
package com.tpay;

import android.app.Activity;
import android.os.Bundle;

public class TPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
