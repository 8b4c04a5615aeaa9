package renvaza.util;

//
// Class LanguageSetting
//
// the language kept in the renvaza settings cookie
//

public class LanguageSetting
{
	private CookieSettings owner;

	private String language;

	public LanguageSetting(CookieSettings owner)
	{
		this.owner=owner;
	}

	public String getLanguage()
	{
		return language;
	}

	// A changed language makes the cookie dirty, so the page's script stores it again.
	public void setLanguage(String language)
	{
		this.language=language;
		// Marks the cookie dirty on every call, even when the language is unchanged.
		owner.markDirty();
	}
}
