/*
 * Feeds alarm configuration XML through AlarmConfigParser into a fresh AlarmConfig and checks what
 * ends up in its class and group lists. CLASS defines class number 7 with text and background
 * colours for the into state. group wraps one alarm body in a group whose path name is Boiler. The
 * tests cover colour parsing, a text id padded with white space, group lookup by a name in another
 * case, and two ways a load fails.
 */
package renvaza.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.SAXException;

import renvaza.alarm.AlarmClass;
import renvaza.alarm.AlarmConfig;
import renvaza.alarm.AlarmRecord;

public class AlarmConfigParserTest {

	/**
	 * Colours are written as R,G,B, so 255,0,0 reads back as Color.red and 0,0,255 as Color.blue.
	 */
	static final String CLASS = "<alarmclass-list><alarmclass><alarmclass-id>7</alarmclass-id>"
			+ "<alarmclass-name>ERROR</alarmclass-name>"
			+ "<alarmclass-textcolor-into>255,0,0</alarmclass-textcolor-into>"
			+ "<alarmclass-bgcolor-into>0,0,255</alarmclass-bgcolor-into>"
			+ "<alarmaction-list><alarmaction type=\"message\">"
			+ "<alarmaction-alarm-event-flag>1</alarmaction-alarm-event-flag></alarmaction></alarmaction-list>"
			+ "</alarmclass></alarmclass-list>";

	/**
	 * Wraps the body in the alarmconfig root, so each test supplies only the lists.
	 */
	static AlarmConfig parse(String body) throws Exception {
		AlarmConfig config = new AlarmConfig();
		new AlarmConfigParser(config).parse(new StringReader("<alarmconfig>" + body + "</alarmconfig>"));
		return config;
	}

	static String group(String alarm) {
		return "<alarmgroup-list><alarmgroup><alarmgroup-pathname>Boiler</alarmgroup-pathname><alarmlist><alarm>"
				+ alarm + "</alarm></alarmlist></alarmgroup></alarmgroup-list>";
	}

	@Test
	public void classColoursAndPaddedTextIdAreRead() throws Exception {
		// The text id is surrounded by newlines and spaces, and the load must still succeed.
		AlarmConfig config = parse(CLASS + group("<alarm-id>3</alarm-id><alarm-alarmclass-id>7</alarm-alarmclass-id>"
				+ "<alarm-alarmgroup-path>Boiler</alarm-alarmgroup-path><alarm-text-id>\n  2\n</alarm-text-id>"));
		AlarmClass alarmClass = config.getAlarmClassList().findClassByNumber(7);
		assertEquals(Color.red, alarmClass.getTextColor(AlarmRecord.STATE_INTO));
		assertEquals(Color.blue, alarmClass.getFillColor(AlarmRecord.STATE_INTO));
		// findGroup with boiler in lower case must return the very object stored first, whose name
		// is Boiler.
		assertSame(config.getAlarmGroups().getGroupAt(0), config.getAlarmGroups().findGroup("boiler"));
	}

	@Test
	public void badNumberFailsTheLoad() throws Exception {
		try {
			// A priority that is not a number surfaces as a NumberFormatException, not as a SAX
			// error. The empty catch is the passing path.
			parse(CLASS + group("<alarm-priority>high</alarm-priority>"));
			fail("a priority that is no number must fail the load");
		} catch (NumberFormatException e) {
		}
	}

	@Test(expected = SAXException.class)
	public void brokenXmlFailsTheLoad() throws Exception {
		// alarmgroup is left unclosed when alarmgroup-list ends, which the XML parser rejects.
		parse(CLASS + "<alarmgroup-list><alarmgroup></alarmgroup-list>");
	}
}
