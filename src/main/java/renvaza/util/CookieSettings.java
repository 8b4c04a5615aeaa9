package renvaza.util;

import java.util.StringTokenizer;

import renvaza.RenvaZa;
import renvaza.monitor.VisuMonitor;

//
// Class CookieSettings
//
// handle the renvaza settings stored in the cookie database
//

public class CookieSettings
{
	private boolean dirty;
	private boolean fresh=true;

	private LanguageSetting languageSetting=new LanguageSetting(this);

	private boolean debug=false;

	private boolean enabled=true;

	private String settingsText="";

	public void markDirty()
	{
    	if (!enabled)
    		return;
    	dirty=true;
	}

	// Switched off in the settings dialog, a changed setting no longer asks for the cookie to be stored.
	public void setEnabled(boolean enabled)
	{
		this.enabled=enabled;
	}

	public void readCookie(String data)
	{
    	if (debug)
    		RenvaZa.getOnlineLayer().logApplet("ReadCookieDatabase: "+data);

    	// Cleared even for empty data, so isFresh() only reports whether a cookie was ever read.
    	fresh=false;

    	if (data==null || data.length()==0)
    		return;

   		StringTokenizer st=new StringTokenizer(data,";");

   		while (st.hasMoreElements())
   		{
   			String s=st.nextToken();

   			if (!s.startsWith("RenvaZaSettings="))
   				continue;

   	    	int found=s.indexOf("=");

   	    	// indexOf never returns the length, so this test never skips; a bare
   	    	// "RenvaZaSettings=" just yields an empty value.
   	    	if (found==s.length())
   	    		continue;

   	    	s=s.substring(found+1).trim();

   	    	if (s.startsWith("\""))
   	    		s=s.substring(1);

   	    	if (s.endsWith("\""))
   	    		s=s.substring(0,s.length()-1);

   	    	StringTokenizer st2=new StringTokenizer(s,",");

           	// Reset for each matching cookie, so only the last RenvaZaSettings entry keeps its
           	// other settings.
           	settingsText="";

   	    	while (st2.hasMoreElements())
   	    	{
   	    		String s2=st2.nextToken();

   	    		// Unescaped before splitting; a value holding an escaped "=" then gives three
   	    		// tokens and the entry is dropped.
   	    		StringTokenizer st3=new StringTokenizer(unescapeValue(s2),"=");

   	    		if (st3.countTokens()!=2)
   	    			continue;

   	    		String name=st3.nextToken().trim().toLowerCase();
   				// Values are lowercased, so the stored language is always lower case.
   				String value=st3.nextToken().trim().toLowerCase();

			    if (debug)
			    	RenvaZa.getOnlineLayer().logApplet("Setting: "+name+"\nValue: "+value);

   				if (name.equalsIgnoreCase("savelanguage"))
   				{
   					System.out.println("savelanguage = "+value);

   					languageSetting.setLanguage(value);
   					VisuMonitor.setCurrentLanguage(value);
   				}
   				else
   				{
   					// The still-escaped text is kept so buildCookie can append it as it is.
   					settingsText+=s2+",";
   				}
			}
		}
	}

	public String buildCookie()
	{
		System.out.println("GetCookieDatabase");

		StringBuffer s=new StringBuffer();

		s.append("RenvaZaSettings=\"");

		if (languageSetting.getLanguage()!=null)
		{
			s.append("savelanguage="+escapeValue(languageSetting.getLanguage())+",");
		}

		s.append(settingsText);

		s.append("\"");

		if (debug)
	    	RenvaZa.getOnlineLayer().logApplet("GetCookieDatabase: Result"+s.toString());

	    return s.toString();
	}

	public void clearDirty()
	{
    	dirty=false;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public boolean isFresh()
	{
    	return fresh;
	}

	public LanguageSetting getLanguageSetting()
	{
		return languageSetting;
	}

	public void setDebug(boolean debug)
	{
		this.debug=debug;
	}

    private static String escapeValue(String value)
    {
		String ret=value;

		// "&" must be doubled first, or the "&" added by the later replacements would be doubled
		// as well.
		ret=HashUtil.replaceAll(ret,"&","&&");
		ret=HashUtil.replaceAll(ret,";","&semicolon;");
		ret=HashUtil.replaceAll(ret,"\"","&quote;");
		ret=HashUtil.replaceAll(ret,"=","&equals;");
    	ret=HashUtil.replaceAll(ret,",","&comma;");

		return ret;
	}


    private static String unescapeValue(String value)
    {
		String ret=value;

		ret=HashUtil.replaceAll(ret,"&comma;",",");
    	ret=HashUtil.replaceAll(ret,"&equals;","=");
		ret=HashUtil.replaceAll(ret,"&quote;","\"");
		ret=HashUtil.replaceAll(ret,"&semicolon;",";");
		// Undone last, the reverse of escapeValue's order, so "&&comma;" turns back into "&comma;"
		// and not ",".
		ret=HashUtil.replaceAll(ret,"&&","&");

		return ret;
	}
}
