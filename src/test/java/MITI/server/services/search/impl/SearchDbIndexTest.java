/*
 * Tests how SearchDbImpl builds and keeps its Lucene index, through the search, repository and sql
 * members and the count, documents and term helpers inherited from SearchDbTestBase. The tests
 * check which listed models and objects become documents and which fields a document carries. They
 * also check how the status follows indexing, how reopening differs from rebuilding, and how
 * adding, deleting and merging change the documents.
 */
package MITI.server.services.search.impl;

import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.repository.ModelInfo;
import MITI.server.services.repository.Repository;
import MITI.server.services.search.SearchIndexStatus;
import MITI.server.services.search.impl.lucene.LuceneFields;
import MITI.server.services.search.impl.lucene.LuceneIndex;

import java.sql.Timestamp;
import java.util.Arrays;

import org.apache.lucene.codecs.perfield.PerFieldPostingsFormat;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.util.BytesRef;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchDbIndexTest extends SearchDbTestBase
{
	/**
	 * This is the one object whose document most tests inspect.
	 */
	private static final ObjectIdentifier CUSTOMER = new ObjectIdentifier(5, 2);
	/**
	 * This matches any document with a term in Specification. The tests expect exactly one such
	 * document, the one holding Version.
	 */
	private static final Query SPECIFICATION = new WildcardQuery(new Term("Specification", "*"));

	/**
	 * Builds a query for a Has flag as a doc-values match on the flag's ordinal.
	 */
	private static Query has(LuceneFields.Has has)
	{
		return SortedNumericDocValuesField.newSlowExactQuery("Has", has.ordinal());
	}

	/**
	 * includeMode false limits the count to CUSTOMER's own document. So a result of 1 proves that
	 * the field sits on that one object's document.
	 */
	private int onCustomer(Query query) throws Exception
	{
		return search.count(query, true, Arrays.asList(CUSTOMER), false);
	}

	@Test
	public void initIndexesListedModelsAndReopensTheIndex() throws Exception
	{
		// An acquired searcher must be released before deinit closes the index.
		IndexSearcher searcher = LuceneIndex.acquireSearcher();
		TopDocs specification = LuceneIndex.search(searcher, SPECIFICATION, 2, null);
		assertEquals(1, specification.totalHits);
		assertEquals("5", LuceneIndex.getDocument(searcher, specification.scoreDocs[0]).get("Version"));
		assertEquals(1, documents(-1, 10));
		assertEquals(1, documents(8, 2));
		// Model 9 is not listed at start, so it has no documents.
		assertEquals(0, count(IntPoint.newExactQuery("ModelId", 9)));
		// the index's own codec keeps Id postings in memory
		for (LeafReaderContext leaf : searcher.getIndexReader().leaves())
			if (leaf.reader().getFieldInfos().fieldInfo("Id") != null)
				assertEquals("Memory", leaf.reader().getFieldInfos().fieldInfo("Id").getAttribute(PerFieldPostingsFormat.PER_FIELD_FORMAT_KEY));
		LuceneIndex.releaseSearcher(searcher);
		// Closing here lets the start below reopen the same index directory.
		search.deinit();

		// reopened, not rebuilt: model 5 keeps its document, and model 8, no longer listed, is removed
		sql("UPDATE attribute SET val='Patron' WHERE model_id=5 AND object_id=2 AND system_type=1");
		// The new repository lists only models -1 and 5. Model 8, indexed earlier, is removed in
		// the background, so the loop polls up to 100 times at 100 ms, about 10 s.
		Repository listed = new Repository();
		listed.addModel(new ModelInfo(-1, 305, true));
		listed.addModel(new ModelInfo(5, 100, true));
		search = start(listed);
		for (int i = 0; i < 100 && count(IntPoint.newExactQuery("ModelId", 8)) > 0; i++)
			Thread.sleep(100);
		assertEquals(0, count(IntPoint.newExactQuery("ModelId", 8)));
		// The database now says Patron, but the index still has customer, which proves that the
		// index was reopened and not rebuilt.
		assertEquals(1, count(term("NameString", "customer")));
		assertEquals(0, count(term("NameText", "patron")));
		assertEquals(1, count(SPECIFICATION));
	}

	@Test
	public void statusFollowsTheIndexingOfTheContexts() throws Exception
	{
		// While model 9 is unlisted it reports READY. Once listed, it reports BUILDING until it is
		// indexed.
		ObjectIdentifier inventory = new ObjectIdentifier(9, 2);
		assertEquals(SearchIndexStatus.READY, search.getSearchIndexStatus(SESSION, inventory));
		repository.addModel(new ModelInfo(9, 100, true));
		assertEquals(SearchIndexStatus.BUILDING, search.getSearchIndexStatus(SESSION, inventory));

		// With the stewards table renamed, indexing model 9 fails, and waitForSearchIndex returns
		// FAILED.
		sql("ALTER TABLE stewards RENAME TO stewards_gone");
		search.addModel(inventory);
		assertEquals(SearchIndexStatus.FAILED, search.waitForSearchIndex(SESSION, inventory));

		sql("ALTER TABLE stewards_gone RENAME TO stewards");
		search.addModel(inventory);
		// The add runs in the background, so the loop polls up to about 10 s for the object's
		// document.
		for (int i = 0; i < 100 && documents(9, 2) == 0; i++)
			Thread.sleep(100);
		assertEquals(SearchIndexStatus.READY, search.getSearchIndexStatus(SESSION, inventory));
		assertEquals(1, count(term("NameString", "stock")));
	}

	@Test
	public void modelDocumentsCarryTheirProperties() throws Exception
	{
		// These are field and term pairs that must each hit CUSTOMER's document once. The
		// assertion message names the failing pair as field:term.
		String[][] terms = {
			{ "NameText", "customer" }, { "NameString", "customer" }, { "PhysicalNameString", "customer_t" },
			{ "PhysicalNameText", "t" }, { "DescriptionText", "buy" }, { "BusinessNameString", "client" },
			{ "BusinessNameText", "client" }, { "NativeId", "db.sales.customer" }, { "UdpsText", "team" },
			{ "udpf_Owner", "sales" }, { "CustAttrsText", "silver" }, { "custf_902", "hello" }, { "custf_903", "high" },
			{ "att_166000100", "revenue" }, { "att_2000011", "notes" }, { "att_2000012", "sql" }, { "attf_166000100", "owner" }, { "CommentsText", "trusted" },
			{ "CommentsText", "totals" }, { "TermId", "77,abcdef01" }, { "ParentId", "5:1" } };
		for (String[] t : terms)
			assertEquals(t[0] + ":" + t[1], 1, onCustomer(term(t[0], t[1])));
		// custf_900 is a point field, so a range query finds it.
		assertEquals(1, count(IntPoint.newRangeQuery("custf_900", 40, 50)));
		assertEquals(1, count(SortedSetDocValuesField.newSlowExactQuery("custf_901", new BytesRef("gold"))));
		assertEquals(1, count(SortedSetDocValuesField.newSlowExactQuery("attf_2000012", new BytesRef("db"))));
		assertEquals(1, count(NumericDocValuesField.newSlowExactQuery("Boost", 6)));
		// Timestamp.valueOf reads the text in the JVM's default time zone, and getTime gives epoch
		// milliseconds. So the expected value follows the same zone as the data.
		assertEquals(1, count(LongPoint.newExactQuery("Timestamp", Timestamp.valueOf("2026-01-02 03:04:05").getTime())));
		// Six documents share this one audit time.
		assertEquals(6, count(LongPoint.newExactQuery("Timestamp", Timestamp.valueOf("2025-05-05 00:00:00").getTime())));
		// Every Has flag is set on CUSTOMER's document.
		for (LuceneFields.Has h : LuceneFields.Has.values())
			assertEquals(h.name(), 1, onCustomer(has(h)));
		assertEquals(1, onCustomer(SortedNumericDocValuesField.newSlowExactQuery("Stewards", 40)));
		assertEquals(1, onCustomer(SortedNumericDocValuesField.newSlowExactQuery("Labels", 31)));
		assertEquals(1, onCustomer(SortedNumericDocValuesField.newSlowExactQuery("SemanticTypes", 50)));
		assertEquals(1, onCustomer(SortedNumericDocValuesField.newSlowExactQuery("CertificationUserIds", 8)));
		assertEquals(1, onCustomer(SortedNumericDocValuesField.newSlowExactQuery("CommentUserIds", 9)));
		assertEquals(1, count(term("DataType", "integer")));
		assertEquals(1, count(IntPoint.newExactQuery("BusinessType", 2000003)));
		// the model object takes its name and description from the repository
		assertEquals(1, count(new BooleanQuery.Builder().add(term("NameString", "sales"), BooleanClause.Occur.MUST)
			.add(IntPoint.newExactQuery("ObjectId", 1), BooleanClause.Occur.MUST).build()));
		assertEquals(0, count(term("NameText", "ignored")));
	}

	@Test
	public void repositoryAndConfigurationDocuments() throws Exception
	{
		// This is a repository document in model -1, found only with all three clauses together.
		assertEquals(1, count(new BooleanQuery.Builder().add(term("NameString", "finance"), BooleanClause.Occur.MUST)
			.add(IntPoint.newExactQuery("EntityType", 157), BooleanClause.Occur.MUST)
			.add(term("ParentId", "-1:1"), BooleanClause.Occur.MUST).build()));
		assertEquals(1, count(term("attf_65", "folder")));
		assertEquals(1, count(new BooleanQuery.Builder().add(has(LuceneFields.Has.LABEL), BooleanClause.Occur.MUST)
			.add(IntPoint.newExactQuery("ModelId", -1), BooleanClause.Occur.MUST).build()));
		assertEquals(1, count(new BooleanQuery.Builder().add(term("NameText", "version"), BooleanClause.Occur.MUST)
			.add(IntPoint.newExactQuery("EntityType", 302000002), BooleanClause.Occur.MUST)
			.add(LongPoint.newExactQuery("Timestamp", Timestamp.valueOf("2026-03-03 00:00:00").getTime()), BooleanClause.Occur.MUST).build()));
		// the configuration's objects without audit events of their own take the configuration's
		assertEquals(2, count(LongPoint.newExactQuery("Timestamp", Timestamp.valueOf("2026-04-04 00:00:00").getTime())));
		assertEquals(1, count(new BooleanQuery.Builder().add(term("NameString", "release 1"), BooleanClause.Occur.MUST)
			.add(IntPoint.newExactQuery("ModelId", 8), BooleanClause.Occur.MUST).build()));
	}

	@Test
	public void addObjectReindexesThatObjectAlone() throws Exception
	{
		// Both objects are renamed in the database, but only 5:4 is reindexed.
		sql("UPDATE attribute SET val='Patron Name' WHERE model_id=5 AND object_id=4 AND system_type=1;"
			+ "UPDATE attribute SET val='Patron' WHERE model_id=5 AND object_id=2 AND system_type=1");
		search.addObject(new ObjectIdentifier(5, 4));
		assertEquals(1, count(term("NameString", "patron name")));
		// Reindexing replaces the object's document, so there is still exactly one.
		assertEquals(1, documents(5, 4));
		assertEquals(0, count(term("NameString", "customer name")));
		// 5:2 was not reindexed, so it keeps its old name.
		assertEquals(1, onCustomer(term("NameString", "customer")));
	}

	@Test
	public void deleteModelDeleteObjectAndMergeDeletes() throws Exception
	{
		// Deleting 5:3 leaves its sibling 5:4's document in place.
		search.deleteObject(new ObjectIdentifier(5, 3));
		assertEquals(0, documents(5, 3));
		assertEquals(1, documents(5, 4));
		search.deleteModel(RELEASE);
		assertEquals(0, count(IntPoint.newExactQuery("ModelId", 8)));
		// Deleted documents are only marked until mergeDeletes rewrites the segments that hold
		// them.
		assertTrue(LuceneIndex.getWriter().hasDeletions());
		search.mergeDeletes();
		assertFalse(LuceneIndex.getWriter().hasDeletions());
		// the next commit lets the files of the segments with deletions go
		LuceneIndex.commit();
		LuceneIndex.getWriter().commit();
		for (String file : LuceneIndex.getWriter().getDirectory().listAll())
			assertFalse(file, file.endsWith(".liv"));
	}

	@Test
	public void propertiesOfAnObjectMakeOneDocument() throws Exception
	{
		// Name, description and steward flag must sit on the same document for the boolean query
		// to count 1.
		assertEquals(1, documents(5, 2));
		assertEquals(1, count(new BooleanQuery.Builder().add(term("NameText", "customer"), BooleanClause.Occur.MUST)
			.add(term("DescriptionText", "products"), BooleanClause.Occur.MUST)
			.add(has(LuceneFields.Has.STEWARD), BooleanClause.Occur.MUST).build()));
	}

	@Test
	public void entitiesWithoutEntityOrBusinessTypeAreSkipped() throws Exception
	{
		// 5:6 gets no document, and reindexing it adds none.
		assertEquals(0, documents(5, 6));
		search.addObject(new ObjectIdentifier(5, 6));
		assertEquals(0, documents(5, 6));
		assertEquals(0, count(term("NameText", "hidden")));
	}

	@Test
	public void rejectedTagsAreLeftOut() throws Exception
	{
		// The rejected comment and endorsement leave no text or user id. Two documents are still
		// endorsed, but 5:5 is not one of them.
		assertEquals(0, count(term("CommentsText", "praise")));
		assertEquals(0, count(SortedNumericDocValuesField.newSlowExactQuery("EndorsementUserIds", 9)));
		assertEquals(2, count(has(LuceneFields.Has.ENDORSEMENT)));
		assertEquals(0, count(new BooleanQuery.Builder().add(has(LuceneFields.Has.ENDORSEMENT), BooleanClause.Occur.MUST)
			.add(term("Id", "5:5"), BooleanClause.Occur.MUST).build()));
	}
}
