package renvaza.f;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

public class UserListParserTest {

	static final String LOGINS = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<login-config>"
			+ "<user><name>admin</name><password>secret</password><level>3</level></user>"
			+ "<user><name>guest</name><password></password><level>0</level></user></login-config>";

	@Test
	public void encodedLoginFileReadsBackUsers() throws Exception {
		byte[] encoded = new XorCipher((short) 17).encode(LOGINS.getBytes("ISO-8859-1"));
		String decoded = new String(new XorCipher((short) 17).decode(encoded), "ISO-8859-1");
		UserListParser parser = new UserListParser();
		parser.parse(new StringReader(decoded));
		Vector users = parser.getUsers();
		assertEquals(2, users.size());
		assertEquals("admin", ((Vector) users.elementAt(0)).elementAt(0));
		assertEquals("secret", ((Vector) users.elementAt(0)).elementAt(1));
		assertEquals("", ((Vector) users.elementAt(1)).elementAt(1));
	}
}
