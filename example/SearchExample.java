// Example: does the server's part for the search service on example/sample.sql (run it with example/run).
import MITI.sdk.MIRMetaClass;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.mix.MIRObjectCache;
import MITI.server.mimb.search.SearchMemoryImpl;
import MITI.server.services.Services;
import MITI.server.services.authorization.Authorization;
import MITI.server.services.authorization.Grantee;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.common.external.Entity;
import MITI.server.services.common.filters.Page;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.common.mir.SearchText;
import MITI.server.services.repository.ModelInfo;
import MITI.server.services.repository.Repository;
import MITI.server.services.repositoryview.RepositoryView;
import MITI.server.services.search.SearchStatistic;
import MITI.server.services.search.impl.SearchDbImpl;
import MITI.server.services.search.lucene.LuceneSort;
import MITI.util.database.MIRDataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class SearchExample
{
	public static void main(String[] args) throws Exception
	{
		// The first argument is the search word, with customer as the default.
		String word = args.length > 0 ? args[0] : "customer";
		// Session 7 makes the init, wait and logging calls. The grantee registered with id 7 lets
		// the query log name a user, not Unknown User(7).
		SessionHandle session = new SessionHandle(7);

		// the repository holds the sample's model 3; user 7 is Alice
		ModelInfo model = new ModelInfo(3, 100, true);
		Repository repository = new Repository();
		repository.addModel(model);
		// The model's entity carries its name for the search service.
		Entity modelEntity = new Entity();
		modelEntity.setId(model);
		modelEntity.setName("Sales DW");
		repository.addEntity(modelEntity);
		Authorization authorization = new Authorization();
		authorization.addGrantee(new Grantee(new ObjectIdentifier(Repository.ROOT.getModelId(), 7), "Alice"));

		// The mir.url system property overrides the default JDBC URL.
		MIRDataSource ds = new MIRDataSource(System.getProperty("mir.url", "jdbc:postgresql://localhost:5432/mir"), "postgres", "");
		// The constructor gets session 1 and the services wrapping the repository and
		// authorization. The later calls use session 7.
		SearchDbImpl search = new SearchDbImpl(new Services(repository, authorization), new SessionHandle(1), ds);
		// init must come before any query. The index directory and the query log file are relative
		// to the working directory.
		search.init(session, new File("target/example-index"), new File("logs/search/queries.log"));
		// This prints READY once model 3 is indexed, or FAILED if indexing it failed.
		System.out.println("index: " + search.waitForSearchIndex(session, model));

		// TermQuery does not analyze its text, so the word is lowercased to match the lowercase
		// terms in NameText.
		Query query = new TermQuery(new Term("NameText", word.toLowerCase()));
		System.out.println("count of NameText:" + word.toLowerCase() + ": " + search.count(query, true));
		System.out.println("ids by score: " + search.search(query, LuceneSort.SCORE, Page.first(20), true));
		System.out.println("ids by name: " + search.search(query, LuceneSort.NAME, Page.first(20), true));
		// Suggestions start with the word, ignore case, and at most 5 come back, the most frequent
		// first.
		System.out.println("auto-complete: " + search.autoComplete(new MatchAllDocsQuery(), word, 5));
		// statsType 1 groups the hits by type. With business false, each id is an entity type.
		for (SearchStatistic stat : search.getStatistics(query, false, 1))
			System.out.println("entity type " + stat.getId() + ": " + stat.getCount());
		// This appends a line naming the user, the context and the word to the query log.
		search.logSearchQuery(session, model, word);
		System.out.println("query logged to logs/search/queries.log");

		// a tiny model in memory: the names of its objects are attribute 174
		short name = 174;
		// The meta-class lists the attributes its objects may carry, here only the name.
		MIRMetaClass metaClass = new MIRMetaClass(name);
		MIRObjectCache cache = new MIRObjectCache();
		MIRModel memoryModel = new MIRModel((short) 1, metaClass);
		// The model is 4:1. Objects go into the cache under their identifiers so that found
		// objects can be mapped back.
		cache.put(new ObjectIdentifier(4, 1), memoryModel.setValue(name, "Memory model"));
		String[] names = { "Customer", "Customer Address", "Orders", "Order Lines" };
		// i + 2 numbers the objects 4:2 to 4:5, after the model's 4:1.
		for (int i = 0; i < names.length; i++)
			cache.put(new ObjectIdentifier(4, i + 2), memoryModel.add(new MIRObject((short) 10, metaClass).setValue(name, names[i])));
		// The memory search reads the cache through a RepositoryView, so it needs no index and no
		// database.
		SearchMemoryImpl memory = new SearchMemoryImpl(new RepositoryView(cache), cache);
		// The third list holds patterns that may match anywhere in a name, ignoring case. For
		// customer, *customer* finds Customer and Customer Address.
		SearchText text = new SearchText(Collections.emptyList(), Collections.emptyList(), Arrays.asList("*" + word + "*"));
		System.out.print("in memory:");
		// Apart from the text, null leaves every filter and property unset. Page.ALL returns every
		// hit, sorted.
		for (Entity entity : memory.searchTechnicalEntities(session, new ObjectIdentifier(4, 1), null, null, null, text, null, Page.ALL, true))
			System.out.print(" " + entity.getName());
		System.out.println();

		// deinit closes the index opened by init.
		search.deinit();
	}
}
