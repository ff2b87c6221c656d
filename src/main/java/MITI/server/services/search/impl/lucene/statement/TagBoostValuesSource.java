/*
 * Adds a per-document boost to the incoming relevance score, reading the boost from the "Boost"
 * numeric doc values field and multiplying it by LuceneScoreConstants.TAG_BOOST. getValues wraps
 * the caller's score values: advanceExact only records the document, and doubleValue reads the
 * field for that document. explain reports the same sum.
 */
package MITI.server.services.search.impl.lucene.statement;

import MITI.server.services.search.impl.lucene.query.LuceneScoreConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.search.DoubleValues;
import org.apache.lucene.search.DoubleValuesSource;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.IndexSearcher;

public class TagBoostValuesSource extends DoubleValuesSource
{
	@Override
	public DoubleValues getValues(LeafReaderContext ctx, DoubleValues scores) throws IOException
	{
		return new DoubleValues()
		{
			int doc = -1;
			@Override
			public double doubleValue() throws IOException
			{
    			return scores.doubleValue() + tagBoost(ctx, doc);
			}			
			@Override
			public boolean advanceExact(int doc) throws IOException
			{
				this.doc = doc;
				// Every document reports a value, because a missing field just adds zero.
				return true;
			}
		};
	}

	// Boost stored in the "Boost" doc values field, scaled by 50; zero when absent
	private float tagBoost(LeafReaderContext context, int doc) throws IOException
	{
		// The iterator is fetched anew on each call, so documents can be looked up in any order; a
		// stored value of 2 adds 2 times TAG_BOOST.
		final NumericDocValues numericDocValues = context.reader().getNumericDocValues("Boost");
		return (numericDocValues == null || !numericDocValues.advanceExact(doc)) ? 0f : numericDocValues.longValue() * LuceneScoreConstants.TAG_BOOST;
	}


	@Override
	public boolean needsScores()
	{
		// Scores are required because doubleValue adds to them.
		return true;
	}

	@Override
	public Explanation explain(LeafReaderContext ctx, int docId, Explanation scoreExplanation) throws IOException
	{
		Collection<Explanation> details = new ArrayList<Explanation>();
		// The score's inner details are kept under the new boost line.
		details.addAll(Arrays.asList(scoreExplanation.getDetails()));
	    final float tagBoost = tagBoost(ctx, docId);
		return Explanation.match(
				tagBoost + scoreExplanation.getValue(),
				"sum of: \n\t"+tagBoost+" = tag boost\t", details);
	}

	@Override
	public boolean isCacheable(LeafReaderContext ctx) {
		return DocValues.isCacheable(ctx, "Boost");
	}

	@Override
	public boolean equals(Object obj)
	{
		// Instances hold no state, so any two are equal, matching the constant hash.
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode()
	{
		return 0;
	}

	@Override
	public DoubleValuesSource rewrite(IndexSearcher reader) throws IOException
	{
		return this;
	}

	@Override
	public String toString()
	{
		return null;
	}
}
