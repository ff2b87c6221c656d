package MITI.server.services.search.impl.lucene;

import MITI.messages.MIRSearch.SEARCH;
import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.repository.ModelInfo;
import MITI.server.services.repository.Repository;
import MITI.server.services.search.impl.SearchDbImpl;
import MITI.server.services.search.impl.lucene.statement.LuceneCodec;
import MITI.util.StringUtil;
import MITI.util.VersionNumber;
import MITI.util.thread.SimpleTask;
import MITI.util.thread.SimpleThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.MergePolicy;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TieredMergePolicy;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FieldDoc;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ReferenceManager;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopDocsCollector;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.MMapDirectory;
import org.apache.lucene.store.NRTCachingDirectory;
import org.apache.lucene.util.IOUtils;

/**
 * Class for interacting indirectly with the Lucene Seach Engine.
 */
public class LuceneIndex {

	/**
	 * System property that indicates debug messages should be produced.
	 */
	public static final boolean debug = "true".equalsIgnoreCase(System.getProperty("search.debug"));

	/**
	 * System property that indicates if search query is explained.
	 */
	public static final boolean explain = "true".equalsIgnoreCase(System.getProperty("search.explain"));
	
	private static final String VERSION_FIELD = "Version";

	/**
	 * Current index version number. This should be incremented when changes to index format are made. <b>Warning:</b>
	 * index is rebuilt from scratch upgrading higher versions.
	 */
	private static final VersionNumber CURRENT_VERSION = new VersionNumber(5, 0, 0);

	private static IndexAnalyzer analyzer;

	private static IndexWriter writer;

	private static File indexDirectory;

	/**
	 * Directory for {@link #cachedIndexDir}.
	 */
	private static Directory directory;
	/**
	 * Caching wrapper for {@link #directory}.
	 */
	private static NRTCachingDirectory cachedIndexDir;

	/**
	 * Executor for background {@link IndexWriter} commits.
	 */
	private static SimpleThreadPool commitExecutor;

	/**
	 * Manages all access to the {@link #writer} and {@link #cachedIndexDir}.
	 */
	private static ReferenceManager<IndexSearcher> searcherManager;

	/**
	 * Maximum size of the {@link NRTCachingDirectory#maxMergeSizeMB} in megabytes.
	 */
	private static final int RAM_MERGE_SIZE_MB = 1024;
	/**
	 * Specifies maximum amount of RAM to allocate when writing an index segment.
	 */
	private static final int RAM_BUFFER_SIZE_MB = 2048;

	/**
	 * This field used to determine if the index has been created previously.
	 */
	private static final String MMSPEC_FIELD = "Specification";
	/**
	 * This is the value of the MMSPEC_FIELD field used to determine if the index has been created previously.
	 */
	private static final String MM_SPEC = "MetaIntegration Search Index";

	/**
	 * Initialize web search index.
	 * 
	 * @param indexDir Index path.
	 * @param createIndex If <code>true</code> create a new index from scratch.
	 * @throws ServiceException If unable to initialize index.
	 */
	public static void initialize(File indexDir, boolean createIndex) throws ServiceException {
		try {
			commitExecutor = new SimpleThreadPool("luceneIndexCommit", 1);

			indexDirectory = indexDir;
			directory = new MMapDirectory(indexDir.toPath());
			analyzer = new IndexAnalyzer(false);

			IndexWriterConfig iwc = new IndexWriterConfig(analyzer);
			iwc.setCodec(new LuceneCodec());

			// Compound files pack a segment into one .cfs file, which is in the list cacheFiles
			// maps.
			iwc.setUseCompoundFile(true);

			if (createIndex) {
				iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
			} else
				iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);

			iwc.setRAMBufferSizeMB(RAM_BUFFER_SIZE_MB);

			// let a forced merge remove all deleted (updated) documents
			MergePolicy mp = iwc.getMergePolicy();
			// A value of 0 lets forceMergeDeletes rewrite every segment that holds any deletion.
			if (mp != null && mp instanceof TieredMergePolicy) {
				((TieredMergePolicy) mp).setForceMergeDeletesPctAllowed(0.);
			}

			// Newly flushed or merged segments up to 1024 MB are kept in RAM, up to 2048 MB in
			// total, before they go to the MMapDirectory.
			cachedIndexDir = new NRTCachingDirectory(directory, RAM_MERGE_SIZE_MB, RAM_BUFFER_SIZE_MB);

			try {
				writer = new IndexWriter(cachedIndexDir, iwc);
			} catch (CorruptIndexException ex) {
				if (createIndex) {
					throw new ServiceException(ex.getMessage(), ex);
				} else {
					// on error, try to delete index and try again
					try {
						cachedIndexDir.close();
						directory.close();
					} catch (IOException ex2) {
						// ignore
					}
					File[] lfiles = indexDir.listFiles();
					for (File file : lfiles) {
						file.delete();
					}

					commitExecutor.close();
					analyzer.close();
					// On this call createIndex is true, so a second corruption is thrown instead
					// of retried, and the recursion goes at most one level deep. It opens the
					// searcher manager and the specification document itself.
					initialize(indexDir, true);
					return;
				}
			}

			// use true flag to apply all pending deletes to newly created reader.
			searcherManager = new SearcherManager(writer, true, true, null);

			// numDocs leaves out deleted documents, so an index holding no live documents also
			// gets the specification document. This must run after searcherManager is set, because
			// createEmptyIndex calls commit().
			if (writer.getDocStats().numDocs == 0) {
				createEmptyIndex();
			}

			// verify version number of index
			if (verifyVersion() > 0) {
				// index requires updating
				deinit();
				initialize(indexDir, true);
			}
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Close the commit executor, index searcher manager, writer, analyzer and directories. Close errors are ignored.
	 */
	public static void deinit() {
		// The steps run in this order: commits stop first, then the searcher manager releases its
		// readers on the writer, then the writer closes, and the directories close last.
		commitExecutor.close();

		try {
			searcherManager.close();
		} catch (IOException e1) {
		}
		try {
			writer.close();
		} catch (IOException e) {
		}
		analyzer.close();
		try {
			cachedIndexDir.close();
		} catch (IOException e2) {
		}
		try {
			directory.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Check version number of the index to see if it needs to be upgraded.
	 * 
	 * @return The compare value. Less than, equal to, or greater than zero if this object is less than, equal to, or
	 *         greater than the specified object.
	 * @throws ServiceException If unable to verify index version.
	 */
	private static int verifyVersion() throws ServiceException {
		// This stays 0 if the specification document is missing or cannot be read. Version 0
		// compares lower than CURRENT_VERSION, so the index is rebuilt.
		int version = 0;

		IndexSearcher searcher = acquireSearcher();
		ScoreDoc doc = null;
		try {
			// The specification field is one untokenized, unstored term, so only an exact
			// TermQuery on the whole value finds it.
			Query q = new TermQuery(new Term(MMSPEC_FIELD, MM_SPEC));
			TopDocs docs = searcher.search(q, 1);
			// find the specification document in the index
			if (docs != null && docs.totalHits == 1) {
				doc = docs.scoreDocs[0];
				Document ldoc = getDocument(searcher, doc);
				String vstr = ldoc.get(VERSION_FIELD);
				version = Integer.valueOf(vstr);
			}
		} catch (IOException | ServiceException e) {
			e.printStackTrace();
		} finally {
			releaseSearcher(searcher);
		}

		int curVersion = CURRENT_VERSION.getMajor();
		VersionNumber indexVersion = new VersionNumber(version, 0, 0);

		// non-zero index version indicates that index exists
		int res = CURRENT_VERSION.compareTo(indexVersion);

		if (res > 0) {
			SEARCH.INDEX_VERSION_NOT_CURRENT.log(String.valueOf(CURRENT_VERSION),
					version == 0 ? "unknown" : String.valueOf(indexVersion));
		} else if (res < 0) {
			throw new ServiceException(SEARCH.ERR_CURRENT_VERSION_OLDER_INDEX_VERSION.getMessage(
					String.valueOf(curVersion), String.valueOf(indexVersion)));
		}

		return res;

	}

	/**
	 * Create new index, and empty document (used only to verify existing of index and its version number).
	 * 
	 * @throws ServiceException If unable to create index.
	 */
	public static void createEmptyIndex() throws ServiceException {
		SEARCH.CREATE_SEARCH_INDEX.log();
		Document doc = new Document();

		// add document fields to that emptyDoc
		doc.add(new StringField(MMSPEC_FIELD, MM_SPEC, Field.Store.NO));
		// current index format version number
		doc.add(new IntPoint(VERSION_FIELD, new int[] { CURRENT_VERSION.getMajor() }));
		doc.add(new StoredField(VERSION_FIELD, CURRENT_VERSION.getMajor()));

		// add the specification document to index
		try {
			writer.addDocument(doc);
			commit();
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		}

	}

	/**
	 * 1. Preload Index Search - queue all saved loaded models to the index</br>
	 * 2. get list of ids from index (or none if new)</br>
	 * 3. clear any saved models from index ids list as they have been preloaded</br>
	 * 4. remove any remaining ids from index</br>
	 * 5. commit index</br>
	 * 
	 * @param indexProvider Provider that indexes the models and records ids of models that could not be indexed.
	 * @param modelInfos Collection of loaded {@link ModelInfo} objects.
	 */
	public static void initializeIndex(SearchDbImpl indexProvider, Collection<ModelInfo> modelInfos)
			throws ServiceException {
		// ids in index
		Collection<Integer> indexModelIds = getModelsInIndex();
		// ids of the saved models given to search
		Collection<Integer> preloadModelIds = new TreeSet<Integer>();

		// queue models to index
		Collection<ModelInfo> queue = new ArrayList<ModelInfo>();
		for (ModelInfo modelInfo : modelInfos) {
			// queue only saved models
			if (modelInfo.isSaved()) {
				queue.add(modelInfo);
			}
		}

		SEARCH.INIT_SEARCH_INDEX.log(String.valueOf(queue.size()), String.valueOf(indexModelIds.size()));

		for (ModelInfo modelInfo : queue) {
			preloadModelIds.add(modelInfo.getModelId());
			// Models already in the index are not indexed again. A failure is logged and its id
			// recorded, and the loop then moves on to the next model.
			if (!indexModelIds.contains(modelInfo.getModelId())) {
				// Does not run in background, model is not in index
				try {
					indexProvider.addModel(modelInfo);
				} catch (AuthenticationException | AuthorizationException | ServiceException ex) {
					SEARCH.ERR_ADD_MODEL_FAILED.log(ex, modelInfo.serialize(), ex.getMessage());
					indexProvider.addIndexFailedModelId(modelInfo.getModelId());
				}
			}
		}

		// remove models from index not in preloadModelIds
		for (Integer indexModelId : indexModelIds) {
			// Only a model's ObjectId 1 document or the root pair can make it count as indexed
			// here. deleteModel then removes every document with that ModelId.
			if (!preloadModelIds.contains(indexModelId)) {
				ObjectIdentifier oid = new ObjectIdentifier(indexModelId, 1);
				SEARCH.DELETE_UNUSED_MODEL.log(oid.serialize());
				try {
					deleteModel(oid);
				} catch (ServiceException ex) {
					SEARCH.ERR_DELETE_MODEL_FAILED.log(oid.serialize(), ex.getMessage());
				}
			}
		}

		commit();
	}

	/**
	 * Called to actually remove references to the documents marked as deleted by {@link IndexWriter#deleteDocuments}.
	 * 
	 * @throws ServiceException If unable to merge deleted documents.
	 */
	public static void mergeDeletes() throws ServiceException {
		DirectoryReader reader = null;
		try {
			reader = DirectoryReader.open(writer);
		} catch (IOException ex) {
			throw new ServiceException(SEARCH.ERR_OPEN_INDEX_READER.getMessage(ex.getMessage()));
		}

		try {
			if (reader.hasDeletions()) {
				long start = System.currentTimeMillis();
				try {
					// A value of true blocks until the merge is done. With the policy set in
					// initialize, every segment that has deletions is rewritten.
					writer.forceMergeDeletes(true);
				} catch (IOException e) {
					throw new ServiceException(e.getMessage(), e);
				}
				long end = System.currentTimeMillis();
				// Time is logged in whole seconds. For example, 2500 ms is logged as 2.
				SEARCH.FORCE_MERGE_DELETES_TOTAL_TIME.log(String.valueOf((end - start) / 1000));
			}
		} finally {
			// the reader holds the merged segments' files until it is closed
			IOUtils.closeWhileHandlingException(reader);
		}
	}

	/**
	 * @return Collection of model ids that have documents in the Lucene index by searching for model object documents
	 *         and checking for the existence of the {@link Repository#ROOT}.
	 * @throws ServiceException If unable to analyze open index searcher.
	 */
	private static Collection<Integer> getModelsInIndex() throws ServiceException {
		TreeSet<Integer> modelIds = new TreeSet<Integer>();

		// acquire index searcher
		IndexSearcher searcher = acquireSearcher();
		try {
			Query q = IntPoint.newSetQuery("ObjectId", new int[] { 1 });
			// Counting first means the search below gets every model document at once. The check
			// also skips the search when nothing matches, since a hit count of 0 is not allowed.
			int maxDocs = searcher.count(q);
			if (maxDocs > 0) {
				TopDocs docs = searcher.search(q, maxDocs);
				if (docs.totalHits > 0) {
					for (ScoreDoc lscoredoc : docs.scoreDocs) {
						Document mdoc = searcher.doc(lscoredoc.doc);
						String modelIdstr = mdoc.get("ModelId");
						modelIds.add(Integer.valueOf(modelIdstr));
					}
				}
			}

			// The root model is detected by its own ModelId/ObjectId pair, separate from the
			// ObjectId 1 query above.
			BooleanQuery.Builder bqb = new BooleanQuery.Builder();
			bqb.add(IntPoint.newSetQuery("ModelId",
					new int[] { Repository.ROOT.getModelId() }),
					BooleanClause.Occur.MUST);
			bqb.add(IntPoint.newSetQuery("ObjectId", new int[] { Repository.ROOT.getObjectId() }),
					BooleanClause.Occur.MUST);
			if (searcher.count(bqb.build()) > 0) {
				modelIds.add(Repository.ROOT.getModelId());
			}

		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			releaseSearcher(searcher);
		}

		return modelIds;
	}

	/**
	 * @param modelIds Collection of unique modelIds to check index for existence.
	 * @return if the index contains the model document of each of the modelIds given.
	 * @throws ServiceException If unable to create Lucene index query.
	 */
	public static boolean areModelsIndexed(Collection<Integer> modelIds) throws ServiceException {
		boolean allModelsInIndex = true;

		// create model id query
		BooleanQuery.Builder builder = new BooleanQuery.Builder();
		builder.add(IntPoint.newSetQuery("ModelId", modelIds), BooleanClause.Occur.MUST);
		// add object id is model
		builder.add(IntPoint.newSetQuery("ObjectId", new int[] { 1 }),
				BooleanClause.Occur.MUST);

		BooleanQuery bq = builder.build();

		// acquire index searcher
		IndexSearcher searcher = acquireSearcher();
		try {
			// maxDocs is number of models
			TopDocs docs = searcher.search(bq, modelIds.size());
			TreeSet<Integer> mismatch = new TreeSet<>(modelIds);
			try {
				// Any id found is removed from the mismatch set. If reading a document fails, the
				// ids not yet removed stay in the set, so the method returns false.
				for (ScoreDoc lscoredoc : docs.scoreDocs) {
					Document mdoc = searcher.doc(lscoredoc.doc);
					String modelIdstr = mdoc.get("ModelId");
					mismatch.remove(Integer.valueOf(modelIdstr));
				}
			} catch (IOException e) {
			}

			allModelsInIndex = mismatch.isEmpty();
			if (!allModelsInIndex)
				SEARCH.DBG_MODELS_NOT_INDEXED.log(StringUtil.join(mismatch));
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			releaseSearcher(searcher);
		}

		return allModelsInIndex;
	}

	/**
	 * @return The writer of the Lucene index.
	 */
	public static IndexWriter getWriter() {
		return writer;
	}

	/**
	 * @return The analyzer used to analyze the lucene documents, fields, values, constants.
	 */
	public static IndexAnalyzer getAnalyzer() {
		return analyzer;
	}

	/**
	 * Returns an {@link IndexSearcher} from the {@link #searcherManager}.
	 * 
	 * @return Returns an {@link IndexSearcher}
	 * @throws ServiceException If unable to acquire an index searcher.
	 */
	public static IndexSearcher acquireSearcher() throws ServiceException {
		IndexSearcher searcher = null;
		try {
			searcher = searcherManager.acquire();
		} catch (IOException e) {
			throw new ServiceException(SEARCH.ERR_ACQUIRE_INDEX_SEARCHER.getMessage(e.getMessage()));
		}
		return searcher;
	}

	/**
	 * Release the index searcher.
	 * 
	 * @param searcher Index searcher to release.
	 * @throws ServiceException If unable to release index searcher.
	 */
	public static void releaseSearcher(IndexSearcher searcher) throws ServiceException {
		try {
			searcherManager.release(searcher);
		} catch (IOException e) {
			throw new ServiceException(SEARCH.ERR_RELEASE_INDEX_SEARCHER.getMessage(e.getMessage()));
		}
	}

	/**
	 * @param searcher An acquired index searcher, the one that {@link #getDocument} then reads the hits with.
	 * @param query The query to search for, can not be <code>null</code>.
	 * @param maxDocs Maximum number of hits to return, must be greater than 0.
	 * @param sort The sort criteria for the docs returned.
	 * @return a {@link TopDocs} for the given query, limited to maxDocs hits, and sorted by sort - if not
	 *         <code>null</code>.
	 * @throws ServiceException If unable to perform Lucene index search query.
	 */
	public static TopDocs search(IndexSearcher searcher, Query query, int maxDocs, Sort sort) throws ServiceException {
		TopDocs docs = null;

		try {
			docs = sort != null ? searcher.search(query, maxDocs, sort) : searcher.search(query, maxDocs);
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		}

		return docs;
	}

	/**
	 * @param searcher An acquired index searcher, the one that {@link #getDocument} then reads the hits with.
	 * @param query The query to search for, can not be <code>null</code>.
	 * @param startIdx Offset into the top docs of hits to return, must be greater than 0 and less than docs.length
	 * @param maxItems Maximum number of hits to return, must be greater positive.
	 * @param sort The sort criteria for the docs returned.
	 * @return a {@link TopDocs} for the given query, limited to maxDocs hits, and sorted by sort - if not
	 *         <code>null</code>.
	 * @throws ServiceException If unable to perform Lucene index search query.
	 */
	public static TopDocs search(IndexSearcher searcher, Query query, int startIdx, int maxItems, Sort sort) throws ServiceException {
		TopDocs topDocs = null;

		// query index
		try {
			int totalhits = searcher.count(query);
			if (totalhits > 0) {
				TopDocsCollector<? extends ScoreDoc> tdc = null;
				if (sort != null) {
					// fill fields is set true so a field, the Sort field, is returned with each document
					tdc = TopFieldCollector.create(sort, totalhits, true, false, false, true);
				} else {
					tdc = TopScoreDocCollector.create(totalhits);
				}
				// get relevant entities
				searcher.search(query, tdc);

				// get the requested page from the hits
				topDocs = tdc.topDocs(startIdx, maxItems);
			} else {
				topDocs = new TopDocs(0, new ScoreDoc[0], Float.NaN);
			}
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		}

		return topDocs;
	}

	/**
	 * @param query The query to search for, can not be <code>null</code>.
	 * @return the number of matching hits for the query.
	 * @throws ServiceException If unable to perform count query of Lucene index.
	 */
	public static int count(Query query) throws ServiceException {
		int totalhits = 0;
		IndexSearcher searcher = null;
		try {
			// acquire index searcher
			searcher = acquireSearcher();
			// query index
			totalhits = searcher.count(query);
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		} finally {
			releaseSearcher(searcher);
		}

		return totalhits;
	}

	/**
	 * Returns a {@link TopDocs TopDocs} for the Lucene query. If <code>after</code> is <code>null</code> then a normal
	 * non "searchAfter" search is performed.
	 * 
	 * @param searcher An acquired index searcher, the one that {@link #getDocument} then reads the hits with.
	 * @param after If not <code>null</code> this must be the last document in a previous TopDocs for the same query.
	 * @param query Lucene request query.
	 * @param startIdx Offset into the top docs or hits to return, must be greater than 0 and less than
	 *            docs.length.
	 * @param maxItems Maximum number of hits to return, must be greater than 0.
	 * @param sort The sort criteria for the docs returned.
	 * @return a {@link TopDocs} for the given query, limited to maxDocs hits, and sorted by sort - if not
	 *         <code>null</code>.
	 * @throws ServiceException If unable to perform searchAfter query of Lucene index.
	 */
	public static TopDocs searchAfter(IndexSearcher searcher, ScoreDoc after, Query query, int startIdx, int maxItems, Sort sort)
			throws ServiceException {

		if (after == null) {
			return search(searcher, query, startIdx, maxItems, sort);
		}

		TopDocs topDocs = null;

		// query index
		try {
			// count includes hits before after. That makes the collector larger than needed, but
			// never too small.
			int totalhits = searcher.count(query);
			if (totalhits > 0) {
				TopDocsCollector<? extends ScoreDoc> tdc = null;
				if (sort != null) {
					// With a sort, after must be a FieldDoc, such as one from an earlier sorted
					// page, or this cast throws.
					tdc = TopFieldCollector.create(sort, totalhits, (FieldDoc) after, true, false, false, true);
				} else {
					tdc = TopScoreDocCollector.create(totalhits, after);
				}
				// get relevant entities
				searcher.search(query, tdc);

				// get the requested page from the hits
				topDocs = tdc.topDocs(startIdx, maxItems);
			} else {
				topDocs = new TopDocs(0, new ScoreDoc[0], Float.NaN);
			}
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		}

		return topDocs;
	}

	/**
	 * @param searcher The index searcher that found the hit: a document id holds only in the reader it came from.
	 * @param scoreDoc ScoreDoc object referencing a lucene document.
	 * @return Document referenced by the scoredoc object
	 * @throws ServiceException If unable to retrieve the Lucene document.
	 */
	public static Document getDocument(IndexSearcher searcher, ScoreDoc scoreDoc) throws ServiceException {
		Document doc = null;

		try {
			// query index
			doc = searcher.doc(scoreDoc.doc);
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		}

		return doc;
	}

	/**
	 * @param doc Document representing a lucene document
	 * @return a ObjectIdentifier object representing the modelId and objectId in the lucene document
	 */
	public static ObjectIdentifier getObjectIdentifier(Document doc) {
		// The document must hold both stored fields. A missing one gives Integer.valueOf(null),
		// which throws NumberFormatException.
		Integer modelId = Integer.valueOf(doc.get("ModelId"));
		Integer objectId = Integer.valueOf(doc.get("ObjectId"));
		return new ObjectIdentifier(modelId, objectId);
	}

	/**
	 * Remove all references to lucene documents with a given model id. The deleted documents are only marked as
	 * deleted until {@link IndexWriter#forceMergeDeletes()} is called.
	 * 
	 * @param modelIdentifier ModelId object to delete.
	 * @throws ServiceException If unable to delete all model objects from Lucene index.
	 */
	public static void deleteModel(ObjectIdentifier modelIdentifier) throws ServiceException {
		try {
			// delete all documents tied to the modelId
			writer.deleteDocuments(new Query[] {
					IntPoint.newExactQuery("ModelId", modelIdentifier.getModelId()) });
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Delete all references to a specific object. The deleted document is only marked as deleted until
	 * {@link IndexWriter#forceMergeDeletes()} is called.
	 * 
	 * @param objectIdentifier ObjectIdentifier of an object to delete.
	 * @throws ServiceException If unable to delete all references to the object.
	 */
	public static void deleteObject(ObjectIdentifier objectIdentifier) throws ServiceException {
		try {
			// delete all documents with the given object identifier
			writer.deleteDocuments(new Query[] {
					new TermQuery(new Term("Id", objectIdentifier.serialize())) });
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Methods should be called after a set of lucene commands are can been issued to the model and object indexing
	 * methods. The search manager is refreshed with the changes.
	 * 
	 * {@link IndexWriter#commit()} and {@link SearcherManager#maybeRefreshBlocking()} are costly operations. In order
	 * to reduce the number of commit operations, the commit executor limits the number of commands actually issued.
	 * There may only be one commit waiting.
	 * 
	 * @throws ServiceException If unable to refresh the search manager.
	 */
	public static void commit() throws ServiceException {
		// Commits run on the single-thread commit executor, so the caller does not wait for them.
		// The queue holds only tasks that have not started, so one commit can wait while another
		// runs. Calls made while a commit is waiting add nothing, because that waiting commit will
		// pick up their changes.
		if (commitExecutor.getQueue().isEmpty()) {
			SimpleTask task = new SimpleTask() {

				@Override
				public Boolean internalCall() throws ServiceException {
					// commit all changes to the index
					try {
						// commit
						writer.commit();

						SEARCH.DBG_INDEX_WRITER_COMMIT_SUCCEEDED.log();
						return true;

					} catch (IOException ex) {
						throw new ServiceException(SEARCH.ERR_INDEX_WRITER_COMMIT_FAILED.getMessage(ex.getMessage()));
					}
				}
			};
			// submit only if no commit is waiting yet
			if (commitExecutor.getQueue().isEmpty()) {
				commitExecutor.submit(task);
			}
		}

		// refresh the searcher manager
		try {
			// Searchers are refreshed from the writer itself, so searches see new adds and deletes
			// even before the background commit has written them to disk.
			searcherManager.maybeRefreshBlocking();
		} catch (IOException e) {
			throw new ServiceException(e.getMessage(), e);
		}

	}

	/**
	 * @return Number of documents in the lucene index.
	 */
	public static int numDocs() {
		return writer.getDocStats().numDocs;
	}

	private static final String[] EXTS = new String[] {
			".cfs",
			".dvd",
			".nvd",
			".fdt",
			".fdx"
	};

	/**
	 * Copies selected (per {@link #EXTS}) file channels content to memory buffer (forces
	 * <code>MappedByteBuffer</code> use).
	 * 
	 */
	public static void cacheFiles() {
		// list files in index dir
		File[] files = indexDirectory.listFiles();

		for (File file : files) {
			if (file.isFile()) {
				// Names are lowercased, so ".CFS" also matches. The extensions are distinct
				// suffixes, so each file is mapped at most once.
				String filename = file.getName().toLowerCase();
				for (String ext : EXTS) {
					if (filename.endsWith(ext)) {
						cacheFile(file);
					}
				}
			}
		}
	}

	/**
	 * Maps file's channel into a memory (the mapped size is limited to {@link Integer#MAX_VALUE} bytes).
	 * 
	 * @param file File to load.
	 */
	private static void cacheFile(File file) {
		try (FileInputStream is = new FileInputStream(file)) {
			// The mapping is not kept. A file of 3 GB maps only its first Integer.MAX_VALUE bytes.
			is.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L,
					Math.min(file.length(), Integer.MAX_VALUE));
		} catch (IOException e) {
			// do nothing
		}
	}
}
