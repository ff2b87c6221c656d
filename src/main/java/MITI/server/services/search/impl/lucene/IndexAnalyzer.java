/*
 * Routes each Lucene field to one of two analyzers built with the same case setting. Fields that
 * LuceneFields.isFilterableAttributeField accepts go to a FilterAnalyzer, and all others go to a
 * SearchAnalyzer. tokenizeText uses the same routing, so callers get the terms a field's value
 * would be indexed as.
 */
package MITI.server.services.search.impl.lucene;

import MITI.server.services.common.ServiceException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.DelegatingAnalyzerWrapper;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class IndexAnalyzer extends DelegatingAnalyzerWrapper {
	public static final String SEARCH_FIELD = "SearchField";
	public static final String FILTER_FIELD = "FilterField";
	
	private SearchAnalyzer searchAnalyzer = null;
	private FilterAnalyzer filterAnalyzer = null;
	final Map<String, Analyzer> fieldAnalyzers = new TreeMap<String, Analyzer>();
	public IndexAnalyzer(boolean caseSensitive) {
		// Per-field reuse caches token stream components separately for each field name.
		super(PER_FIELD_REUSE_STRATEGY);
		searchAnalyzer = new SearchAnalyzer(caseSensitive);
		filterAnalyzer = new FilterAnalyzer(caseSensitive);
		
		fieldAnalyzers.put(SEARCH_FIELD, searchAnalyzer);
		fieldAnalyzers.put(FILTER_FIELD, filterAnalyzer);
	}

	@Override
	public Analyzer getWrappedAnalyzer(String fieldName) {
		if (LuceneFields.isFilterableAttributeField(fieldName)) {
			return fieldAnalyzers.get(FILTER_FIELD);
		} else {
			return fieldAnalyzers.get(SEARCH_FIELD);
		}
	}

	public List<String> tokenizeText(String fieldName, String value) throws ServiceException {
		Analyzer analyzer = getWrappedAnalyzer(fieldName);
		List<String> terms = new ArrayList<>();
		TokenStream tk = null;
		// A null value yields an empty list rather than an exception.
		if (value != null) {
			try {
				// Example: for field "attf_5" in a case-insensitive index, "Foo Bar" yields
				// ["foo", "bar"].
				tk = analyzer.tokenStream(fieldName, new StringReader(value));
				
				if (tk != null) {
					// The TokenStream contract requires reset before the first incrementToken.
					// Closing afterwards lets the analyzer hand the stream out again on the next
					// call.
					tk.reset();
					
					while (tk.incrementToken()) {
						CharTermAttribute term = tk.getAttribute(CharTermAttribute.class);
						terms.add(term.toString());
					}
					tk.close();
				}
			} catch (IOException e) {
				throw new ServiceException(e.getMessage(), e);
			}
		}
		return terms;
	}
}
