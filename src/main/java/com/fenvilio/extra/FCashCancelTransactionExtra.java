/*
 * Request to cancel a cash transaction. It adds FtranKind, FtranCancelReason and the approval
 * number and date to the inherited fields, and write targets CashCancelActivity.
 */
package com.fenvilio.extra;

public class FCashCancelTransactionExtra extends FCommonTransactionExtra {

    public int FtranKind = 1;
    public int FtranCancelReason = 1;

    public String FapprovalNo = "";
    public String FapprovalDate = "";


    @Override public String extraName() {
        return getClass().getSimpleName();
    }

    @Override public String activityName() {
        return "com.fenvilio.export.CashCancelActivity";
    }
}
