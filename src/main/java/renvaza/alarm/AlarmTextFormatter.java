/*
 * Fills an alarm message template by replacing each field keyword, such as DATE or MESSAGE, with
 * the matching value of one AlarmRecord through HashUtil.replaceAll. Record and template are fixed
 * at construction; format() can be called repeatedly.
 */
package renvaza.alarm;

import renvaza.util.HashUtil;

public class AlarmTextFormatter {
  private static final int INDEX_DATE = 0;
  private static final int INDEX_TIME = 1;
  private static final int INDEX_MESSAGE = 2;
  private static final int INDEX_STATE = 3;
  private static final int INDEX_EXPRESSION = 4;
  private static final int INDEX_TARGET_VALUE = 5;
  private static final int INDEX_PRIORITY = 6;
  private static final int INDEX_TYPE = 7;
  private static final int INDEX_CLASS = 8;
  private static final int INDEX_VALUE = 9;
  private static final int INDEX_DEADBAND = 10;
  private static final int INDEX_ALL_DEFAULT = 11;
  private static final int INDEX_COUNT = 12;
  /**
   * The order must match the INDEX_* constants, because the loop index picks both the keyword and
   * the switch case; ALLDEFAULT gets no case, so it is replaced by an empty string.
   */
  private static final String[] fieldNames = {"DATE", "TIME", "MESSAGE", "STATE", "EXPRESSION", "TARGETVALUE",
      "PRIORITY", "TYPE", "CLASS", "VALUE", "DEADBAND", "ALLDEFAULT"};
  private String template;
  private AlarmRecord record;

// replaces every field name in the template by the value of the record
public String format() {
  String result = new String(template);
  // Each keyword is substituted in array order on the result of the previous pass.
  for (int ix=0;ix<fieldNames.length;ix++) {
    String value="";
    switch (ix){
    case INDEX_DATE: 
      value = new AlarmTime(record.getTimestamp()).formatDate(); break;
    case INDEX_TIME: 
      value = new AlarmTime(record.getTimestamp()).formatTime(); break;
    case INDEX_MESSAGE: 
      value = record.getTranslatedComment(); break;
    case INDEX_STATE: 
      value = record.getStateName(); break;
    case INDEX_EXPRESSION: 
      value = record.getExpression(); break;
    case INDEX_TARGET_VALUE: 
      // Numeric fields use Double.toString, so a target of 5 appears as 5.0.
      value = new Double(record.getValueAt(record.VALUE_TARGET)).toString(); break;
    case INDEX_PRIORITY: 
      value = new Integer(record.getPriority()).toString(); break;
    case INDEX_TYPE: 
      value = record.getLimitTypeName(); break;
    case INDEX_CLASS: 
      // The record must have an alarm class set before formatting.
      value = record.getAlarmClass().toString(); break;
    case INDEX_VALUE: 
      value = new Double(record.getValueAt(record.VALUE_CURRENT)).toString(); break;
    case INDEX_DEADBAND: 
      value = new Double(record.getValueAt(record.VALUE_DEADBAND)).toString(); break;
    case INDEX_ALL_DEFAULT:
    }; // switch
    result=HashUtil.replaceAll(result,fieldNames[ix],value);
  } // for
  return result;
} // format

public AlarmTextFormatter(AlarmRecord r,String m) {
  template=m;
  record=r;
}
}
