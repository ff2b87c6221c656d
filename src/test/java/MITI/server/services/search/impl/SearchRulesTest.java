/*
 * Checks, without a database, the text rules under the search index: how IndexAnalyzer tokenizes
 * search and filter fields, which filter field names LuceneFields derives from attribute types,
 * how string values are cut to the term byte limit, how HTML values become text, and what entity
 * types and patterns the two semantic lookups give.
 */
package MITI.server.services.search.impl;

import MITI.server.services.common.external.AttributeType;
import MITI.server.services.search.impl.lucene.IndexAnalyzer;
import MITI.server.services.search.impl.lucene.LuceneFields;
import MITI.server.services.search.impl.lucene.SearchIndexWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The rules that the index and its queries rest on.
 */
public class SearchRulesTest
{
	@Test
	public void searchFieldsSplitOnPunctuationFilterFieldsOnWhitespace() throws Exception
	{
		// With false, a search field such as NameText splits at punctuation and is lowercased:
		// "Sales.Customer_ID:Owner's 2" gives six tokens, and the apostrophe splits off "s".
		IndexAnalyzer analyzer = new IndexAnalyzer(false);
		assertEquals(Arrays.asList("sales", "customer", "id", "owner", "s", "2"), analyzer.tokenizeText("NameText", "Sales.Customer_ID:Owner's 2"));
		// The filter fields, with the attf_, udpf_ and custf_ prefixes, split only on whitespace
		// and keep punctuation while still lowercasing; the double space yields no empty token.
		for (String field : new String[] { "attf_12", "udpf_Owner", "custf_900" })
			assertEquals(Arrays.asList("sales.customer_id:owner's", "x"), analyzer.tokenizeText(field, "Sales.Customer_ID:Owner's  X"));
		// A null value gives an empty list, not an error.
		assertEquals(Collections.emptyList(), analyzer.tokenizeText("NameText", null));
		// With true the case is kept: Sales_ID gives Sales and ID.
		assertEquals(Arrays.asList("Sales", "ID"), new IndexAnalyzer(true).tokenizeText("NameText", "Sales_ID"));
	}

	@Test
	public void filterFieldNamesOfAttributeTypes()
	{
		// Nine attribute types give eight names, so at least two of them map to the same field;
		// the list is compared in order, so the names must come back sorted.
		assertEquals(Arrays.asList("BusinessNameString", "Id", "NameString", "Timestamp", "attf_6", "attf_8", "custf_1", "udpf_Owner"),
			new ArrayList<>(LuceneFields.getLuceneFilterFieldNames(Arrays.asList(new AttributeType(1, 14, "Score"),
				new AttributeType(2, 3, "Owner"), new AttributeType(3, 1, "Name"), new AttributeType(4, 1, "Label"),
				new AttributeType(5, -99, "Object Id"), new AttributeType(6, -99, "Other"), new AttributeType(7, 22, "Business Name"),
				new AttributeType(8, 999, "Anything"), new AttributeType(9, -1003, "Modified")))));
	}

	@Test
	public void stringValuesAreCutAtTheTermLimitOnACharacter()
	{
		// A value within the limit comes back as the same instance.
		assertSame("short", LuceneFields.getStringValue("short"));
		// 40000 one-byte characters are cut to 32766, a limit counted in UTF-8 bytes that here
		// equals characters.
		assertEquals(32766, LuceneFields.getStringValue(String.join("", Collections.nCopies(40000, "a"))).length());
		// one byte, then two-byte characters: the character cut in half at byte 32766 is dropped
		String cut = LuceneFields.getStringValue("a" + String.join("", Collections.nCopies(20000, "\u00e9")));
		// The a takes 1 byte, leaving 32765 bytes for 16382 two-byte characters; the next one
		// would end at byte 32767, so 16383 characters remain.
		assertEquals(16383, cut.length());
		assertEquals('\u00e9', cut.charAt(cut.length() - 1));
	}

	@Test
	public void htmlIsIndexedAsItsText()
	{
		// Tags are dropped, leaving only the text.
		assertEquals("Hello World", SearchIndexWriter.getHtmlNormalizedValue("<p>Hello <b>World</b></p>", false));
		// With true the text is wrapped in the mmattrstart and mmattrend markers, each separated
		// by a space.
		assertEquals("mmattrstart Hello World mmattrend", SearchIndexWriter.getHtmlNormalizedValue("<p>Hello <b>World</b></p>", true));
	}

	@Test
	public void semanticWordsGiveEntityTypes()
	{
		// Lookups ignore case, and synonyms share one array instance: "database" and "DB" give the
		// same one.
		assertSame(SemanticSearchCategory.getEntityTypes("database"), SemanticSearchCategory.getEntityTypes("DB"));
		// Tableau gives six entity type ids, in this order.
		assertArrayEquals(new int[] { 183000006, 183000002, 251000002, 251000041, 251000019, 251000025 }, SemanticSearchCategory.getEntityTypes("Tableau"));
		// A word that is not listed gives null, not an empty array.
		assertNull(SemanticSearchCategory.getEntityTypes("spreadsheet"));
		// The pattern is an alternation of all known words, lowercase and sorted.
		assertEquals("(bo|cognos|data modeling|database|databases|db|glossaries|glossary|modeling|obi|reporting|tableau)", SemanticSearchCategory.getPattern());
		assertArrayEquals(new int[] { 2000003 }, SemanticSearchType.getEntityTypes("TERMS"));
		// A phrase of two words and its plural map to the same array instance.
		assertSame(SemanticSearchType.getEntityTypes("data model"), SemanticSearchType.getEntityTypes("Data Models"));
		// A prefix of a known word does not match; lookups are on whole words.
		assertNull(SemanticSearchType.getEntityTypes("tabl"));
		assertEquals("(attribute|attributes|column|columns|data model|data models|database|databases|dataset|datasets|entities|entity|field|fields|file|files|model|models|report|reports|table|tables|term|terms)",
			SemanticSearchType.getPattern());
	}
}
