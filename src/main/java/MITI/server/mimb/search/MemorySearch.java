package MITI.server.mimb.search;

import MITI.MIRException;
import MITI.sdk.MIRMetaAttribute;
import MITI.sdk.MIRMetaClass;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIR_Object;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.SearchText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A metadata search which finds entities matching a search string.
 */
public class MemorySearch implements MIR_Object.MIRTraversalOperation {
        
    /** The search text. */
    private Pattern pattern;
    /** The search results. */
    private Map<MIRObject, List<AttributeIdentifier>> results;
    /** the models to search. */
    private Collection<MIRObject> models;
    /** The entity types of the results. */
    private Collection<Integer> entityTypes;
    /** the attributes to search for matches against. */
    private Collection<Integer> searchProperties;
    
    /** Creates the search by running an exhaustive search for entities matching the specified text.
     * @param text The search text: a single complete match, a single exact word, or a single "any words" term.
     * Leading and trailing wild cards "*" of an "any words" term are ignored.
     * @param searchProperties The attributes to search for matches against.
     */
    public MemorySearch(SearchText text, Collection<Integer> searchProperties, Collection<Integer> entityTypes, Collection<MIRObject> models) throws MIRException {
        this.models = models;
        this.entityTypes = entityTypes;
        this.searchProperties = searchProperties;
        // Only the first kind with exactly one term is used, in the order complete match, exact
        // word, any words. With no text, or no kind holding exactly one term, pattern stays null
        // and every object of a queried type becomes a result.
        if ( text != null ) {
            // prepare the pattern...
            if ( text.getCompleteMatches().size() == 1 ) {
                String match = (String) text.getCompleteMatches().iterator().next();
                // Quoted and anchored at both ends, so the whole value must equal the term,
                // ignoring case. Regex characters in the term match literally.
                pattern = Pattern.compile("(^)"+Pattern.quote(match)+"($)", Pattern.CASE_INSENSITIVE);
            } else if ( text.getExactWords().size() == 1 ) {
                String match = (String) text.getExactWords().iterator().next();
                // Underscore is a word character, so \b alone would miss "id" in "customer_id".
                // The underscore alternatives let it match there as well as in "customer id".
                pattern = Pattern.compile("(^|_|\\b)"+Pattern.quote(match)+"($|_|\\b)", Pattern.CASE_INSENSITIVE);
            } else if ( text.getAnyWords().size() == 1 ) {
                String match = (String) text.getAnyWords().iterator().next();
                // Removes one leading and one trailing "*", then matches as a plain substring:
                // "*cust*" finds "Customer". A second star, as in "**cust", is kept and matched
                // literally.
                pattern = Pattern.compile(Pattern.quote(match.replaceAll("\\*$|^\\*","")), Pattern.CASE_INSENSITIVE);
            }
        }
        // walk the models...
        this.results = new HashMap<MIRObject, List<AttributeIdentifier>>();
        // The fields must be set before this walk, since traverse and pre_process read them.
        for ( MIRObject model : models ) {
            model.depthTraversal(this);
        }
    }

    @Override
    public boolean traverse(MIRObject object) throws MIRException {
        // Only models in the search list are entered. Any other model reached during the walk is
        // skipped along with its contents.
        if ( object instanceof MIRModel ) {
            for ( MIRObject model : models ) {
                if ( model.equals(object) ) return true;
            }
            return false;
        } else return true;
    }

    @Override
    public void pre_process(MIRObject object, boolean containmentTree) throws MIRException {
        // Objects reached through references rather than containment are ignored, so each object
        // is examined only from its owner.
        if ( containmentTree == false ) return;
        if ( isQueryObject(object) == false ) return;
        if ( pattern == null ) {
            results.put(object, null);
            return;
        }
        
        // Stays null until an attribute matches, so objects with no match are never put in the
        // results.
        List<AttributeIdentifier> propertiesMatched = null;
        
        MIRMetaClass mc = object.getMetaClass();
        for ( int searchProp : searchProperties ) {
            short attrId = this.getAttributeType(searchProp);
            // Unknown codes map to -1, which is not in MIR_ATTRIBUTES, so they are skipped here.
            if ( ! isSearchAttribute(object.getElementType(), attrId) ) continue;
            MIRMetaAttribute ma = mc.getAttributeByID(attrId);
            if ( ma == null ) continue;
            String propStr = ma.getString(object, false);
            Matcher matcher = pattern.matcher(propStr);
            if ( matcher.find() ) {
                if ( propertiesMatched == null ) propertiesMatched = new ArrayList<AttributeIdentifier>();
                propertiesMatched.add(new AttributeIdentifier(ma.getID()));
            }
        }
        
        if ( propertiesMatched != null ) results.put(object, propertiesMatched);        
    }

    @Override
    public void post_process(MIRObject object) throws MIRException { }
    
    /** Checks if the object's element type is one of the queried entity types. */
    private boolean isQueryObject(MIRObject object) {
        
        if ( entityTypes == null ) return true;        
        // Cast to int so the value boxes to Integer. A boxed Short would never equal the Integer
        // entries.
        return entityTypes.contains((int)object.getElementType());
        
    }
    
    /** Returns the results set generated from the walking the model. */
    public Map<MIRObject, List<AttributeIdentifier>> getResults() {
        // The live map is returned. With no pattern, its values are null rather than attribute
        // lists.
        return results;
    }

    /** Maps a search property code to its MIR attribute identifier, or -1 if unknown. */
    private short getAttributeType(int searchProp) {
        if ( searchProp == 1 ) return 174;
        if ( searchProp == 2 ) return 106;
        if ( searchProp == 7 ) return 65;
        if ( searchProp == 4 ) return 206;
        return -1;
    }
    
    /**
     * Element types whose attributes are never searched. They are checked with isInstanceOf, so
     * subtypes are excluded too.
     */
    private final static TreeSet<Short> NON_SEARCHABLE_OBJECTS = new TreeSet<Short>(Arrays.asList(new Short[] { 
            (short) 110,
            (short) 112,
            (short) 113,
            (short) 1,
            (short) 117,
            (short) 69,
            (short) 71,
    }));
    
    /**
     * Attribute IDs that may be matched. Every non-negative result of getAttributeType is listed
     * here.
     */
    private final static TreeSet<Short> MIR_ATTRIBUTES = new TreeSet<Short>(Arrays.asList(new Short[] { 
            (short) 174,
            (short) 106,
            (short) 65,
            (short) 103,
            (short) 50,
            (short) 67,
            (short) 110,
            (short) 145,
            (short) 206,
            (short) 187,
            (short) 304,
            (short) 305,
            (short) 306,
            (short) 307,
            (short) 310,
            (short) 301,
    }));

    /**
     * The element-type exclusion is checked before the attribute list, so an excluded type yields
     * false for every attribute.
     */
    private static boolean isSearchAttribute(short element_type, short attribute_type) {
        for ( short type : NON_SEARCHABLE_OBJECTS ) {
            if ( MIR_Object.isInstanceOf(element_type, type) ) return false;
        }
        return MIR_ATTRIBUTES.contains(attribute_type);
    }

}
