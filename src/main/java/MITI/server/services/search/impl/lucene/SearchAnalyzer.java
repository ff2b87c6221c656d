package MITI.server.services.search.impl.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.StopwordAnalyzerBase;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.charfilter.MappingCharFilter;
import org.apache.lucene.analysis.charfilter.NormalizeCharMap;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * Analyser with filters that map dots, underscores, apostrophes and colons to spaces in the document / query sent in
 * and out of the Lucene search engine through {@link MappingCharFilter}.
 * 
 */
public final class SearchAnalyzer extends StopwordAnalyzerBase {

	boolean caseSensitive = false;

	/**
	 * Creates a new analyser.
	 * 
	 * @param caseSensitive If the analyser should analyse text in a case sensitive manner.
	 */
	public SearchAnalyzer(boolean caseSensitive) {
		// use empty stop word set
		super(CharArraySet.EMPTY_SET);
		this.caseSensitive = caseSensitive;
	}

	@Override
	protected TokenStreamComponents createComponents(String fieldName) {
		final Tokenizer source = new StandardTokenizer();
		TokenStream result = null;

		// set up token chain
		if (!caseSensitive) {
			// Lowercasing comes before the stop filter, so stop words would match in lowercase
			// form.
			result = new LowerCaseFilter(source);
			result = new StopFilter(result, stopwords);
		} else {
			// The stop set is empty, so StopFilter removes no tokens.
			result = new StopFilter(source, stopwords);
		}

		return new TokenStreamComponents(source, result);
	}

	@Override
	protected Reader initReader(String fieldName, Reader reader) {
		// set mappings for . _ ' and :
		NormalizeCharMap.Builder charMapBuilder = new NormalizeCharMap.Builder();
		// Mapping happens before tokenizing. For example, "a.b_c:d" is split into the tokens a, b,
		// c and d.
		charMapBuilder.add(".", " ");
		charMapBuilder.add("_", " ");
		charMapBuilder.add("'", " ");
		charMapBuilder.add(":", " ");
		NormalizeCharMap charMap = charMapBuilder.build();

		return new MappingCharFilter(charMap, reader);

	}
}
