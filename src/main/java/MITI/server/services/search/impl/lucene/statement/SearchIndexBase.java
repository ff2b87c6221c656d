/*
 * Abstract base for Lucene search statements. It holds the query, the sort choice and the business
 * flag. Subclasses implement search and call buildQuery first. The base buildQuery wraps the
 * current query in a FunctionScoreQuery driven by TagBoostValuesSource, and subclasses add their
 * own clauses on top. getQueryString and explainTopDocs support the timing and score-explanation
 * logs that the subclasses write after a search.
 */
package MITI.server.services.search.impl.lucene.statement;

import MITI.messages.MIRSearch.SEARCH;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.search.impl.lucene.LuceneIndex;
import MITI.server.services.search.lucene.LuceneSort;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.queries.function.FunctionScoreQuery;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;

public abstract class SearchIndexBase<T> {

	/**
	 * The most groups GetStats reads from a grouping search.
	 */
	protected static final int MAX_FACETS = 1000;
	protected LuceneSort sort;
	protected boolean business;
	protected Query query = null;

	public SearchIndexBase() {

	}

	protected SearchIndexBase(Query query, LuceneSort sort, boolean business) {
		this.query = query;
		this.sort = sort;
		this.business = business;
		// This is a static, JVM-wide setting. Raising the clause limit lets id filters with any
		// number of SHOULD clauses build without a too-many-clauses error.
		BooleanQuery.setMaxClauseCount(Integer.MAX_VALUE);
	}

	protected abstract List<T> search() throws ServiceException;

	protected Query buildQuery() throws ServiceException {
		// Each call wraps the current query again, so a statement should build its query once
		// before each search.
		query = new FunctionScoreQuery(query, new TagBoostValuesSource());
		return this.query;
	}

	protected String getQueryString(Query query) {
		String queryStr = query.toString();
		// Long queries, such as large id filters, are cut to 1000 characters plus "..." so log
		// lines stay bounded.
		if (queryStr.length() > 1000)
			queryStr = queryStr.substring(0, 1000) + "...";
		return queryStr;
	}

	// 'from' is a 1-based position in scoreDocs, found by searcher
	protected void explainTopDocs(IndexSearcher searcher, Query query, ScoreDoc[] scoreDocs, int from, int count) {
		// Runs only in debug mode, and never under the NAME sort.
		if (!LuceneIndex.debug || sort == LuceneSort.NAME)
			return;

		for (int i = 0; i < count; i++) {
			try {
				// With from 1 and count n, this reads scoreDocs[0] through scoreDocs[n-1]. count
				// must not exceed scoreDocs.length - from + 1.
				ScoreDoc scoreDoc = scoreDocs[from - 1 + i];
				Document doc = searcher.doc(scoreDoc.doc);
				// ModelId and ObjectId must be stored as integer strings. A missing or non-numeric
				// value makes Integer.valueOf throw.
				ObjectIdentifier objId = new ObjectIdentifier(Integer.valueOf(doc.get("ModelId")),
						Integer.valueOf(doc.get("ObjectId")));
				// When explain is on, the full Lucene explanation is logged; otherwise only the
				// raw score is logged.
				if (LuceneIndex.explain) {
					SEARCH.EXPLAIN_SCORE.log(new Object[] { doc.get("NameString"), objId.serialize(),
							searcher.explain(query, scoreDoc.doc).toString() });
				} else {
					SEARCH.EXPLAIN_SCORE.log(new Object[] { doc.get("NameString"), objId.serialize(),
							String.valueOf(scoreDoc.score) });
				}
			} catch (IOException e) {
			}
		}
	}
}
