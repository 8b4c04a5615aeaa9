package renvaza;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.chart.ControlElement;
import renvaza.chart.ControlPart;
import renvaza.chart.DynamicTextElement;
import renvaza.chart.UserControl;
import renvaza.monitor.VisuMonitor;
import renvaza.util.HashUtil;
import renvaza.util.KeyBinding;
import renvaza.util.VectorUtil;

/**
 * Beschreibt einen Visualisierungs-Bildschirm, setzt sich aus
 * ControlParts zusammen und enthält optional eine Bitmap.
 */
public class VisuPage extends Vector
{
	public static final int VOID_TYPE=0;
	public static final int LANGUAGE_TYPE=1; 
	public static final int TEXT_TYPE=2;
	public static final int DYNAMIC_TEXT_TYPE=3;
	
	private int selectedIndex=-1;
	
	private int zoom;
	private String name;
	private Point size;
	private Image bitmap=null;
	private MediaTracker mediaTracker;
	private boolean bitmapLoadFailed=false;
	private int bitmapRetries=5;
	private String bitmapFile;
	private String languageFile;
	private RenvaZa visuInstance=RenvaZa.m_wvInstance;
	private boolean inConditionCheck=false;
	
	//Eventuell sehr spezielle variablen///////////////////
	 //dynamic-text - variables:
	public static boolean symplifiedUserInput = false; 
	public static boolean useDynamicText = false; 	
	public static boolean hideElements = false;
	private static Hashtable dynamicTextTable = null;
	private static Hashtable textTable = new Hashtable();
	private static String language = "deutsch";
	//////////////////////////////////////////////////////
	private boolean keyboardUsageForTable = false;
	private Hashtable languageTable=null;
	private int type;
	private Hashtable baseTable=null;
	private Hashtable currentTable=null;
	private Vector conditions=null;
	private String languageDefault="deutsch";
	private VisuParent parent;
	// the matching table "a:=b" of the zoom that loaded this page; placeholders look it up
	private Hashtable matchingTable;

	private Hashtable tableMap;
	private String pageTitle;
	/**
	 * Erzeugt einen neuen Visual-Page.
	 */
	public VisuPage()
	{
		type=VOID_TYPE;
	}	

	/**
	 * Übernimmt ein Attribut der Page aus dem Visu-Archiv.
	 * 
	 * @param key Name des Attributs
	 * @param value Wert des Attributs
	 */

	public void applyAttribute(String key,String value)
	{	

		if(key.equalsIgnoreCase("zoom"))
		{
			// A non-numeric zoom value throws NumberFormatException out of this method.
			zoom=(new Integer (value.trim())).intValue();
		}
		else if(key.equalsIgnoreCase("bitmap"))
		{
			bitmapFile=stripQuotes(value);
			bitmap= RenvaZa.getOnlineLayer().loadDefaultImage(bitmapFile.trim());
			if(bitmap!=null){
				mediaTracker=new MediaTracker( RenvaZa.getInstance());
				mediaTracker.addImage(bitmap,0);
			}
		}
		else if(key.equalsIgnoreCase("name"))
		{
			name=stripQuotes(value);
		}
		else if(key.equalsIgnoreCase("language-file"))
		{
			languageFile=stripQuotes(value);
			// Strips any directory part, whether written with '/' or '\\', so only the bare file
			// name is passed to the loader; a value without separators stays unchanged because
			// lastIndexOf returns -1 and the substring starts at 0.
			languageFile=languageFile.substring(
				(languageFile.lastIndexOf("/")+1),languageFile.length());
			languageFile=languageFile.substring(
				(languageFile.lastIndexOf("\\")+1),languageFile.length());
			int errorSensitivity=RenvaZa.GetErrorSensitivity();
			languageTable=RenvaZa.getOnlineLayer().loadLanguageTable(
				languageFile,this,(errorSensitivity==0));					
			// Retries while the table is still missing, counting the sensitivity down; only the
			// call made at sensitivity 1 passes true, and with sensitivity 0 only the first call
			// passes true and no retry happens. If all attempts fail the table stays null and the
			// type is left as it was.
			while(languageTable==null && errorSensitivity>0){
				languageTable=RenvaZa.getOnlineLayer().loadLanguageTable(
					languageFile,this,(errorSensitivity==1));
				errorSensitivity--;								
			}
			
			// The page type follows the file extension only when a table was loaded; any other
			// extension, or a failed load, keeps the previous type.
			if(languageTable!=null && 
			   languageFile.toLowerCase().endsWith(".vis"))
			{
				type=LANGUAGE_TYPE;
			}else if(languageTable!=null &&
				languageFile.toLowerCase().endsWith(".tlt"))
			{
				type=TEXT_TYPE;	
			}//else
		} //else if
		else if(key.equalsIgnoreCase("size"))
		{
			StringTokenizer st=new StringTokenizer(value,",");
			// Expects "width,height"; a missing second token or a non-numeric part throws, and the
			// size is then left unchanged.
			int width=(new Integer(st.nextToken().trim())).intValue();
			int height=(new Integer(st.nextToken().trim())).intValue();
			size=new Point(width,height);
		}
		else if(key.equalsIgnoreCase("language"))
		{


			// Only the first page that carries a "language" attribute sets the monitor language;
			// the alarm flag then blocks every later page from overriding it.
			if(!RenvaZa.getOnlineLayer().isAlarmFlag()){
				VisuMonitor.setCurrentLanguage(value.toLowerCase());
				RenvaZa.getOnlineLayer().setAlarmFlag(true);
			}
		}		
       else if(key.equalsIgnoreCase("use-dynamic-text"))
		{
			// These flags and tables are static, so the value read for one page applies to all
			// pages; the dynamic-text table is created once and shared.
			useDynamicText = (new Boolean(value)).booleanValue(); 
			if(dynamicTextTable == null)			
				dynamicTextTable = new Hashtable(); 
		}
		else if(key.equalsIgnoreCase("hide-elements"))
		{
			hideElements = (new Boolean(value)).booleanValue();  
		}
		else if(key.equalsIgnoreCase("dynamic-text-file"))
		{
			// The file may come before <use-dynamic-text>; the parser fills this table.
			if(dynamicTextTable == null)
				dynamicTextTable = new Hashtable();
			languageFile=stripQuotes(value);
			languageFile=languageFile.substring(
				(languageFile.lastIndexOf("/")+1),languageFile.length());
			languageFile=languageFile.substring(
				(languageFile.lastIndexOf("\\")+1),languageFile.length());
			int errorSensitivity=RenvaZa.GetErrorSensitivity();
			languageTable=RenvaZa.getOnlineLayer().loadLanguageTable(
				languageFile,this,(errorSensitivity==0));					
			// Same retry scheme as for "language-file", but the type becomes DYNAMIC_TEXT_TYPE even if no
			// table could be loaded.
			while(languageTable==null && errorSensitivity>0){
				languageTable=RenvaZa.getOnlineLayer().loadLanguageTable(
					languageFile,this,(errorSensitivity==1));
				errorSensitivity--;								
			}
			type = DYNAMIC_TEXT_TYPE;				
		}

		else if(key.equalsIgnoreCase("symplified-user-input"))
		{
			symplifiedUserInput = (new Boolean(value)).booleanValue(); 
		}	
       else if(key.equalsIgnoreCase("keyboard-usage-for-table"))
		{
			keyboardUsageForTable = (new Boolean(value)).booleanValue(); 
		}	


	} //applyAttribut
	
	/**
	 * symplified-user-input
	 */
	public boolean isSymplifiedUserInput() {
		return symplifiedUserInput;
	}	
	
	public boolean isKeyboardUsageForTable() {
		return keyboardUsageForTable;
	}		

	public Hashtable getTableMap() {
		return tableMap;
	}

	public void setTableMap(Hashtable tableMap) {
		this.tableMap = tableMap;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	/**
	 * Entfernt ungültige Elemente und passt die Größe der Page an.
	 */
	public void removeInvalidElements(){
		boolean modified=false;
		for (int i=0;i<size();i++){
			ControlPart cp=(ControlPart)elementAt(i);
			if(cp instanceof ControlElement){
				ControlElement ce=(ControlElement)cp;
				if(ce.isInvalid()){
					removeElement(ce);
					// Steps back after removal because the following elements shift down by one;
					// without it every element directly after a removed one would be skipped.
					i--;
					modified=true;
				}
			}//if
		}//for
		if(modified){
			Rectangle newBounds=getElementBounds();
			// The size is taken from the far corner of the remaining elements, not their width;
			// bounds 10,20 with width 100 and height 50 give a size of 110,70.
			size=new Point(newBounds.x+newBounds.width,newBounds.y+newBounds.height);
		}
	}//removeInvalidElements

	public Hashtable getDynamicTextTable()
	{		
		return dynamicTextTable;	
	}

	public Hashtable getTextTable()
	{		
		return textTable;	
	}	

	public static String getLanguage(){		
		return language;
	}	

	public static void setLanguage(String language){
		VisuPage.language = language;		
	}	

	public void setConditions(Vector conditions) {
		this.conditions = conditions;
	}

	public Vector getConditions() {
		return conditions;
	}


	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	public Point getSize() {
		return size;
	}

	public Image getBitmap() {
		return bitmap;
	}

	public void setParent(VisuParent parent) {
		this.parent = parent;
	}

	public VisuParent getParent() {
		return parent;
        
	}

	public Hashtable getMatchingTable() {
		return matchingTable;
	}

	public int getType() {
		return type;
	}

	public void setType(int newType) {
		type = newType;
	}
	
	public Hashtable getLanguageTable() {
		return languageTable;
	}

	public void setLanguageTable(Hashtable languageTable) {
		this.languageTable = languageTable;
	}

	public String getLanguageDefault() {
		return languageDefault;
	}

	public void setLanguageDefault(String languageDefault) {
		this.languageDefault = languageDefault;
	}
	
	/**
	 * @param baseTable The baseTable to set.
	 */
	public void setBaseTable(Hashtable baseTable) {
		this.baseTable = baseTable;
		currentTable=baseTable;
	}
	
	/**
	 * @return Returns the currentTable.
	 */
	public Hashtable getCurrentTable() {
		return currentTable;
	}

	public String stripQuotes(String s){
		if(s.startsWith("\"") && s.endsWith("\"")){
			return s.substring(1,s.length()-1);
		}
		return s;
	}
	
	public void setVectorOnElements(Vector allocationVector)
	{
		for(int i=0;i<size();i++)
			((ControlPart)elementAt(i)).setAllocations(allocationVector);
	}
	
	public void updateElements(){
		for(int i=0;i<size();i++)
			((ControlPart)elementAt(i)).update();
	}

	private void updateTextEntries()
	{
		for(Enumeration en= currentTable.elements();en.hasMoreElements();)
		{
			((AlarmVariable)en.nextElement()).notifyListeners();
		}
	}
	
	private void applyTables(Hashtable textTable,Hashtable nullTable){
		for(int i=0;i<size();i++)
			((ControlPart)elementAt(i)).applyTables(textTable,nullTable);
	}
	
	public void initElements(){
		for (int i=0;i <size();i++)
			((ControlPart)elementAt(i)).init();
	}	
	
	public void resetElements(){
		for (int i=0;i <size();i++)
			((ControlPart)elementAt(i)).reset();
	}				
	
	public void applyAllTables(Hashtable nullTable,Hashtable textTable,Hashtable numericTable){
		// Every call starts again from the base table and merges into a copy of it, so merges from
		// earlier calls do not pile up in currentTable nor in the base table.
		currentTable=baseTable;
		matchingTable=textTable;
		if(parent instanceof RenvaZa)
			updateTextEntries();
			
		if (nullTable==null)
			nullTable=currentTable=new Hashtable(baseTable);
		else
			HashUtil.merge(nullTable,currentTable);
		if(numericTable!=null)
			HashUtil.merge(nullTable,numericTable);
			for (int i=0;i <size();i++){
				if(elementAt(i) instanceof ControlElement){
					((ControlElement) elementAt(i)).applyElementTables(nullTable,textTable);
				}//if
				if(elementAt(i) instanceof DynamicTextElement){
					((DynamicTextElement) elementAt(i)).applyGroupTables(nullTable,textTable);
				}//if
			}//for
		applyTables(nullTable,textTable);
	}//applyAllTables

	public void printTable(Hashtable table)
	{
		for(Enumeration en= table.keys();en.hasMoreElements();)
			System.out.println("key "+en.nextElement());
		for(Enumeration en= table.elements();en.hasMoreElements();)
			System.out.println("value"+en.nextElement());
	}
    
    /**
	 * isLoaded()-Methode fuer Ladevorgang-Indikator.
	 */
	public boolean isLoaded(){
		// A page without a bitmap counts as loaded at once.
		boolean result=true;
		if (bitmap == null)
			return result;
		// The result is true only once bitmapLoadFailed was set by an earlier call, so the flag is
		// read before it is updated below: once the tracker is done with the bitmap, loaded or
		// failed, five more calls count the retries down and the call after that sets the flag,
		// which the following call returns as true.
		result &= bitmapLoadFailed;
		if(mediaTracker!=null &&
			mediaTracker.checkAll(true)){
			if(bitmapRetries==0)
				bitmapLoadFailed=true;
			else{
				bitmapRetries--;
			}
		} 
		return result;
	}

    
	public Object clone()
	{
		VisuPage newPage=new VisuPage();
		newPage.zoom=zoom;
		newPage.name=name;
		newPage.size=size;
		// Tables, conditions, size, bitmap and its tracker are shared with the copy; only the
		// elements are cloned, and each clone is bound to the new page.
		newPage.bitmap=bitmap;
		newPage.mediaTracker=mediaTracker;
		newPage.bitmapFile=bitmapFile;
		newPage.languageFile=languageFile;
		newPage.languageTable=languageTable;
		newPage.baseTable=baseTable;
		newPage.currentTable=currentTable;
		newPage.languageDefault=languageDefault;
		newPage.type=type;
		newPage.conditions=conditions;
		newPage.parent=parent;
		for (int i=0;i<size();i++){
			ControlPart toBeClonedPart=(ControlPart)elementAt(i);
			ControlPart clonedPart=(ControlPart)toBeClonedPart.clone();
			clonedPart.setPage(newPage);
			newPage.addElement(clonedPart);
		}
		
		return newPage;
	}
	
	
	
	public void handleKeyEvent(KeyEvent e,int type)
	{
		for(int i=0;i<size();i++)
		{
			ControlPart cp=(ControlPart)elementAt(i);
			if(cp instanceof UserControl)
				((UserControl)cp).dispatchKey(e,type);
		}
	}

	/**
	 * Führt die zur Taste passenden Bedingungen der Page und ihrer Elemente aus.
	 */
	public boolean handleConditions(RenvaZa visuInstance,
		int key, int modifier, boolean start){
	
		
		 boolean eventConsumed=false;	
	
		if(conditions==null){
			return false;
		}

			for(int i=0;i<conditions.size();i++){
				KeyBinding binding=(KeyBinding)conditions.elementAt(i);
			// Every binding that matches both key and modifiers runs, not only the first; the
			// result is true if any of them consumed the event, and the elements are asked as
			// well.
			if (binding.getModifiers()==modifier && binding.getKey()==key){			
					if(start){
						eventConsumed=runConditionAction(binding,visuInstance)||eventConsumed;
					}else{
					eventConsumed=runInverseConditionAction(binding,visuInstance)||eventConsumed;
					}
				}
		  }
			for (int i=0;i<size();i++){
					if(elementAt(i) instanceof ControlElement){
				ControlElement element=(ControlElement)elementAt(i);  
				eventConsumed=element.handleConditions(
				  visuInstance,key,modifier,start)||eventConsumed;
				
				}
			}
			return eventConsumed;
	}

	private boolean runConditionAction(
		KeyBinding binding,RenvaZa visuInstance){
	  boolean eventConsumed=true;
	  inConditionCheck=true;
	  int action=binding.getAction();
		// Actions 3, 4 and 0 return the result of their call; any other action besides 1, 2 and 5
		// reports the event as consumed.
		if(action==3){
		  eventConsumed=eventConsumed&&VectorUtil.runCommand(visuInstance,
		   3,binding.getExpression(),null,"",null);
		}
		if(action==4){
			eventConsumed=eventConsumed&&binding.getDetails().
			execute(visuInstance,null,true);
		}
		if(action==5){
			String exp=
			 VectorUtil.evaluateExpression(binding.getExpression());
			// "#n" verweist auf das Element mit dem Index n
			if(exp.startsWith("#")){
				ControlPart target=(ControlPart)elementAt(
				 (new Integer(exp.substring(1,exp.length()))));	
				target.trigger(visuInstance,0,0,true,false,null);
			 }
			
		}
		if(action==0){
		eventConsumed=eventConsumed && VectorUtil.runCommand(
				 visuInstance,0,binding.getExpression(),
				 null,"",null);
		}
		// Actions 1 and 2 are a pair: pressing runs the one, releasing runs the other, see
		// runInverseConditionAction.
		if(action==1 || 
		   action==2){
		  if(action==2){
			 return VectorUtil.runCommand(visuInstance,
				2,binding.getExpression(),null,"",null);
			}else{
       return VectorUtil.runCommand(
		  	 visuInstance,1,binding.getExpression(),
				 null,"",null);
		  }
		}
		return eventConsumed;	
	}

	  // Beim Loslassen wird die Gegenaktion ausgeführt
	  private boolean runInverseConditionAction(KeyBinding binding,RenvaZa visuInstance){
	  	inConditionCheck=false;
	  	int action=binding.getAction();
	  	// Swaps 1 and 2 so that release undoes what press did; all other actions do nothing on
	  	// release and report the event as not consumed.
	  	if(action==1 || 
					action==2){
					if(action==2){
	  				return VectorUtil.runCommand(visuInstance,
	  				1,binding.getExpression(),null,"",null);
					}else{
	  				return VectorUtil.runCommand(visuInstance,
					2,binding.getExpression(),null,"",null);
	  		   }
		  }
	 	return false;	
	  }






	public int indexAt(int xPosition,int yPosition)
	{
		//Track element with highest Z-priority at point
		int index=-1;
		
		// Searches from the end because later elements are drawn on top, so the topmost element
		// under the point wins; -1 means no element is hit.
		for(int i=size()-1;i>=0;i--)
		{
			ControlPart cp=((ControlPart)elementAt(i));
			if(cp.contains(xPosition,yPosition))
				return i;
		}
		
		return index;
	}
	
	
	public Rectangle getElementBounds()
	{
		// Both corners of each element go into a polygon whose bounds enclose all of them; an
		// empty page gives an empty rectangle.
		int[] parts_x=new int[size()*2];
		int[] parts_y=new int[size()*2];
		for(int i=0;i<size();i++)
		{
			Rectangle bounds=((ControlPart)elementAt(i)).getBoundingRect();
			parts_x[i*2]=bounds.x;
			parts_x[i*2+1]=bounds.x+bounds.width;
			
			parts_y[i*2]=bounds.y;
			parts_y[i*2+1]=bounds.y+bounds.height;
		 }
		Polygon bounds=new Polygon(parts_x,parts_y,size()*2);
		return bounds.getBounds();
		
	}

	
	public Rectangle getClipRect()
	{
		// Requires that a size was set, either by the "size" attribute or by
		// removeInvalidElements; otherwise this throws.
		return new Rectangle(0,0,size.x,size.y);
	}
	
	// liefert -2, wenn mehr als ein Element aktiv ist
	public int findSingleFocusedElement(){
		int foundSelectable=-1;
		// Returns the index of the only active element, -1 if there is none and -2 if there are
		// several.
		for(int i=size()-1;i>=0;i--){
			if(((ControlPart)elementAt(i)).isActive()){
				if(foundSelectable>=0)
					return -2;
				foundSelectable=i; 
			}
		}
		return foundSelectable;	
	}
	
	public void setAllElementsFocus(boolean focus){
		for(int i=0;i<size();i++){
			((ControlPart)elementAt(i)).setFocus(focus,false);
		}
	}
	
  /**
	 * Selektiert das Element mit dem angegebenen Index.
	 * Falls kein Index angegeben ist, wird entweder das in 
	 * umgekehrter Zeichenreihenfolge (<code>stackPriority</code>) oder das
	 * in normaler Zeichenreihenfolge erste focusable Element selektiert.
	 * 
	 * @param index Nummer des zu selektierenden Elements oder -1
	 * @param stackPriority <code>true</code>, wenn in umgekehrter
	 * 			Zeichenreihenfolge selektiert werden soll
	 * @return den Index des selektierten Elements 
	 */	
	public int selectElement(int index,boolean stackPriority){
		// Focus is cleared on every element first, so at most the newly selected one ends up
		// focused.
		setAllElementsFocus(false);
		if(index==-1){
			int foundSelectable=-1;
			if(stackPriority){	
			 for(int i=size()-1;i>=0;i--){
				if(((ControlPart)elementAt(i)).isSelectable()){
					foundSelectable=i;
					break;
				}
			  }
			}else{	
			  for(int i=0;i<size();i++){
				 if(((ControlPart)elementAt(i)).isSelectable()){
					foundSelectable=i;
					break;
				 }
			  }
			 }
			if(foundSelectable>-1){
				((ControlPart)elementAt(foundSelectable)).setFocus(true,stackPriority);
			}
			return foundSelectable;
		}
		// The current element picks the next index itself; it must be a valid index, otherwise
		// elementAt throws. The old element is told it lost focus only when the selection actually
		// moved.
		int newIndex=((ControlPart)elementAt(index)).selectNext(this,index,stackPriority);
		if(index>-1 
			&& index!=newIndex	
			&& (elementAt(index) instanceof ControlElement)){
			   ((ControlElement)elementAt(index)).focusLost();
		}
		return newIndex;
	}

		public ControlPart getElement(int i){
		// Only the upper bound is checked; a negative index still throws.
		if(i<size()){
			return (ControlPart)elementAt(i);
		}
		return null;
	}
	
	
	
		/**
		 * Behandelt einen provenienten Maus-Event.
		 */
		public boolean handleMouseEvent(RenvaZa visuInstance,int type,int x,int y,String touchBuffer)
		{
			int index=indexAt(x,y);
			boolean eventConsumed=false;
			// Type 0 remembers the pressed element so that the release (type 1) goes to it even if
			// the pointer has moved away; type 2 and all other types go to the element under the
			// pointer.
			if(type==RenvaZa.PRESSED && index>=0)
				selectedIndex=index;
			
			if(type==RenvaZa.CLICKED && index>=0)
				eventConsumed=((ControlPart)elementAt(index)).handleMouseEvent(visuInstance,type,x,y,touchBuffer);
			else
				if(type==RenvaZa.RELEASED && selectedIndex>=0){
					//Der Release-Event geht an das Element, auf dem gedrückt wurde
					eventConsumed=((ControlPart)elementAt(selectedIndex)).handleMouseEvent(visuInstance,type,x,y,touchBuffer);
					// Cleared after the release so that a later release without a press goes to
					// the element under the pointer.
					selectedIndex=-1;
				}else
					if(index>=0)
						eventConsumed=((ControlPart)elementAt(index)).handleMouseEvent(visuInstance,type,x,y,touchBuffer);
			return eventConsumed;
		}


	/**
	 * testet, ob sich unter den ControlParts ein focusable 
	 * Element befindet.
	 * rueckgabe: true, wenn ein focusable Element vorhanden
	 * 			  false sonst
	 *
	 */
	public boolean hasFocusableElement()
	{
		boolean status=false;
		for(int i=0;i<size();i++)
		{
			ControlPart part=(ControlPart)elementAt(i);
			if(part.isFocusable())
			{
				status=true;
				break;
			}
		}
		return status;
	}

		/**
	 * Aktualisiert die Werte aller Elemente.
	 */
	public void refreshElements(){
		for(int i=0;i<size();i++){
		 ControlPart part=(ControlPart)elementAt(i);
		 part.refresh();
		}
	}
	

	public void moveElements(int dx, int dy){    //Dx und Dy - Wertzuwachs bei Bewegung
		
		for(int i=0;i<size();i++){
			ControlPart part=(ControlPart)elementAt(i);
			part.move(dx,dy);
		}					
	}

    
	/**
	 * Gibt den Vector an alle Elemente weiter.
	 * @param newVec Vector mit Credits
    */
	public void setVectorOnElementsAlt(Vector newVec)
	{
		for(int i=0;i<size();i++){
			((ControlPart)elementAt(i)).loadCredits(newVec);
		}	
 	}

	
	/**
	 * Gibt den Vector an alle Elemente weiter.
	 * @param newVec Vector mit Credits
	 */
	public void setAlarmListOnElements(Vector newVec)
	{
		for(int i=0;i<size();i++){
			((ControlPart)elementAt(i)).loadCredits(newVec);
		}	
	}

	/**
	 * Prueft, ob ein Element oder ein Tastenkuerzel der Seite INTERN LOGIN ausfuehrt.
	 * @return true, wenn sich der Benutzer anmelden muss
	 */
	public boolean needsLogin()
	{
		for(int i=0;i<size();i++){
			if(((ControlPart)elementAt(i)).getActions().containsInternLogin())
				return true;
		}
		for(int i=0;conditions!=null && i<conditions.size();i++){
			if(((KeyBinding)conditions.elementAt(i)).getDetails().containsInternLogin())
				return true;
		}
		return false;
	}
		
}
