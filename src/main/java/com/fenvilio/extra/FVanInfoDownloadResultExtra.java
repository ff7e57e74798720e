/*
 * Result of the van info download, filled by fetch from the extra named after this class. Its null
 * activityName means write sets no action or target class, and it carries a response code and
 * message plus the mem fields.
 */
package com.fenvilio.extra;

public class FVanInfoDownloadResultExtra extends FValueExtra {

    public long FdateTime = 0;
    public int FresCode = 0;


    public String FresMsg = "";
    public String FmemAddr = "";
    public String FmemCeo = "";
    public String FmemName = "";
    public String FmemTel = "";


    @Override public String extraName() {
        return getClass().getSimpleName();
    }

    @Override public String activityName() {
        return null;
    }
}
