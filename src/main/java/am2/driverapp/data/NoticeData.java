/*
 * Holds one notice row as the strings received: number, subject, content, date text, type and read
 * flag. Only the constructor sets them.
 */
package am2.driverapp.data;

public class NoticeData {
	private String no = "";
	private String subject = "";
	private String content = "";
	private String date = "";
	private String type = "";
	private String readyn = "";
	
	/**
	 * The number comes first here, while the field assignments run in a different order;
	 * NoticeModule passes columns 0 to 5 in this argument order.
	 */
	public NoticeData(String no,String subject, String content, String date, String type, String readyn) {
		this.subject = subject;
		this.content = content;
		this.date = date;
		this.type = type;
		this.readyn = readyn;
		this.no = no;
	}
	
	public String getNo()
	{
		return no;
	}
	
	public String getSubject()
    {
	    return subject;
    }

	public String getContent()
    {
	    return content;
    }

	public String getDate()
    {
	    return date;
    }

	public String getType()
    {
	    return type;
    }

	public String getReadYn()
    {
	    return readyn;
    }
}
