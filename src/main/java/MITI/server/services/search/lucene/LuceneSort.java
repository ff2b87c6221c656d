/*
 * The orders that the index searches accept: none, score, name or business name.
 */
package MITI.server.services.search.lucene;

public enum LuceneSort
{
	NONE, SCORE, NAME, BUSINESS_NAME
}
