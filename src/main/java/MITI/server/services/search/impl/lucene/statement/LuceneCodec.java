/*
 * A Lucene 7.0 codec that changes storage formats per field. The postings of the Id field use
 * MemoryPostingsFormat. The doc values of ModelId, BusinessType, AllFieldNames and Boost use
 * MemoryDocValuesFormat. All other fields get the default Lucene70 formats.
 */
package MITI.server.services.search.impl.lucene.statement;

import org.apache.lucene.codecs.DocValuesFormat;
import org.apache.lucene.codecs.PostingsFormat;
import org.apache.lucene.codecs.lucene70.Lucene70Codec;
import org.apache.lucene.codecs.memory.MemoryDocValuesFormat;
import org.apache.lucene.codecs.memory.MemoryPostingsFormat;

public class LuceneCodec extends Lucene70Codec {

    public LuceneCodec() {
    }

    @Override
    public PostingsFormat getPostingsFormatForField(String field) {
        // Id is the field that the id filters in GetCount and ListResults query with exact terms.
        if (field.equals("Id"))
            return new MemoryPostingsFormat();
        return super.getPostingsFormatForField(field);
    }

    @Override
    public DocValuesFormat getDocValuesFormatForField(String field) {
        // Field names are compared exactly and are case-sensitive. Any other name falls through to
        // the default format.
        if (field.equals("ModelId") ||
            field.equals("BusinessType") ||
            field.equals("AllFieldNames") ||
            field.equals("Boost"))
                  return new MemoryDocValuesFormat();

        return super.getDocValuesFormatForField(field);
    }
}
