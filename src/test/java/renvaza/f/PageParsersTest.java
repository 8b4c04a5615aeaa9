/*
 * Exercises three loaders of a visualisation: the language file parser, the visual text parser and
 * the XML page parser that hands its page to a VisuParent.
 */
package renvaza.f;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

import renvaza.VisuPage;
import renvaza.VisuParent;

public class PageParsersTest {

	@Test
	public void languageFileWithTwoListedLanguagesMissingKeepsTheOthers() {
		// The language list names three languages but only french has a section. Its key Lamp is
		// found as lamp, with the doubled quotes around the value removed.
		LanguageParser p = new LanguageParser("[sprachen]\n1=english\n2=deutsch\n3=french\n"
				+ "[french]\nLamp=''Lampe''\n", new Hashtable(), null);
		p.parse();
		assertEquals("Lampe", ((Hashtable) p.getTranslations().get("french")).get("lamp"));
	}

	@Test
	public void visualTextKeepsColonsInItsValues() {
		// Only the first colon after the language name splits the line, so the rest, with its own
		// colons, is the value. The item is stored under its name between hash signs.
		VisualTextParser p = new VisualTextParser("#VISUALTEXT_ITEM [1] Clock\n#english: Time: 12:00\n"
				+ "#END_VISUALTEXT_ITEM\n", new Hashtable());
		p.parse();
		assertEquals("Time: 12:00", ((Hashtable) p.getItems().get("#Clock#")).get("english"));
	}

	static VisuPage page(String elements) throws Exception {
		// The one-element array lets the anonymous VisuParent hand out the parsed page so that
		// this method can return it.
		final VisuPage[] page = new VisuPage[1];
		new VisualParser(new VisuParent() {
			public void setVisualList(VisuPage list) { page[0] = list; }
			public VisuPage getVisualList() { return page[0]; }
		}).parse(new StringReader("<visualisation>" + elements + "</visualisation>"));
		return page[0];
	}

	static final String SIMPLE = "<element type=\"simple\"><rect>0,0,10,10</rect></element>",
			UNKNOWN = "<element type=\"meter\">";

	@Test
	public void unsupportedElementsAreSkippedWithTheirChildrenAndNothingElse() throws Exception {
		// UNKNOWN is an unclosed meter element. In the first case it is closed after the two
		// SIMPLEs, which are dropped with it, leaving no elements. In the second case the group
		// keeps its SIMPLE child and counts as one element, while the nested meter is skipped.
		assertEquals(0, page(UNKNOWN + SIMPLE + SIMPLE + "</element>").size());
		assertEquals(1, page("<element type=\"group\"><rect>0,0,10,10</rect>" + SIMPLE + UNKNOWN
				+ "</element></element>").size());
	}
}
