/*
 * Gives each search test a database reloaded from two SQL scripts, an in-memory repository and
 * authorization filled with fixed models, custom attributes, one entity and one grantee, and a
 * SearchDbImpl started on a new temporary index folder. setUp keeps its steps in order: the SQL
 * first, then the repository content, then start, which lists the repository's saved models and
 * waits until each is indexed. tearDown deinits the service after every test. Subclasses query the
 * index through term, count and documents.
 */
package MITI.server.services.search.impl;

import MITI.server.services.Services;
import MITI.server.services.authorization.Authorization;
import MITI.server.services.authorization.Grantee;
import MITI.server.services.common.SessionHandle;
import MITI.server.services.common.external.CustomAttribute;
import MITI.server.services.common.external.Entity;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.repository.ModelInfo;
import MITI.server.services.repository.Repository;
import MITI.server.services.repository.profiles.RepositoryProfile;
import MITI.server.services.repository.profiles.RepositoryProfiles;
import MITI.server.services.search.SearchIndexStatus;
import MITI.util.database.MIRDataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * Joins SearchDbImpl as the server does, on the test data loaded into PostgreSQL (-Dmir.url), and builds a
 * fresh index for each test.
 */
public abstract class SearchDbTestBase
{
	/**
	 * Passed to init, listModels and waitForSearchIndex; its user id 7 equals the object id of the
	 * one grantee added in setUp.
	 */
	protected static final SessionHandle SESSION = new SessionHandle(7);
	/**
	 * Model 5, object 1: the id of the one entity that setUp adds, named Sales.
	 */
	protected static final ObjectIdentifier SALES = new ObjectIdentifier(5, 1);
	/**
	 * Model 8, object 1; setUp adds model 8 as a saved model of type 302.
	 */
	protected static final ObjectIdentifier RELEASE = new ObjectIdentifier(8, 1);

	/**
	 * JUnit makes a new temporary folder before each test and deletes it after, so every test
	 * starts on an empty index folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Reads the database URL from the mir.url system property, falling back to a local PostgreSQL
	 * database named test when it is unset.
	 */
	protected MIRDataSource ds = new MIRDataSource(System.getProperty("mir.url", "jdbc:postgresql://localhost:5432/test"), "postgres", "");
	protected Repository repository;
	/**
	 * Shared with each service that start builds, through the Services registry.
	 */
	protected Authorization authorization = new Authorization();
	protected SearchDbImpl search;
	protected File indexDir;

	@Before
	public void setUp() throws Exception
	{
		// Runs the schema script, then the data script, each read as UTF-8 from the test
		// classpath; a missing resource makes getResourceAsStream return null and setUp fail.
		sql(new String(getClass().getResourceAsStream("/mir-postgresql.sql").readAllBytes(), StandardCharsets.UTF_8));
		sql(new String(getClass().getResourceAsStream("/search-data.sql").readAllBytes(), StandardCharsets.UTF_8));
		repository = new Repository();
		// Three saved models (-1, 5 and 8) and one unsaved (9); start waits only on the saved
		// three, since it lists models with saved = true.
		repository.addModel(new ModelInfo(-1, 305, true));
		repository.addModel(new ModelInfo(5, 100, true));
		repository.addModel(new ModelInfo(8, 302, true));
		repository.addModel(new ModelInfo(9, 100, false));
		// One custom attribute for each of four data types: integer, multi-enum, HTML and enum.
		repository.addCustomAttribute(new CustomAttribute(900, "/Quality/Score", CustomAttribute.DataType.INTEGER));
		repository.addCustomAttribute(new CustomAttribute(901, "/Quality/Medals", CustomAttribute.DataType.MULTI_ENUM));
		repository.addCustomAttribute(new CustomAttribute(902, "/Quality/Notes", CustomAttribute.DataType.HTML));
		repository.addCustomAttribute(new CustomAttribute(903, "/Quality/Level", CustomAttribute.DataType.ENUM));
		Entity sales = new Entity();
		sales.setId(SALES);
		sales.setName("Sales");
		repository.addEntity(sales);
		authorization.addGrantee(new Grantee(new ObjectIdentifier(-1, 7), "Alice"));
		// A static call, so what it registers is not undone by tearDown.
		RepositoryProfiles.addProfile(166, new RepositoryProfile(Arrays.asList(166000100)));
		// Created before start, which inits the service on this folder.
		indexDir = folder.newFolder("index");
		search = start(repository);
	}

	@After
	public void tearDown()
	{
		// Runs after every test; the next setUp builds a new service.
		search.deinit();
	}

	/**
	 * Inits a new service on the index folder and waits until the listed models are indexed.
	 */
	protected SearchDbImpl start(Repository repository) throws Exception
	{
		// The repository is a parameter and may differ from the field, while authorization and ds
		// always come from the fields; the service gets its own session with user id 1.
		SearchDbImpl search = new SearchDbImpl(new Services(repository, authorization), new SessionHandle(1), ds);
		// The query log path is relative to the working directory, not inside the temporary
		// folder.
		search.init(SESSION, indexDir, new File("logs/search/queries.log"));
		// Any saved model that does not reach READY fails the assertion, so tests only run on a
		// complete index.
		for (ModelInfo model : repository.listModels(SESSION, null, true))
			assertEquals(SearchIndexStatus.READY, search.waitForSearchIndex(SESSION, model));
		return search;
	}

	protected void sql(String statements) throws Exception
	{
		// The statement and the connection are both closed after each call, even when execute
		// throws.
		try (Connection connection = ds.getConnection(); Statement statement = connection.createStatement())
		{
			// Each script is sent as one execute call with all its statements.
			statement.execute(statements);
		}
	}

	protected static Query term(String field, String value)
	{
		// The value is not analyzed, so it must equal an indexed term exactly.
		return new TermQuery(new Term(field, value));
	}

	protected int count(Query query) throws Exception
	{
		return search.count(query, true);
	}

	/**
	 * The number of documents of the object.
	 */
	protected int documents(int modelId, int objectId) throws Exception
	{
		// Matches the Id field against "model:object", e.g. model 5 and object 1 give the term
		// 5:1, the same text SALES serializes to.
		return search.count(term("Id", modelId + ":" + objectId), true, Collections.emptyList(), false);
	}
}
