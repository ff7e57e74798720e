/*
 * Request to cancel a credit transaction. It carries Fmonth plus the approval number and date, and
 * write targets CreditCancelActivity.
 */
package com.fenvilio.extra;

public class FCreditCancelTransactionExtra extends FCommonTransactionExtra {

    public int Fmonth = 0;

    public String FapprovalNo = "";
    public String FapprovalDate = "";


    @Override public String extraName() {
        return getClass().getSimpleName();
    }

    @Override public String activityName() {
        return "com.fenvilio.export.CreditCancelActivity";
    }
}
