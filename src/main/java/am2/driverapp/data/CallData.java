/*
 * Holds one call or order record built from string fields. Each constructor trims every argument
 * it takes and parses the numeric ones with Integer.valueOf, so a null argument throws
 * NullPointerException and a non-numeric amount throws NumberFormatException. The four
 * constructors fill different subsets of fields, and every field they skip keeps its default: an
 * empty string, zero, or "0" for the group number. A few setters fill fields afterwards, and
 * getPayChange combines the payment type, call type and change flag into one display label.
 */
package am2.driverapp.data;

import java.io.Serializable;

public class CallData implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while this value is unchanged; changing it
	 * makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 8290286095171337628L;
	
	private String calltype = "";
	private String callno = "";
	private String time	= "";
	private String category	= "";
	private String runtype	= "";
	private String ordertype	= "";
	private String storename = "";
	private String startarea = "";
	private String startareadetail = "";
	private String tel = "";
	private String endarea = "";
	private String endareadetail = "";
	private String endtel = "";
	private Integer amt = 0;
	private String ps = "";
	private String note = "";
	private String calldate = "";
	private String lat = "";
	private String lng = "";
	
	private String baechatype = "";
	private String carduse = "";
	private String fastuse = "";
	private String quickrequestname = "";
	private String quickrequesttel = "";
	
	/**
	 * Defaults to "0" rather than empty, so records built by constructors without a group number
	 * still report group "0".
	 */
	private String groupno = "0";
	private String endlat = "";
	private String endlng = "";
	
	private String endareaRoad = "";
	private String endareaJibun = "";
	
	private Integer share = 0;
	private String driverName = "";
	
	private String statustype = "";
	private Integer payChange = 0;
	private boolean autoCall = false;
	private Integer price = 0;
	/**
	 * For call type "baecha" the time keeps only characters 11 to 15; from a "yyyy-MM-dd HH:mm:ss"
	 * value that is "HH:mm". A time shorter than 16 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public CallData(String calltype, String category, String callno, String storename, String endarea, String amt, String time) {
		this.calltype = calltype.trim();
		if (calltype.trim().equals("baecha")) this.time = time.trim().substring(11, 16);
		else this.time = time.trim();
		this.category = category.trim();
		this.callno = callno.trim();
		this.storename = storename.trim();
		this.endarea = endarea.trim();
		this.amt = Integer.valueOf(amt.trim());
	}
	
	/**
	 * For call types "order" and "baecha" the date is kept whole; any other type keeps only its
	 * first 10 characters (the "yyyy-MM-dd" part of a timestamp) and throws if the date is
	 * shorter. A driver given as the literal text "null" is stored as an empty name.
	 */
	CallData(String calltype, String category, String callno, String storename, String endarea, String amt, String time, String date,
			String groupno, String endareadetail, String share, String driver) {
		this.calltype = calltype.trim();
		this.time = time.trim();
		this.category = category.trim();
		this.callno = callno.trim();
		this.storename = storename.trim();
		this.endarea = endarea.trim();
		this.amt = Integer.valueOf(amt.trim());
		if (calltype.trim().equals("order") || calltype.trim().equals("baecha")) {
			this.calldate = date.trim();
		} else {
			this.calldate = date.trim().substring(0, 10);
		}
		
		this.groupno = groupno.trim();
		
		this.endareadetail = endareadetail.trim();
		this.share = Integer.valueOf(share.trim());
		this.driverName = driver.trim().equals("null") ? "" : driver.trim();
	}
	
	/**
	 * Fills the detailed order fields and the price but leaves groupno at "0", share at 0 and the
	 * end coordinates empty. The end coordinates can be set later through setEndLat and setEndLng.
	 */
	public CallData(String calltype, String ordertype, String category, String callno, String storename, String calldate, String startarea, String
			endarea, String time, String amt, String startareadetail, String note, String runtype, String lat, String lng,
	    	String tel, String carduse, String ps, String endareadetail, String endtel, String fastuse, String quickrequestname, String quickrequesttel, String price) {
	    	this.calltype = calltype.trim();
	    	this.time = time.trim();
	    	this.callno	= callno.trim();
	    	this.category = category.trim();
	    	this.runtype = runtype.trim();
	    	this.storename = storename.trim();
	    	this.startarea = startarea.trim();
	    	this.startareadetail = startareadetail.trim();
	    	this.endarea = endarea.trim();
	    	this.amt = Integer.valueOf(amt.trim());
	    	this.note = note.trim();
	    	this.calldate = calldate.trim();
	    	this.lat = lat.trim();
	    	this.lng = lng.trim();
	    	this.carduse = carduse.trim();
	    	this.tel = tel.trim();
	    	this.ps = ps.trim();
	    	this.ordertype = ordertype.trim();
	    	
	    	this.endareadetail = endareadetail.trim();
	    	this.endtel = endtel.trim();
	    	this.fastuse = fastuse.trim();
	    	this.quickrequestname = quickrequestname.trim();
	    	this.quickrequesttel = quickrequesttel.trim();
	    	this.price = Integer.valueOf(price.trim());
	}

	/**
	 * Same date and driver handling as the group constructor above, plus the price, the start and
	 * end coordinates and the auto-call flag.
	 */
	CallData(String calltype, String category, String callno, String storename, String endarea, String amt, String time, String date,
			String groupno, String price, String endareadetail, String share, String driver, String lat, String lng, String endlat, String endlng, boolean autoCall) {
		this.calltype = calltype.trim();
		this.time = time.trim();
		this.category = category.trim();
		this.callno = callno.trim();
		this.storename = storename.trim();
		this.endarea = endarea.trim();
		this.amt = Integer.valueOf(amt.trim());
		if (calltype.trim().equals("order") || calltype.trim().equals("baecha")) {
			this.calldate = date.trim();
		} else {
			this.calldate = date.trim().substring(0, 10);
		}
		
		this.groupno = groupno.trim();
		this.price = Integer.valueOf(price.trim());
		this.endareadetail = endareadetail.trim();
		this.share = Integer.valueOf(share.trim());
		this.driverName = driver.trim().equals("null") ? "" : driver.trim();
		
		this.lat = lat.trim();
		this.lng = lng.trim();
		this.endlat = endlat.trim();
		this.endlng = endlng.trim();
		
		this.autoCall = autoCall;
	}
	
	public String getCallType() {
		return this.calltype;
	}
	
	public String getCallNo() {
		return this.callno;
	}
	
	public String getTime() {
		return this.time;
	}
	
	public String getCategory() {
		return this.category.trim();
	}
	
	public String getRunType() {
		return this.runtype;
	}
	
	public String getOrderType() {
		return this.ordertype;
	}
	
	public String getStoreName() {
		return this.storename;
	}
	
	public String getStartArea() {
		return this.startarea;
	}
	
	public String getStartAreaDetail() {
		return this.startareadetail;
	}
	
	public String getTel() {
		return this.tel;
	}
	
	public String getEndArea() {
		return this.endarea;
	}
	
	public String getEndAreaDetail() {
		return this.endareadetail;
	}
	
	public String getEndAreaRoad() {
		// The literal text "null" is returned as an empty string here and in getEndAreaJibun.
		return this.endareaRoad.equals("null") ? "" : this.endareaRoad;
	}
	
	public String getEndAreaJibun() {
		return this.endareaJibun.equals("null") ? "" : this.endareaJibun;
	}
	
	/**
	 * Both parts are trimmed, so a null argument throws NullPointerException.
	 */
	public void setEndAreaAddress(String jibun, String road) {
		this.endareaJibun = jibun.trim();
		this.endareaRoad = road.trim();
	}
	
	public Integer getAmt() {
		return this.amt;
	}
	
	public String getPs() {
		return this.ps;
	}
	
	public String getNote() {
		return this.note;
	}
	
	public String getDate() {
		return this.calldate;
	}
	
	public String getLat() {
		return this.lat;
	}
	
	public String getLng() {
		return this.lng;
	}
	
	public String getBaechaType() {
		return this.baechatype;
	}
	
	/**
	 * Stored without trimming, so getPayChange matches only the exact strings "0", "1" and "2".
	 */
	public void setCarduse(String type) {
		this.carduse = type;
	}
	
	public String getCarduse() {
		return this.carduse;
	}
	
	public String getFastuse() {
		return this.fastuse;
	}
	
	public String getEndTel() {
		return this.endtel;
	}
	
	public String getQuickRequestName() {
		return this.quickrequestname;
	}
	
	public String getQuickRequestTel() {
		return this.quickrequesttel;
	}
	
	public String getGroupNo() {
		return this.groupno;
	}
	
	public void setEndLat(String lat) {
		this.endlat = lat;
	}
	
	public String getEndLat() {
		return this.endlat;
	}
	
	public void setEndLng(String lng) {
		this.endlng = lng;
	}
	
	public String getEndLng() {
		return this.endlng;
	}
	
	public Integer getShare() {
		return this.share;
	}
	
	public String getDriverName() {
		return this.driverName;
	}
	
	/**
	 * Sets the flag to 1 when either value parses above zero: ("0", "1500") gives 1 and ("0", "0")
	 * gives 0. Because || short-circuits, a positive first value skips parsing the second.
	 * Non-numeric input throws NumberFormatException.
	 */
	public void setPayChange(String tempcardice, String tempcardprice) {
		if (Integer.parseInt(tempcardice) > 0 || Integer.parseInt(tempcardprice) > 0) {
			this.payChange = 1;
		} else {
			this.payChange = 0;
		}
	}
	
	/**
	 * Picks a prefix from carduse "0", "1" or "2". For any other carduse, the prefix comes from
	 * call type "complete"; otherwise it stays empty. A positive change flag appends "변경".
	 * Otherwise a non-empty carduse appends "결제". If neither holds, the result is empty. For
	 * example, carduse "" with call type "complete" and no change returns "" even though a prefix
	 * was chosen.
	 */
	public String getPayChange() {
		String paytext = "";
		
		String cardUseName = "";
		if (this.carduse.equals("0")) {
			cardUseName = "현금";
		} else if (this.carduse.equals("1")) {
			cardUseName = "카드";
		} else if (this.carduse.equals("2")) {
			cardUseName = "선";
		} else if (this.calltype.equals("complete")) {
			cardUseName = "결제";
		}
		
		if (this.payChange > 0) {
			paytext = cardUseName + "변경";
		} else if (!this.carduse.equals("")) {
			paytext = cardUseName + "결제";
		}
		
		return paytext;
	}
	
	public void setStatus(String statustype, String statustext) {
		this.statustype = statustype;
	}
	
	public String getStatusType() {
		return this.statustype;
	}
	
	public void setAutoCall(boolean autoCall) {
		this.autoCall = autoCall;
	}
	
	/**
	 * Package-private, unlike the other getters.
	 */
	boolean isAutoCall() {
		return this.autoCall;
	}
	
	public Integer getPrice() {
		return this.price;
	}
}
