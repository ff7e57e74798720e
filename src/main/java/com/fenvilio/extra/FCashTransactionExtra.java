/*
 * Request for a cash transaction. write sends it to CashActivity, with FtranKind added to the
 * inherited fields.
 */
package com.fenvilio.extra;

public class FCashTransactionExtra extends FCommonTransactionExtra {

    public int FtranKind = 1;


    @Override public String extraName() {
        return getClass().getSimpleName();
    }

    @Override public String activityName() {
        return "com.fenvilio.export.CashActivity";
    }
}
