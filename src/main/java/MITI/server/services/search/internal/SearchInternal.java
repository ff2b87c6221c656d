/*
 * Adds to the search service the calls that other server code uses to keep the index and page
 * through it. These are custom attribute lookup by id or path, removal of one model's or one
 * object's documents, recording models whose indexing failed, a batch cursor over the hits, and a
 * count limited to given ids or their children.
 */
package MITI.server.services.search.internal;

import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.common.external.CustomAttribute;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.search.Search;
import MITI.server.services.search.lucene.LuceneSort;

import java.util.Collection;
import java.util.List;

import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;

/**
 * The calls of the search service that the server's own parts make: index upkeep and cursor paging.
 */
public abstract class SearchInternal extends Search
{
	public abstract CustomAttribute getCustomAttribute(int attributeId) throws AuthenticationException, AuthorizationException, ServiceException;

	public abstract CustomAttribute getCustomAttribute(SessionHandle sessionId, String path) throws AuthenticationException, AuthorizationException, ServiceException;

	public abstract void deleteModel(ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException;

	public abstract void deleteObject(ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException;

	public abstract void addIndexFailedModelId(Integer modelId);

	/**
	 * Starting from after, or from the first hit when after is null, this replaces the contents of
	 * results with up to limit ids and returns the cursor for the next call. With five hits and
	 * limit 2, the tests get batches of 2, 2 and 1, then a null return with results left empty.
	 * sortReversed reads the order backwards.
	 */
	public abstract ScoreDoc searchAfter(ScoreDoc after, int limit, Query query, LuceneSort sort, boolean business, boolean sortReversed, List<ObjectIdentifier> results) throws AuthenticationException, AuthorizationException, ServiceException;

	/**
	 * includeMode works as in the search overload over ids. In the tests, [5:2] with true counts
	 * its 3 matching children, and [5:2, 8:3] with false counts the 2 ids themselves.
	 */
	public abstract int count(Query query, boolean business, Collection<ObjectIdentifier> ids, boolean includeMode) throws AuthenticationException, AuthorizationException, ServiceException;
}
