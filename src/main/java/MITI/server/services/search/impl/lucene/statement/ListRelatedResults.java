/*
 * Finds objects related to a given object: it runs the caller's query, ranks the hits by score,
 * and returns up to limit pairs of object id and score. The given object itself is left out.
 * Reading stops at the first hit whose score is zero. The constructor fixes the sort to SCORE and
 * the business flag to true. The base buildQuery adds tag boosting before the search, and the
 * elapsed time is logged at the end.
 */
package MITI.server.services.search.impl.lucene.statement;

import MITI.messages.MIRSearch.SEARCH;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.search.impl.lucene.LuceneIndex;
import MITI.server.services.search.lucene.LuceneSort;
import MITI.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;

public class ListRelatedResults extends SearchIndexBase<Pair<ObjectIdentifier, Float>> {
        public static final float SEMANTIC_TYPE_SIMILARITY_BOOST = 50f;
	public static final float TERM_SIMILARITY_BOOST = 200f;
	public static final float NAME_SIMILARITY_BOOST = 1f;
	private ObjectIdentifier objId;
	private int limit;
	
	public ListRelatedResults(ObjectIdentifier objId, Query query, int limit) {
		// The sort is always SCORE here, so the name-sort branches in search do not apply unless
		// the sort field is changed later.
		super(query, LuceneSort.SCORE, true);
		this.objId = objId;
		this.limit = limit;
	}
	
	@Override
	public List<Pair<ObjectIdentifier, Float>> search() throws ServiceException {		
		List<Pair<ObjectIdentifier, Float>> list = new ArrayList<>();
		buildQuery();
                long millis = System.currentTimeMillis();
                Sort sort = null;
                // With the SCORE sort, sort stays null and LuceneIndex.search returns hits in
                // relevance order.
                if (this.sort == LuceneSort.NAME) {
                    sort = new Sort(new SortField("NameOrder", new LuceneNameComparator()));
                } else if (this.sort == LuceneSort.BUSINESS_NAME) {                    
                    sort = new Sort(new SortField("BusinessNameOrder", new LuceneNameComparator()));
                }
		// limit caps the hits fetched before objId is removed, so the list can hold one fewer than
		// limit.
		// one searcher finds the hits and reads them, so a commit in between can't change what an id refers to
		IndexSearcher searcher = LuceneIndex.acquireSearcher();
		TopDocs res = null;
		try {
			res = LuceneIndex.search(searcher, query, limit, sort);
			if (res != null) {
                            for (ScoreDoc scoreDoc : res.scoreDocs) {
                                // Under score ordering, hits come in descending score, so once one
                                // hit scores zero, every later hit does too, and the loop can
                                // stop.
                                if (scoreDoc.score == 0)
                                    break;
                                Document doc = LuceneIndex.getDocument(searcher, scoreDoc);
                                ObjectIdentifier objId = LuceneIndex.getObjectIdentifier(doc);
                                // The local objId shadows the field, so the field is read through
                                // this.objId to skip the object the search started from.
                                if (!objId.equals(this.objId))
                                    list.add(new Pair<>(objId, scoreDoc.score));
                            }
                            // Explains at most min(limit, totalHits) hits, starting at the first.
                            // For limit 10 and 4 total hits, 4 are explained.
                            this.explainTopDocs(searcher, this.query, res.scoreDocs, 1, (int) Math.min(this.limit, res.totalHits));
                        }
		} finally {
			LuceneIndex.releaseSearcher(searcher);
		}
                millis = System.currentTimeMillis() - millis;
                // The log records the total matching hits and the number of pairs kept. The second
                // can be smaller because of the zero-score stop and the excluded object.
                SEARCH.DBG_TIME_LIST_RES.log(new Object[] {String.valueOf(millis), String.valueOf((res != null ? res.totalHits : 0L)),
                                                                        String.valueOf(list.size()),this.getQueryString(this.query)});
		return list;
	}
}
