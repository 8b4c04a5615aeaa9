/*
 * Holds one key binding as plain data: a modifiers value, a key code, an action number and an
 * expression vector, each stored and returned unchanged. It also carries a details list, created
 * with the object and, with no setter, never replaced.
 */
package renvaza.util;

import java.util.Vector;

public class KeyBinding
{
	private int modifiers;
	private int key;
	private int action;
	private Vector expression;
	
	private UserEntryList details=new UserEntryList();

	public int getModifiers()
	{
		return modifiers;
	}
	
	public void setModifiers(int modifiers)
	{
		this.modifiers=modifiers;
	}
	
	public int getKey()
	{
		return key;
	}
	
	public void setKey(int key)
	{
		this.key=key;
	}

	public int getAction()
	{
		return action;
	}
	
	public void setAction(int action)
	{
		this.action=action;
	}

	public Vector getExpression()
	{
		return expression;
	}

	public void setExpression(Vector expression)
	{
		this.expression=expression;
	}	

	/**
	 * The expression prints via its own toString, or as "null" when unset, e.g. "Modifiers:2
	 * Key:65 Action:3 Expr:null".
	 */
	public String toString()
	{
	    StringBuffer s=new StringBuffer();

	    s.append("Modifiers:"+modifiers);
	    	s.append(" Key:"+key);
	    	s.append(" Action:"+action);
	    	s.append(" Expr:"+expression);

	    return s.toString();
	}

	public UserEntryList getDetails()
	{
		return details;
	}
}
