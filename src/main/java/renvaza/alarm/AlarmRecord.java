package renvaza.alarm;

import java.awt.Color;
import java.awt.Image;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;

/**
 Stellt einen Alarm in der Alarmliste dar. Ein Alarm hat folgende
 besondere Attribute:
 <ul>
 <li>Numerischer Wert --> Abbildung auf Double
 <li>Veränderbarer String mit der Bedeutung des Alarms
 <li>Priorität
 <li>Zustand (NORM, INTO, ACK, OUTOF)
 </ul>
 */
public abstract class AlarmRecord implements AlarmGroupSource {
	/**
	 Alarmstates.
	 */
	final public static int STATE_NORMAL = 0;
	/**
	 * INTO, ACK and OUTOF are distinct single bits, so they can be combined in a mask. NORMAL is
	 * zero and sets no bit.
	 */
	final public static int STATE_INTO = 1; //0001
	final public static int STATE_ACK = 2; //0010
	final public static int STATE_OUTOF = 4; //0100

	/**
	 Limittypes.
	 */
	final public static int LIMIT_DIG0 = 0;
	/**
	 * AlarmCheckFactory.create switches on these limit types (0 to 8) to pick the check for an
	 * alarm.
	 */
	final public static int LIMIT_DIG1 = 1;
	final public static int LIMIT_LOLO = 2;
	final public static int LIMIT_LO = 3;
	final public static int LIMIT_HI = 4;
	final public static int LIMIT_HIHI = 5;
	final public static int LIMIT_DEV_MINUS = 6;
	final public static int LIMIT_DEV_PLUS = 7;
	final public static int LIMIT_ROC = 8;

	/**
	 Values.
	 */
	final public static int VALUE_CURRENT = 0; //Index für getValueAt
	/**
	 * Slot indices for getValueAt and setValueAt. deserialize resets slots 0 to 8. RateCheck reads
	 * VALUE_LIMIT as its limit per time unit and VALUE_DEADBAND as its time unit code. DeadbandCheck
	 * reads VALUE_LIMIT as its deviation percentage.
	 */
	final public static int VALUE_LIMIT = 1;
	final public static int VALUE_TARGET = 2;
	final public static int VALUE_DEADBAND = 3;
	final public static int VALUE_SLOT_4 = 4;
	final public static int VALUE_SLOT_5 = 5;
	final public static int VALUE_SLOT_6 = 6;
	final public static int VALUE_SLOT_7 = 7;
	final public static int VALUE_SLOT_8 = 8;
	final public static int VALUE_SLOT_9 = 9;

	/**
	 * Holds the construction time until setTimestamp, setTimeMillis or field 0 of deserialize
	 * replaces it.
	 */
	private Date timestamp = new Date(); //aktuelle Zeit
	/**
	 * Stays null until setAlarmClass or deserialize sets it. getIcon, the colour getters,
	 * serialize and isGreaterThan with attribute 1 all dereference it.
	 */
	private AlarmClass alarmClass = null;
	private int priority;
	private int state = STATE_NORMAL;
	/**
	 * serialize writes a single space in place of an empty comment or expression.
	 */
	private String comment = "";
	private String expression = "";

	private int textId;
	private int attribute = 0;
	private int limitType;

	/**
	 * Forms the lookup key "<group name>.<valueIndex>" in getTranslatedComment.
	 */
	private int valueIndex;

	/**
	 Hook für Unterklassen; leer in der Basisklasse.
	 */
	public void acknowledge() {
	}

	/**
	 Hook für Unterklassen; leer in der Basisklasse.
	 */
	public void loadValues(Vector text, int ix) {
	}

	/**
	 Hook für Unterklassen; leer in der Basisklasse.
	 */
	public void setAlarmGroupName(String groupName) {
	}

	private void init() {
	}

	/**
	 Lädt Alarmtexte; leer in der Basisklasse.
	 */
	public void loadTexts(Hashtable g, Vector names, Vector extraNames) {
	}

	/**
	 Wertet den Alarm aus; liefert true, wenn sich sein Zustand geändert hat.
	 */
	public boolean evaluate() {
		return false;
	}

	/**
	 Checks wether the alarm can be removed.
	 @return true if this alarm can be removed from the list
	 */
	public boolean canRemove() {
		return false;
	}

	/**
	 applies the state code given by the alarm check.
	 @param stateCode the new state code
	 @return true if an earlier change of state has now been passed on
	 */
	public synchronized boolean updateState(int stateCode) {
		return false;
	}

	/**
	 determines whether this alarm reads the same input values as another one.
	 @param other the AlarmRecord to compare
	 @return true if both read the same input values.
	 */
	public boolean hasSameInputs(AlarmRecord other) {
		return false;

	}

	public AlarmGroup getAlarmGroup() {
		return null;
	}
	
	/**
	 * The base class returns null, so getTranslatedComment skips both text tables and returns the
	 * plain comment.
	 */
	public AlarmGroup getGroup() {
		return null;
	}

	/**
	 Registriert die AlarmClass der zugehörigen AlarmGruppe.
	 */
	public void setAlarmClass(AlarmClass c) {
		alarmClass = c;
	}

	/**
	 Liefert aktuellen Status.
	 */
	public int getState() {
		return state;
	}
	
	/**
	 * Same value as getState. The check strategies read the state through this method.
	 */
	public int getStateCode() {
		return state;
	}

	/**
	 Liefert Status Alarm.
	 */
	public String getStateName() {
		// Unknown codes, including combined bit masks, are shown as "NORM".
		switch (state) {
		case STATE_NORMAL:
			return "NORM";
		case STATE_INTO:
			return "INTO";
		case STATE_OUTOF:
			return "OUTOF";
		case STATE_ACK:
			return "ACK";
		}
		return "NORM";
	}

	/**
	 Parst Status String und liefert zugehörigen Status.
	 */
	public int parseState(String token) {
		// Inverse of getStateName. The match is case-sensitive, and any other token, including
		// "NORM", yields STATE_NORMAL. token must not be null.
		if (token.equals("INTO"))
			return STATE_INTO;
		if (token.equals("OUTOF"))
			return STATE_OUTOF;
		if (token.equals("ACK"))
			return STATE_ACK;

		return STATE_NORMAL; // normal ist Default Wert
	}

	/**
	 Setzt Text ID.
	 */
	public void setTextId(int id) {
		textId = id;
	}
	
	public void setAttribute(int attr) {
		attribute = attr;
	}
	
	public int getAttribute() {
		return attribute;
	}

	/**
	 Liefert Alarmausdruck.
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 Setzt Alarmausdruck.
	 */
	public void setExpression(String expr) {
		expression = expr;
	}

	/**
	 Liefert übersetzte Alarmtexte.
	 */
	public String getTranslatedComment() {
		// Lookup order is: the alarm text table by group, then text id, then language; then the
		// visu text table by language, then "<group>.<valueIndex>"; then the plain comment.
		// Example: group "Plant/Boiler" with textId 12 tries the key "plant/boiler", then
		// "Boiler", then "12".
		Hashtable alarmValues = RenvaZa.getOnlineLayer().getCurrentVisu().getDynamicTextTable();

		if (alarmValues != null) {
			String currentLanguage = RenvaZa.getOnlineLayer().getCurrentLanguage().trim();
			AlarmGroup group = getGroup();

			if (group != null) {
				Hashtable alarmGroup =
					(Hashtable) alarmValues.get(group.getName().toLowerCase());

				if (alarmGroup == null) {
					// ohne Pfad erneut suchen
					String groupName = group.getName();
					// lastIndexOf yields -1 when there is no "/", so +1 gives 0 and the full name
					// is tried again. This retry keeps the original case.
					groupName = groupName.substring((groupName.lastIndexOf("/") + 1));
					alarmGroup = (Hashtable) alarmValues.get(groupName);
				}
				if (alarmGroup != null) {
					Hashtable alarmText = (Hashtable) alarmGroup.get(textId + "");
					if (alarmText != null) {
						String translatedText = (String) alarmText.get(currentLanguage);
						if (translatedText != null)
							return translatedText;
					}
				}
			}
		}

		Hashtable alarmVisuText = RenvaZa.getOnlineLayer().getCurrentVisu().getLanguageTable();

		if (alarmVisuText != null) {
			String currentLanguage = RenvaZa.getOnlineLayer().getCurrentLanguage().trim();
			AlarmGroup group = getGroup();

			if (group != null) {
				Object languageObject = alarmVisuText.get(currentLanguage);

				if (languageObject != null) {
					String attr;
					// Example: group "Boiler" with valueIndex 3 gives the key "boiler.3".
					attr = group.getName() + "." + valueIndex;

					attr = attr.toLowerCase();

					if (((Hashtable) languageObject).get(attr) != null)
						return (String) ((Hashtable) languageObject).get(attr);
				}
			}
		}

		return comment;

	}

	/**
	 Liefert aktuellen Limittype.
	 */
	public int getLimitType() {
		return limitType;
	}

	/**
	 Liefert Name aktueller LimitType.
	 */
	public String getLimitTypeName() {
		// An unknown limitType yields an empty name, whereas parseLimitType falls back to DIG=0.
		String name = "";
		switch (limitType) {
		case LIMIT_DIG0:
			name = "DIG=0";
			break;
		case LIMIT_DIG1:
			name = "DIG=1";
			break;
		case LIMIT_LOLO:
			name = "LOLO";
			break;
		case LIMIT_LO:
			name = "LO";
			break;
		case LIMIT_HI:
			name = "HI";
			break;
		case LIMIT_HIHI:
			name = "HIHI";
			break;
		case LIMIT_DEV_MINUS:
			name = "DEV-";
			break;
		case LIMIT_DEV_PLUS:
			name = "DEV+";
			break;
		case LIMIT_ROC:
			name = "ROC";
			break;
		}

		return name;
	}

	/**
	 Parst token zu LimitType.
	 */
	public int parseLimitType(String token) {
		// Inverse of getLimitTypeName. The match is case-sensitive, and unknown tokens yield
		// LIMIT_DIG0.
		if (token.equals("DIG=0"))
			return LIMIT_DIG0;
		if (token.equals("DIG=1"))
			return LIMIT_DIG1;
		if (token.equals("LOLO"))
			return LIMIT_LOLO;
		if (token.equals("LO"))
			return LIMIT_LO;
		if (token.equals("HI"))
			return LIMIT_HI;
		if (token.equals("HIHI"))
			return LIMIT_HIHI;
		if (token.equals("DEV-"))
			return LIMIT_DEV_MINUS;
		if (token.equals("DEV+"))
			return LIMIT_DEV_PLUS;
		if (token.equals("ROC"))
			return LIMIT_ROC;
		return LIMIT_DIG0; // DIG=0 ist Default Wert
	}

	/**
	 Vergleicht Attribute zweier Alarme.
	 */
	public boolean isGreaterThan(AlarmRecord other, int attribute) {
		// attribute 0 compares priority, 1 compares class names lexically, 2 compares timestamps
		// and 3 compares numeric state codes (ACK 2 < OUTOF 4). Any other attribute returns false.
		boolean result = false;
		switch (attribute) {
		case 0: // Priorität
			result = priority > other.priority;
			break;
		case 1: // Klasse
			result = alarmClass.toString().compareTo(other.alarmClass.toString()) > 0;
			break;
		case 2: // Zeit
			result = timestamp.after(other.timestamp);
			break;
		case 3: // Status
			result = state > other.state;
			break;
		}
		return result;
	}

	/**
	 Setzt Priorität.
	 */
	public void setPriority(int prio) {
		priority = prio;
	}

	/**
	 Setzt Commentar.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 Setzt Limittype.
	 */
	public void setLimitType(int limitType) {
		this.limitType = limitType;
	}

	/**
	 Liefert numerischen Wert bei Index (siehe VALUE_*).
	 */

	abstract public double getValueAt(int ix);

	/**
	 Liefert Priorität.
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 Liefert Zeitmarke.
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 Liefert Zeitmarke in Millisekunden.
	 */
	public long getTimeMillis() {
		return timestamp.getTime();
	}

	/**
	 Liefert zugehörige AlarmClass.
	 */
	public AlarmClass getAlarmClass() {
		return alarmClass;
	}

	/**
	 Liefert zugehörige Icon der AlarmClass.
	 */
	public Image getIcon() {
		return alarmClass.getIcon(state);
	}

	/**
	 Liefert Textfarbe der AlarmClass.
	 */
	public Color getTextColor() {
		return alarmClass.getTextColor(state);
	}

	/**
	 Liefert Füllfarbe der AlarmClass.
	 */
	public Color getFillColor() {
		return alarmClass.getFillColor(state);
	}

	// implemetiert die serialisierung der einzelnen Aspekte des Alarms
	/**
	 Serialisiert ALarmrecord.
	 Providing a serialized string representation for all important <br>
	 aspects of the alarm.
	 */
	public String serialize() {
		// Layout: classNumber;priority;state code;comment;expression;attribute;limitType; with
		// every field terminated by ';'. Comment and expression must therefore not contain ';'.
		String result = "";
		// serialize all important properties.

		result = result + alarmClass.getClassNumber() + ";";
		result = result + priority + ";";
		result = result + getState() + ";";

		if (comment.length() == 0)
			result = result + " " + ";";
		else
			result = result + comment + ";";

		if (expression.length() == 0)
			result = result + " " + ";";
		else
			result = result + expression + ";";

		result = result + attribute + ";";
		result = result + limitType + ";";

		return result;
	}

	/**
	 Helper Struktur für das Deserializing von Alarmen aus einem String heraus <br>
	 */
	protected void setValueAt(int ix, String value) {
		// The base class stores nothing. Subclasses that keep values, such as ValuedAlarmRecord,
		// override this.
		if (RenvaZa.DEBUG) {
			System.out.println("SetExpressionValue should never be called in Alarm!");
		}
	}

	/**
	 Deserialisiert ALarmrecord.
	 */
	public void deserialize(String deserText) {
		// Delimiters are returned as tokens, so valPos counts the ';' seen so far and empty fields
		// still advance it. Example: in "123;;;INTO", "INTO" lands at position 3.
		StringTokenizer st = new StringTokenizer(deserText, ";", true);
		String token;
		int valPos = 0;

		// init valueArray.
		for (int ix = 0; ix < 9; ix++)
			setValueAt(ix, "0");

		// Slots 0 to 8 were just set to "0", so absent value fields read as 0.0. Any exception
		// ends parsing, keeping fields already applied and leaving the rest unchanged.
		try {
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				// Trimming turns the single-space placeholders back into empty strings.
				token = token.trim();

				if (token.equals(";")) {
					valPos++;
				} else
					switch (valPos) {
					case 0 :
						// Field 0 is the time in milliseconds. Positions 1 and 2 are skipped.
						setTimeMillis(new Long(token).longValue());
						break;
					case 1 :
						break;
					case 2 :
						break;
					case 3 :
						state = parseState(token);
						break;
					case 4 : //Expression
						expression = token;
						break;
					case 5 :
						limitType = parseLimitType(token);
						break;

					case 6 :
						setValueAt(VALUE_LIMIT, token);
						break;
					case 7 :
						setValueAt(VALUE_TARGET, token);
						break;
					case 8 :
						setValueAt(VALUE_DEADBAND, token);
						break;
					case 9 :
						setValueAt(VALUE_CURRENT, token);
						break;

					case 10 :
						// An unknown class name sets alarmClass to null.
						alarmClass =
							RenvaZa.getAlarmConfig().getAlarmClassList().findClassByName(token);
						break;
					case 11 :
						// Integer.decode also accepts hex ("0x", "#") and leading-zero octal, so
						// "010" gives 8.
						priority = Integer.decode(token).intValue();
						break;
					case 12 :
						// Field 12 is the comment. Any fields after it are ignored.
						comment = token;

					}
			}
		}
		catch (Exception e) {
			if (RenvaZa.DEBUG) {
				System.out.println("Exception in Parsing Alarmrecord: " + e);
				System.out.println("\tRecord: " + deserText);
			}
		}
	}

	/**
	 Setzt Status.
	 */
	protected void setState(int state) {
		this.state = state;
	}

	/**
	 Setzt Zeitstempel.
	 */
	public void setTimestamp(Date time) {
		timestamp = time;
	}

	/**
	 Setzt Zeitstempel in Millisekunden.
	 */
	public void setTimeMillis(long ms) {
		timestamp = new Date(ms);
	}

	/**
	 Setzt Valueindex für vergrabene Variable.
	 */
	public void setValueIndex(int valueIndex) {
		this.valueIndex = valueIndex;
	}
}
