/*
 * Request carrying FvanKind, FregNum, Ftid and the two van arguments, the same fields
 * FCommonTransactionExtra declares but without FinputAmount. write aims it at SettingsVanActivity.
 */
package com.fenvilio.extra;

public class FVanInfoDownloadExtra extends FValueExtra {

    public String FvanKind = "";

    public String FregNum = "";
    public String Ftid = "";
    public String FvanArg1 = "";
    public String FvanArg2 = "";



    @Override public String extraName() {
        return getClass().getSimpleName();
    }

    @Override public String activityName() {
        return "com.fenvilio.export.SettingsVanActivity";
    }
}
