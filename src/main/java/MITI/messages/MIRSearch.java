/*
 * Keeps the search service's log messages as enum constants, each holding a MessageFormat pattern.
 * getMessage fills the numbered placeholders from the arguments, and log sends the filled text,
 * with an optional throwable, to one class-wide log4j logger at a level derived from the
 * constant's name.
 */
package MITI.messages;

import java.text.MessageFormat;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Messages of the search service. ERR_ messages are logged as errors, DBG_ messages as debug and the
 * others as information.
 */
public class MIRSearch
{
	private static final Logger logger = LogManager.getLogger(MIRSearch.class);

	public enum SEARCH
	{
		AUTO_COMPLETE_TOTAL_TIME("Auto complete took {0} ms."),
		CANT_LOG_SEARCH_QUERY("Cannot log the search query: {0}"),
		CREATE_SEARCH_INDEX("Creating the search index."),
		DBG_INDEX_WRITER_COMMIT_SUCCEEDED("Search index committed."),
		DBG_MODELS_NOT_INDEXED("Models not indexed yet: {0}"),
		DBG_TIME_LIST_RES("Search took {0} ms: {1} hits, {2} returned, query {3}"),
		DELETE_UNUSED_MODEL("Deleting model {0} from the search index: the repository no longer lists it."),
		ERR_ACQUIRE_INDEX_SEARCHER("Cannot acquire an index searcher: {0}"),
		ERR_ADD_MODEL_FAILED("Cannot index model {0}: {1}"),
		ERR_CURRENT_VERSION_OLDER_INDEX_VERSION("The search index version {1} is newer than this server version {0}."),
		ERR_DELETE_MODEL_FAILED("Cannot delete model {0} from the search index: {1}"),
		ERR_INDEX_WRITER_COMMIT_FAILED("Cannot commit the search index: {0}"),
		ERR_OPEN_INDEX_READER("Cannot open an index reader: {0}"),
		ERR_RELEASE_INDEX_SEARCHER("Cannot release an index searcher: {0}"),
		EXPLAIN_SCORE("Score of {0} ({1}): {2}"),
		FORCE_MERGE_DELETES_TOTAL_TIME("Merging deletes took {0} s."),
		INDEXING_MODEL("Indexing model {0}."),
		INDEX_VERSION_NOT_CURRENT("The search index version {1} is not the current version {0}: rebuilding it."),
		INIT_SEARCH_INDEX("Initializing the search index: {0} models to index, {1} in the index."),
		INIT_SEARCH_INDEX_DONE("Search index initialized in {0} s."),
		SEARCH_QUERIES_LOGGED("Search queries are logged to {0}");

		/**
		 * Placeholders are matched by position, not by order of appearance:
		 * ERR_CURRENT_VERSION_OLDER_INDEX_VERSION shows {1} before {0}, so its callers still pass
		 * the current version first.
		 */
		private String text;

		private SEARCH(String text)
		{
			this.text = text;
		}

		public String getMessage(Object... args)
		{
			// MessageFormat formats numbers for the default locale, so an English locale turns
			// 1234 ms into "1,234". A placeholder with no matching argument stays in the text as
			// "{n}".
			return MessageFormat.format(text, args);
		}

		public void log(Object... args)
		{
			log(null, args);
		}

		public void log(Throwable e, Object... args)
		{
			// The level comes from the constant's name: DBG_TIME_LIST_RES is logged at DEBUG,
			// ERR_OPEN_INDEX_READER at ERROR, and CREATE_SEARCH_INDEX at INFO. A new constant gets
			// its level only through its prefix.
			Level level = name().startsWith("ERR_") ? Level.ERROR : name().startsWith("DBG_") ? Level.DEBUG : Level.INFO;
			// Checking the level first skips the MessageFormat work when that level is off. When e
			// is null, as the one-argument-list overload passes, only the message is logged.
			if (logger.isEnabled(level))
				logger.log(level, getMessage(args), e);
		}
	}
}
