/*
 * Adds an expr-string tag that keeps the raw expression text alongside the term list.
 * getExpression returns an empty string when no expr-string was seen.
 */
package renvaza.f;

public class ExpressionList extends ElementList{
		private String expression;
	
		public void addEntry(String tag, String value) {
			super.addEntry(tag, value);
			value = value.trim();
			if (tag.equalsIgnoreCase("expr-string")) {
				// A later expr-string replaces an earlier one. The base class ignores this tag.
				expression = value;
			}
		}

		public String getExpression() {
			if (expression != null) {
				return expression;
			} 
			else 
			{
				return "";
			}
		}
		
		public boolean isElementTag(String tag) {
			return super.isElementTag(tag) || tag.equalsIgnoreCase("expr-string");
		}
}
