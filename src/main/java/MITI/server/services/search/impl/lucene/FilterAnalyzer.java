/*
 * Builds the token chain for filter fields. Text is split only on Unicode whitespace, passed
 * through a stop filter, and lower-cased unless case sensitivity was requested.
 */
package MITI.server.services.search.impl.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.StopwordAnalyzerBase;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.UnicodeWhitespaceTokenizer;

public class FilterAnalyzer extends StopwordAnalyzerBase {

	boolean caseSensitive = false;
	public FilterAnalyzer(boolean caseSensitive) {
		// With an empty stop set, the StopFilter in createComponents removes no tokens.
		super(CharArraySet.EMPTY_SET);
		
		this.caseSensitive = caseSensitive;
	}

	@Override
	protected Analyzer.TokenStreamComponents createComponents(String fieldName) {
		UnicodeWhitespaceTokenizer tk = new UnicodeWhitespaceTokenizer();
		TokenStream filter = new StopFilter(tk, stopwords);
		// Example: "Sales EU-West" becomes "sales" and "eu-west" when case-insensitive.
		// Punctuation stays inside tokens because splitting happens only on whitespace.
		if (!caseSensitive) {
			filter = new LowerCaseFilter(filter);
		}
		return new Analyzer.TokenStreamComponents(tk, filter) {
            @Override
            protected void setReader(final Reader reader) {
                super.setReader(reader);
            }
        };
	}
}
