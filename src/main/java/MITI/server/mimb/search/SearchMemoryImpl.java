/*
 * Serves technical-entity searches by walking in-memory models rather than querying an index.
 * searchTechnicalEntities turns the array arguments into collections, with defaults for missing
 * model ids and search properties, and hands them to the private search, which loads each model
 * from the object cache and runs a MemorySearch over it. Each matched object is resolved to a
 * display entity through the repository view, grouped by name, optionally sorted, and cut to the
 * requested page. Index status calls always report READY, and the Lucene query methods return null
 * or zero.
 */
package MITI.server.mimb.search;

import MITI.MIRException;
import MITI.sdk.MIRObject;
import MITI.sdk.mix.MIRObjectCache;
import MITI.server.services.common.AuthenticationException;
import MITI.server.services.common.AuthorizationException;
import MITI.server.services.common.ServiceException;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.common.external.AttributeType;
import MITI.server.services.common.external.CustomAttribute;
import MITI.server.services.common.external.Entity;
import MITI.server.services.common.filters.Page;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.common.mir.SearchText;
import MITI.server.services.repositoryview.DisplayEntity;
import MITI.server.services.repositoryview.RepositoryView;
import MITI.server.services.search.Search;
import MITI.server.services.search.SearchIndexStatus;
import MITI.server.services.search.SearchStatistic;
import MITI.server.services.search.lucene.LuceneSort;
import MITI.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.lucene.search.Query;

public class SearchMemoryImpl extends Search {
    
    private RepositoryView repo;
    private MIRObjectCache cache;

    public SearchMemoryImpl(RepositoryView repo, MIRObjectCache cache) {
        super();
        this.repo = repo;
        this.cache = cache;
    }

    /**
     * Returns each matched object mapped to the attributes that matched it, or to null when text
     * is null and every object of a queried type is kept. A null or empty modelIds gives an empty
     * model list and so an empty map.
     */
    private Map<MIRObject, List<AttributeIdentifier>> search(Collection<Integer> modelIds, Collection<Integer> entityTypes, SearchText text, Collection<Integer> searchProperties) throws MIRException {
        
        ArrayList<MIRObject> modelList = new ArrayList<MIRObject>();
        if ( modelIds != null ) {
            for ( int modelId : modelIds ) {
                // Model ids that the cache cannot resolve are skipped silently rather than failing
                // the search.
                MIRObject model = cache.getMirObject(new ObjectIdentifier(modelId, 1));
                if ( model != null ) modelList.add(model);
            }
        }
        // Building a MemorySearch compiles the pattern from the text and walks every model in the
        // list, filling the results map it returns.
        MemorySearch search = new MemorySearch(text, searchProperties, entityTypes, modelList);
        for ( MIRObject model : modelList ) {
            model.depthTraversal(search);
        }
        return search.getResults();
        
    }

    @Override
    public Entity[] searchTechnicalEntities(SessionHandle handle, ObjectIdentifier modelId, AttributeType[] attributeFilteringCriteria, int[] modelIds, int[] entityTypes, SearchText text, int[] searchProperties, Page page, boolean sorted) throws AuthenticationException, AuthorizationException, ServiceException {
        
        // build the (sorted) collection of model identifiers
        Collection<Integer> modelIdCollection = new TreeSet<Integer>();
        if ( modelIds != null && modelIds.length > 0 ) {
            for ( int id : modelIds ) modelIdCollection.add(id);
        } else {
            // With no explicit model ids, only the model named by modelId is searched.
            modelIdCollection.add(modelId.getModelId());
        }

        // build the (sorted) collection of entity types
        Collection<Integer> entityTypeCollection = null;
        // Leaving the collection null, rather than empty, makes MemorySearch accept every element
        // type.
        if ( entityTypes != null && entityTypes.length > 0 ) {
            entityTypeCollection = new TreeSet<Integer>();
            for ( int entityType : entityTypes ) entityTypeCollection.add(entityType);
        }
        
        // build the (sorted) collection of search properties
        Collection<Integer> searchPropertiesCollection = new TreeSet<Integer>();
        if ( searchProperties != null && searchProperties.length > 0 ) {
            for ( int id : searchProperties ) searchPropertiesCollection.add(id);
        } else {
            // Default search properties 1 and 2, which MemorySearch maps to attribute ids 174 and
            // 106.
            searchPropertiesCollection.add(1);
            searchPropertiesCollection.add(2);
        }
        
        // run the model matching against the search terms
        ArrayList<Entity> results = new ArrayList<Entity>();
        List<Entity> paged = null;
        
        // sort the entities by name, if necessary
        Map<String, List<Entity>> resultsByName;
        if ( sorted ) {
            // CASE_INSENSITIVE_ORDER puts names that differ only in case into one bucket; the
            // HashMap keeps them apart and gives no order.
            resultsByName = new TreeMap<String, List<Entity>>(String.CASE_INSENSITIVE_ORDER);
        } else {
            resultsByName = new HashMap<String, List<Entity>>();
        }
        
        // finally, walk the model and search for entity matches
        try {
            Map<MIRObject, List<AttributeIdentifier>> matches = search(modelIdCollection, entityTypeCollection, text, searchPropertiesCollection);
            // Objects are kept only if the repository view returns a display entity for them; the
            // rest are dropped, so the count can be lower than the number of matches.
            if ( matches == null ) return new Entity[0];
            for ( MIRObject object : matches.keySet() ) {
                ObjectIdentifier entityId = cache.getObjectIdentifier(object);
                DisplayEntity displayEntity = repo.getEntity(null, entityId);            
                if ( displayEntity != null ) {
                    Entity entity = new Entity();
                    entity.setId(entityId);
                    entity.setName(displayEntity.getName());
                    entity.setEntityType(displayEntity.getType());
                    // Entities that share a name stay together in one list, so equal names sit
                    // next to each other even in unsorted output.
                    List<Entity> nameEntities = resultsByName.get(entity.getName());
                    if ( nameEntities == null ) {
                        nameEntities = new ArrayList<Entity>();
                        resultsByName.put(entity.getName(), nameEntities);
                    }
                    nameEntities.add(entity);
                }
            }
        } catch (MIRException exception) {
            // MIR failures during the walk are wrapped so callers only see the service exception
            // type.
            throw new ServiceException(exception.getMessage(), exception);
        }
        
        // build the result set, ordered by name
        for ( List<Entity> nameEntities : resultsByName.values() ) {
            // Output order follows the map's iteration: alphabetical when sorted, otherwise
            // whatever order the HashMap gives.
            results.addAll(nameEntities);
        }
        resultsByName = null;

        
        // and return the entities
        if ( page != null && page != Page.ALL ) {
            // startOffset is treated as 1-based and endOffset as exclusive in 0-based terms. For
            // example, with 25 results and a page from 11 to 20 this is subList(10, 20), entries
            // 11 to 20. Both bounds are clamped to the size, so a page past the end gives an empty
            // array.
            paged = results.subList(Math.min(results.size(), page.startOffset() - 1), Math.min(results.size(), page.endOffset() ));
        } else {
            paged = results;
        }
        return paged.toArray(new Entity[paged.size()]);
}

    @Override
    public int countTechnicalEntities(SessionHandle sessionHandle, ObjectIdentifier modelId, int[] modelIds, int[] entityTypes, SearchText text, int[] searchProperties) throws AuthenticationException, AuthorizationException, ServiceException {
        // Counts by running the full search with Page.ALL and unsorted grouping, so it costs as
        // much as a search.
        Entity[] entities = searchTechnicalEntities(sessionHandle, modelId, null, modelIds, entityTypes, text, searchProperties, Page.ALL, false);
        return entities.length;
    }

    @Override
    public SearchIndexStatus getSearchIndexStatus(SessionHandle sessionHandle, ObjectIdentifier modelId) throws AuthenticationException, AuthorizationException, ServiceException {
        // No index is built, so the status is always READY and waitForSearchIndex returns at once.
        return SearchIndexStatus.READY;
    }

    @Override
    public SearchIndexStatus waitForSearchIndex(SessionHandle sessionHandle, ObjectIdentifier modelId) throws AuthenticationException, AuthorizationException, ServiceException {
        return SearchIndexStatus.READY;
    }

    @Override
    public void mergeDeletes() {
        // nothing!
    }

    /**
     * Lucene query searches are not served by this in-memory implementation, which returns null
     * here and in the other query-based lookups.
     */
    @Override
    public List<ObjectIdentifier> search(Query query, LuceneSort sort, Page page, boolean business) throws AuthenticationException, AuthorizationException, ServiceException {
        return null;
    }
    
    @Override
    public List<ObjectIdentifier> search(Query query, LuceneSort sort, boolean business, Collection<ObjectIdentifier> ids, boolean includeMode) throws AuthenticationException, AuthorizationException, ServiceException {
        return null;
    }

    @Override
    public int count(Query query, boolean business) throws AuthenticationException, AuthorizationException, ServiceException {
        // Query counts and custom attribute usage counts always report zero.
        return 0;
    }

    @Override
    public List<String> autoComplete(Query query, String prefix, int limit) throws AuthenticationException, AuthorizationException, ServiceException {
        return null;
    }

    @Override
    public SearchStatistic[] getStatistics(Query query, boolean business, int statsType) throws AuthenticationException, AuthorizationException, ServiceException {
        return null;
    }

    @Override
    public List<Pair<ObjectIdentifier, Float>> searchRelatedResults(ObjectIdentifier identifier, Query query, int maxResults) throws AuthenticationException, AuthorizationException, ServiceException {
        return null;
    }

    @Override
    public int countCustomAttributeUsage(CustomAttribute attribute) throws AuthenticationException, AuthorizationException, ServiceException {
        return 0;
    }

}
