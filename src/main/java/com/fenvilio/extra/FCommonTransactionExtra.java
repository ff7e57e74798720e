/*
 * Fields shared by the cash and credit requests and their cancellations. Because they are public,
 * getFields picks them up, so they are written and fetched together with each subclass's own
 * fields.
 */
package com.fenvilio.extra;

public abstract class FCommonTransactionExtra extends FValueExtra {

    public String FvanKind = "";

    public String FregNum = "";
    public String Ftid = "";
    public String FvanArg1 = "";
    public String FvanArg2 = "";

    public long  FinputAmount = 0;

}
