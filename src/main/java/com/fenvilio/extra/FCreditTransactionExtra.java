/*
 * Request for a credit transaction. write targets CreditActivity and adds Fmonth to the inherited
 * fields.
 */
package com.fenvilio.extra;

public class FCreditTransactionExtra extends FCommonTransactionExtra {

    public int Fmonth = 0;


    @Override public String extraName() {
        return getClass().getSimpleName();
    }

    @Override public String activityName() {
        return "com.fenvilio.export.CreditActivity";
    }
}
