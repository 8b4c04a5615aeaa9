/*
 * Builds an AlarmVariable from a type number and a literal, then checks the plain number getValue
 * gives and the literal getTypedValue gives back.
 */
package renvaza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * IEC time literals as recipes and logins write them: parsed into the PLC's number and shown
 * again as a literal.
 */
public class AlarmVariableLiteralTest {

    private static AlarmVariable parsed(int type, String literal) {
        return new AlarmVariable(4, 0, 4, type, literal, "v", true);
    }

    @Test
    public void timeIsMillisecondsAndUnitsAddUp() {
        // 1 h is 3600000, 30 m is 1800000, 2 s is 2000, plus 5 ms: 5402005; the underscore is not
        // written back.
        AlarmVariable v = parsed(7, "T#1h_30m2s5ms");
        assertEquals("5402005", v.getValue());
        assertEquals("T#1h30m2s5ms", v.getTypedValue());
    }

    @Test
    public void dateIsSecondsSince1970() {
        AlarmVariable v = parsed(18, "D#2024-01-02");
        // 1704153600 is 19724 days of 86400 s.
        assertEquals("1704153600", v.getValue());
        assertEquals("D#2024-01-02", v.getTypedValue());
    }

    @Test
    public void timeOfDayKeepsMilliseconds() {
        AlarmVariable v = parsed(19, "TOD#12:30:05.250");
        // 43200000 for 12 h, 1800000 for 30 min, 5250 for 5.250 s.
        assertEquals("45005250", v.getValue());
        assertEquals("TOD#12:30:05.250", v.getTypedValue());
    }

    @Test
    public void dateAndTimeIsSecondsOfDateAndTime() {
        AlarmVariable v = parsed(20, "DT#2024-01-02-12:00:00");
        // The date's 1704153600 plus 12 h of 43200 s.
        assertEquals("1704196800", v.getValue());
        assertEquals("DT#2024-01-02-12:00:00", v.getTypedValue());
    }

    @Test
    public void textThatIsNoValueOfTheTypeKeepsTheValue() {
        AlarmVariable v = parsed(1, "abc");
        // Text that is no number gives 0 here, and later keeps the 7 set before it.
        assertEquals("0", v.getValue());
        v.parseValue("7");
        v.parseValue("x");
        assertEquals(7, v.getTypedValue());
    }
}
