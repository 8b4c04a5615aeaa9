package renvaza.f;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

public class PageParsersTest {

	@Test
	public void languageFileWithTwoListedLanguagesMissingKeepsTheOthers() {
		LanguageParser p = new LanguageParser("[sprachen]\n1=english\n2=deutsch\n3=french\n"
				+ "[french]\nLamp=''Lampe''\n", new Hashtable(), null);
		p.parse();
		assertEquals("Lampe", ((Hashtable) p.getTranslations().get("french")).get("lamp"));
	}
}
