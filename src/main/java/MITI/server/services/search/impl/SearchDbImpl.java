/*
 * Keeps a Lucene search index in step with the metadata repository and answers searches against
 * it. Indexing reads entities, extra properties, relationships and properties from the database
 * through statement objects and feeds them to a SearchIndexWriter. Whole models are re-indexed as
 * tasks on a five-thread pool, while single objects and deletions run on the caller's thread and
 * commit at once. init opens the index and starts a background thread that builds it for the
 * listed models. The failed-model set links indexing tasks to status queries, and a shared counter
 * spaces commits; query methods wrap a Lucene Query in a statement object and return its results.
 */
package MITI.server.services.search.impl;

import MITI.messages.MIRSearch.SEARCH;
import MITI.server.services.Services;
import MITI.server.services.authorization.Grantee;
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
import MITI.server.services.repository.ContextInfo;
import MITI.server.services.repository.ModelInfo;
import MITI.server.services.repository.Repository;
import MITI.server.services.search.SearchIndexStatus;
import MITI.server.services.search.SearchStatistic;
import MITI.server.services.search.impl.database.SearchDataSource;
import MITI.server.services.search.impl.database.statement.GetConfigEntities;
import MITI.server.services.search.impl.database.statement.GetIndexEntities;
import MITI.server.services.search.impl.database.statement.GetIndexExtraProperties;
import MITI.server.services.search.impl.database.statement.GetIndexProperties;
import MITI.server.services.search.impl.database.statement.GetIndexRelationships;
import MITI.server.services.search.impl.database.statement.GetModelEntities;
import MITI.server.services.search.impl.database.statement.GetModelExtraProperties;
import MITI.server.services.search.impl.database.statement.GetModelProperties;
import MITI.server.services.search.impl.database.statement.GetRepoEntities;
import MITI.server.services.search.impl.database.statement.GetRepoExtraProperties;
import MITI.server.services.search.impl.database.statement.GetRepoProperties;
import MITI.server.services.search.impl.lucene.IndexEntity;
import MITI.server.services.search.impl.lucene.IndexProperty;
import MITI.server.services.search.impl.lucene.IndexRelationship;
import MITI.server.services.search.impl.lucene.LuceneFields;
import MITI.server.services.search.impl.lucene.LuceneIndex;
import MITI.server.services.search.impl.lucene.SearchIndexWriter;
import MITI.server.services.search.impl.lucene.statement.AutoComplete;
import MITI.server.services.search.impl.lucene.statement.GetCount;
import MITI.server.services.search.impl.lucene.statement.GetStats;
import MITI.server.services.search.impl.lucene.statement.ListRelatedResults;
import MITI.server.services.search.impl.lucene.statement.ListResults;
import MITI.server.services.search.impl.lucene.statement.ResultCollector;
import MITI.server.services.search.internal.SearchInternal;
import MITI.server.services.search.lucene.LuceneSort;
import MITI.util.Pair;
import MITI.util.database.MIRDataSource;
import MITI.util.thread.SimpleTask;
import MITI.util.thread.SimpleThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.util.BytesRef;

public class SearchDbImpl extends SearchInternal
{
	public static final String HOME_DIR_NAME = "search/lucene";
	public static final String LOG_DIR_NAME = "logs/search";
	
	private Services services;
	private SessionHandle systemSession;
	/**
	 * Wraps the given data source; every statement that reads index content runs through it.
	 */
	protected final SearchDataSource ds;
	/**
	 * Five worker threads named luceneIndex run the addModel tasks; its active count also tells
	 * when model indexing has finished.
	 */
	private SimpleThreadPool executor;
	/**
	 * Starts at 1 and rises by one per indexed model; each successful compareAndSet in addModel
	 * lowers it by MODEL_COUNT.
	 */
	private AtomicInteger counter = new AtomicInteger(1);
	/**
	 * Batch size for commits during model indexing.
	 */
	private static final int MODEL_COUNT = 1000;
	private SearchQueryLogger queryLogger = null;
	/**
	 * Model ids whose addModel task failed. It is concurrent because pool threads add to it while
	 * status queries read it; this class never removes entries.
	 */
	private ConcurrentSkipListSet<Integer> indexFailedModelIds = new ConcurrentSkipListSet<>(); 
	
	public SearchDbImpl(Services services, SessionHandle systemSession, MIRDataSource ds)
	{
		this.services = services;
		this.systemSession = systemSession;
		this.ds = new SearchDataSource(ds);
		this.executor = new SimpleThreadPool("luceneIndex", 5);
	}

	/**
	 * Opens the index in indexDir and sets up query logging. It then returns while a background
	 * thread indexes the models the repository lists under sessionId.
	 */
	public void init(final SessionHandle sessionId, File indexDir, File queryLogFile) throws ServiceException
	{
		LuceneIndex.initialize(indexDir, false);
		initializeQueryLogger(queryLogFile);
		
		new Thread()
		{
			public void run() 
			{
				// The thread runs under the system session and clears it in finally, so the thread
				// keeps no session.
				SessionHandle.setUserSession(systemSession);
				try
				{
					Collection<ModelInfo> models = services.getRepository().listModels(sessionId, null, null);
					long start = System.currentTimeMillis();
					LuceneIndex.initializeIndex(SearchDbImpl.this, models);
					// Polls every 100 ms until no pool task is running, so the commit below also
					// covers addModel tasks still in flight.
					while (executor.getActiveCount() > 0)
						Thread.sleep(100);
					LuceneIndex.commit();
					LuceneIndex.cacheFiles();
					long totalTime = System.currentTimeMillis() - start;
					// Logs whole elapsed seconds; for example, 12345 ms is logged as 12.
					SEARCH.INIT_SEARCH_INDEX_DONE.log(String.valueOf(totalTime /1000));
				}
				catch(Exception e)
				{
					// Any failure only prints a stack trace and ends the thread; no model is
					// marked failed here.
					e.printStackTrace();
				}
				finally
				{
					SessionHandle.clear();
				}
			}
		}.start();
	}
	
	public void deinit()
	{
		// Shuts the indexing pool before the index itself.
		executor.close();
		LuceneIndex.deinit();
	}
	
	@Override
	public SearchIndexStatus getSearchIndexStatus(SessionHandle sessionId, ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException 
	{
		// Sorted set of model ids taken from saved contexts of objectId, skipping context types
		// 302, 401 and 402.
		TreeSet<Integer> modelIds = new TreeSet<Integer>();
		for (ContextInfo info : services.getRepository().getContextInfo(sessionId, objectId, true))
			if (info.isSaved() && info.getType() != 302 && info.getType() != 401 && info.getType() != 402)
				modelIds.add(info.getModelId());
		// With no qualifying model there is nothing to wait for, so the answer is READY.
		if (!modelIds.isEmpty())
		{
			// If all models are indexed the answer is READY. Otherwise one failed model gives
			// FAILED, and BUILDING is returned only if none failed. For example, ids {3, 7} with 3
			// not indexed and 7 failed give FAILED.
			if (LuceneIndex.areModelsIndexed(modelIds))
				return SearchIndexStatus.READY;
			for (Integer modelId : modelIds)
				if (indexFailedModelIds.contains(modelId))
					return SearchIndexStatus.FAILED;	
			return SearchIndexStatus.BUILDING;
		}
		else
			return SearchIndexStatus.READY;
	}
	
	/**
	 * Polls every 500 ms with no timeout until the status is READY or FAILED, asking the
	 * repository again each round. An interrupt ends the wait with the status so far.
	 */
	@Override
	public SearchIndexStatus waitForSearchIndex(SessionHandle sessionId, ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException
	{
		SearchIndexStatus indexStatus = getSearchIndexStatus(sessionId, objectId);
		while(indexStatus == SearchIndexStatus.BUILDING)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return indexStatus;
			}
			indexStatus = getSearchIndexStatus(sessionId, objectId);
		}
		return indexStatus;
	}

	@Override
	public Entity[] searchTechnicalEntities(SessionHandle sessionId, ObjectIdentifier modelId, AttributeType[] filters, int[] modelIds, int[] entityTypes, SearchText text, int[] searchProperties, Page page, boolean sorted) 
			throws AuthenticationException, AuthorizationException, ServiceException
	{
		return null;
	}

	@Override
	public int countTechnicalEntities(SessionHandle sessionId, ObjectIdentifier modelId, int[] modelIds, int[] entityTypes, SearchText text, int[] searchProperties) 
			throws AuthenticationException, AuthorizationException, ServiceException
	{
		return 0;
	}
	
	@Override
	public CustomAttribute getCustomAttribute(int attributeId) throws AuthenticationException, AuthorizationException, ServiceException
	{
		// Looks the attribute up with the system session, not a caller's session.
		return services.getRepository().getCustomAttribute(systemSession, attributeId);
	}
	
	@Override
	public CustomAttribute getCustomAttribute(SessionHandle sessionId, String path) throws AuthenticationException, AuthorizationException, ServiceException
	{
		return services.getRepository().getCustomAttribute(sessionId, path);
	}

	private ModelInfo getModelInfo(ObjectIdentifier identifier) throws AuthenticationException, AuthorizationException, ServiceException
	{
		// Any identifier whose model id equals the root's is replaced by Repository.ROOT itself;
		// the lookup always uses the system session.
		return services.getRepository().getModelInfo(systemSession, identifier.getModelId() == Repository.ROOT.getModelId()
				? Repository.ROOT
				: identifier);
	}

	/**
	 * Resolves the model on the caller's thread, then queues a full re-index of it on the pool and
	 * returns without waiting.
	 */
	public void addModel(ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException
	{
		final ModelInfo model = getModelInfo(objectId);
		SimpleTask submittedTask = new SimpleTask()
		{
			public Boolean internalCall()
			{
				try
				{
					SEARCH.INDEXING_MODEL.log(model.serialize());
					// Object id 0 selects the whole model.
					add(model, 0);
					// For example, when the counter reaches 1001, the compareAndSet resets it to 1
					// and this task commits; a task that loses that race commits only if it is the
					// only active task. Below 1001, a commit happens only when this is the last
					// active task.
					int current = counter.incrementAndGet();
					// commit after every MODEL_COUNT indexed models, or when this is the last running task
					if ((current > MODEL_COUNT  || executor.getActiveCount() == 1) &&
						(counter.compareAndSet(current, current - MODEL_COUNT) || executor.getActiveCount() == 1))
						LuceneIndex.commit();
				}
				catch (AuthenticationException|AuthorizationException|ServiceException e)
				{
					// The failure is logged and recorded, so getSearchIndexStatus can report
					// FAILED; the task still returns true.
					SEARCH.ERR_ADD_MODEL_FAILED.log(e, model.serialize(), e.getMessage());
					addIndexFailedModelId(model.getModelId());
				}
				return true; 
			}
		};
		
		executor.submit(submittedTask);
	}

	/**
	 * Re-indexes one object synchronously and commits at once.
	 */
	public void addObject(ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException
	{
		ModelInfo model = getModelInfo(objectId);
		add(model, objectId.getObjectId());
		LuceneIndex.commit();
	}

	private void add(ModelInfo model, int objectId) throws AuthenticationException, AuthorizationException, ServiceException
	{
		// Earlier entries for the model or object are removed first, so the re-index replaces them
		// instead of adding to them.
		delete(model, objectId);
		
		// Entities, extra properties and relationships are each read by their own statement and
		// handed to the writer. The properties statement then runs against that writer.
		SearchIndexWriter writer = new SearchIndexWriter(this, getIndexEntities(model, objectId),
			getIndexExtraProperties(model, objectId), getIndexRelationships(model, objectId));
		
		GetIndexProperties getProperties = null;
		// Type 305 models use the repository variants of the statements; all other types use the
		// model variants.
		if (model.getType() == 305)
			getProperties = new GetRepoProperties(writer, model.getModelId(), objectId);
		else
			getProperties = new GetModelProperties(writer, model.getModelId(), objectId);
		ds.executeStatement(getProperties);
	}

	private Collection<IndexEntity> getIndexEntities(ModelInfo model, int objectId) throws AuthenticationException,
			AuthorizationException, ServiceException
	{
		GetIndexEntities getEntities = null;
		// Entities add a third branch: type 302 reads through GetConfigEntities.
		if (model.getType() == 305)
			getEntities = new GetRepoEntities(model.getModelId(), objectId);
		else if (model.getType() == 302)
			getEntities = new GetConfigEntities(model.getModelId(), objectId);
		else
			getEntities = new GetModelEntities(model.getModelId(), objectId);

		ds.executeStatement(getEntities);
		return getEntities.getResults();
	}

	private Map<ObjectIdentifier, Collection<IndexProperty>> getIndexExtraProperties(ModelInfo model, int objectId)
			throws AuthenticationException, AuthorizationException, ServiceException
	{
		GetIndexExtraProperties getExtraProperties = null;
		if (model.getType() == 305)
			getExtraProperties = new GetRepoExtraProperties(model.getModelId(), objectId);
		else
			getExtraProperties = new GetModelExtraProperties(model.getModelId(), objectId);
		ds.executeStatement(getExtraProperties);
		return getExtraProperties.getResults();
	}

	private Collection<IndexRelationship> getIndexRelationships(ModelInfo model, int objectId)
			throws AuthenticationException, AuthorizationException, ServiceException
	{
		// Relationships use the same statement for every model type.
		GetIndexRelationships getRelationships = new GetIndexRelationships(model.getModelId(), objectId);
		ds.executeStatement(getRelationships);
		return getRelationships.getResults();
	}

	@Override
	public void deleteModel(ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException
	{
		delete(getModelInfo(objectId), 0);
		LuceneIndex.commit();
	}

	@Override
	public void deleteObject(ObjectIdentifier objectId) throws AuthenticationException, AuthorizationException, ServiceException
	{
		delete(getModelInfo(objectId), objectId.getObjectId());
		LuceneIndex.commit();
	}

	private void delete(ModelInfo model, int objectId) throws ServiceException
	{
		// A null model does nothing. objectId 0 deletes the whole model; any other value deletes
		// only that object within the model.
		if (model != null)
		{
			if (objectId == 0)
				LuceneIndex.deleteModel(model);
			else
				LuceneIndex.deleteObject(new ObjectIdentifier(model.getModelId(), objectId));
		}
	}
	
	public void mergeDeletes() throws ServiceException
	{
		LuceneIndex.mergeDeletes();
	}
	
	private void initializeQueryLogger(File logFile) 
	{
		// The file is used only for the path in this message. Entries themselves go through
		// SearchQueryLogger to the log4j logger named search.
		queryLogger = new SearchQueryLogger();
		SEARCH.SEARCH_QUERIES_LOGGED.log(logFile.getAbsolutePath());
	}	
	
	public void logSearchQuery(SessionHandle sessionId, ObjectIdentifier context, String text) 
	{
		// Nothing is logged when no logger exists or the text is null.
		if (queryLogger != null && text != null)
		{
			String user = "";
			String contextLabel = "";
			try
			{
				// The user name comes from the grantee stored under the root model, with the user
				// id as its object id. If no grantee is found, the label reads, for example,
				// Unknown User(42).
				int id = sessionId.getUserId();
				Grantee grantee = services.getAuthorization().getGrantee(sessionId, new ObjectIdentifier(Repository.ROOT.getModelId(), id));
				if (grantee != null)
					user = grantee.getName();
				else
					user = "Unknown User(" + id + ")";
				
				// The root context is labelled Repository. Any other context takes the name of the
				// entity at its root content id, if one is found.
				if (context.equals(Repository.ROOT))
					contextLabel = "Repository";
				else 
				{
					ObjectIdentifier rootContextId = services.getRepository().getRootContentId(sessionId, context);
					if (rootContextId != null)
					{
						Entity entity = services.getRepository().getMirEntity(sessionId, rootContextId, null);
						if (entity != null)
							contextLabel = entity.getName();
					}
				}
				if (contextLabel.isEmpty())
					contextLabel = "Unknown Object Identifier(" + context.toString() + ")";
			}
			catch (AuthenticationException | AuthorizationException | ServiceException e) 
			{
				e.printStackTrace();
				SEARCH.CANT_LOG_SEARCH_QUERY.log(e.getMessage());
				e.printStackTrace();
			}
			// This runs even after a lookup failure and uses whatever labels were set so far,
			// which may be empty strings.
			queryLogger.log(text, user, contextLabel);
		}
	}	
	
	@Override
	public void addIndexFailedModelId(Integer modelId)
	{
		// Adding an id twice keeps a single entry.
		indexFailedModelIds.add(modelId);
	}
	
	@Override
	public List<ObjectIdentifier> search(Query query, LuceneSort sort, Page page, boolean business) throws AuthenticationException, AuthorizationException, ServiceException
	{
		ListResults list = new ListResults(query, sort, business, page);
		return list.search();
	}
	
	@Override
	public List<ObjectIdentifier> search(Query query, LuceneSort sort, boolean business, Collection<ObjectIdentifier> subIds, boolean includeMode) throws AuthenticationException, AuthorizationException, ServiceException
	{
		// In includeMode every match is returned. Otherwise the page is Page.first(n), where n is
		// the number of subIds.
		ListResults list = new ListResults(query, sort, business, includeMode ? Page.ALL : Page.first(subIds.size()));
		list.addObjectIds(subIds, includeMode);
		return list.search();
	}
	
	@Override
	public ScoreDoc searchAfter(ScoreDoc after, int limit, Query query, LuceneSort sort, boolean business, boolean sortReversed, List<ObjectIdentifier> results) throws AuthenticationException, AuthorizationException, ServiceException
	{
		// Paging continues after the given doc; the doc returned here is passed as after in the
		// next call.
		ResultCollector collector = new ResultCollector(query, sort, business, after, sortReversed);
		List<ObjectIdentifier> list = collector.searchAfter(limit);
		// The caller's list is emptied and refilled, so it holds only this page.
		results.clear();
		results.addAll(list);
		return collector.getAfterDoc();
	}
	
	@Override
	public int count(Query query, boolean business) throws AuthenticationException, AuthorizationException, ServiceException
	{
		GetCount cnt = new GetCount(query, business);
		// The hit count is the first element of the statement's result list.
		return cnt.search().get(0);
	}
	
	@Override
	public int count(Query query, boolean business, Collection<ObjectIdentifier> subIds, boolean includeMode) throws AuthenticationException, AuthorizationException, ServiceException
	{
		GetCount cnt = new GetCount(query, business);
		cnt.addObjectIds(subIds, includeMode);
		return cnt.search().get(0);
	}
	
	@Override
	public List<String> autoComplete(Query query, String prefix, int limit) throws AuthenticationException, AuthorizationException, ServiceException
	{
		List<String> results = null;
		long start = System.currentTimeMillis();
		// A null query skips the search and returns null, though the elapsed time is still logged.
		if (query != null)
		{
			AutoComplete ac = new AutoComplete(query, prefix, limit);
			results = ac.search();
		}
		SEARCH.AUTO_COMPLETE_TOTAL_TIME.log(String.valueOf(System.currentTimeMillis() - start));
		return results;
	}

	@Override
	public SearchStatistic[] getStatistics(Query query, boolean business, int statsType) throws AuthenticationException, AuthorizationException, ServiceException
	{
		SearchStatistic[] results = null;
		// A null query yields an empty array, not null.
		if (query != null)
		{
			GetStats stats = new GetStats(query, business, statsType);
			ArrayList<SearchStatistic> statList = stats.search();
			results = statList.toArray(new SearchStatistic[statList.size()]);
		}
		else
			results = new SearchStatistic[0];
		return results;
	}

	public List<Pair<ObjectIdentifier, Float>> searchRelatedResults(ObjectIdentifier id, Query query, int limit) throws AuthenticationException, AuthorizationException, ServiceException
	{
		ListRelatedResults list = new ListRelatedResults(id, query, limit);
		return list.search();
	}
	
	public int countCustomAttributeUsage(CustomAttribute attribute) throws AuthenticationException, AuthorizationException, ServiceException 
	{
		// Counts business documents whose AllFieldNames doc values hold the filter field name
		// built from this attribute's id.
		String fn = LuceneFields.getCustomAttributeFilterFieldName(attribute.getId());
		Query query = SortedSetDocValuesField.newSlowExactQuery("AllFieldNames", new BytesRef(fn));
		return count(query, true);
	}
}
