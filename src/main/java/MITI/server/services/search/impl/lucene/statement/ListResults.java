/*
 * Returns one page of object ids for a query, optionally restricted to given object ids or to
 * their children. search runs buildQuery, which adds the base tag boosting and an id filter. It
 * then chooses relevance order or a name order, asks LuceneIndex for the page's hits, and reads
 * each hit's identifier through the same searcher. In debug mode the hits are explained, and the
 * timing is logged with the total hit count.
 */
package MITI.server.services.search.impl.lucene.statement;

import MITI.messages.MIRSearch.SEARCH;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.filters.Page;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.search.impl.lucene.LuceneIndex;
import MITI.server.services.search.lucene.LuceneSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

public class ListResults extends SearchIndexBase<ObjectIdentifier> {
	/**
	 * Must be non-null: startOffset and getPageSize are called on it without a null check.
	 */
	private Page page;
	private TreeSet<ObjectIdentifier> objectIds = new TreeSet<>();
	/**
	 * Chooses whether added ids are matched against ParentId or Id. The last addObjectIds call
	 * sets it for all stored ids.
	 */
	private boolean filterParents;

	public ListResults(Query query, LuceneSort sort, boolean business, Page page) {
		super(query, sort, business);
		this.page = page;
		this.filterParents = false;
	}

	public Collection<ObjectIdentifier> getObjectIds() {
		return objectIds;
	}

	public void addObjectIds(Collection<ObjectIdentifier> objIds, boolean filterParents) {
		objectIds.addAll(objIds);
		this.filterParents = filterParents;
	}

	@Override
	protected Query buildQuery() throws ServiceException {
		super.buildQuery();
		if (!getObjectIds().isEmpty()) {
			BooleanQuery.Builder builder = new BooleanQuery.Builder();
			BooleanQuery.Builder subquery = new BooleanQuery.Builder();
			// For ids A and B with filterParents false, the filter is Id:A OR Id:B. Each id
			// appears once because objectIds is a TreeSet.
			for (ObjectIdentifier id : getObjectIds()) {
				Query query = new TermQuery(
						new Term(filterParents ? "ParentId" : "Id", id.serialize()));
				subquery.add(query, BooleanClause.Occur.SHOULD);
			}
			// FILTER narrows the hits without changing their scores, so relevance still comes from
			// the caller's query.
			builder.add(subquery.build(), BooleanClause.Occur.FILTER);
			if (this.query != null)
				builder.add(this.query, BooleanClause.Occur.MUST);

			this.query = builder.build();
		}
		return this.query;
	}

	@Override
	public List<ObjectIdentifier> search() throws ServiceException {
		List<ObjectIdentifier> list = new ArrayList<>();
		int total = 0;
		int page_start = page.startOffset();

		buildQuery();

		long millis = System.currentTimeMillis();
		Sort sort = null;
		// A sort order of 1 reverses only the name sorts. Relevance order ignores it.
		boolean reverse = (page != null && page.getSortOrder() == 1);
		if (this.sort == LuceneSort.NAME) {
			// NameOrder values are compared case-insensitively, with digit runs handled by
			// AlphaNumericComparator, not by raw bytes.
			sort = new Sort(new SortField("NameOrder", new LuceneNameComparator(), reverse));
		} else if (this.sort == LuceneSort.BUSINESS_NAME) {
			sort = new Sort(new SortField("BusinessNameOrder", new LuceneNameComparator(), reverse));
		}
		// startOffset is 1-based, so one is subtracted to get the number of hits to skip. A start
		// of 21 with size 20 returns hits 21 to 40.
		// one searcher finds the hits and reads them, so a commit in between can't change what an id refers to
		IndexSearcher searcher = LuceneIndex.acquireSearcher();
		try {
			TopDocs res = LuceneIndex.search(searcher, query, page_start - 1, page.getPageSize(), sort);
			if (res != null) {
				// totalHits counts every match, not just this page. For 95 matches, page start 81
				// and size 20, total is 95 and the list holds 15 ids.
				total = (int) res.totalHits;
				for (ScoreDoc scoreDoc : res.scoreDocs) {
					Document doc = LuceneIndex.getDocument(searcher, scoreDoc);
					ObjectIdentifier objId = LuceneIndex.getObjectIdentifier(doc);
					list.add(objId);
				}

				// Explains every hit on this page, starting from the first.
				explainTopDocs(searcher, this.query, res.scoreDocs, 1, list.size());
			}
		} finally {
			LuceneIndex.releaseSearcher(searcher);
		}

		millis = System.currentTimeMillis() - millis;
		SEARCH.DBG_TIME_LIST_RES.log(new Object[] { String.valueOf(millis), String.valueOf(total),
				String.valueOf(list.size()), getQueryString(this.query) });
		return list;
	}
}
