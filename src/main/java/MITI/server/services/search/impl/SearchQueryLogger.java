/*
 * Writes each search query as one INFO line on the log4j logger named search, quoting user,
 * context and text; for example: User: 'admin', Context: 'Repository', Search text: 'sales'.
 */
package MITI.server.services.search.impl;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchQueryLogger 
{
	private Logger logger = LogManager.getLogger("search");
	
	public void log(String searchText, String user, String context)
	{
		StringBuilder msg = new StringBuilder();
		msg.append("User: '").append(user).append("'");
		msg.append(", Context: '").append(context).append("'");
		msg.append(", Search text: '").append(searchText).append("'");
		logger.log(Level.INFO, msg.toString());
	}
}
