/*
 * Counts the hits of a query, optionally restricted to a set of object ids. Callers may call
 * addObjectIds before search. search then runs buildQuery: the base class wraps the query for tag
 * boosting, and if any ids were added, the query is combined with a filter that requires one of
 * those ids. The count comes from LuceneIndex.count. It is returned as a one-element list and
 * logged with the elapsed time.
 */
package MITI.server.services.search.impl.lucene.statement;

import MITI.messages.MIRSearch.SEARCH;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.search.impl.lucene.LuceneIndex;
import MITI.server.services.search.lucene.LuceneSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class GetCount extends SearchIndexBase<Integer> {
    private TreeSet<ObjectIdentifier> objectIds = new TreeSet<ObjectIdentifier>();
    /**
     * A single flag applies to every stored id. The most recent addObjectIds call sets it, even
     * for ids added earlier.
     */
    private boolean filterParents = false;

    public GetCount(Query query, boolean business) {
        super(query, LuceneSort.NONE, business);
    }

    public Collection<ObjectIdentifier> getObjectIds() {
        return objectIds;
    }

    /**
     * Ids accumulate across calls. The TreeSet drops duplicates, so an id added twice yields one
     * term clause.
     */
    public void addObjectIds(Collection<ObjectIdentifier> objIds, boolean filterParents) {
        objectIds.addAll(objIds);
        this.filterParents = filterParents;
    }

    @Override
    protected Query buildQuery() throws ServiceException {
        super.buildQuery();
        if (!this.getObjectIds().isEmpty()) {
            BooleanQuery.Builder builder = new BooleanQuery.Builder();
            BooleanQuery.Builder subquery = new BooleanQuery.Builder();
            for (ObjectIdentifier id : this.getObjectIds()) {
                // With ids A and B and filterParents true, the subquery is ParentId:A OR
                // ParentId:B. This matches the children of those objects rather than the objects
                // themselves.
                Query query = new TermQuery(new Term(filterParents ? "ParentId" : "Id", id.serialize()));
                subquery.add(query, BooleanClause.Occur.SHOULD);
            }
            // FILTER restricts hits without adding to the score. Because the subquery has only
            // SHOULD clauses, a hit must match at least one id.
            builder.add(subquery.build(), BooleanClause.Occur.FILTER);
            if (this.query != null)
                builder.add(this.query, BooleanClause.Occur.MUST);

            this.query = builder.build();
        }
        return this.query;
    }

    public ArrayList<Integer> search() throws ServiceException {
        long millis = System.currentTimeMillis();
        buildQuery();
        int hits = LuceneIndex.count(this.query);
        ArrayList<Integer> results = new ArrayList<Integer>();
        results.add(hits);
        millis = System.currentTimeMillis() - millis;
        // The hit count is logged twice: once as the total and once as the number returned.
        SEARCH.DBG_TIME_LIST_RES.log(new Object[] {String.valueOf(millis), hits, hits, this.getQueryString(this.query)});
        return results;
    }
}
