/*
 * The three states that the index status calls report for a model.
 */
package MITI.server.services.search;

public enum SearchIndexStatus
{
	READY, BUILDING, FAILED
}
