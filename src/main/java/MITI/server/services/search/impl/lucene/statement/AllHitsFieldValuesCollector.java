/*
 * Counts how often each stored value of one field occurs among all hits of a search, then reports
 * the counts, the distinct values, or the most frequent values. Lucene calls doSetNextReader once
 * per index segment before it calls collect for that segment's documents, so currentReader always
 * matches the segment-relative doc ids that collect receives. The result methods read the shared
 * map, so they are meant to be called after the search has finished. The map is never cleared, so
 * reusing one collector adds to the earlier counts.
 */
package MITI.server.services.search.impl.lucene.statement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.SimpleCollector;

final class AllHitsFieldValuesCollector extends SimpleCollector {

    /**
     * Maps each field value to the number of hits that carry it. A hit whose document lacks the
     * field is counted under a null key, which HashMap accepts.
     */
    private final Map<String, Integer> map = new HashMap<>();
    private String fieldName;
    private LeafReader currentReader;

    public AllHitsFieldValuesCollector(String fieldName) throws IOException {
        this.fieldName = fieldName;
    }

    public Map<String, Integer> getFieldValueFreqs() {
        return Collections.unmodifiableMap(map);
    }

    public Collection<String> getFieldValues() {
        return Collections.unmodifiableCollection(map.keySet());
    }

    /**
     * When there are more distinct values than maxNum, the values are ranked and the first maxNum
     * are kept. For counts {a=3, bb=3, c=1} and maxNum 2, a and bb tie on 3, and a comes first
     * because it is shorter, so the result is [a, bb]. Otherwise every value is returned in
     * HashMap order, unranked.
     */
    public Collection<String> getTopFreqValues(int maxNum) {
        Collection<String> result = new ArrayList<>();
        if (map.keySet().size() > maxNum) {
            List<Map.Entry<String, Integer>> list
                    = new LinkedList<>(map.entrySet());

            // Sort by descending frequency, then by ascending value length
            Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Map.Entry<String, Integer> o1,
                        Map.Entry<String, Integer> o2) {
                    int ret = (o2.getValue()).compareTo(o1.getValue());
                    if (ret == 0) {
                        ret = ((Integer) o1.getKey().length()).compareTo(o2.getKey().length());
                    }
                    return ret;
                }
            });

            int count = 0;
            for (Map.Entry<String, Integer> entry : list) {
                result.add(entry.getKey());
                count++;
                if (count >= maxNum) {
                    break;
                }
            }
        } else {
            for (String key : map.keySet()) {
                result.add(key);
            }
        }

        return Collections.unmodifiableCollection(result);
    }

    @Override
    protected void doSetNextReader(LeafReaderContext context) {
        currentReader = context.reader();
    }

    @Override
    public void collect(int doc) throws IOException {
        // Loads the stored document for every hit, so the field must be stored. get returns the
        // first value if the field has several.
        String key = currentReader.document(doc).get(fieldName);
        if (map.containsKey(key)) {
            map.put(key, map.get(key) + 1);
        } else {
            map.put(key, 1);
        }
    }

    @Override
    public boolean needsScores() {
        // Returning false lets Lucene skip computing scores, since only stored values are counted.
        return false;
    }

}
