/*
 * Pages through query hits cursor-style. Each searchAfter call returns up to maxHits object ids
 * that follow afterDoc, then moves afterDoc to the last hit it returned, so successive calls walk
 * through all hits. A null afterDoc starts from the first hit. afterDoc becomes null again when a
 * call finds no hits. The plain search method is unsupported, so searchAfter is the only way to
 * get results. Sort direction comes from the reverse flag, not from a Page.
 */
package MITI.server.services.search.impl.lucene.statement;

import MITI.messages.MIRSearch.SEARCH;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.search.impl.lucene.LuceneIndex;
import MITI.server.services.search.lucene.LuceneSort;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;

public class ResultCollector extends SearchIndexBase<ObjectIdentifier>
{    
    /**
     * The cursor that is carried between calls. Callers can read it with getAfterDoc to resume
     * paging later.
     */
    private ScoreDoc afterDoc;
    /**
     * Reverses the name sorts only. Relevance order ignores it.
     */
    boolean reverse = false;    

    public ResultCollector(Query query, LuceneSort sort, boolean business, ScoreDoc afterDoc, boolean reverse) {
        super(query, sort, business);
        this.afterDoc = afterDoc;
        this.reverse = reverse;
    }

    @Override
    protected List<ObjectIdentifier> search() throws ServiceException {
        // Always throws, because results come only from searchAfter.
        throw new ServiceException("Not supported!");
    }
    
    public ScoreDoc getAfterDoc() {
        return this.afterDoc;
    }

    public List<ObjectIdentifier> searchAfter(int maxHits) throws ServiceException {        
        List<ObjectIdentifier> list = new ArrayList<ObjectIdentifier>();
        int total = 0;

        // buildQuery runs on each call, and the base version wraps the current query in a new
        // tag-boost query every time.
        buildQuery();

        long millis = System.currentTimeMillis();
        Sort sort = null;
        if (this.sort == LuceneSort.NAME) {
            sort = new Sort(new SortField("NameOrder", new LuceneNameComparator(), this.reverse));
        } else if (this.sort == LuceneSort.BUSINESS_NAME) {
            sort = new Sort(new SortField("BusinessNameOrder", new LuceneNameComparator(), this.reverse));
        }
        // one searcher finds the hits and reads them, so a commit in between can't change what an id refers to
        IndexSearcher searcher = LuceneIndex.acquireSearcher();
        try {
            // The offset is 0 because afterDoc, not a skip count, marks the position.
            TopDocs res = LuceneIndex.searchAfter(searcher, this.afterDoc, query, 0, maxHits, sort);
            if (res != null) {
                total = (int) res.totalHits;
                // If the first call with maxHits 50 returns 50 hits, the cursor becomes hit 50 and
                // the next call starts at hit 51. An empty page sets the cursor to null, so a
                // caller can stop once the returned list is empty.
                if (res.scoreDocs.length > 0)
                    this.afterDoc = res.scoreDocs[res.scoreDocs.length - 1];
                else
                    this.afterDoc = null;
                for (ScoreDoc scoreDoc : res.scoreDocs) {
                    Document doc = LuceneIndex.getDocument(searcher, scoreDoc);
                    ObjectIdentifier objId = LuceneIndex.getObjectIdentifier(doc);
                    list.add(objId);
                }
                // Explains every hit returned by this call, starting from the first.
                this.explainTopDocs(searcher, this.query, res.scoreDocs, 1, list.size());
            } else
                this.afterDoc = null;
        } finally {
            LuceneIndex.releaseSearcher(searcher);
        }
        millis = System.currentTimeMillis() - millis;
        // total is every match of the query, not only the hits after the cursor.
        SEARCH.DBG_TIME_LIST_RES.log(new Object[] {String.valueOf(millis), String.valueOf(total), 
                                                   String.valueOf(list.size()),this.getQueryString(this.query)});

        return list;
    }   
}
