/*
 * Builds an alarm configuration from SAX events. Start tags create the object for an alarm class,
 * group, alarm, expression, action or database. End tags either hand a finished object to the
 * AlarmConfig or send a leaf value to the parse method of whichever object is currently open. Each
 * start tag pushes its name on a stack, and the parse methods peek at that stack to learn which
 * leaf just closed. Character data collects in a buffer that each start tag resets. Expression
 * children fill an ExpressionList, which a later end tag consumes and clears.
 */
package renvaza.f;

import java.util.Enumeration;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.RenvaZa;
import renvaza.alarm.ActionRegistry;
import renvaza.alarm.Alarm;
import renvaza.alarm.AlarmClass;
import renvaza.alarm.AlarmConfig;
import renvaza.alarm.AlarmAction;
import renvaza.alarm.AlarmGroup;
import renvaza.alarm.AlarmRecord;
import renvaza.history.DataSource;
import renvaza.history.MemoryDataSource;
import renvaza.util.HashUtil;

public class AlarmConfigParser extends MinML
{
	
	/**
	 * Alarm open between its start and end tag. It is null outside an alarm element, and that is
	 * how endElement tells alarm children apart from group-level tags.
	 */
	private AlarmRecord 			alarm;
	private AlarmGroup 				alarmGroup;
	/**
	 * Open alarm class. While it is non-null, every end tag not claimed earlier goes to
	 * parseAlarmClass, ahead of the database, group and alarm branches.
	 */
	private AlarmClass 				alarmClass;
	/**
	 * Character data since the most recent start tag. For a container's end tag it holds only the
	 * text after its last child.
	 */
	private StringBuffer 			text;
	private AlarmConfig 			config;
	/**
	 * Name and value of the first attribute of the most recent start tag. Later start tags
	 * overwrite them, so a variable end tag sees its own attribute only if the variable had no
	 * child elements.
	 */
	private String 					attrValue;
	private String 					attrName;
	/**
	 * Terms of the current expr element. They stay here after expr closes, until an alarm value
	 * tag or a deactivation tag takes or discards them.
	 */
	private ExpressionList 			expression;
	/**
	 * Collects variable elements until variablelist closes and passes its variables to the config.
	 */
	private LayoutParser 			variables;
	/**
	 * Names of open elements. Pushed in startElement and popped in endElement unless no branch
	 * claims the tag.
	 */
	private Stack 					tagStack;
	/**
	 * Action created from an alarmaction start tag. While it is set, child end tags inside the
	 * alarm class are passed to parseAlarmAction.
	 */
	private AlarmAction 			action;
	/**
	 * Data source for the open database element. It is attached to the current alarm group when
	 * database closes.
	 */
	private DataSource 				database;
	
	/** zaehlt die alarms einer gruppe, um alle alarms in einer
	 * gruppe durchzunummerieren 
	 */
	public static int 				alarmCounter = 0;

	public AlarmConfigParser (AlarmConfig _config)
	{
		super();
		config     = _config;
		alarm	   = null;
		alarmGroup = null;
		alarmClass = null;
		action	   = null;
		
		text	   = null;
		
		attrName   = null;
		attrValue  = null;
		
		expression = null;
		tagStack = new Stack();
		
		variables = new LayoutParser();
	}
    
	/* (non-Javadoc)
	 * @see org.xml.sax.DocumentHandler#startDocument()
	 */
	public void startDocument( )
	{
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.DocumentHandler#endDocument()
	 */
	public void endDocument( )
	{
		//debugging - tagStack sollte leer sein zum Ende
		
		if (!tagStack.empty() &&
		  renvaza.RenvaZa.DEBUG) 
		{
			// Debug output only. It lists tag names left on the stack, which happens when a parse
			// method pushes an unrecognized tag a second time.
			System.out.println("XMLAlarmIniParser: TagStack noch nicht leer; Stackinhalt folgt!");
			for (Enumeration e = tagStack.elements(); e.hasMoreElements();)
			{
				System.out.println("\t"+e.nextElement());
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.DocumentHandler#startElement(java.lang.String, org.xml.sax.AttributeList)
	 */
	public void startElement( String name, AttributeList atts )
	{
		//nur das erste Attribut wird ausgewertet
		if (atts.getLength()>0)
		{
			// Example: <alarmaction type="x" foo="y"> gives attrName "type" and attrValue "x".
			attrValue = atts.getValue(0);
			attrName = atts.getName(0);
		}
		else
		{
			// Reset to empty strings so that a tag without attributes does not inherit the
			// previous tag's attribute.
			attrValue = "";
			attrName = "";
		}
		

		//neue xxx Objekte werden angelegt
		if ( name.equalsIgnoreCase( "alarmclass" ) )
		{
			alarmClass = new AlarmClass();
		}
		else
			if ( name.equalsIgnoreCase( "alarmgroup" ) )
			{
				alarmGroup = new AlarmGroup();
				// Restarts the static counter so text ids number from 0 within each group. Because
				// it is static, every parser instance shares it.
				alarmCounter =0;
			}
			else
				if ( name.equalsIgnoreCase( "alarm" ) )
				{
					alarm = new Alarm();
				}
				else
					if ( name.equalsIgnoreCase( "expr" ) )
					{
						expression = new ExpressionList();
					}
					else
						if ( name.equalsIgnoreCase( "alarmaction" ) )
						{
							// The action type comes from the first attribute's value. The returned
							// action then collects properties from the child end tags.
							action = ActionRegistry.createAction(attrValue);
						}
						else
							if ( name.equalsIgnoreCase( "database" ) )
							{
								database = new MemoryDataSource(0);
							}
		
		
		// Reset for every element, containers included, so text from sibling elements never mixes.
		text  = new StringBuffer();
		
		//tag wird auf den stack gelegt
		tagStack.push(name);
	}
  
  
	public void characters( char buf[], int offset, int len )
	{
		text.append( buf, offset, len );
		
	}
  
  
  /* (non-Javadoc)
 * @see org.xml.sax.DocumentHandler#endElement(java.lang.String)
 */
public void endElement( String name )
	{
		// endatt stays true unless no branch claims the tag. Only in that case is the tag left on
		// the stack.
		boolean endatt = true;

		 // Branch order decides ownership: structural tags first, then expression terms, then the
		 // open alarm class, database, group and alarm in that priority, and top-level lists and
		 // variables last. A var tag inside an expr under an alarm therefore reaches the
		 // ExpressionList, not parseAlarm.
		 if ( name.equalsIgnoreCase( "alarmclass" ) )
		{
			//laden und entfernen der fertigen struktur aus der tag-Hirarchie
			config.addAlarmClass(alarmClass);
			// Cleared so that later end tags no longer go to parseAlarmClass.
			alarmClass = null;
		}
		else
			if ( name.equalsIgnoreCase( "alarmgroup" ) )
			{
				config.addAlarmGroup(alarmGroup);
				alarmGroup = null;
			}
			else
				if ( name.equalsIgnoreCase( "database" ) )
				{
					if (database != null)
					{
						//database der Alarmgruppe zuordnen
						alarmGroup.setDatabase(database);
					}
					// Cleared so that the following group-level tags reach parseAlarmGroup instead
					// of parseDatabase.
					database = null;
				}
				else
					if ( name.equalsIgnoreCase( "alarm" ) )
					{
						if ( alarmGroup != null )
						{
							// Post-increment: the first alarm in a group gets text id 0 and the
							// second gets 1. An alarm with no open group is dropped.
							alarm.setTextId(alarmCounter++);
							alarmGroup.addRecord(alarm);
						}
						alarm = null;
					}
					else
						if ( name.equalsIgnoreCase( "alarmconfig-dateformat" ) )
						{
							//hier handelt es sich lediglich um ein simples dataelement,
							//das direkt geladen wird.
							config.setDateFormat(text.toString().trim());
						}
						else
							if ( name.equalsIgnoreCase( "alarmconfig-timeformat" ) )
							{
								//hier handelt es sich lediglich um ein simples dataelement,
								//das direkt geladen wird.
								config.setTimeFormat(text.toString().trim());
							}
							else
								if ( name.equalsIgnoreCase( "alarmconfig-next-text-id" ) ) { }
								else
									if ( name.equalsIgnoreCase( "alarmconfig" ) ) { }      //wird nicht geladen
									else
										if ( expression !=null && expression.isElementTag(name) )
										{
											// This check comes before the class, database, group
											// and alarm branches. Any const, op, var or
											// expr-string tag is captured while an expression is
											// pending, whatever object encloses it.
											expression.addEntry(name, text.toString().trim());
										}
										else
											if ( name.equalsIgnoreCase( "expr" ) ) { }	//wird nicht geladen
											else

												if ( alarmClass != null )				//bezieht sich auf eine alarmclass
												{
													// Every end tag not claimed above arrives here while
													// a class is open, including the children of
													// alarmaction.
													parseAlarmClass ();
												}
												else

													if ( database != null )					//bezieht sich auf eine Database
													{
														parseDatabase ();
													}
													else

														if ( alarmGroup != null && alarm == null )  	//bezieht sich ueberhaubt nur auf Alarmgruppe
														{
															// The alarm == null test keeps alarm children out of
															// the group branch, even though the group is still
															// open.
															parseAlarmGroup ();
														}
														else

															if ( alarm != null )					//bezieht sich auf einen Alarm, oder eines seiner Children
															{
																parseAlarm ();
															}
															else
																if ( name.equalsIgnoreCase( "alarmclass-list" ) ) { }//wird nicht geladen
																else
																	if ( name.equalsIgnoreCase( "alarmgroup-list" ) ) { }//wird nicht geladen
																	else
																		if (name.equalsIgnoreCase("variable"))
																		{
																			// attrValue is the first attribute of the most
																			// recent start tag, which is this variable's own
																			// attribute only when it has no child elements.
																			variables.addVariable(attrValue, text.toString().trim());
																		}
																		else
																			if (name.equalsIgnoreCase("variablelist"))
																			{
	    					// Passes on everything the LayoutParser has collected so far.
	    					config.setVariableList(variables.getVariables());
																			}
																			else
																			{
																				  // Tag is unclaimed, so it stays on the stack.
																				  endatt = false;
																				  if (renvaza.RenvaZa.DEBUG) System.out.println("Nicht verwendetes Endtag: '"+name+"' aktueller Wert: "+text);
																			}
			  if (endatt) tagStack.pop(); //tag wird rausgenommen

 	}

 

  /**
   * Result is stored in<code>database</code>
   *
   */
  private void parseDatabase()
  {
	  // The stack top is the element that just closed, because startElement pushed it and
	  // endElement has not popped it yet.
	  String parent = (String)tagStack.peek();
	  
	  // Only the file element reaches the data source, using its tag name as written as the key.
	  // file-change-var discards the expression built from its children so that it cannot attach
	  // to an alarm.
	  if
	  (parent.equalsIgnoreCase("database-id") || 
	   parent.equalsIgnoreCase("name"))
	  {
		  //nicht gesondert ausgelesen
	  }
	  else
		  if 
			  (parent.equalsIgnoreCase("file"))
		  {
			  //wird gesondert behandlet
			  database.setParameter(parent, text.toString().trim());
		  }
		  else
			  if 
			  (parent.equalsIgnoreCase("path") || 
			  		parent.equalsIgnoreCase("extension"))
			  {
				  //nicht gesondert ausgelesen
			  }
			   			  
			  else
				  if 
					  (parent.equalsIgnoreCase("file-change-var"))
				  {
					  //Ausdruck wird verworfen
					  expression = null;
				  }
				  else
					  if 
					  (parent.equalsIgnoreCase("file-change-type") ||
							  parent.equalsIgnoreCase("file-delete-days") ||
							  parent.equalsIgnoreCase("file-delete-hours") 
					  		)
					  {
						  //nicht gesondert ausgelesen
					  }
					  else
						  {
							  //tiefer schachteln
							  tagStack.push(parent); 
							  // Pushing the name again means that one copy remains on the stack
							  // after endElement pops once.
							  if (renvaza.RenvaZa.DEBUG) System.out.println("Unbekanntes Endtag in parseDatabase(): '"+parent+"' aktueller Wert: "+text);
						  }
}

  /**
   * The result is stored in<code>alarmGroup</code>
   */
  private void parseAlarmGroup()
  {
	  // Only alarmgroup-pathname is kept, stored as the group name. alarmgroup-deactivation
	  // discards the pending expression.
	  String parent = (String)tagStack.peek();
	  
	  
	  if
	  (parent.equalsIgnoreCase("alarmgroup-pathname"))
	  {
		  alarmGroup.setName(text.toString().trim());
	  }
	  else
		  if 
		  (parent.equalsIgnoreCase("alarmgroup-deactivation")) 
		  {
				  //Ausdruck wird verworfen
				  expression = null;
			  }
		  else
			  if 
			  (parent.equalsIgnoreCase("alarmgroup-name") ||
					  parent.equalsIgnoreCase("alarmgroup-description") ||
					  parent.equalsIgnoreCase("alarmlist") 
			  		)
			  {
				  //wird nicht ausgelesen
			  }
			  else
				  {
					  //tiefer schachteln
					  tagStack.push(parent); 
					  if (renvaza.RenvaZa.DEBUG) System.out.println("Unbekanntes Endtag in parseAlarmGroup(): '"+parent+"' aktueller Wert: "+text);
				  }
}

  
  
  
  /**
   * The result is stored in<code>alarm</code>
   *
   */
  private void parseAlarm()
  {
	  
	  // Numeric tags use Integer.decode, so "0x1F" and "#1F" both give 31 and "017" gives 15. Text
	  // that is not a number throws NumberFormatException out of the SAX callback.
	  String parent = (String)tagStack.peek();
	  if (parent.equalsIgnoreCase("alarm-id")) 			{ alarm.setAttribute(Integer.decode(text.toString().trim()).intValue());  	}
      else
        if (parent.equalsIgnoreCase("alarm-alarmclass-id")) 	
                 {
                 int classNumber = Integer.decode(text.toString().trim()).intValue();
                 // The lookup covers only classes whose end tag has already been parsed, since
                 // classes enter the config when alarmclass closes.
                 alarm.setAlarmClass((config.getAlarmClassList().findClassByNumber(classNumber)));
                 }
      else
        if (parent.equalsIgnoreCase("alarm-priority")) 		{int prio = Integer.decode(text.toString().trim()).intValue();
																alarm.setPriority(prio); }
      else
        if (parent.equalsIgnoreCase("alarm-alarmtype")) 		{int type= Integer.decode(text.toString().trim()).intValue();
        														alarm.setLimitType(type); }
      else
        if (parent.equalsIgnoreCase("alarm-alarmgroup-path")) {alarm.setAlarmGroupName(text.toString().trim());}
      else
        if (parent.equalsIgnoreCase("alarm-message")) 		{ alarm.setComment(text.toString().trim()); }
      else
        if (parent.equalsIgnoreCase("alarm-expression")) 	{ alarm.loadValues(expression.getElements(), 0);
        													  // Each value tag loads the pending expression's
        													  // terms into a fixed slot: 0 expression, 1 limit, 2
        													  // target value, 3 deadband, 4 deactivation, 5 ack, 6
        													  // state, 7 date, 8 time. Clearing expression
        													  // afterwards stops one expr from filling two slots.
        													  alarm.setExpression(expression.getExpression());
        												 	  expression = null; }
      else
        if (parent.equalsIgnoreCase("alarm-limit")) 		{ alarm.loadValues(expression.getElements(), 1);
        												      expression = null; }
      else
        if (parent.equalsIgnoreCase("alarm-targetvalue")) 	{ alarm.loadValues(expression.getElements(), 2);
        													  expression = null; }
      else
        if (parent.equalsIgnoreCase("alarm-deadband")) 		{ alarm.loadValues(expression.getElements(), 3);
        													  expression = null; }
      else
        if (parent.equalsIgnoreCase("alarm-deactivation")) 	{ alarm.loadValues(expression.getElements(), 4);
        													  expression = null; }
      else
        if (parent.equalsIgnoreCase("alarm-ack-var")) 		{ alarm.loadValues(expression.getElements(), 5);
        													  expression = null; }
      else
        if (parent.equalsIgnoreCase("alarm-state-var")) 		{ alarm.loadValues(expression.getElements(), 6);
        													  expression = null; }
      else
        if (parent.equalsIgnoreCase("alarm-date-var")) 		{ alarm.loadValues(expression.getElements(), 7);  
        		expression = null; }
      else
        if (parent.equalsIgnoreCase("alarm-time-var")) 		{ alarm.loadValues(expression.getElements(), 8); 
				expression = null; }
      else
        if (parent.equalsIgnoreCase("alarm-text-id")) 		{ alarm.setValueIndex(new Integer(text.toString().trim())); }
      else 
      	{
                         //tiefer schachteln
                         tagStack.push(parent); 
                         if (renvaza.RenvaZa.DEBUG) System.out.println("Unbekanntes Endtag in parseAlarm(): '"+parent+"' aktueller Wert: "+text);
      }


  }
	/**
	 * Drops one stack entry. Does nothing on an empty stack.
	 */
	public void popTag()
	{
	  if (!tagStack.empty())
      { 
      	  tagStack.pop();
      }  
	}
	
  /**
   * The result is stored in<code>alarmClass</code>
   */
  private void parseAlarmClass()
  {
	  
	  // Colour and icon slots are 0 for into, 1 for ack and 2 for outof, which differs from the
	  // tag order into, outof, ack.
	  String parent = (String)tagStack.peek();
	  
	  

	       if 	(parent.equalsIgnoreCase("alarmclass-name"))
		   { alarmClass.setName(text.toString().trim());	}
		    else if (parent.equalsIgnoreCase("alarmclass-description") ||
		             parent.equalsIgnoreCase("alarmaction-list"))
		            { } //nicht benoetigt
		    else if (action != null && parent.equalsIgnoreCase("alarmaction")) 
            { alarmClass.addAction(action);
              // The alarmaction test runs before the general action test, so the action's own end
              // tag adds it to the class rather than going to applyProperty. Clearing action then
              // sends later class tags back to the branches below.
              action = null; }
	   else if (action != null) 									
            { parseAlarmAction();   }
       else if (parent.equalsIgnoreCase("alarmclass-id"))    		
          { alarmClass.setClassNumber(Integer.decode(text.toString().trim()).intValue()); }
       else if (parent.equalsIgnoreCase("alarmclass-acktype"))	
          { alarmClass.setPriority(Integer.decode(text.toString().trim()).intValue()); }
       else if (parent.equalsIgnoreCase("alarmclass-textcolor-into"))
          { alarmClass.setTextColor(HashUtil.parseColor(text.toString().trim()),0); }
       else if (parent.equalsIgnoreCase("alarmclass-textcolor-outof"))
          { alarmClass.setTextColor(HashUtil.parseColor(text.toString().trim()),2); }
       else if (parent.equalsIgnoreCase("alarmclass-textcolor-ack"))
          { alarmClass.setTextColor(HashUtil.parseColor(text.toString().trim()),1); }
       else if (parent.equalsIgnoreCase("alarmclass-bgcolor-into"))
          { alarmClass.setFillColor(HashUtil.parseColor(text.toString().trim()),0); }
       else if (parent.equalsIgnoreCase("alarmclass-bgcolor-outof"))
          { alarmClass.setFillColor(HashUtil.parseColor(text.toString().trim()),2); }
       else if (parent.equalsIgnoreCase("alarmclass-bgcolor-ack"))
          { alarmClass.setFillColor(HashUtil.parseColor(text.toString().trim()),1); }
       else if (parent.equalsIgnoreCase("alarmclass-bitmap-into"))
          { alarmClass.loadIcon(text.toString().trim(),0);  }
       else if (parent.equalsIgnoreCase("alarmclass-bitmap-outof"))
          { alarmClass.loadIcon(text.toString().trim(),2); }
       else if (parent.equalsIgnoreCase("alarmclass-bitmap-ack"))
          { alarmClass.loadIcon(text.toString().trim(),1); }
       else
          {
              //tiefer schachteln
              tagStack.push(parent); 
              if (renvaza.RenvaZa.DEBUG) System.out.println("Unbekanntes Endtag in parseAlarmClass(): '"+parent+"' aktueller Wert: "+text);
          }



	  
  }

	
  /**
   * The result is stored in<code>action</code>
   */
  private void parseAlarmAction()
  {
      
      String parent = (String)tagStack.peek();
      
      // A false result means the action did not accept this property. The tag is then pushed
      // again, like other unknown tags.
      if (!action.applyProperty(parent,text.toString().trim()))
          {
              //tiefer schachteln
              tagStack.push(parent); 
              if (renvaza.RenvaZa.DEBUG) System.out.println("Unbekanntes Endtag in parseAlarmAction(): '"+parent+"' aktueller Wert: "+text);
          }	
  }


	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError( SAXParseException err ) throws SAXException
	{
		// Logs and rethrows, so a fatal parse error ends parsing and reaches the caller.
		System.out.println( "Error: " + err );
		throw err;
	}

}
