/*
 * Holds one amount row parsed from server text fields and formats its dates, key, month label and
 * month color for display. The first constructor fills the tax breakdown, and the second fills the
 * message, amount, number and check flag. Fields that the chosen constructor skips keep their
 * defaults of empty string, zero or false. Numeric fields are parsed with Integer.valueOf, so
 * non-numeric text throws NumberFormatException at construction.
 */
package am2.driverapp.data;

public class AmtData {

	private String amttype = "";
	private String message = "";
	private Integer amt = 0;
	private Integer total = 0;
	private Integer income = 0;
	private Integer tax = 0;
	private Integer incometax = 0;
	private Integer localtax = 0;
	private String regdate = "";
	private String no = "";
	private String date = "";
	private boolean check;
	
	public AmtData(String _type, String _regdate, String date, String income, String tax, String incometax, String localtax, String total){
		this.amttype = _type;
		this.regdate = _regdate;
		this.date = date;
		this.income = Integer.valueOf(income);
		this.tax = Integer.valueOf(tax);
		this.incometax = Integer.valueOf(incometax);
		this.localtax = Integer.valueOf(localtax);
		this.total = Integer.valueOf(total);
	}
	
	public AmtData(String _type, String _msg, String _amt, String _total, String _regdate, String date, String no, String check, String income) {
		this.amttype = _type;
		this.message = _msg;
		this.amt = Integer.valueOf(_amt);
		this.total = Integer.valueOf(_total);
		this.regdate = _regdate;
		// Keeps only the first 10 characters, so a shorter date string throws
		// StringIndexOutOfBoundsException here.
		this.date = date.substring(0, 10);
		this.no = no;
		// The flag is true only when no parses to a positive number and the trimmed check text is
		// exactly "1"; a non-numeric no throws.
		this.check = Integer.parseInt(no) > 0 && check.trim().equals("1") ? true : false;
		this.income = Integer.valueOf(income);
	}
	
	public String getType() {
		return amttype;
	}
	
	public String getMessage() {
		return message;
	}
	
	public Integer getAmt() {
		return amt;
	}
	
	public Integer getTotal() {
		return total;
	}
	
	public Integer getIncome(){
		return income;
	}
	
	public Integer getTax(){
		return tax;
	}
	
	public Integer getIncomeTax(){
		return incometax;
	}
	
	public Integer getLocalTax(){
		return localtax;
	}
	
	public String getDate() {
		// The literal text "null" yields an empty string. Otherwise the first 16 characters are
		// kept with dashes turned into dots, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy.MM.dd HH:mm".
		if(regdate.equals("null"))
			return "";
		
		return regdate.substring(0, 16).replaceAll("-", ".");
	}
	
	public String getKey() {
		if(date.equals("null"))
			return "";
		
		// Produces the date with slashes followed by the number between bars; a no of "7" gives
		// "yyyy/MM/dd|7|".
		return date.replaceAll("-", "/") + "|" + no + "|";
	}
	
	public boolean getCheck() {
		return check;
	}
	
	public String getPaymentsDate() {
		if(date.equals("null"))
			return "미지급";
		
		return date;
	}
	
	public String getMonth(){
		// A regdate of "합계" is returned unchanged. Otherwise characters 4 and 5 are read as the
		// month, so regdate must be at least six characters long.
		if(regdate.equals("합계"))
			return regdate;
		
		return regdate.substring(4, 6) + "월";
	}
	
	public String getColor(){
		
		// A regdate of five characters or fewer, or a month outside 1 to 12, leaves the final
		// default color. For example, characters 4 and 5 of "03" parse to 3 and select the third
		// color.
		int month = 0;
		if(regdate.length()>5){
			month = Integer.parseInt(regdate.substring(4, 6));
		}
		
		return month == 1 ? "#f1b3b3" : month == 2 ? "#c2daa8" : month == 3 ? "#c7cbe3" 
				: month == 4 ? "#f7dd8c" : month == 5 ? "#7bc9df" : month == 6 ? "#94d1c2" 
				: month == 7 ? "#adcf96" : month == 8 ? "#ee93c7" : month == 9 ? "#a58a7a" 
				: month == 10 ? "#ababb1" : month == 11 ? "#978256" : month == 12 ? "#b69f74" : "#888888";
	}
}
