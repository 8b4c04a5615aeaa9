/*
 * Builds a VisuPage from a visualisation document through SAX callbacks. Start tags create
 * ControlPart elements by their type attribute, switch mode flags for expressions, lvalues,
 * assignments, links, key bindings and table columns, and record the tag that later text belongs
 * to. Character data collects in text, and each end tag consumes it to set options, add expression
 * terms, register variables, fill key bindings or build actions. Group elements nest through
 * elementStack, and the closing visualisation tag hands the page, with its variable table and key
 * conditions, to the listener.
 */
package renvaza.f;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.AlarmVariable;
import renvaza.VisuPage;
import renvaza.VisuParent;
import renvaza.RenvaZa;
import renvaza.chart.AlarmTableElement;
import renvaza.chart.ArrayTableElement;
import renvaza.chart.ButtonElement;
import renvaza.chart.ChartPanel;
import renvaza.chart.ControlElement;
import renvaza.chart.ControlPart;
import renvaza.chart.DynamicTextElement;
import renvaza.chart.ImageFrame;
import renvaza.chart.PieChartElement;
import renvaza.chart.PolygonElement;
import renvaza.chart.SimpleElement;
import renvaza.chart.SliderControl;
import renvaza.chart.UserControl;
import renvaza.expression.ConstTerm;
import renvaza.expression.OpTerm;
import renvaza.expression.PlaceholderTerm;
import renvaza.expression.TextValue;
import renvaza.util.KeyBinding;
import renvaza.util.VectorUtil;

public class VisualParser extends MinML
{
  protected VisuPage visualisation;
  protected Point position;
  /**
   * Element that receives options, expressions and actions, except while a column's cell template
   * is being read.
   */
  public ControlPart currentElement;
  /**
   * True from an element start until its end tag leaves elementStack empty, so it stays set while
   * any group is open.
   */
  boolean inElement = false;
  /**
   * Name of the last start tag that matched no known tag; end-tag text is stored under it as an
   * option name.
   */
  public String currentTag = new String();
  /**
   * Character data collected since the last end tag; each end tag resets it.
   */
  StringBuffer text = new StringBuffer();
  public String variableName = new String();
  AlarmVariable currentAlarm = null;
  /**
   * Variable table for the page, created fresh in startDocument; keys are lower case with any
   * leading dot removed.
   */
  Hashtable variables = null;
  /**
   * Variables met inside an expression whose enclosing tag was expr-zoom; they are appended to
   * that expression's terms.
   */
  Hashtable zoomValues = null;
  private String lvalueText;
  private boolean inLvalue = false;
  private boolean inExprAssign = false;
  private boolean inExprLink = false;
  private Hashtable cache = new Hashtable();
  /**
   * Number of element tags opened inside the element being skipped and not yet closed.
   */
  private int depth;
  /**
   * Key bindings gathered by key-info end tags and given to the page as its conditions.
   */
  private Vector keyInfoList = null;
  private KeyBinding keyInfo = null;
  private boolean inExprKey = false;
  private VisuParent listener;
  protected boolean flag;
  /**
   * Terms of the expression being read; expr-assign and expr-link end tags consume it as well.
   */
  protected Vector expressionTerms;
  /**
   * Terms of the last expression read inside lvalue, used as the target of the next assign action.
   */
  protected Vector lvalueTerms;
  /**
   * Property an expression sets, taken from the tag that encloses the expr tag.
   */
  protected String exprName;
  protected boolean inExpr;
  /**
   * Open groups that still wait for children; a top-level group is on it twice while one of its
   * children is open.
   */
  protected Stack elementStack;
  /**
   * Set from an unsupported element's start tag up to its own closing tag; depth counts the
   * elements open inside it meanwhile.
   */
  protected boolean skipElements = false; 
  private boolean inColumn = false; 
  private boolean inNested = false; 
  /**
   * Column header text, width and alarm column type, kept until the column end tag passes them to
   * the table.
   */
  private String columnText; 
  /**
   * Cell template element of the column being read; set only while inColumn is true.
   */
  private ControlPart nestedElement = null; 
  private int columnSize; 
  private int alarmColumnType; 

  public VisualParser (VisuParent l)
  {
    listener = l;
    elementStack = new Stack();
  }

  public void startDocument()
  {
    variables = new Hashtable();
  }

  public void endDocument()
  {
  }

  public void startElement(String name, AttributeList attrList)
  {
      // While skipping, element tags are only counted so that the skipped element's own end tag
      // can be found; all other tags are ignored.
      if ( skipElements ) {
	  if (name.equalsIgnoreCase("element")) depth++;
	  return;
      }
      if (name.equalsIgnoreCase("visualisation")) 
      {
	  visualisation = new VisuPage();
      } 
      else if (name.equalsIgnoreCase("element")) 
      {    
	  // push the enclosing group when a nested element starts
	  if (currentElement != null && currentElement instanceof DynamicTextElement && inElement) {
	      // A group that is current and still open becomes the parent of the element starting now;
	      // the matching end tag pops it and adds the child.
	      elementStack.push(currentElement);
	  }
      
	  inElement = true;
	  // Type has to be the first attribute; otherwise no element is created and currentElement
	  // keeps its earlier value.
	  if ((attrList.getLength() > 0) && attrList.getName(0).equals("type"))
	  {
	      ControlPart c = null;
	      if (RenvaZa.DEBUG)
		  System.out.println("Element Type:" + attrList.getValue(0));
	      if (attrList.getValue(0).equalsIgnoreCase("simple")) {
		  c = new SimpleElement(visualisation);
	      } else if (attrList.getValue(0).equalsIgnoreCase("button")) {
		  c = new ButtonElement(visualisation);
	      } else if (attrList.getValue(0).equalsIgnoreCase("polygon")) {
		  c = new PolygonElement(visualisation);
	      } else if (attrList.getValue(0).equalsIgnoreCase("bitmap")) {
		  c = new ImageFrame(visualisation);
	      } else if (attrList.getValue(0).equalsIgnoreCase("reference")) {
		  c = new ControlElement(visualisation);
	      } else if (attrList.getValue(0).equalsIgnoreCase("piechart")) {
		  c = new PieChartElement(visualisation); 
	      } else if (attrList.getValue(0).equalsIgnoreCase("array-table")) { 
		  c = new ArrayTableElement(visualisation);
	      } else if (attrList.getValue(0).equalsIgnoreCase("alarm-table")) { 
		  c = new AlarmTableElement(visualisation);
	      } else if (attrList.getValue(0).equalsIgnoreCase("trend")) { 
		  c = new ChartPanel(visualisation);
	      } else if (attrList.getValue(0).equalsIgnoreCase("user-control")) { 
		  c = new UserControl(visualisation); 
	      } else if (attrList.getValue(0).equalsIgnoreCase("scrollbar")) { 
		  c = new SliderControl(visualisation); 
	      } else if (attrList.getValue(0).equalsIgnoreCase("group")) {
		  c = new DynamicTextElement(visualisation); 
		  // Only a top-level group pushes itself, so its own end tag finds it alone on the stack
		  // and adds it to the page. A group nested inside another is pushed by the check above
		  // when its first child starts.
		  if (elementStack.size() == 0) elementStack.push(c);
	      } else {
		  // The element stays null, so currentElement or nestedElement becomes null below, until
		  // the end tag restores the enclosing group.
		  skipElements = true;
		  System.out.println("Element type "+attrList.getValue(0)+" not supported");
	      } 
	      // Inside a column the new element is the column's cell template and is kept apart from
	      // the table element that owns the column.
	      if ( inColumn ) { 
		  inNested = true; 
		  nestedElement = c;
	      } else {
		  currentElement = c;
	      } 
	  }
	  else 
	  {
	      System.out.println("First attribute of 'element' must be 'type'");
	  }
      } 
      else if (name.equalsIgnoreCase("variable"))
      {
	  // Name has to be the first attribute; otherwise variableName keeps its previous value.
	  if ((attrList.getLength() > 0) && attrList.getName(0).equalsIgnoreCase("name")) 
		variableName = new String(attrList.getValue(0));
 	  else 
	  {
	    System.out.println("First attribute of 'variable' must be 'name'");
	  }
      } 
      else if (name.equalsIgnoreCase("key-info-list"))
      {
	  keyInfoList = new Vector();
      }
      else if (name.equalsIgnoreCase("key-info"))
      {
	  keyInfo = new KeyBinding();
	  text = new StringBuffer();
      }
      else if (name.equalsIgnoreCase("modifiers")
	       || name.equalsIgnoreCase("key")
	       || name.equalsIgnoreCase("action"))
      {
      }
      else if (name.equalsIgnoreCase("expr-key")) 
      {
	  inExprKey = true;
      } 
      else if (name.equalsIgnoreCase("expr")) 
      {
	  if(inLvalue) lvalueText = new String();
	  inExpr = true;
	  expressionTerms = new Vector();
	  // currentTag still holds the enclosing tag, for example expr-zoom or text-format, which
	  // names the property being set.
	  exprName = currentTag;
	  // Only expr-zoom collects the variables of its expression into a separate table.
	  if (exprName.equals("expr-zoom")) { 
	      zoomValues = new Hashtable(); 
	  } 	  
      } 
      else if (name.equalsIgnoreCase("const")
	       || name.equalsIgnoreCase("var")
	       || name.equalsIgnoreCase("op")
	       || name.equalsIgnoreCase("placeholder"))
      {
      } 
      else if (name.equalsIgnoreCase("placeholderentry"))
      { 
	  // Exactly two attributes, matched by name in either order, become a single
	  // "placeholder,replacement" option; a missing one stays empty.
	  if(inElement && attrList.getLength() ==2) {
	      String key = "";
	      String val = "";
	      for(int i=0;i<2;i++) {
		  if(attrList.getName(i).equalsIgnoreCase("placeholder")) 
		      key = new String(attrList.getValue(i).trim());
		  else if(attrList.getName(i).equalsIgnoreCase("replacement"))
		      val = new String(attrList.getValue(i).trim());
	      }
	      if (inNested) { 
		  nestedElement.setOption(name, key+","+val);
	      } else { 
		  currentElement.setOption(name, key+","+val);
	      }
	      // Clearing currentTag keeps the end tag from storing text under the name of an earlier
	      // tag.
	      currentTag = null;
	      return;
	  }
      }
      else if (name.equalsIgnoreCase("variablelist") 
	       ) 
      { 
      } 
      else if (name.equalsIgnoreCase("column") || 
	       name.equalsIgnoreCase("alarm-column")
	       )	       
      { 
	  inColumn = true;
      } 
      else if (name.equalsIgnoreCase("column-list") ||
	       name.equalsIgnoreCase("alarm-class-list") ||
	       name.equalsIgnoreCase("input-action-list")
	       ) 
      { 
      }
      else if (name.equalsIgnoreCase("expr-assign")) 
      {
	  inExprAssign = true;
      } 
      else if (name.equalsIgnoreCase("expr-link")) 
      {
	  inExprLink = true;
      } 
      else if (name.equalsIgnoreCase("execute")) 
      {
      } 
      else if (name.equalsIgnoreCase("lvalue")) 
      {
	  inLvalue = true;
      } 
      else if (name.equalsIgnoreCase("rvalue")) 
      {
	  currentTag = new String(name);
      } 
      else {
	  // Any other tag opens an attribute on the current element, passing its type when type is the
	  // first attribute, and becomes the name under which its text is stored.
	  if(currentElement != null)
	      if( (attrList.getLength() > 0) && attrList.getName(0).equals("type")) 
		  currentElement.openAttribute(name, attrList.getValue(0));
	      else 
		  currentElement.openAttribute(name, (String) null);
	  currentTag = new String(name);
      }
  }

  public void characters(char[] ch, int start, int length)
  {
      if (RenvaZa.DEBUG)
	  System.out.println("Wert: \""+new String(ch,start,length)+"\"");
      // Text inside a skipped element is dropped.
      if ( !skipElements ) text.append(ch, start, length);
  }

  public void endElement(String name)
  {
      // While skipping, only the skipped element's own closing tag ends the skip; that closing tag
      // is then processed as normal.
      if (skipElements)
	  if (!name.equalsIgnoreCase("element")) 
	      return;
	  else if (depth > 0) {
	      // An element closing inside the skipped one only reverses the count made in
	      // startElement.
	      depth--;
	      return;
	  }
	  else 
	      skipElements = false;
      if (name.equalsIgnoreCase("visualisation")) 
      {
	 // The variable table and key bindings are attached before the page goes to the listener.
	 visualisation.setBaseTable(variables);
	 visualisation.setConditions(keyInfoList);
	 listener.setVisualList(visualisation);
      } 
      else if (name.equalsIgnoreCase("variable"))
      {
	  // A variable tag with no text registers nothing.
	  if(text.length() > 0) {
	      // The key is normalised, so ".Level" and "level" name the same entry.
	      String key = variableName.toLowerCase().trim();
	      if (key.startsWith(".")) key = key.substring(1);
	      // A variable already in the alarm configuration is reused; otherwise the text is read as
	      // digits, scale, maximum length and type, so "5,2,10,3" gives 5, 2, 10 and 3.
	      currentAlarm = (AlarmVariable) RenvaZa.getAlarmConfig().getVariables().get(key);
	      if(currentAlarm == null) {
		  StringTokenizer st = new StringTokenizer( 
							   text.toString().trim(),
							   ",");
		  int digits = new Integer(st.nextToken()).intValue();
		  int scale = new Integer(st.nextToken()).intValue();
		  int maxLength = new Integer(st.nextToken()).intValue();
		  int type = new Integer(st.nextToken()).intValue();
		  currentAlarm = new AlarmVariable( digits, scale, maxLength, type, "0", key, false );
		  // For type 10 the remaining comma-separated tokens are passed on as further properties.
		  if ( type == 10 ) LayoutParser.applyProperties(currentAlarm, st);
	      }
	      // Inside an expression the variable goes to the zoom table, otherwise to the page table;
	      // in both the first definition of a key wins.
	      if(inExpr == true) { 
		  if(zoomValues.get(key) == null) {
		      zoomValues.put(key, currentAlarm);
		  }
	      } else {
		  if(variables.get(key) == null) {
		      variables.put(key, currentAlarm);
		  }
	      }
	  }
      } 
      else if (name.equalsIgnoreCase("key-info-list")) 
      {
	  // noop
      }
      else if (name.equalsIgnoreCase("key-info")) 
      {
	  keyInfoList.addElement(keyInfo);
      }
      else if (name.equalsIgnoreCase("modifiers")) 
      {
	  // Modifiers, key and action parse their trimmed text as decimal integers, so text that is
	  // not a number throws NumberFormatException.
	  keyInfo.setModifiers((new Integer(text.toString().trim())).intValue());
	  text = new StringBuffer();
      }
      else if (name.equalsIgnoreCase("key")) 
      {
	  keyInfo.setKey(new Integer(text.toString().trim()));
	  text = new StringBuffer();
      }
      else if (name.equalsIgnoreCase("action")) 
      {
	  keyInfo.setAction(new Integer(text.toString().trim()));
	  text = new StringBuffer();
      }
      else if (name.equalsIgnoreCase("expr-key")) 
      {
	  inExprKey = false;
      }
      else if (name.equalsIgnoreCase("element")) 
      {
	  // The end of a cell template only leaves nested mode; the column end tag hands the template
	  // to its table.
	  if ( inNested ) { 
	      inNested = false;
	  } else {    
	      // Trace for a top-level group G with one child C: the stack holds G, G while C is open;
	      // C's end pops G, adds C to it and makes G current; G's end finds size one and adds G to
	      // the page.
	      if ( elementStack.size() > 1 && currentElement != null) {
		  DynamicTextElement g = (DynamicTextElement) elementStack.pop();
		  g.addChild(currentElement); 
		  currentElement = g;
	      } 
	      else if ( elementStack.size() == 1 && currentElement != null ) {
		  DynamicTextElement g = (DynamicTextElement) elementStack.pop();
		  visualisation.addElement(g); 
	      } 
	      else if ( elementStack.size() == 0 && currentElement != null ) {
		  // An element outside any group goes straight onto the page.
		  visualisation.addElement(currentElement); 
	      }
	      // A skipped element leaves none; the group pushed for it becomes current again.
	      else if ( elementStack.size() > 0 && currentElement == null ) {
		  currentElement = (ControlPart) elementStack.pop();
	      }
	      // inElement clears only when no group remains open.
	      if (elementStack.size() == 0) inElement = false;	
	  }
      } 
      else if (name.equalsIgnoreCase("expr")) 
      {
	  // Inside expr-link, and in the rvalue of expr-assign, the terms stay in expressionTerms for
	  // the action end tag.
	  if (!inExprLink) {
	    if (inLvalue)
	    {
	      lvalueTerms = expressionTerms;
	    } 
	    else if (!inExprAssign)
	    { 
		// An expression goes to the key binding first, then to a cell template, then to a chart
		// panel's option list, and otherwise to the current element under exprName.
		if (inExprKey)
		{
		    keyInfo.setExpression( expressionTerms);
		} 
		else if (inNested) { 
		    nestedElement.setExpression
			(exprName,expressionTerms);
		} 
		else if ( currentElement instanceof ChartPanel) {
		    ((ChartPanel)currentElement).setOptionList(exprName, expressionTerms);
		} 
		else {    
		    // The collected zoom variables are appended as a single Hashtable after the last term.
		    if (exprName.equals("expr-zoom") && zoomValues != null && zoomValues.size() > 0) { 
			expressionTerms.addElement(zoomValues);
		    }
		    currentElement.setExpression(exprName,expressionTerms);
		    zoomValues = null;
		}
		expressionTerms = null;
	    }
	  }
	  inExpr = false;
      } 
      else if (name.equalsIgnoreCase("const")) 
      {
	  if (inExpr) 
	  {
	      // Const, var and op tags add a term only inside an expression, each from its trimmed
	      // text.
	      expressionTerms.addElement(new ConstTerm(text.toString().trim()));
	  }
      } 
      else if (name.equalsIgnoreCase("var")) 
      {
	  if (inExpr) 
	  {
	     expressionTerms.addElement(new TextValue(text.toString().trim()));
	  }
      } 
      else if (name.equalsIgnoreCase("op")) 
      {
	  if (inExpr) 
	  {
	      OpTerm opt = new OpTerm(text.toString().trim());
	      expressionTerms.addElement(opt);
	  }
      } 
      else if (name.equalsIgnoreCase("placeholder")) 
      {
	  if (inExpr) 
	  {
	      String modName = text.toString().trim();
	      PlaceholderTerm ph;

	      if ( inNested ) { 
		  ph = new PlaceholderTerm(modName, nestedElement);
	      } else {
	      
		  // The third argument is false only for placeholders inside a text-format expression.
		  boolean isFormat = false;
		  if (exprName != null && exprName.length() > 0) { 
		      isFormat = exprName.equals("text-format");
		  }
		  ph = new PlaceholderTerm(modName, this.currentElement, !isFormat);
	      }
	      
	      expressionTerms.addElement(ph);
	  } 
      } 
      else if (name.equalsIgnoreCase("variablelist") 
	       || name.equalsIgnoreCase("alarm-class-list") 
	       ) 
      { 
	  // noop
      } 
      else if ( name.equalsIgnoreCase("column-text") ) { 
	  columnText = text.toString().trim();
      } 
      else if ( name.equalsIgnoreCase("column-size") ) { 
	  // Column size and alarm column type are decimal integers; other text throws
	  // NumberFormatException.
	  columnSize = (new Integer(text.toString().trim())).intValue();
      } 
      else if ( name.equalsIgnoreCase("column-alarm-type") ) { 
	  alarmColumnType = (new Integer(text.toString().trim())).intValue();
      } 
      else if ( name.equalsIgnoreCase("column") ) { 
	  if (inColumn) { 
	      inColumn = false;
	      // The cell template goes to an array table column and is then released; an alarm column
	      // receives only text, size and type.
	      if (currentElement instanceof ArrayTableElement) {
		  ((ArrayTableElement)currentElement).addColumn(columnText, columnSize, nestedElement);
		  nestedElement = null;
	      }
	  } 
      } 
      else if ( name.equalsIgnoreCase("alarm-column") ) { 
	  if (inColumn) { 
	      inColumn = false;
	      if (currentElement instanceof AlarmTableElement) {
		  ((AlarmTableElement)currentElement).addColumn(columnText, columnSize, alarmColumnType);
	      }
	  } 
      } 
      else if ( name.equalsIgnoreCase("column-list") ) { 
	  // Called once the last column of an array table has been added.
	  if (currentElement instanceof ArrayTableElement) {
	      ((ArrayTableElement)currentElement).finishColumns();
	  } 
      } 
      else if (name.equalsIgnoreCase("input-action-list")) 
      {
      } 
      else if (name.equalsIgnoreCase("expr-assign")) 
      {
	  // An assign action pairs the rvalue terms with the lvalue terms. Inside an element it goes
	  // to that element's actions, otherwise to the most recent key binding.
	  VectorUtil newAction = new VectorUtil(6,
						     expressionTerms,
						     lvalueTerms,
						     "", 
						     true);
	  if (inElement) {
	      currentElement.getActions().addAction( newAction);
	  } else if ( keyInfo != null) {
	      keyInfo.getDetails().addAction(newAction);
	  }
	  inExprAssign = false;
	  expressionTerms = null;
      } 
      else if (name.equalsIgnoreCase("expr-link")) 
      {
	  // A link action carries only the expression terms and has no target.
	  VectorUtil newAction = new VectorUtil(7,
						     expressionTerms,
						     null,
						     "", 
						     true);
	  if (inElement) {
	      currentElement.getActions().addAction( newAction);
	  } else if ( keyInfo != null) {
	      keyInfo.getDetails().addAction(newAction);
	  }
	  inExprLink = false;
	  expressionTerms = null;
      } 
      else if (name.equalsIgnoreCase("execute")) 
      {
	  // An execute action carries only the trimmed text of the tag.
	  VectorUtil newAction = new VectorUtil(4,
						     null,
						     null,
						     text.toString().trim(), 
						     true);
	  if (inElement) {
	      currentElement.getActions().addAction( newAction);
	  } else if ( keyInfo != null) {
	      keyInfo.getDetails().addAction(newAction);
	  }
      } 
      else if (name.equalsIgnoreCase("lvalue")) 
      {
	  inLvalue = false;
      } 
      else if (name.equalsIgnoreCase("rvalue")) 
      {
      }
      else if (inElement) 
      {
	  ControlPart currentPart;
	  if ( inNested ) { 
	      currentPart = nestedElement;
	  } else { 
	      currentPart = currentElement;
	  } 
	  // Text is stored under currentTag; a tag without text gives a ChartPanel the tag name as
	  // option with currentTag as value, and any other element currentTag as both name and value.
	  if((currentPart != null) && (currentTag != null) 
			 && text.length() >0){
	      currentPart.setOption(currentTag,text.toString().trim());
	  } else if((currentPart != null) && (name != null) && currentPart instanceof ChartPanel){
	      currentPart.setOption(name,currentTag);
	  }else if( (currentPart != null) && (currentTag != null)){
	      currentPart.setOption(currentTag,currentTag);
	  } 
      } 
      else 
      {
	// Outside any element, tag text becomes an attribute of the page itself.
	if (currentTag != null && text.length() >0)
	  visualisation.applyAttribute(currentTag,text.toString().trim());
      }
      // Reset after every end tag so that text between sibling tags never reaches the next option.
      text = new StringBuffer();
   }

   public void fatalError(SAXParseException e)throws SAXException
   {
     System.out.println("Error: " + e);
     throw e;
   }
   private boolean isWhitespace(char c)
   {
     return (c == ' ' || c == '\t' || c == '\r' || c == '\n');
   }
}
