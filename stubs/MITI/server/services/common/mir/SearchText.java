// Stand-in for the server's search text: complete matches, exact words and "any words" terms.
package MITI.server.services.common.mir;

import java.util.Collection;

public class SearchText
{
	private Collection<String> completeMatches;
	private Collection<String> exactWords;
	private Collection<String> anyWords;

	public SearchText(Collection<String> completeMatches, Collection<String> exactWords, Collection<String> anyWords)
	{
		this.completeMatches = completeMatches;
		this.exactWords = exactWords;
		this.anyWords = anyWords;
	}

	public Collection<String> getCompleteMatches()
	{
		return completeMatches;
	}

	public Collection<String> getExactWords()
	{
		return exactWords;
	}

	public Collection<String> getAnyWords()
	{
		return anyWords;
	}
}
