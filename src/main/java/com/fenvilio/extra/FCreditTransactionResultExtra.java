/*
 * Result of a credit transaction, filled by fetch from the intent extra named after this class. A
 * null activityName means write never sets an action or class, so this type only carries values
 * such as the response code, amounts and issuer name back.
 */
package com.fenvilio.extra;

public class FCreditTransactionResultExtra extends FValueExtra {

    public String FkindInfo = "";
    public boolean FisCancelTran = false;

    public long FdateTime = 0;
    public int FresCode = 0;


    public String FresMsg = "";
    public String FopName = "";
    public String FopCode = "";
    public String FcustCode = "";
    public String FreqInputNo = "";
    public int FreqMonth = 0;
    public long FreqPrice = 0;
    public long FreqService = 0;
    public long FreqVat = 0;
    public long FreqSum = 0;
    public String FapprovalNo = "";
    public String FissuerName = "";
    public String FpurName = "";
    public String Fmessage1 = "";
    public String Fmessage2 = "";
    public String Fmessage3 = "";
    public String Fmessage4 = "";


    @Override public String extraName() {
        return getClass().getSimpleName();
    }

    @Override public String activityName() {
        return null;
    }
}
