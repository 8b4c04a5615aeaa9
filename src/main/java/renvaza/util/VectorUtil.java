/*
 * Holds one configured command (a kind, argument and parameter term vectors, a name and the press
 * state it reacts to) and runs it against the RenvaZa visu and its online layer. execute filters
 * on the press state and hands off to the static runCommand, which switches on the kind. The kinds
 * write boolean or computed variable values, load visualisations with optional parameters, run
 * internal commands selected by name prefix, or open links. resolveValue evaluates a postfix
 * vector of DataValue terms and is shared by the assignment and link kinds. resolve makes a copy
 * of the command with every term bound to a ControlPart.
 */
package renvaza.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.AlarmVariable;
import renvaza.RenvaZa;
import renvaza.chart.ControlPart;
import renvaza.expression.ConstTerm;
import renvaza.expression.DataValue;
import renvaza.expression.OpTerm;
import renvaza.expression.PlaceholderTerm;
import renvaza.expression.TextValue;
import renvaza.monitor.VisuException;
import renvaza.monitor.VisuMonitor;

public class VectorUtil {
  
  /**
   * Command kinds passed to the constructor and switched on in runCommand; any other value makes
   * runCommand return false.
   */
  public static final int TOGGLE = 0;  
  public static final int SET_ON = 1; 
  public static final int SET_OFF = 2;
  public static final int LOAD_VISU = 3;
  public static final int INTERN = 4;
  public static final int ASSIGN = 5;
  public static final int ASSIGN_VALUE = 6;
  public static final int OPEN_LINK = 7;

  public static final int FIRST = 0;
  public static final int SECOND = 1;
  public static final int RESET = 2;    
  
  private int kind;
  private Vector arguments;
  private Vector parameters;  
  private String name;
  private boolean expected; 
  /**
   * Shared bottom-of-stack value for resolveValue; it is the result when an expression with
   * several terms leaves stack[0] untouched.
   */
  private static ConstTerm defaultTerm = new ConstTerm();
 
  /**
   * name is copied with new String, so it must not be null. expected is the press state (true or
   * false) at which execute will run the command.
   */
  public VectorUtil(int kind, Vector arguments, Vector parameters, String name,boolean expected) {
    this.kind = kind;
    this.arguments = arguments;
    this.parameters = parameters;
    this.name = new String(name);
    this.expected=expected;
  }
  
  public int getKind() {
    return kind;
  }

  public String getName() {
    return name;
  }

  public Vector getArguments() {
    return arguments;
  }
  
  public Vector getParameters() {
    return parameters;
  }
  
  /**
   * A command with expected true runs only on a press call and one with expected false only on a
   * release call. A mismatch returns false without touching anything.
   */
  public boolean execute(RenvaZa visu, ControlPart actPart , boolean pressed) {
    if(expected == pressed) return runCommand(visu, kind, arguments, parameters, name,actPart);
    return false;
  }
  
  
  /**
   * Returns true when the command was carried out. It returns false for an unknown kind, for
   * arguments of the wrong shape, when a value is missing, and for the link, login and connect
   * kinds even when they succeed.
   */
  public static boolean runCommand(RenvaZa visu, int kind, Vector arguments, Vector parameters, String name,ControlPart actPart) {
  switch(kind) {
      // SET_ON needs exactly one TextValue argument naming a variable of data type 0. It writes
      // "1" and then notifies that variable's listeners; any other shape returns false.
      case VectorUtil.SET_ON: if(arguments.size()==1 && arguments.elementAt(0) instanceof TextValue) {
                                TextValue tv = (TextValue) arguments.elementAt(0);
                                AlarmVariable v1 = RenvaZa.getOnlineLayer().getVariableByName(tv.getVariableName());
                                if(v1!=null && v1.getDataType()==0) {
                                  RenvaZa.getOnlineLayer().writeVariable(tv.getVariableName(),"1");
                                  v1.notifyListeners();
                                } else return false;
                              }else return false;
                      break;
      // Same checks as SET_ON, but writes "0".
      case VectorUtil.SET_OFF:if(arguments.size()==1 && arguments.elementAt(0) instanceof TextValue) {
                                TextValue tv = (TextValue) arguments.elementAt(0);
                                AlarmVariable v1 = RenvaZa.getOnlineLayer().getVariableByName(tv.getVariableName());
                                if(v1!=null && v1.getDataType()==0) {
                                  RenvaZa.getOnlineLayer().writeVariable(tv.getVariableName(),"0");
                                  v1.notifyListeners();
                                } else return false;
                              }else return false;
                      break;
      case VectorUtil.TOGGLE: if(arguments.size()==1 && arguments.elementAt(0) instanceof TextValue) {
                                TextValue tv = (TextValue) arguments.elementAt(0);
                                AlarmVariable v1 = RenvaZa.getOnlineLayer().getVariableByName(tv.getVariableName());
                                if(v1!=null && v1.getDataType()==0) {
                                  // Only the exact text "1" flips to "0". Any other current value,
                                  // such as "0" or "", becomes "1".
                                  if(v1.getValue().equals("1")) RenvaZa.getOnlineLayer().writeVariable(tv.getVariableName(),"0");
                                  else RenvaZa.getOnlineLayer().writeVariable(tv.getVariableName(),"1");
                                  v1.notifyListeners();
                                } else return false;
                              }else return false;
                      break;
      // The target page comes from the first argument: either the first variable name of a
      // placeholder term list or a text value's value. With no arguments the command name itself
      // is the page.
      case VectorUtil.LOAD_VISU:{ String sourceName = "";
                                Hashtable params = null;
                                Hashtable parTranslations = null;
                                if(arguments != null) {
                                if (arguments.elementAt(0) instanceof PlaceholderTerm) {
                                    sourceName = firstSourceName(arguments);
                                } else if(arguments.elementAt(0) instanceof TextValue) {
                                  TextValue value = (TextValue) arguments.elementAt(0);
                                  sourceName = value.getValue().toString();
                                }
                                // A parameter list needs '(' after at least one character. For
                                // "Main(x := 5,y:=v1)", parts is "x := 5,y:=v1", params becomes
                                // {x=5, y=v1} after trimming, and the page name is cut back to
                                // "Main".
                                if(sourceName.indexOf('(')>0) {
                                  params = new Hashtable();                                
                                  String parts = sourceName.substring(sourceName.indexOf('(')+1,sourceName.indexOf(')'));
                                  StringTokenizer st =  new StringTokenizer(parts,",");
                                  while(st.hasMoreTokens()) {
                                    String pa = st.nextToken();
                                    // Each comma-separated token must contain ":=", otherwise
                                    // substring(0, -1) throws StringIndexOutOfBoundsException.
                                    params.put(pa.substring(0,pa.indexOf(":=")).trim(),pa.substring(pa.indexOf(":=")+2,pa.length()).trim());
                                  }     
                                  sourceName = sourceName.substring(0,sourceName.indexOf('('));  
                                  // A translation table is only taken when parameters were given
                                  // and a second argument exists; it is the one non-DataValue
                                  // element that resolve passes through unchanged.
                                  if(arguments.size()==2) parTranslations = (Hashtable) arguments.elementAt(1);                              
                                }
                                }else sourceName = name;                         
                                visu.loadVisualisation(sourceName, params,parTranslations,null,false,"");
                                }
                      break;
      case VectorUtil.INTERN: {
                                // Matching uses the lower-cased name, but link and connect_to cut
                                // their text from originalName so that URLs and names keep their
                                // case. Longer prefixes are tested before shorter ones they
                                // contain, such as languagedialog before language and loginconfig
                                // before login, or the shorter test would catch them first.
                                String originalName = name;
                                name = name.toLowerCase();
                                if(name.startsWith("intern languagedialog")) {
                                  Vector languages = new Vector();
                                  // Every value of the translation table is handed to panel 11 as
                                  // the list to choose from.
                                  Enumeration langEnum = RenvaZa.getOnlineLayer().getTranslationTable().elements();
                                  while (langEnum.hasMoreElements())  languages.addElement(langEnum.nextElement());
                                  visu.openPanel(11,languages);                            
                                }else if(name.startsWith("intern language")) {
                                  // 15 is the length of "intern language". The rest, lower-cased
                                  // and trimmed, becomes the current language.
                                  String param = name.substring(15,name.length()).trim();
                                  VisuMonitor.setCurrentLanguage(param);
                                }else if(name.startsWith("intern exitprogram")) {
                                  System.exit(0);
                                }else if(name.startsWith("intern definereceipt")) {
                                  // The offsets 20, 18, 19 and 16 used in these branches are the
                                  // lengths of their matched prefixes. An empty rest leaves the
                                  // current receipt as it is, except for definereceipt, which
                                  // always sets it.
                                  String param = name.substring(20,name.length()).trim();
                                  visu.setCurrentReceipt(param);   
                                }else if(name.startsWith("intern readreceipt")) {
                                  String param = name.substring(18,name.length()).trim();
                                  if(param.length()>0) visu.setCurrentReceipt(param);
                                  // readReceipt passes 1 and writereceipt passes 2 to
                                  // readWriteReceipt.
                                  visu.readWriteReceipt(1);   
                                }else if(name.startsWith("intern writereceipt")) {
                                  String param = name.substring(19,name.length()).trim();
                                  if(param.length()>0) visu.setCurrentReceipt(param);
                                  visu.readWriteReceipt(2); 
                                }else if(name.startsWith("intern loadwatch")) {
                                  String param = name.substring(16,name.length()).trim();
                                  if(param.length()>0) visu.setCurrentReceipt(param);
                                  visu.openPanel(5,null); 
                                }else if(name.startsWith("intern savewatch")) {
                                  String param = name.substring(16,name.length()).trim();
                                  if(param.length()>0) visu.setCurrentReceipt(param);
                                  visu.openPanel(6,null); 
                                }else if(name.startsWith("intern changeuserlevel") || name.startsWith("intern changepassword")) {
                                  // Both commands gather the same data; only the caption and the
                                  // panel differ (3 for the level, 4 for the password).
                                  boolean changeLevel = name.startsWith("intern changeuserlevel");
                                  Hashtable pwTable = RenvaZa.getOnlineLayer().getLoginVariables();
                                  AlarmVariable actUserLevel = (AlarmVariable) pwTable.get("currentuserlevel");
                                  // Without a currentuserlevel login variable nothing opens, and
                                  // the break still makes runCommand return true.
                                  if(actUserLevel == null) break;
                                  // The level text must parse as an integer, or new Integer throws
                                  // NumberFormatException.
                                  int level = (new Integer(actUserLevel.getValue())).intValue();
                                  String[] passwords = new String[8];
                                  // Up to eight passwords are read. The loop stops at the first
                                  // missing currentpasswords[i], leaving the later slots null.
                                  for(int i=0; i<8;i++) {
                                    AlarmVariable passW = (AlarmVariable)pwTable.get("currentpasswords["+i+"]");  
                                    if(passW==null) break;
                                     passwords[i] = passW.getValue();
                                  }  
                                  if(changeLevel) {  
                                    Vector data = new Vector();
                                    data.addElement(new String("Change user level"));
                                    data.addElement(new Integer(level));
                                    data.addElement(passwords);
                                    visu.openPanel(3,data); 
                                  }
                                  if(name.startsWith("intern changepassword")) { 
                                    Vector data = new Vector();
                                    data.addElement(new String("Change password of user level"));
                                    data.addElement(new Integer(level));
                                    data.addElement(passwords);
                                    visu.openPanel(4,data);
                                  }
                                }else if(name.startsWith("intern loginconfig")) {
                                  try {
                                  // loadLoginConfigFile may throw VisuException, which is reported
                                  // and leaves panel 9 closed.
                                  visu.openPanel(9,RenvaZa.getOnlineLayer().loadLoginConfigFile());              
                                  }catch(VisuException ex) {
                                    RenvaZa.outputErrorMessage(ex,"");
                                  }
                                }else if(name.startsWith("intern link")) {
                                  URL dest = null;
                                  String target = "_self";
                                  try {
                                     // the link keeps the original case of the command
                                     String httpName = originalName.substring(11,originalName.length()).trim();
                                     // A trailing "new" opens the link in a new window. "page.htm
                                     // new" loses "new" and then its one trailing space, becoming
                                     // "page.htm" with target _blank.
                                     if(httpName.endsWith("new")) {
                                       target = "_blank";
                                       httpName = httpName.substring(0,httpName.length()-3);
                                     }
                                     if(httpName.endsWith(" ")) httpName = httpName.substring(0,httpName.length()-1);
                                     // Links to a login.htm page get the current user name
                                     // appended as the username query parameter.
                                     if(httpName.toLowerCase().endsWith("login.htm")) {
                                       httpName += "?username=" + VisuMonitor.getVariable("currentusername").getValue();
                                     }
                                     dest = new URL(httpName); 
                                  } catch (MalformedURLException ex) {
                                    RenvaZa.outputErrorMessage(ex,"");
                                  }
                                  // Documents are shown only when running as an applet; a
                                  // standalone run or a malformed URL shows nothing.
                                  if(!RenvaZa.isStandalone && dest != null)  visu.getAppletContext().showDocument(dest,target);
                                  return false;
                                }else if(name.startsWith("intern login")) {
                                  StringBuffer sb = new StringBuffer();
                                  String userName = VisuMonitor.getVariable("currentusername").getValue();
                                  String pw = VisuMonitor.getVariable("currentpassword").getValue(); 
                                  // The request is placed in the buffer, and the code expects the
                                  // reply to follow it there, which is why the request length is
                                  // stripped off afterwards.
                                  String request = "|5|" + userName+ "|" + pw + "|";
                                  sb.append(request); 
                                  RenvaZa.getOnlineLayer().sendMonitorRequest(null,sb,5);
                                  String answer = sb.toString().substring(request.length()); // remove the request from the answer
                                  StringTokenizer st =  new StringTokenizer(answer,"|",false);
                                  // Unless the first reply field starts with "false", three more
                                  // '|' separated fields must follow (user id, level and page to
                                  // load), or nextToken throws NoSuchElementException.
                                  String loginState = st.nextToken();
                                  if(!loginState.startsWith("false")) {
                                    String userId = st.nextToken();
                                    String level = st.nextToken();
                                    String loadPage = st.nextToken();
                                    // After a successful login the user id and level are set as
                                    // static variables, the returned page is loaded, and a cookie
                                    // of the form user@id@level@page is stored.
                                    RenvaZa.getOnlineLayer().setHideUserLevel(true);
                                    VisuMonitor.setStaticVariable("currentuserid",userId);
                                    VisuMonitor.setStaticVariable("currentuserlevel",level);
                                    visu.loadVisualisation(loadPage,null,null,null,false,"");
                                    visu.setCookie(userName + "@" + userId + "@" + level + "@" + loadPage); // Cookie data
                                  }                                  
                                  return false;
                                }else if(name.startsWith("intern connect_to")) {
                                  // The text after the prefix is split at the first '|'. "intern
                                  // connect_to A|Main" gives connection "A" and visualisation
                                  // "Main"; without a '|' the substring call throws
                                  // StringIndexOutOfBoundsException.
                                  String connectionName = originalName.substring(18,originalName.indexOf("|")).trim();
                                  String visuName = originalName.substring(originalName.indexOf("|")+1,originalName.length()).trim();
                                  visu.loadVisualisation(visuName, null,null,null,true,connectionName); 
                                  return false;
                                }else if(name.startsWith("intern requestwriteaccess")) {
                                  // The three write access commands differ only in the index sent:
                                  // 0 requests, 1 releases and 2 releases globally.
                                  RenvaZa.getOnlineLayer().sendIndexRequest(0);
                                }else if(name.startsWith("intern releasewriteaccess")) {
                                  RenvaZa.getOnlineLayer().sendIndexRequest(1);    
                                }else if(name.startsWith("intern globalreleasewriteaccess")) {
                                  RenvaZa.getOnlineLayer().sendIndexRequest(2);   
                                }else{
                                 // any other command is run as an external program
                                 try{
                                    // The case-preserved command text is passed to exec, and any
                                    // failure is ignored, so runCommand still returns true.
                                    Runtime.getRuntime().exec(originalName);
                                 } catch(Exception ex) {}
                                }
                              }
                        break;
       // The target is the first variable named in parameters, and the value is the evaluated
       // argument expression.
       case VectorUtil.ASSIGN_VALUE: { String targetName = VectorUtil.firstSourceName(parameters);
                                       DataValue val = VectorUtil.resolveValue(arguments);
                                       if(val!= null && val.getValue()!=null) {
                                         // Numbers and strings are written via toString, so Double
                                         // 2.5 becomes "2.5" and Integer 3 becomes "3". Any other
                                         // value is written as "1" or "0" from its boolean value.
                                         if(val.getValue() instanceof java.lang.Double) {
                                           Double dv = (Double) val.getValue();
                                           RenvaZa.getOnlineLayer().writeVariable(targetName,dv.toString());
                                         }else if(val.getValue() instanceof java.lang.Integer) {
                                           Integer dv = (Integer) val.getValue();
                                           RenvaZa.getOnlineLayer().writeVariable(targetName,dv.toString());
                                         }else if(val.getValue() instanceof java.lang.Long) {
                                           Long dv = (Long) val.getValue();
                                           RenvaZa.getOnlineLayer().writeVariable(targetName,dv.toString());
                                         }else if(val.getValue() instanceof String || val.getValue() instanceof Number) {
                                           RenvaZa.getOnlineLayer().writeVariable(targetName,val.getValue().toString());               
                                         } else if(val.getBooleanValue()) RenvaZa.getOnlineLayer().writeVariable(targetName,"1");
                                         else RenvaZa.getOnlineLayer().writeVariable(targetName,"0");
                                       }else return false;
                                       }
                           break; 
       // Works like "intern link", except the URL text is the evaluated argument expression
       // instead of the command name; it always returns false.
       case VectorUtil.OPEN_LINK:{ DataValue val = VectorUtil.resolveValue(arguments);
                                   if(val!= null && val.getValue()!=null) {
                                        String httpName = val.getValue().toString();
                                        String target = "_self";
                                        if(httpName.endsWith("new")) {
                                         target = "_blank";
                                         httpName = httpName.substring(0,httpName.length()-3);
                                       }
                                       if(httpName.endsWith(" ")) httpName = httpName.substring(0,httpName.length()-1);
                                       URL dest = null;
                                       try {
                                         if(httpName.toLowerCase().endsWith("login.htm")) {
                                           httpName += "?username=" + VisuMonitor.getVariable("currentusername").getValue();
                                         } 
                                         dest = new URL(httpName);                                  
                                       } catch (MalformedURLException ex) {
                                         RenvaZa.outputErrorMessage(ex,"");
                                       }
                                       if(!RenvaZa.isStandalone && dest != null)  visu.getAppletContext().showDocument(dest,target);
                                       return false;
                                   }else return false; 
                                 }                   
       default: return false;
     }
    return true;
  }
  
  /**
   * Returns the variable name of the first term whose kind is 2 or more, cast to TextValue. It
   * returns "" when there is none, so LOAD_VISU then loads an empty name.
   */
  public static String firstSourceName(Vector args) {
      for (int ii = 0; ii < args.size(); ii++) {
        if (((DataValue) args.elementAt(ii)).getKind() >= 2) {
          return ((TextValue) args.elementAt(ii)).getVariableName();
        }
      }
      return "";
  }
  
  // evaluates the terms in postfix order on a stack
  public static DataValue resolveValue(Vector arguments) {
    if (arguments.size() > 0) {
      // One slot more than the term count holds stack[0] as the result slot plus every operand
      // that is pushed, starting at position 1.
      DataValue[] stack = new DataValue[arguments.size() + 1];
      stack[0] = defaultTerm;
      int pos = 1;
      if (arguments.size() == 1) {
        // With a single term the result is that term itself. [a] gives stack[0]=a, pushes a at 1,
        // and returns a.
        stack[0] = (DataValue) arguments.elementAt(0);
      }
      for (int i = 0; i < arguments.size(); i++) { 
        // Terms of kind 1 are operators. apply works on the stack below pos and returns the new
        // top position; every other term is pushed.
        if (((DataValue) arguments.elementAt(i)).getKind() == 1) {
          pos = ((OpTerm) arguments.elementAt(i)).apply(stack, pos);
        } else {  
          stack[pos] = (DataValue) arguments.elementAt(i);
          pos++;
        }
      }
      // The result is read from stack[0], not from the top of the stack. null is returned only
      // when an operator leaves pos at 0 or below, or when there are no terms at all.
      if(pos>0) return stack[0];
      else return null;  
    }
    return null;
  }

  // the value of an expression as text, "" when it has none
  public static String evaluateExpression(Vector arguments) {
    DataValue value = resolveValue(arguments);
    // A missing result and a result with a null value both give the empty string.
    return value == null || value.getValue() == null ? "" : value.getValue().toString();
  }
  
  /**
   * Builds a new command and leaves this one unchanged. Each DataValue argument is resolved
   * against actPart, while other arguments, such as the LOAD_VISU translation table, are kept as
   * they are. Every parameter must be a DataValue, since each one is cast before it is resolved.
   */
  public Object resolve(ControlPart actPart) {
    Vector newArgs = null;
    Vector newPars = null;
    if(arguments!=null) {
      newArgs = new Vector();
      for(int i=0;i<arguments.size();i++) newArgs.addElement(arguments.elementAt(i) instanceof DataValue ? ((DataValue)arguments.elementAt(i)).resolve(actPart) : arguments.elementAt(i));
    }
    if(parameters!=null) {
      newPars = new Vector();
     for(int i=0;i<parameters.size();i++) newPars.addElement(((DataValue)parameters.elementAt(i)).resolve(actPart));
    }
    
    return new VectorUtil(kind,newArgs,newPars,name,expected);
  }
  
}
