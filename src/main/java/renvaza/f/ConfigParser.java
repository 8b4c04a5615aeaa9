/*
 * Reads a variable configuration document into the given Hashtable and the RenvaZa model. Each
 * variable element becomes an AlarmVariable. It is stored in the table under its normalized name
 * or, inside a receipt element, added to that receipt's ChoiceList, which goes to the model when
 * receipt closes. Best fit, compression and download id settings go straight to the model.
 * Attributes are captured at the start tag and combined with the element text at the end tag.
 */
package renvaza.f;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML;

import renvaza.RenvaZa;
import renvaza.AlarmVariable;
import renvaza.util.ChoiceList;

public class ConfigParser extends MinML
{
	private Hashtable   results  = null;
	private StringBuffer  text   = new StringBuffer();
	private ChoiceList    choice = null;
	private renvaza.RenvaZa       model;
	private  String         parm_name;
	private   String         parm_value;
	private AlarmVariable    variable;
	private boolean       hasChoice = false;



	  public ConfigParser(renvaza.RenvaZa _model, Hashtable _results)
	  {
	      super();
	      model   = _model;
	      results = _results;
	  }


	 public void startDocument( )
	 {
	      // The table is emptied at the start of every parse, so it holds only the results of the
	      // last document.
	      results.clear();
	 }

	 public void endDocument( )
	 {
	}


	   public void startElement( String name, AttributeList atts )
	   {

	           if ( name.equalsIgnoreCase( "variable" ) )
	           {
	          	   // One attribute gives the name with value "0", and two give name and value. Any
	          	   // other count keeps the previous variable's name and value.
	          	   if (atts.getLength() == 1)
	        	    {
	                 	parm_name = new String(atts.getValue(0));
	                 	parm_value = "0";
	              	}
	          	   else
	          	   if (atts.getLength() == 2)
	          	   {
	                  parm_name = new String(atts.getValue(0));
	                  parm_value = new String(atts.getValue(1));
	              }
	           }
	           else
	        	   if ( name.equalsIgnoreCase( "receipt" ) )
	        	   {
	        	              choice = new ChoiceList();
	        	              // While this flag is set, variables go into the choice list instead
	        	              // of results.
	        	              hasChoice = true;
	        	   }

	           text  = new StringBuffer();
      }



	 public void characters( char buf[], int offset, int len )
	 {
		if(RenvaZa.DEBUG) System.out.println("Wert: \"" + new String(buf,offset,len)+"\"");
		text.append( buf, offset, len );
	}


	 public void endElement( String name )
	 {
		    if ( name.equalsIgnoreCase( "variable" ) )
		    {
		            // Skipped when the element has no text or the name is empty.
		            if ( text.length()>0 && parm_name.length()>0 )
		            {
		                // Example: " .Temp" becomes ".temp" and then "temp".
		                String varName = parm_name.toLowerCase().trim();
		                if ( varName.startsWith(".")) {varName = varName.substring(1);}
		            	// The text is comma-separated: digits, scale, maxLength, type, then
		            	// optional extras. "5,2,10,8" gives 5, 2, 10 and type 8. Fewer than four
		            	// tokens throws NoSuchElementException.
		            	StringTokenizer tokens = new StringTokenizer( text.toString().trim(), "," );
		                int digits = new Integer( tokens.nextToken() );
		                int scale = new Integer( tokens.nextToken() );
		                int maxLength = new Integer( tokens.nextToken() );
		                int type = new Integer( tokens.nextToken() );
		                
		                // For type 8, a value quoted as 'abc' is stored as abc.
		                if(type == 8 && parm_value.startsWith("'") && parm_value.endsWith("'")) 
		                	parm_value = parm_value.substring(1, parm_value.length()-1);

		                variable = new AlarmVariable( digits, scale, maxLength, type, parm_value, varName, hasChoice );

		                if(type == 10) {
				            Hashtable a_texts = new Hashtable();
				            while ( tokens.hasMoreTokens() )
				            {   
				                // For type 10, each remaining token splits on ':' or '=' into key
				                // and text. "1:On" maps "1" to "On", and a token with no separator
				                // throws.
				                StringTokenizer pair = new StringTokenizer( tokens.nextToken(), ":=" );
				                a_texts.put( pair.nextToken(), pair.nextToken());
				            }
		                	variable.setTextMap(a_texts);
		                }
		                
		                if ( hasChoice)
		                	choice.addItem( variable );
		                else 
		                	results.put( varName, variable ); 
		            }
		    }
		    else
		    if ( name.equalsIgnoreCase( "receipt" ) )
		    {
		           model.addReceipt(choice);
		          hasChoice = false;
		    }
		    else
		        if ( name.equalsIgnoreCase( "best-fit" ) )
		        {
		        	String p = text.toString().trim().toLowerCase();
		        	// Only "true", in any case, enables the setting. Any other text, including
		        	// empty text, disables it.
		        	if ( p.equals("true") ) {
		                 model.setBestFit(true);
		        	}
		             else{
		                 model.setBestFit(false);
		             }
		         }


		        else
		        	if ( name.equalsIgnoreCase( "compression" ) )
		        	{
		        		String c = text.toString().trim().toLowerCase();
		        		if ( c.equals("true") ) {
		        			model.setCompression(true);
		        		}
		        		else {
		        			model.setCompression(false);
		        		}
		        	}
		                
					else
						if ( name.equalsIgnoreCase( "name" ) )
							choice.setName(text.toString().trim().toLowerCase());
		        			else
		        				if ( name.equalsIgnoreCase( "download-id" ) ){
									try {
										// A missing or unparsable id is ignored, because every
										// exception is swallowed.
										long l = Long.parseLong(text.toString().trim());
										renvaza.RenvaZa.getInstance().SetCurrentDownloadId(l) ;
									} catch (Exception ex) {}
		        				}		
	 }



	 public void fatalError( SAXParseException err )
	       throws SAXException
	 {
	       System.out.println( "Error: " + err );
	       throw err;
	 }
 }
