/*
 * Option values that, like the result types, set no target activity when written, since
 * activityName is null.
 */
package com.fenvilio.extra;

public class FOptionValueExtra extends FValueExtra {

    public String FuserId = "";
    public String FauthKey = "";


    public boolean FvanDownloadIfNeeded = false;
    public boolean FshowResult = true;


    /**
     * These fields default to null, and write then stores the key with a null value rather than
     * leaving the key out.
     */
    public String FmgmtTel = null;
    public String FopName = null;
    public String FopCode = null;
    public Boolean FopUseCustCode = null;
    public Integer FtaxService = null;
    public Integer FtaxVat = null;
    public Integer FtaxVatAdd = null;


    @Override public String extraName() {
        return getClass().getSimpleName();
    }

    @Override public String activityName() {
        return null;
    }



}
