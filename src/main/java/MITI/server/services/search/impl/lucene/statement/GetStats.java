/*
 * Counts hits per group of a facet field and returns one SearchStatistic per group, ordered by
 * ascending id. The search first builds the tag-boosted query from the base class, then groups the
 * hits with Lucene's GroupingSearch. Group values are collected into an id-to-count TreeMap, which
 * is then converted to the returned list.
 */
package MITI.server.services.search.impl.lucene.statement;

import MITI.server.services.common.ServiceException;
import MITI.server.services.search.SearchStatistic;
import MITI.server.services.search.impl.lucene.LuceneIndex;
import MITI.server.services.search.lucene.LuceneSort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.grouping.GroupDocs;
import org.apache.lucene.search.grouping.GroupingSearch;
import org.apache.lucene.search.grouping.TopGroups;
import org.apache.lucene.util.BytesRef;

public class GetStats extends SearchIndexBase<SearchStatistic> {
    /**
     * The TreeMap keeps group ids sorted. It is a field and is never cleared, so a second search
     * on the same object merges its counts into the earlier entries.
     */
    private Map<Integer, Integer> map;
    private int statsType;
	
	public GetStats(Query query, boolean business, int statsType) {
		super(query, LuceneSort.NONE, business);
        this.map = new TreeMap<>();
        this.statsType = statsType;
    }

    /**
     * A statsType of 1 groups by entity type: BusinessType when business is set, otherwise
     * EntityType. Any other statsType groups by ModelId.
     */
    private String getFacetFieldName() {
        if(statsType == 1)
            return business ? "BusinessType" : "EntityType";
        return "ModelId";
    }

    @Override
    public ArrayList<SearchStatistic> search() throws ServiceException {
    	buildQuery();
        IndexSearcher searcher = LuceneIndex.acquireSearcher();
        try {
            GroupingSearch groupingSearch = new GroupingSearch(getFacetFieldName());
            groupingSearch.setAllGroups(true);
            // Offset 0 and MAX_FACETS (1000) cap the number of groups read. Groups beyond the
            // first 1000 are left out of the statistics.
            TopGroups<BytesRef> groups = groupingSearch.search(searcher, this.query, 0, MAX_FACETS);
            // Documents without the field fall into a null group, which is recorded as id 0. A
            // non-numeric group value makes Integer.valueOf throw NumberFormatException.
            for(GroupDocs<BytesRef> group: groups.groups)
                map.put(Integer.valueOf(group.groupValue == null ? "0" : group.groupValue.utf8ToString()), (int) group.totalHits);
        } catch (IOException e) {
            throw new ServiceException(e.getMessage(), e);
        } finally {
            LuceneIndex.releaseSearcher(searcher);
        }

        ArrayList<SearchStatistic> list = new ArrayList<>();
	    for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
	        SearchStatistic stat = new SearchStatistic();
	        stat.setId(entry.getKey());
	        stat.setCount(entry.getValue());
            list.add(stat);
        }
		return list;
	}
}
