package renvaza.alarm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 Eine Verwaltungsklasse von Alarm Gruppen. Diese Liste ist notwendig
 zum Updaten der Alarmgruppen (Verifizieren der Konditionen)
 und zum gesamten Laden der Alarm Texte. Zu findende Gruppen können
 über einen String ermittelt werden. Alarmgruppen werden ebenso addiert und aufgelistet.
 */
public class AlarmGroupList {
  private Vector groups = new Vector();

  public void addGroup(AlarmGroup group) {
    groups.addElement(group);
  }

  public AlarmGroup getGroupAt(int pos) {
    return (AlarmGroup)groups.elementAt(pos);
  }

  public int getGroupCount() {
    return groups.size();
  }

  public AlarmGroup findGroup(String groupName){
    Enumeration elements = groups.elements();
    AlarmGroup grp = null;

    while (elements.hasMoreElements()) {
      grp = (AlarmGroup)elements.nextElement();
      // Group names match case-insensitively, and the first match wins. Returns null when none
      // matches.
      if (grp.toString().equalsIgnoreCase(groupName)) {
        return grp;
      }
    }
    return null;
  }

  /**
   * Locks the list, and each group's update also locks that group.
   */
  public synchronized void updateAll(){
    Enumeration elements = groups.elements();
    AlarmGroup grp = null;

    while (elements.hasMoreElements()) {
      grp = (AlarmGroup)elements.nextElement();
      grp.update();
    }
  }

  /**
   * The parameter groups shadows the field. A group is loaded only when its exact name, compared
   * with equals, appears in that vector.
   */
  public void loadTexts(Hashtable containValues,Vector groups,Vector currentStates,Vector storedStates) {

	  for (int i=0; i <  this.groups.size(); i++ ) {
		  AlarmGroup currentGroup = (AlarmGroup) this.groups.elementAt(i);
		  if (groups.contains(currentGroup.getName())) {
			  currentGroup.loadTexts(containValues,currentStates,storedStates);
		  }
	  }
  }
}
