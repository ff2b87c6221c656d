/*
 * Declares the search service's calls as abstract methods. One group is the session-checked
 * technical searches and counts over a model's objects, plus the index status of an object's
 * model. The other runs Lucene queries over the index and returns object identifiers, counts, name
 * completions, statistics, scored related hits and custom attribute usage. Every call but
 * mergeDeletes can fail with an authentication, authorization or service exception.
 */
package MITI.server.services.search;

import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.common.external.AttributeType;
import MITI.server.services.common.external.CustomAttribute;
import MITI.server.services.common.external.Entity;
import MITI.server.services.common.filters.Page;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.common.mir.SearchText;
import MITI.server.services.search.lucene.LuceneSort;
import MITI.util.Pair;

import java.util.Collection;
import java.util.List;

import org.apache.lucene.search.Query;

/**
 * The search service: technical searches over models, and queries over the search index.
 */
public abstract class Search
{
	/**
	 * The tests pass null for each filter they leave out. With modelIds given, the memory
	 * implementation searches those models in place of modelId's and skips ids it has no model
	 * for.
	 */
	public abstract Entity[] searchTechnicalEntities(SessionHandle sessionId, ObjectIdentifier modelId, AttributeType[] filters, int[] modelIds, int[] entityTypes, SearchText text, int[] searchProperties, Page page, boolean sorted)
			throws AuthenticationException, AuthorizationException, ServiceException;

	public abstract int countTechnicalEntities(SessionHandle sessionId, ObjectIdentifier modelId, int[] modelIds, int[] entityTypes, SearchText text, int[] searchProperties)
			throws AuthenticationException, AuthorizationException, ServiceException;

	public abstract SearchIndexStatus getSearchIndexStatus(SessionHandle sessionId, ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException;

	/**
	 * Unlike getSearchIndexStatus, the tests read a settled result from this call: FAILED once
	 * indexing the model has failed.
	 */
	public abstract SearchIndexStatus waitForSearchIndex(SessionHandle sessionId, ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException;

	public abstract void mergeDeletes() throws ServiceException;

	/**
	 * page picks a slice of the ordered hits. The tests call it with business set to true.
	 */
	public abstract List<ObjectIdentifier> search(Query query, LuceneSort sort, Page page, boolean business) throws AuthenticationException, AuthorizationException, ServiceException;

	/**
	 * In SearchDbImpl, as the tests show, includeMode false keeps only the given ids that match,
	 * and true keeps matching children of the given ids.
	 */
	public abstract List<ObjectIdentifier> search(Query query, LuceneSort sort, boolean business, Collection<ObjectIdentifier> ids, boolean includeMode) throws AuthenticationException, AuthorizationException, ServiceException;

	public abstract int count(Query query, boolean business) throws AuthenticationException, AuthorizationException, ServiceException;

	/**
	 * The tests get lowercase names starting with the prefix, matched without regard to case. The
	 * most frequent names come first, at most limit of them, and no match gives an empty list.
	 */
	public abstract List<String> autoComplete(Query query, String prefix, int limit) throws AuthenticationException, AuthorizationException, ServiceException;

	/**
	 * In the tests, statsType 1 groups the hits by type and 2 by model. The counts of the groups
	 * add up to the number of hits.
	 */
	public abstract SearchStatistic[] getStatistics(Query query, boolean business, int statsType) throws AuthenticationException, AuthorizationException, ServiceException;

	/**
	 * The tests get hits other than id itself, paired with their scores, highest score first.
	 */
	public abstract List<Pair<ObjectIdentifier, Float>> searchRelatedResults(ObjectIdentifier id, Query query, int limit) throws AuthenticationException, AuthorizationException, ServiceException;

	/**
	 * The tests get 0 for an attribute that no object uses.
	 */
	public abstract int countCustomAttributeUsage(CustomAttribute attribute) throws AuthenticationException, AuthorizationException, ServiceException;
}
