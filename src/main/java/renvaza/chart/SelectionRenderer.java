/*
 * Describes one grid column by the kind of alarm record value it shows and turns a record into
 * that column's text. The type is fixed at construction. formatValue switches on it to read the
 * timestamp, the expression, one of three numeric values, the comment, priority, limit type, class
 * or state. It returns an empty string for TYPE_NONE or any unknown type.
 */
package renvaza.chart;

import renvaza.alarm.AlarmRecord;
import renvaza.alarm.AlarmTime;

/**
 * A SelectionRenderer is an Entry that formats one value of an alarm record for display.
 *
 */
public class SelectionRenderer extends Entry {

    // the alarm value a column shows
    public static final int TYPE_NONE = 0;
    public static final int TYPE_DATE = 1;
    public static final int TYPE_TIME = 2;
    public static final int TYPE_EXPRESSION = 3;
    public static final int TYPE_REAL = 4;
    public static final int TYPE_MESSAGE = 5;
    public static final int TYPE_PRIORITY = 6;
    public static final int TYPE_LIMIT_TYPE = 7;
    public static final int TYPE_CLASS = 8;
    public static final int TYPE_STATE = 9;
    /**
     * These two numeric types read the record's target and deadband values rather than its current
     * one.
     */
    public static final int TYPE_REAL_ALT = 10;
    public static final int TYPE_REAL_SCALED = 11;

    // alignments of the entry values
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_DEFAULT = 3;

    /**
     * One of the TYPE_ constants, chosen at construction and not changed in this class.
     */
    private int type;

    //******************************************************************************************
    //* constructor
    //******************************************************************************************

    SelectionRenderer(String title, int columnWidth, int columnNumber, AbstractGrid grid, int type) {
        super(title, columnWidth, columnNumber, grid);
        this.type = type;
    }

    //******************************************************************************************
    //* operations
    //******************************************************************************************

    public int getType() {
        return type;
    }

    public String formatValue(AlarmRecord record) {
        switch (type) {
            case SelectionRenderer.TYPE_DATE:
                // TYPE_DATE and TYPE_TIME show the date and the time of the same timestamp.
                AlarmTime alarmTime = new AlarmTime(record.getTimestamp());
                return alarmTime.formatDate();

            case SelectionRenderer.TYPE_TIME:
                AlarmTime alarmTime1 = new AlarmTime(record.getTimestamp());
                return alarmTime1.formatTime();

            case SelectionRenderer.TYPE_EXPRESSION:
                return record.getExpression();

            case SelectionRenderer.TYPE_REAL:
                // Numbers use Double.toString, so 5 shows as "5.0", and very large or small values
                // switch to exponent form.
                return Double.toString(record.getValueAt(AlarmRecord.VALUE_CURRENT));

            case SelectionRenderer.TYPE_MESSAGE:
                return record.getTranslatedComment();

            case SelectionRenderer.TYPE_PRIORITY:
                return Integer.toString(record.getPriority());

            case SelectionRenderer.TYPE_LIMIT_TYPE:
                return record.getLimitTypeName();

            case SelectionRenderer.TYPE_CLASS:
                return record.getAlarmClass().toString();

            case SelectionRenderer.TYPE_STATE:
                return record.getStateName();

            case SelectionRenderer.TYPE_REAL_ALT:
                return Double.toString(record.getValueAt(AlarmRecord.VALUE_TARGET));

            case SelectionRenderer.TYPE_REAL_SCALED:
                return Double.toString(record.getValueAt(AlarmRecord.VALUE_DEADBAND));

            default:
                return "";
        }
    }

    /**
     * Returns "State" whatever title the entry was built with; that title stays available through
     * getName.
     */
    public String getTitle() {
        return "State";
    }
}
