/*
 * Tests the in-memory search of a cached model tree. setUp builds model 5 with two tables, four
 * columns under the Customer table, two objects of an excluded type and its subtype, and a nested
 * model 6 with one table. It puts each object in the cache under its identifier and wraps the
 * cache for SearchMemoryImpl. The tests then check the names and counts that
 * searchTechnicalEntities and countTechnicalEntities give for complete, exact and any text, type
 * and property filters, paging and model lists, and that the status is always READY.
 */
package MITI.server.mimb.search;

import MITI.sdk.MIRMetaClass;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIR_Object;
import MITI.sdk.mix.MIRObjectCache;
import MITI.server.services.common.external.Entity;
import MITI.server.services.common.filters.Page;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.common.mir.SearchText;
import MITI.server.services.repositoryview.RepositoryView;
import MITI.server.services.search.SearchIndexStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchMemoryImplTest
{
	/**
	 * Attribute codes that the meta-class lists. add sets NAME on every object, and only some
	 * objects get the others.
	 */
	private static final short NAME = 174, PHYSICAL_NAME = 106, DESCRIPTION = 65, NATIVE_ID = 206;
	/**
	 * setUp registers EXCLUDED_SUBTYPE as a subtype of EXCLUDED, so objects of both types are
	 * expected to stay out of results.
	 */
	private static final short TABLE = 10, COLUMN = 20, EXCLUDED = 110, EXCLUDED_SUBTYPE = 111;
	private static final List<String> NONE = Collections.emptyList();

	/**
	 * JUnit makes a new instance for each test, so each test starts with a fresh cache and model
	 * tree.
	 */
	private MIRMetaClass metaClass = new MIRMetaClass(NAME, PHYSICAL_NAME, DESCRIPTION, NATIVE_ID);
	private MIRObjectCache cache = new MIRObjectCache();
	private MIRModel sales;
	private MIRModel other;
	private SearchMemoryImpl search;

	/**
	 * Every object is stored in the cache under (modelId, objectId) before it is linked under its
	 * parent, so the search can map found objects back to identifiers. setUp chains setValue on
	 * the returned value.
	 */
	private MIRObject add(MIRObject parent, MIRObject object, int modelId, int objectId, String name)
	{
		cache.put(new ObjectIdentifier(modelId, objectId), object.setValue(NAME, name));
		return parent == null ? object : parent.add(object);
	}

	@Before
	public void setUp()
	{
		// This is a static registration, repeated in each setUp. The excluded-type tests depend on
		// it.
		MIR_Object.addSuperType(EXCLUDED_SUBTYPE, EXCLUDED);
		sales = (MIRModel) add(null, new MIRModel((short) 1, metaClass), 5, 1, "Sales");
		MIRObject customer = add(sales, new MIRObject(TABLE, metaClass), 5, 2, "Customer");
		customer.setValue(PHYSICAL_NAME, "CUSTOMER_T").setValue(DESCRIPTION, "People who buy");
		add(customer, new MIRObject(COLUMN, metaClass), 5, 3, "customer_id");
		add(customer, new MIRObject(COLUMN, metaClass), 5, 4, "Customer Id");
		add(customer, new MIRObject(COLUMN, metaClass), 5, 5, "idx");
		add(customer, new MIRObject(COLUMN, metaClass), 5, 6, "Price (USD)").setValue(NATIVE_ID, "db.customer.price");
		add(sales, new MIRObject(TABLE, metaClass), 5, 7, "orders").setValue(DESCRIPTION, "Orders of a customer");
		add(sales, new MIRObject(EXCLUDED, metaClass), 5, 8, "Customer");
		add(sales, new MIRObject(EXCLUDED_SUBTYPE, metaClass), 5, 9, "Customer");
		// Model 6 hangs under model 5's tree, yet searches of model 5 must not reach its table.
		other = (MIRModel) add(sales, new MIRModel((short) 1, metaClass), 6, 1, "Other");
		add(other, new MIRObject(TABLE, metaClass), 6, 2, "Customer archive");
		search = new SearchMemoryImpl(new RepositoryView(cache), cache);
	}

	/**
	 * Maps a null argument to an empty list, so each test sets only the complete, exact or any
	 * text it needs.
	 */
	private static SearchText text(String complete, String exact, String any)
	{
		return new SearchText(complete == null ? NONE : Arrays.asList(complete), exact == null ? NONE : Arrays.asList(exact), any == null ? NONE : Arrays.asList(any));
	}

	/**
	 * Model 5, unless model ids are given.
	 */
	private List<String> names(int[] modelIds, int[] types, SearchText text, int[] properties, Page page) throws Exception
	{
		List<String> names = new ArrayList<>();
		// With no session, search filters or properties, this runs a sorted search of model 5
		// unless the caller gives model ids.
		for (Entity entity : search.searchTechnicalEntities(null, new ObjectIdentifier(5, 1), null, modelIds, types, text, properties, page, true))
			names.add(entity.getName());
		return names;
	}

	private List<String> find(SearchText text) throws Exception
	{
		// This is the plain text search of model 5: no type or property filter, and every page.
		return names(null, null, text, null, Page.ALL);
	}

	@Test
	public void searchTechnicalEntities() throws Exception
	{
		// A complete match compares the whole name without regard to case. So CUSTOMER finds the
		// table Customer, but not Customer Id, and not the excluded objects of the same name.
		assertEquals(Arrays.asList("Customer"), find(text("CUSTOMER", null, null)));
		// An exact word must appear as a whole word: id matches Customer Id and customer_id, where
		// the underscore separates words, but not idx.
		assertEquals(Arrays.asList("Customer Id", "customer_id"), find(text(null, "id", null)));
		// Asterisks make the pattern match anywhere in the name without regard to case. Customer
		// archive is still left out, since it belongs to model 6.
		assertEquals(Arrays.asList("Customer", "Customer Id", "customer_id"), find(text(null, null, "*cust*")));
		// With no text, the type filter alone picks model 5's two tables.
		assertEquals(Arrays.asList("Customer", "orders"), names(null, new int[] { TABLE }, null, null, Page.ALL));
		// Every column name also contains an o, yet only Customer and orders match. So with
		// property 7 the search does not look at names.
		assertEquals(Arrays.asList("Customer", "orders"), names(null, null, text(null, null, "o"), new int[] { 7 }, Page.ALL));
		// With no properties given, the search also reads the physical name: only Customer's
		// CUSTOMER_T contains _t.
		assertEquals(Arrays.asList("Customer"), names(null, null, text(null, null, "_t"), null, Page.ALL));
		// Property 4 searches the native id, where the dots in db.customer.price separate the word
		// customer.
		assertEquals(Arrays.asList("Price (USD)"), names(null, null, text(null, "customer", null), new int[] { 4 }, Page.ALL));
		// In sorted order, Page(2, 2, 0) yields two of the four columns. Page(5, 2, 0) starts past
		// the last column and yields none.
		assertEquals(Arrays.asList("customer_id", "idx"), names(null, new int[] { COLUMN }, null, null, new Page(2, 2, 0)));
		assertEquals(NONE, names(null, new int[] { COLUMN }, null, null, new Page(5, 2, 0)));
		// Model 42 is not in the cache and is skipped without error. Model 6 is searched in place
		// of model 5.
		assertEquals(Arrays.asList("Customer archive"), names(new int[] { 6, 42 }, null, text(null, "customer", null), null, Page.ALL));
	}

	@Test
	public void countTechnicalEntities() throws Exception
	{
		// Model 5 has four columns.
		assertEquals(4, search.countTechnicalEntities(null, new ObjectIdentifier(5, 1), null, new int[] { COLUMN }, null, null));
		// Across models 5 and 6, *cust* counts Customer, Customer Id, customer_id and Customer
		// archive, which gives 4. The excluded 5:8 and 5:9 are not counted.
		assertEquals(4, search.countTechnicalEntities(null, null, new int[] { 5, 6 }, null, text(null, null, "*cust*"), null));
	}

	@Test
	public void statusIsAlwaysReady() throws Exception
	{
		// The memory search has no index, so even model 42, which is not in the cache, reports
		// READY.
		assertEquals(SearchIndexStatus.READY, search.getSearchIndexStatus(null, new ObjectIdentifier(5, 1)));
		assertEquals(SearchIndexStatus.READY, search.waitForSearchIndex(null, new ObjectIdentifier(42, 1)));
	}

	@Test
	public void aSingleCompleteMatchGoesBeforeAnExactWordBeforeAnyWords() throws Exception
	{
		// One complete string wins outright, and the exact and any lists are ignored.
		assertEquals(Arrays.asList("Customer"), find(text("customer", "id", "orders")));
		// Two complete strings do not make a single complete match, so the exact word id decides.
		assertEquals(Arrays.asList("Customer Id", "customer_id"), find(new SearchText(Arrays.asList("customer", "orders"), Arrays.asList("id"), Arrays.asList("orders"))));
		// With two exact words, the any pattern *ord* decides.
		assertEquals(Arrays.asList("orders"), find(new SearchText(NONE, Arrays.asList("id", "idx"), Arrays.asList("*ord*"))));
	}

	@Test
	public void regexCharactersMatchLiterally() throws Exception
	{
		// Parentheses are matched as plain characters, and the case of the letters is ignored.
		assertEquals(Arrays.asList("Price (USD)"), find(text("price (usd)", null, null)));
		assertEquals(Arrays.asList("Price (USD)"), find(text(null, null, "(usd)")));
		// The dot is not a wildcard, and no name holds the word customer.id.
		assertEquals(NONE, find(text(null, "customer.id", null)));
		// Without asterisks, .* is literal text and matches nothing.
		assertEquals(NONE, find(text(null, null, "c.*r")));
	}

	@Test
	public void excludedElementTypesAndOtherModelsAreNotSearched() throws Exception
	{
		// 5:8 and 5:9, of an excluded type and its subtype, are named Customer too
		assertEquals(1, search.countTechnicalEntities(null, new ObjectIdentifier(5, 1), null, null, text("customer", null, null), null));
		// Naming the excluded types in the type filter still counts only the table Customer.
		assertEquals(1, search.countTechnicalEntities(null, new ObjectIdentifier(5, 1), null, new int[] { EXCLUDED, EXCLUDED_SUBTYPE, TABLE }, text("customer", null, null), new int[] { 1 }));
		assertEquals(4, search.countTechnicalEntities(null, new ObjectIdentifier(5, 1), null, new int[] { EXCLUDED, EXCLUDED_SUBTYPE, TABLE }, null, null));
		// archive appears only in model 6's Customer archive, which a search of model 5 does not
		// reach.
		assertTrue(find(text(null, null, "archive")).isEmpty());
	}
}
