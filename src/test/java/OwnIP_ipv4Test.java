/*
 * Checks that testIP accepts a dotted IPv4 address and rejects three parts, an octet over 255, a
 * host name and empty input.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OwnIP_ipv4Test {
	
	@Test
	void testIPTakesOnlyFourNumbersUpTo255() {
		
		OwnIP_ipv4 ipUtil = new OwnIP_ipv4();
		assertTrue(ipUtil.testIP("127.0.0.1"));
		for (String invalid : new String[] {"1.2.3", "256.1.1.1", "localhost", ""})
			assertFalse(ipUtil.testIP(invalid), invalid);
		
	}
	
} //========// END OwnIP_ipv4Test CLASS //========//
