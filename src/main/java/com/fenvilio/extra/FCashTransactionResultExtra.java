/*
 * Result of a cash transaction, filled by fetch from the intent extra keyed by this class's simple
 * name. Because activityName returns null, write only attaches the values and sets no action or
 * target class, so this type serves to carry the outcome and request echo fields back.
 */
package com.fenvilio.extra;

public class FCashTransactionResultExtra extends FValueExtra {

    public String FkindInfo = "";
    public boolean FisCancelTran = false;

    public long FdateTime = 0;
    public int FresCode = 0;


    public String FresMsg = "";
    public String FopName = "";
    public String FopCode = "";
    public String FcustCode = "";
    public String FreqInputNo = "";
    public String FreqWcc = "";
    public int FreqKind = 0;
    public int FreqCancelReason = 0;
    public long FreqPrice = 0;
    public long FreqService = 0;
    public long FreqVat = 0;
    public long FreqSum = 0;
    public String FapprovalNo = "";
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
