/*
 * Suggests completions for a typed prefix. The query requires a NameString term that starts with
 * the prefix, together with any caller query. Every hit's NameString value is collected, and up to
 * limit values are returned, the most common first. buildQuery is overridden without calling the
 * base version, so these queries get no tag-boost wrapping.
 */
package MITI.server.services.search.impl.lucene.statement;

import MITI.server.services.common.ServiceException;
import MITI.server.services.search.impl.lucene.LuceneIndex;
import MITI.server.services.search.lucene.LuceneSort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;

public class AutoComplete extends SearchIndexBase<String> {
    private String prefix = null;
    private int limit;

    public AutoComplete(Query query, String prefix, int limit) {
        super(query, LuceneSort.SCORE, true);        
        // PrefixQuery matches raw index terms without analysis, so the prefix is lowercased before
        // it is compared. A null prefix throws here.
        this.prefix = prefix.toLowerCase();
        this.limit = limit;
    }

    @SuppressWarnings("deprecation")
	@Override
    protected Query buildQuery() throws ServiceException {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        Query query = new PrefixQuery(new Term("NameString", this.prefix));
        builder.add(query, BooleanClause.Occur.MUST);        
        // If there is no caller query, the prefix clause alone decides the hits.
        if (this.query != null)
            builder.add(this.query, BooleanClause.Occur.MUST);

        this.query = builder.build();
        System.out.println("Lucene search query=" + this.query.toString());
        return this.query;
    }

    @Override
    public ArrayList<String> search() throws ServiceException {
        final ArrayList<String> results = new ArrayList<>();    
        // buildQuery replaces this.query with the combined query, so it must run before the
        // searcher uses this.query.
        buildQuery();
        IndexSearcher searcher = LuceneIndex.acquireSearcher();
        try {
            AllHitsFieldValuesCollector collector = new AllHitsFieldValuesCollector("NameString");
            searcher.search(this.query, collector);
            // Values are ranked by hit frequency and then by shorter length, as
            // AllHitsFieldValuesCollector defines.
            Collection<String> tresults = collector.getTopFreqValues(limit);
            for (String suggest : tresults) {
            	results.add(suggest);
            }
         } catch (IOException e) {
            throw new ServiceException(e.getMessage(), e);
        } finally {
            // The searcher is released in finally, so an IOException does not leave it held.
            LuceneIndex.releaseSearcher(searcher);
        }
        return results;
    }

}
