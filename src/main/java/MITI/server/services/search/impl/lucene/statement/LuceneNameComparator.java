/*
 * Builds sort comparators that order a field's term values with case-insensitive alphanumeric
 * comparison instead of byte order. The reversed flag is not used in the comparator itself.
 */
package MITI.server.services.search.impl.lucene.statement;

import MITI.util.string.AlphaNumericComparator;

import org.apache.lucene.search.FieldComparator;
import org.apache.lucene.search.FieldComparatorSource;
import org.apache.lucene.util.BytesRef;

public class LuceneNameComparator extends FieldComparatorSource {

    @Override
    @SuppressWarnings("rawtypes")
    public FieldComparator<?> newComparator(String fieldname, int hitsQueueSize, int priority, boolean reversed) {
        // sortMissingLast is false, so documents without a value sort before those that have one.
        return new FieldComparator.TermValComparator(hitsQueueSize, fieldname, false) {
            @Override
            public int compareValues(BytesRef val1, BytesRef val2) {
                // If either side is missing, the base comparison handles it, so only two real
                // values go to AlphaNumericComparator.
                if (val1 == null || val2 == null)
                    return super.compareValues(val1, val2);
                return AlphaNumericComparator.CASE_INSENSITIVE.compare(val1.utf8ToString(), val2.utf8ToString());
            }
        };
    }

}
