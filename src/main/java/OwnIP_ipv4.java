import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class OwnIP_ipv4 {
	
	//Returns true if ip is four dotted numbers from 0 to 255
	public boolean testIP(String ip) {
		
		// No leading zeros, so 01 fails, and so does 256; 0 and 255 pass.
		final String octet = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";		//0 to 255
		
		// matches needs the whole string to fit, so spaces fail; a null ip throws.
		return ip.matches(octet + "(\\." + octet + "){3}");
		
	}
	
	//Returns IPv4 address from network interface for current system, null if there is none
	public String getIP() {
		
		try {
			//Take the first IPv4 address of an interface that is up and not loopback
			for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (netInterface.isUp() && !netInterface.isLoopback())
				{
					for (InetAddress address : Collections.list(netInterface.getInetAddresses()))
					{
						if (address instanceof Inet4Address)
							return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			System.err.println(new GetDateTime().getDateTime() + " - *** ERROR: Can't read network interfaces. " + e.getMessage() + ".");
		}
		
		// Also null when the only interfaces are loopback or down, or have IPv6 addresses only.
		return null;
		
	}
	
} //========// END OwnIP_ipv4 CLASS //========//
