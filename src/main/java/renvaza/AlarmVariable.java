/*
 * Holds one data point's value as text, together with its type code, digit counts, string length
 * limit, name and an optional text-to-value table, and converts between that stored text and the
 * typed objects or D#, TOD#, DT# and T# literals shown on screen. parseValue checks input with
 * isValid and turns literals into stored numeric text, while getTypedValue and getNumberValue turn
 * the stored text back into objects. setValue, updateValueCoalesced and setUserValue store a
 * value, notify the registered ControlPart listeners when it differs, and move writeState from
 * MODE_ONCE to MODE_ALWAYS. A static symbol table shared by every instance maps upper-cased names
 * to integer text.
 */
package renvaza;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.chart.ControlPart;
import renvaza.util.TimeUtil;

/** Datencontainer zur Anzeige von einem Wert */

public class AlarmVariable { 
    protected int digits;        // Anzahl der Vor-Stellen
    protected int scale;         // Anzahl der Nachkommastellen
    protected int maxLength;     // bei String: Maximale Länge
    /**
     * Type code that selects every conversion and check below; the switches treat 0 as BOOL, 7 as
     * TIME, 8 as STRING, 10 as a text enumeration, 18 as DATE, 19 as TOD and 20 as DT, while 1 to
     * 6, 14 to 17 and 22 are numeric.
     */
    protected int dataType;
    protected String value;      // Anzuzeigender Wert
    protected String name;       // Datenpunktname
    /**
     * Stays null until setTextMap is called; findTextKey, getTextValue and isValid for type 10
     * read it and compare keys against upper-cased text, so a key only matches if it is stored
     * upper-cased.
     */
    protected Hashtable textMap; // Zuordnung Text -> Wert

    /**
     * ControlPart objects told of changes by notifyListeners; addListener keeps each at most once,
     * judged by equals.
     */
    protected java.util.Vector listeners = new java.util.Vector();
    /** Schreibstatus: MODE_ONCE wird bei der nächsten Wertzuweisung zu MODE_ALWAYS. */
    protected int writeState = 0;
    /**
     * Set by setUserValue and cleared by setValue and by any update that updateValueCoalesced
     * accepts; while true, updateValueCoalesced may drop incoming values.
     */
    private boolean userEdited = false; 
    /**
     * Counts values dropped since the last setUserValue; once it reaches 2 the next differing
     * value is accepted.
     */
    private int editCount = 0;
    
    /**
     * Static, so all instances share one table; keys are names in upper case, values are location
     * text that the lookups parse as integers.
     */
    private static Hashtable symbolTable = new Hashtable();
    
    /** Konstruktor.
     * @param digits Anzahl der Vorkommastellen
     * @param scale Anzahl der Nachkommastellen
     * @param maxLength Maximallänge für Strings
     * @param dataType Art der Wert-Darstellung
     * @param value gespeicherter Wert
     * @param name Datenpunktname
     * @param parse Wert als Literal auswerten
    */
    public AlarmVariable(int digits, int scale, int maxLength, int dataType, String value, String name, boolean parse) {
        this.digits = digits;
        this.scale = scale;
        this.maxLength = maxLength;
        this.dataType = dataType;
        this.name = name;
        textMap = null;
        writeState = MODE_DEFAULT;

        // With parse set, the text goes through validation and literal conversion; since
        // this.value is still null here, invalid input leaves "0", or "" for type 8. Example: type
        // 0 with "TRUE" is stored as "1".
        if(parse) {
        	parseValue(value);
        }
        else {
        	this.value = value;
        }
    }
    
    /**
     * Values for writeState; the constructor sets MODE_DEFAULT, and within this class the only
     * other transition is MODE_ONCE to MODE_ALWAYS when a write is stored.
     */
    public static final int
    	MODE_DEFAULT = 0,
    	MODE_ONCE = 1,
    	MODE_ALWAYS = 2;
    
	public void setWriteState(int writeState) {
		this.writeState = writeState;
	}
	
	public int getWriteState() {
		return writeState;
	}
	/** Liste aller Listener leeren */
	public void clearListeners() {
		listeners.removeAllElements();
	}
	/** Listener dieser Variablen hinzufügen 
	 * @param listener Interface-Implementierer, der bei Änderung
	 * benachrichtigt wird.
	*/
	public void addListener(ControlPart listener) {
		// contains uses equals, so registering the same listener twice still yields one
		// valueChanged call per notification.
		if(listeners.contains(listener)) return;
		
     	listeners.addElement(listener);
	}
	/** Allen Listeners zeigen, dass diese Variable sich geändert hat. */
	public void notifyListeners() {
     	// The write methods call this before assigning the new value, so a listener that reads
     	// getValue inside valueChanged sees the previous value.
     	for(int i = 0; i < listeners.size(); i++) {
     		ControlPart l = (ControlPart)listeners.elementAt(i);
     		l.valueChanged();  
     	}
	}
    /** TextMap setzen: Verknüpfungstabelle zwischen Texten und Werten
     * @param textMap Hashtable mit Zuordnung Text -> Wert
     */
    public void setTextMap(Hashtable textMap) {
        this.textMap = textMap;
    }
    
    /**
     * Upper-cases the key, then returns the first table key that equals it or whose mapped text
     * equals it ignoring case; Hashtable enumeration order decides which wins when several match,
     * and no match gives null.
     */
    public String findTextKey(String key) {
        key = key.toUpperCase();

        for(Enumeration enu = textMap.keys(); enu.hasMoreElements();) { 
        	String str = (String)enu.nextElement();
        	
			if(str.equals(key)) return str;
			
			String str2 = (String)textMap.get(str);
			if(str2.toUpperCase().equals(key)) return str;
        }
		return null;
    }
    
    /** Text-Stringbeschreibung für Wert liefern */
    public String getTextValue(String text) {
        // Lookup is by the upper-cased text; an absent key gives "0" rather than null.
        String val = (String)textMap.get(text.toUpperCase());
        if(val == null) val = "0";
        return val;
    }

    /** Zahlenwert als D#-Literal darstellen */
    public String toDateLiteral(String value) {
        // The stored number is passed unchanged to TimeUtil.formatDate; a non-numeric value throws
        // NumberFormatException.
        long date = new Long(value).longValue();
        StringBuffer buf = new StringBuffer();
        buf.append("D#");
        buf.append(TimeUtil.formatDate(date));
        return buf.toString();
    }

    /** Zahlenwert als TOD#-Literal darstellen */
    public String toTimeOfDayLiteral(String value) {
        // Passed without scaling, matching parseTimeOfDay, which stores the TimeUtil.parseTime
        // result unscaled, whereas toDateTimeLiteral multiplies its seconds by 1000.
        long time = new Long(value).longValue();
        StringBuffer buf = new StringBuffer();
        buf.append("TOD#");
        buf.append(TimeUtil.formatTime(time));
        return buf.toString();
    }

    /** Zahlenwert als DT#-Literal darstellen */
    public String toDateTimeLiteral(String value) {
        long tag = new Long(value).longValue();  
        // tag and secondsOfDay are in seconds; secondsOfDay is scaled by 1000 for formatTime.
        // Example: 90061 gives secondsOfDay 3661, date 86400, and formatTime
        // receives 3661000.
        long secondsOfDay = tag % 86400;  // Sekunden seit Mitternacht
        long date = tag - secondsOfDay;  // Uhrzeit abschneiden
        StringBuffer buf = new StringBuffer();
        buf.append("DT#");
        buf.append(TimeUtil.formatDate(date));
        buf.append('-');
        buf.append(TimeUtil.formatTime(secondsOfDay*1000));
        return buf.toString();
    }

    /** Zahlenwert als TIME-Literal darstellen */
    public String toTimeLiteral(String value) {
        return TimeUtil.formatDuration(new Long(value).longValue());
    }

    /** TIME-Literal in Zahlenwert umwandeln */
    public String parseTime(String value) {
        long l = 0;
        int nr = 0;
        int i = 0;

        // Drops everything up to and including the first '#'; without a '#' indexOf gives -1 and
        // the whole text is kept.
        value = value.substring(value.indexOf("#") + 1);
        // Folge aus Zahl (mit '_' als Trenner) und Einheit
        for (; i< value.length(); i++)
        {
            StringBuffer nrString = new StringBuffer();
            // Gathers a run of digits while skipping '_' separators, so "1_000ms" reads as 1000.
            while (((value.charAt(i) >= '0') && (value.charAt(i) <= '9')) || (value.charAt(i) == '_'))
                    if (value.charAt(i) == '_') i ++;
                    else { nrString.append(value.charAt(i)); i ++;}
            nr = new Integer(nrString.toString()).intValue();
            // unitToMillis gets the whole remaining text starting at the unit. Example: "T#1h30m"
            // adds 1 times the result for "h30m", then 30 times the result for "m".
            l += nr*TimeUtil.unitToMillis(value.substring(i));
            // Single-character units are stepped over by the for-loop increment; "ms" has two
            // characters, so one extra step is taken here.
            if (value.substring(i).startsWith("ms")) i++;
        }

        return new StringBuffer().append(l).append("").toString(); 
    }
               
    /** D#-Literal in Zahlenwert umwandeln */
    public String parseDate(String value) {
        long datum;
        value = value.substring(value.indexOf("#") + 1);

        datum = TimeUtil.parseDate(value);
        return new StringBuffer().append(datum).append("").toString(); 
    }
        
        
    /** TOD#-Literal in Zahlenwert umwandeln */
    public String parseTimeOfDay(String value) {
        long zeit;
        value = value.substring(value.indexOf("#") + 1);
        zeit = TimeUtil.parseTime(value);
        return new StringBuffer().append(zeit).append("").toString(); 
    }
        
    /** DT#-Literal in Zahlenwert umwandeln */
    public String parseDateTime(String value) {
        long datum = TimeUtil.parseDate(value.substring(value.indexOf("#") + 1));
        // The date part comes from the text after '#' and the time part from the text after the
        // last '-', divided by 1000 so the sum is in the seconds that toDateTimeLiteral splits by
        // 86400.
        datum += TimeUtil.parseTime(value.substring(value.lastIndexOf("-") + 1))/1000;
        return new StringBuffer().append(datum).append("").toString(); 
    }

    /** Liefert die Verknüpfungstabelle Text -> Wert */
    public Hashtable getTextMap()
    {
        return textMap;
    }

    /** Ermittelt die Stellenanzahl */
    public int getDigits()
    {
        return digits;
    }

    /** Gibt die Stellen hinter dem Komma an */
    public int getScale()
    {
        return scale;
    }

    /** maximale Stringlänge */
    public int getMaxLength()
    {
        return maxLength;
    }

    /** Gibt den Typ des Wertes an */
    public int getDataType()
    {
        return dataType;
    }

    /** Liefert den Datenwert als String */
    public String getValue()
    {
        return value;
    }

    /** Datenwert bei Login setzen 
    * @param value Stringliterals bei Time, Date, TOD, DT
    */
    public void parseValue(String value){
        // If the text fails isValid, the stored value stays, or is seeded with "0" when nothing is
        // stored yet. A STRING is checked with its quotes, so its text is still taken below. No
        // min/max limits apply here.
        if (!isValid(value, "", "", null)) {
              if ( (dataType != 8) && (this.value == null) ) this.value = "0";
              else if ( (dataType == 8) && (this.value == null) ) this.value = "";
              if (dataType != 8) return;
              }
            
        switch(dataType) {
            case 0: // BOOL
                // Only "true" or "false" in any case reach this point; they are stored as "1" and
                // "0".
                value = value.toLowerCase().equals("true") ? "1" : "0";
                break;
            case 20: // DT
                value = parseDateTime(value);
                break;
            case 18: // DATE
                value = parseDate(value);
                break;
            case 19: // TOD
                value = parseTimeOfDay(value);
                break;
            case 7: // TIME
                value = parseTime(value);
                break;
            case 8: // STRING
                // Only a pair of surrounding single quotes is removed: "'abc'" is stored as "abc",
                // and unquoted text is kept as it is.
                if (value.startsWith("'") && value.endsWith("'"))
                    value = value.substring(1, value.length() - 1);
                break;
        }
        // Numeric types not named in the switch keep the text exactly as entered.
        this.value = value;
    }
    
    /** Datenwert schreiben. Aktualisiert die Anzeige neu. */
    public void updateValueCoalesced(String value)
    {                	
		// Differing values notify listeners; an equal value notifies nobody but still resets the
		// user-edit state below.
		if(!this.value.equals(value)) {
			if(userEdited && editCount < 2) {
				// Nach einer Änderung durch den Bediener (siehe setUserValue) werden bis zu
				// zwei abweichende Werte ignoriert. Die Liste wird nicht benachrichtigt.
				editCount++;
				// Example: after setUserValue("5"), incoming "3" and "3" are dropped and the third
				// "3" is stored and notified; dropped values are lost, not queued.
				return;
			}
			notifyListeners();
		}

		// Reached only for accepted writes, so a dropped value leaves MODE_ONCE in place.
		if(writeState == MODE_ONCE) writeState = MODE_ALWAYS;
		
		userEdited = false;
		editCount = 0;

        // An empty text becomes "0" for every type but STRING; null is stored as null.
        if ((value != null) && value.length() == 0  && (dataType != 8))
            this.value = "0";
        else
            this.value = value;
    }

    /** Datenwert schreiben. Aktualisiert die Anzeige neu. */
    public void setValue(String value) {

		// Unlike updateValueCoalesced, this always stores the value and ends any user-edit window.
		if(!this.value.equals(value)) notifyListeners();

		if(writeState == MODE_ONCE) writeState = MODE_ALWAYS;

		userEdited = false;
		editCount = 0;

        if ((value != null) && value.length() == 0  && (dataType != 8))
            this.value = "0";
        else
            this.value = value;
    }
    
    /** Schreibt einen Wert, den der Operator geändert hat. Danach ignoriert
     * updateValueCoalesced() bis zu zwei abweichende Werte. */
    public void setUserValue(String value) {
		// Stores like setValue, then opens the window in which updateValueCoalesced drops up to
		// two differing values.
		if(!this.value.equals(value)) notifyListeners();

		if(writeState == MODE_ONCE) writeState = MODE_ALWAYS;

        if ((value != null) && value.length() == 0  && (dataType != 8))
            this.value = "0";
        else
            this.value = value;

		userEdited = true;
		editCount = 0;
    }
    

    /** Liefert den Datenpunktnamen */
    public String getName()
    {
        return name;
    }

    /** Datenpunktnamen ändern */
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setDataType(int dataType) {
    	this.dataType = dataType;
    }

    /** Erzeugt ein Object mit dem Inhalt der Variablen entsprechendem Typ */
    public Object getTypedValue() {
        Object typedValue = null;

        // Non-STRING values that are null or empty yield null instead of a parse error.
        if (
        (dataType != 8) &&
        ((value == null) || (value.length() == 0))
        ) return null;

        switch(dataType) {
            case 0: // BOOL
                // Stored "1" becomes true; any other text becomes false.
                typedValue = new Boolean(value.equals("1") ? "true" : "false");
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 14:
            case 15:
            case 16:
                // value here is the field, so the fraction is cut off in the stored text itself:
                // "12.7" becomes "12" and stays so after the call.
                if (value.indexOf(".") >= 0) value = value.substring(0, value.indexOf("."));
                typedValue = new Integer(value);
                break;
            case 5:
            case 17:
                typedValue = new Long(value);
                break;
            case 6:
                typedValue = new Double(value);
                break;
            case 7: // TIME
                typedValue = toTimeLiteral(value);
                break;
            case 20: // DT
                typedValue = toDateTimeLiteral(value);
                break;
            case 18: // DATE
                typedValue = toDateLiteral(value);
                break;
            case 19: // TOD
                typedValue = toTimeOfDayLiteral(value);
                break;                
            case 22:
                typedValue = new Float(value);
                break;
            case 10: // Aufzählung über Texte
                // Uses the stored value as the lookup key; an unmapped value yields "0".
                typedValue = getTextValue(value);
                break;
            case 8: // STRING
                // For data points whose name begins with "currentpassword", one '*' is returned
                // per character, so "abc" shows as "***".
                if (name.startsWith("currentpassword")){
                	StringBuffer sBuf = new StringBuffer();
                	for(int i = 0; i < value.length(); i++) {
                		sBuf.append('*');
                	}
                	typedValue =  sBuf.toString();
                }
                else typedValue = value;
                break;
            default:
                typedValue = value;
                break;
        }
        return typedValue;
    }

    public Number getNumberValue() {
        Object typedValue = null;
        // An empty non-STRING value counts as 0.0; BOOL, the time types and type 10 return the
        // stored number directly.
        if ((dataType != 8) && (value.length() == 0)) {
            return new Double(0);
        }

        switch(dataType) {
            case 0:
                typedValue = new Integer(value);
                break;
            case 7:
                typedValue = new Long(value);
                break;
            case 20:
                typedValue = new Long(value);
                break;
            case 18:
                typedValue = new Long(value);
                break;
            case 19:
                typedValue = new Long(value);
                break;
            case 10:
                typedValue = new Integer(value);
                break;
            // STRING text must itself be numeric, or Double throws NumberFormatException.
            case 8:
                typedValue = new Double(value);
                break;
            default:
                // Other types go through getTypedValue, so integer types also get the fractional
                // part removed from the stored text.
                typedValue = getTypedValue();
                break;
        }
        return (Number)typedValue;
    }


    /** Prüft, ob zulässiger Wert
     * @param newValue zu prüfender Neuer Wert
     * @param min minimal zulässiger Wert
     * @param max maximal zulässiger Wert
     * @param dbuf nimmt bei Verletzung von Min/Max einen Text auf, falls nicht null
     */
    public boolean isValid(String newValue, String min, String max, StringBuffer dbuf)
    {
        // The six types listed have no numeric form to compare, so they skip the min/max stage and
        // are checked only by their own branch below.
        if ((dataType == 10) ||
            (dataType == 0)  ||
            (dataType == 20)  ||
            (dataType == 7) ||
            (dataType == 18) ||
            (dataType == 19) ) {
            // hier keine Min/Max-Prüfung
        } else {
                try {
                    if (dataType == 8) {
                            // A STRING may hold at most maxLength-1 characters: with maxLength 11,
                            // 10 characters pass and 11 fail.
                            if (newValue.length() > maxLength-1) return false;
                            // With no limits given, a STRING is accepted here and never reaches
                            // the type checks below.
                            if ((min.length() == 0) && (max.length() == 0)) return true;
                            int len = newValue.length();
                            // For STRING the limits apply to the length: with min "3", "ab" fails
                            // and dbuf receives "2 < Min".
                            if ((min.length() > 0) && (len < (new Double(min)).doubleValue()))
                            {
                                if (dbuf != null)
                                    dbuf.append("" + len +" < Min");
                                return false;
                            }
                            if ((max.length() > 0) && (len > (new Double(max)).doubleValue()))
                            {
                                if (dbuf != null)
                                    dbuf.append("" + len +" > Max");
                                return false;
                            }
                    } else {
                        // Numeric types must first parse as a double; text that doesn't, such as
                        // "abc", returns false through the catch.
                        double val = (new Double(newValue)).doubleValue();
                        if ((min.length() > 0) && (val < (new Double(min)).doubleValue()))
                        {
                            if (dbuf != null)
                                    dbuf.append("" + val +" < Min");
                            return false;
                        }
                        if ((max.length() > 0) && (val > (new Double(max)).doubleValue()))
                        {
                            if (dbuf != null)
                                    dbuf.append("" + val +" > Max");
                            return false;
                        }
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        // Second stage: each type's own format and range. Example: type 1 rejects "1.5" because
        // Integer cannot parse it, and "40000" because it exceeds 32767.
        if (dataType ==  0) {
            if (!newValue.toLowerCase().equals("true") && !newValue.toLowerCase().equals("false")) return false;
        }
        else if (dataType ==  1) {
            try {
                double val = new Integer(newValue).intValue();
                if ((val < -32768.D) || (val > 32767.D)) return false; }
            catch (NumberFormatException e) { return false; }
        }
        else if (dataType ==  4) {
            try {
                double val = new Integer(newValue).intValue();
                if ((val < Integer.MIN_VALUE) || (val > Integer.MAX_VALUE)) return false; }
            catch (NumberFormatException e) { return false; }
        }
        else if (dataType ==  2) {
            try {
                double val = new Integer(newValue).intValue();
                if ((val < 0) || (val > 255)) return false; }
            catch (NumberFormatException e) { return false; }
        }
        else if (dataType ==  3) {
            try {
                double val = new Integer(newValue).intValue();
                if ((val < 0) || (val > 65535)) return false; }
            catch (NumberFormatException e) { return false; }
        }
        else if ((dataType ==  17) || (dataType == 5)) {
            try {
                double val = new Long("4294967295").doubleValue();
                // Accepts 0 to 4294967295; negative text parses but is rejected by the range test.
                val = new Long(newValue).doubleValue();
                if ((val < 0) || (val > 4294967295.D)) return false; }
            catch (NumberFormatException e) { return false; }
        }
        else if (dataType ==  14) {
            try {
                double val = new Integer(newValue).intValue();
                if ((val < -128) || (val > 127)) return false; }
            catch (NumberFormatException e) { return false; }
        }
        else if (dataType ==  15) {
            try {
                double val = new Integer(newValue).intValue();
                if ((val < 0) || (val > 255)) return false; }
            catch (NumberFormatException e) { return false; }
        }
        else if (dataType ==  16) {
            try {
                double val = new Integer(newValue).intValue();
                if ((val < 0) || (val > 65535)) return false; }
            catch (NumberFormatException e) { return false; }
        }
        else if (dataType ==  6) {
            try {
                float val = new Float(newValue).floatValue(); }
            catch (NumberFormatException e) { return false; }
        }
        else if (dataType ==  22) {
            try {
                double val = new Double(newValue).doubleValue(); }
            catch (NumberFormatException e) { return false; }
        }
        else if (dataType ==  10) {
            // Accepts the value if, upper-cased, it equals a key or equals a mapped text ignoring
            // case, the same test findTextKey uses.
            String test = newValue.toUpperCase();
            Enumeration enu = textMap.keys();
            for(; enu.hasMoreElements();) { 
            	String str = (String)enu.nextElement();
    			if(str.equals(test)) return true;
            }
            enu = textMap.elements();
            for(; enu.hasMoreElements();) { 
            	String str = (String)enu.nextElement();
    			if(str.toUpperCase().equals(test)) return true;
            }
            return false;
        }
        else if(dataType == 20) {
            // Only all-lower or all-upper prefixes pass here and in the three branches below, so
            // "Dt#..." is rejected; the rest of the literal is not checked.
            if(!(newValue.startsWith("dt#") || newValue.startsWith("DT#") || newValue.startsWith("DATE_AND_TIME#") || newValue.startsWith("date_and_time#"))) {
                return false;
            }
        }
        else if(dataType == 7) {
            if(!(newValue.startsWith("t#") || newValue.startsWith("T#") || newValue.startsWith("TIME#") || newValue.startsWith("time#"))) {
                return false;
            }
        }
        else if(dataType == 18) {
            if(!(newValue.startsWith("d#") || newValue.startsWith("D#") || newValue.startsWith("DATE#") || newValue.startsWith("date#"))) {
                return false;
            }
        }
        else if(dataType == 19) {
            if(!(newValue.startsWith("tod#") || newValue.startsWith("TOD#") || newValue.startsWith("TIME_OF_DAY#") || newValue.startsWith("time_of_day#"))) {
                return false;
            }
        }
        return true;
    }
    
    //--------------------------------------------------------
    //	Symboltabelle als globale Variablen
    //--------------------------------------------------------
    
    public static void addSymbol(String name, String location) {
    	// Names are stored upper-cased, so "Motor" and "MOTOR" are one entry, and a later add with
    	// that name keeps the first location.
    	if(symbolTable.get(name.toUpperCase()) == null) {
    		// Doppelte Einträge werden ignoriert.
	   		symbolTable.put(name.toUpperCase(), location);
    	}
    }
    
    public static Object findSymbolObject(String name) {
    	Object value = symbolTable.get(name.toUpperCase());
    	// The stored location must be integer text, or new Integer throws NumberFormatException;
    	// an unknown name gives null.
    	if(value != null) return new Integer((String)value);
		return null;
    }

    /**
     * Same lookup and parse as findSymbolObject, typed as Number for callers that compute with it.
     */
    public static Number findSymbolNumber(String name) {
    	Object value = symbolTable.get(name.toUpperCase());
    	if(value != null) return new Integer((String)value);
		return null;
    }
    
    public static void clearSymbols() {
    	symbolTable.clear();
    }
    
}
