import java.text.SimpleDateFormat;
import java.util.Date;

public class GetDateTime {
	
	//Returns the current date and time, e.g. 2026/12/12 08:15:03
	public String getDateTime() {
		
		// HH is the 24-hour clock; a new formatter per call avoids sharing one across threads.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		
	}
	
} //========// END GetDateTime CLASS //========//
