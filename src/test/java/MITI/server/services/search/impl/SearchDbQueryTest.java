/*
 * Tests the query calls of SearchDbImpl on the inherited search instance. It covers paging and
 * ordering by score, name and business name, searching and counting within given ids or their
 * children, batch cursor paging, auto-completion, per-type and per-model statistics, and related
 * results. It also covers custom attribute lookup and the query log. One test reindexes objects on
 * another thread while it searches, and checks that each search made meanwhile returns only ids
 * from the first result.
 */
package MITI.server.services.search.impl;

import MITI.server.services.common.SessionHandle;
import MITI.server.services.common.external.CustomAttribute;
import MITI.server.services.common.filters.Page;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.repository.Repository;
import MITI.server.services.search.SearchStatistic;
import MITI.server.services.search.lucene.LuceneSort;
import MITI.util.Pair;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.lucene.document.IntPoint;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchDbQueryTest extends SearchDbTestBase
{
	/**
	 * The term is lowercase, which is how NameText holds it. It matches six documents: five in
	 * model 5 and one in model 8.
	 */
	private static final Query CUSTOMER = term("NameText", "customer");
	/**
	 * Names of model 5: Customer (5:2), Customer 9 (5:8), Customer 10 (5:7), Customer Name (5:4), customer_id (5:3).
	 */
	private static final Query SALES_CUSTOMER = new BooleanQuery.Builder().add(CUSTOMER, BooleanClause.Occur.MUST)
		.add(IntPoint.newExactQuery("ModelId", 5), BooleanClause.Occur.MUST).build();

	/**
	 * serialize gives model:object text, as in 5:2.
	 */
	private static List<String> ids(List<ObjectIdentifier> list)
	{
		List<String> ids = new ArrayList<>();
		for (ObjectIdentifier id : list)
			ids.add(id.serialize());
		return ids;
	}

	/**
	 * A TreeMap makes the comparison independent of the order of the statistics. For a repeated
	 * id, the last count wins.
	 */
	private static Map<Integer, Integer> counts(SearchStatistic[] stats)
	{
		Map<Integer, Integer> counts = new TreeMap<>();
		for (SearchStatistic stat : stats)
			counts.put(stat.getId(), stat.getCount());
		return counts;
	}

	@Test
	public void searchOnePageByScoreOrName() throws Exception
	{
		List<String> byScore = ids(search.search(CUSTOMER, LuceneSort.SCORE, Page.first(10), true));
		assertEquals(6, byScore.size());
		// certified and endorsed first, then endorsed
		assertEquals(Arrays.asList("5:2", "5:4"), byScore.subList(0, 2));
		// Customer 9 sorts before Customer 10, although a plain character comparison would put 10
		// first, since '1' < '9'.
		assertEquals(Arrays.asList("5:2", "5:8", "5:7", "5:4", "5:3"), ids(search.search(SALES_CUSTOMER, LuceneSort.NAME, Page.first(10), true)));
		// This yields 5:3 then 5:4, the first two of the name order read backwards.
		assertEquals(Arrays.asList("5:3", "5:4"), ids(search.search(SALES_CUSTOMER, LuceneSort.NAME, new Page(1, 2, 1), true)));
	}

	@Test
	public void searchWhileObjectsAreReindexedFindsOnlyMatches() throws Exception
	{
		// The expected ids are taken before reindexing starts.
		List<String> matches = ids(search.search(CUSTOMER, LuceneSort.SCORE, Page.first(10), true));
		AtomicBoolean done = new AtomicBoolean();
		Thread reindex = new Thread(() -> {
			try
			{
				while (!done.get())
				{
					search.addObject(new ObjectIdentifier(5, 5));
					search.addObject(new ObjectIdentifier(5, 3));
				}
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		reindex.start();
		try
		{
			// The test searches for 3 s while 5:5 and 5:3 are reindexed. Every result must be a
			// subset of the first matches.
			for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;)
				assertTrue(matches.containsAll(ids(search.search(CUSTOMER, LuceneSort.SCORE, Page.first(10), true))));
		}
		finally
		{
			// finally stops and joins the thread even when an assertion fails.
			done.set(true);
			reindex.join();
		}
	}

	@Test
	public void businessNameOrderPagesPastTheFirst() throws Exception
	{
		// 5:3 and 5:8 have no business name and come first; then Account, Buyer, Client
		assertEquals(Arrays.asList("5:7", "5:4"), ids(search.search(SALES_CUSTOMER, LuceneSort.BUSINESS_NAME, new Page(3, 2, 0), true)));
		// Page(5, 2, 0) starts at the fifth of five hits, so only one remains.
		assertEquals(Arrays.asList("5:2"), ids(search.search(SALES_CUSTOMER, LuceneSort.BUSINESS_NAME, new Page(5, 2, 0), true)));
	}

	@Test
	public void searchWithinGivenIdsOrTheirChildren() throws Exception
	{
		// 5:5 does not match CUSTOMER.
		List<ObjectIdentifier> given = Arrays.asList(new ObjectIdentifier(5, 2), new ObjectIdentifier(5, 5));
		// With includeMode false, only a given id that itself matches is kept.
		assertEquals(Arrays.asList("5:2"), ids(search.search(CUSTOMER, LuceneSort.SCORE, true, given, false)));
		// With includeMode true, the matching children of the given ids come back in name order.
		assertEquals(Arrays.asList("5:8", "5:4", "5:3"), ids(search.search(CUSTOMER, LuceneSort.NAME, true, given, true)));
	}

	@Test
	public void searchAfterReturnsTheNextBatch() throws Exception
	{
		List<ObjectIdentifier> results = new ArrayList<>();
		List<String> all = new ArrayList<>();
		ScoreDoc after = search.searchAfter(null, 2, SALES_CUSTOMER, LuceneSort.NAME, true, false, results);
		assertEquals(Arrays.asList("5:2", "5:8"), ids(results));
		// Each call replaces results. The loop ends on the null cursor, which leaves results
		// empty.
		while (after != null)
		{
			all.addAll(ids(results));
			after = search.searchAfter(after, 2, SALES_CUSTOMER, LuceneSort.NAME, true, false, results);
		}
		assertEquals(Arrays.asList("5:2", "5:8", "5:7", "5:4", "5:3"), all);
		assertTrue(results.isEmpty());
		// With sortReversed set, the batch starts from the end of the name order.
		search.searchAfter(null, 2, SALES_CUSTOMER, LuceneSort.NAME, true, true, results);
		assertEquals(Arrays.asList("5:3", "5:4"), ids(results));
	}

	@Test
	public void countAllOrWithinGivenIds() throws Exception
	{
		assertEquals(6, search.count(CUSTOMER, true));
		assertEquals(3, search.count(CUSTOMER, true, Arrays.asList(new ObjectIdentifier(5, 2)), true));
		assertEquals(2, search.count(CUSTOMER, true, Arrays.asList(new ObjectIdentifier(5, 2), new ObjectIdentifier(8, 3)), false));
	}

	@Test
	public void autoCompleteMostFrequentNamesFirst() throws Exception
	{
		// The prefix matches without regard to case, and the suggestions are lowercase. A limit of
		// 2 keeps the most frequent name, customer, and then customer 9.
		assertEquals(Arrays.asList("customer", "customer 9"), search.autoComplete(new MatchAllDocsQuery(), "Cust", 2));
		assertEquals(Arrays.asList("customer"), search.autoComplete(IntPoint.newExactQuery("ModelId", 8), "cust", 5));
		// No match gives an empty list, not null.
		assertEquals(Collections.emptyList(), search.autoComplete(new MatchAllDocsQuery(), "zz", 5));
	}

	@Test
	public void statisticsPerTypeOrModel() throws Exception
	{
		Map<Integer, Integer> expected = new TreeMap<>();
		// The groups add up to the 6 hits in each grouping: 5 + 1 here, 1 + 3 + 1 + 1 with
		// business false, and 5 + 1 by model.
		expected.put(0, 5);
		expected.put(2000003, 1);
		assertEquals(expected, counts(search.getStatistics(CUSTOMER, true, 1)));
		expected.clear();
		expected.put(0, 1);
		expected.put(166000002, 3);
		expected.put(166000016, 1);
		expected.put(302000002, 1);
		assertEquals(expected, counts(search.getStatistics(CUSTOMER, false, 1)));
		expected.clear();
		// statsType 2 groups by model: five hits in model 5 and one in model 8.
		expected.put(5, 5);
		expected.put(8, 1);
		assertEquals(expected, counts(search.getStatistics(CUSTOMER, true, 2)));
	}

	@Test
	public void relatedResultsLeaveTheObjectOut() throws Exception
	{
		// A limit of 3 yields 2 results here. The first is 5:4, with a strictly higher score.
		List<Pair<ObjectIdentifier, Float>> related = search.searchRelatedResults(new ObjectIdentifier(5, 2), CUSTOMER, 3);
		assertEquals(2, related.size());
		assertEquals(new ObjectIdentifier(5, 4), related.get(0).getFirst());
		assertTrue(related.get(0).getSecond() > related.get(1).getSecond());
		assertFalse(related.get(1).getFirst().equals(new ObjectIdentifier(5, 2)));
	}

	@Test
	public void customAttributesAndTheirUsage() throws Exception
	{
		// A custom attribute is found by id or by its path.
		CustomAttribute score = search.getCustomAttribute(900);
		assertEquals("/Quality/Score", score.getPath());
		assertEquals(903, search.getCustomAttribute(SESSION, "/Quality/Level").getId());
		assertEquals(1, search.countCustomAttributeUsage(score));
		assertEquals(1, search.countCustomAttributeUsage(search.getCustomAttribute(901)));
		// An attribute that no object uses counts 0.
		assertEquals(0, search.countCustomAttributeUsage(new CustomAttribute(904, "/Quality/Unused", CustomAttribute.DataType.STRING)));
	}

	@Test
	public void searchQueriesAreLogged() throws Exception
	{
		// The file is shared across runs, so only its last three lines are checked.
		File log = new File("logs/search/queries.log");
		search.logSearchQuery(SESSION, Repository.ROOT, "customer");
		// An unknown session is logged as Unknown User(99), and an unknown context as Unknown
		// Object Identifier(7:1).
		search.logSearchQuery(new SessionHandle(99), SALES, "orders");
		search.logSearchQuery(SESSION, new ObjectIdentifier(7, 1), "stock");
		List<String> lines = Files.readAllLines(log.toPath());
		List<String> last = lines.subList(lines.size() - 3, lines.size());
		assertTrue(last.get(0), last.get(0).endsWith("User: 'Alice', Context: 'Repository', Search text: 'customer'"));
		assertTrue(last.get(1), last.get(1).endsWith("User: 'Unknown User(99)', Context: 'Sales', Search text: 'orders'"));
		assertTrue(last.get(2), last.get(2).endsWith("Context: 'Unknown Object Identifier(7:1)', Search text: 'stock'"));
	}
}
