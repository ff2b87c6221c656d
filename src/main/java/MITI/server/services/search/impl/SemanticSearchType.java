/*
 * Maps entity-kind words typed in a search, singular or plural, to fixed lists of entity type ids.
 * The static block registers both words of each constant in a case-insensitive map and builds a
 * regex alternation from its keys for callers to match against. getEntityTypes then turns the
 * matched word into ids. MODEL and DATA_MODEL share one list, and TABLE's ids all appear in
 * DATASET's list.
 */
package MITI.server.services.search.impl;

import MITI.util.StringUtil;

import java.util.TreeMap;

public enum SemanticSearchType
{
	ATTRIBUTE("attribute", "attributes", new int[] { 166000002, 166000019, 166000028, 166000056, 276000001, 276000003,
			305000003, 305000020, 305000030, 333000010, 376000001, 376000008 }),
	FIELD("field", "fields", new int[] { 333000010, 376000001, 376000008 }),
	TABLE("table", "tables", new int[] { 166000016, 166000018, 276000013, 276000014, 305000026, 305000029 }),
	COLUMN("column", "columns", new int[] { 166000002, 166000019, 166000028, 166000056, 276000002, 276000003,
			305000003, 305000020, 305000030 }),
	FILE("file", "files", new int[] { 333000002, 376000002, 376000013, 376000014, 376000015, 376000016, 376000017,
			376000018, 376000019, 376000020, 376000021, 376000026 }),
	REPORT("report", "reports", new int[] { 251000002, 251000041, 183000002, 110000044, 115000044, 163000037, 272000001 }),
	TERM("term", "terms", new int[] { 2000003 }),
	DATABASE("database", "databases", new int[] { 166000003, 305000008 }),
	MODEL("model", "models", new int[] { 276000004, 305000008, 331000006 }),
	DATA_MODEL("data model", "data models", new int[] { 276000004, 305000008, 331000006 }),
	DATASET("dataset", "datasets", new int[] { 166000016, 166000018, 276000013, 276000014, 305000026, 305000029,
			333000002, 376000002, 376000005, 376000013, 376000014, 376000015, 376000016, 376000018, 376000019,
			376000020, 376000021, 376000026 }),
	ENTITY("entity", "entities", new int[] { 276000007, 276000014 });

	private String name;
	private String plural;
	private int[] entityTypes;
	/**
	 * Keyed by both forms, case-insensitively, so Tables and TABLE both reach TABLE.
	 */
	private static final TreeMap<String, SemanticSearchType> types = new TreeMap<String, SemanticSearchType>(String.CASE_INSENSITIVE_ORDER);
	private static final String pattern;

	static
	{
		for (SemanticSearchType t : SemanticSearchType.values())
		{
			types.put(t.name, t);
			types.put(t.plural, t);
		}

		// Sorted key order gives (attribute|attributes|column|columns|data model|data
		// models|database|databases|dataset|datasets|entities|entity|field|fields|file|files|model|models|report|reports|table|tables|term|terms).
		pattern = "(" + StringUtil.join(types.keySet(), "|") + ")";
	}

	private SemanticSearchType(String n, String p, int[] t)
	{
		name = n;
		plural = p;
		entityTypes = t;
	}

	public static String getPattern()
	{
		return pattern;
	}

	/**
	 * An unknown word gives null. Otherwise this returns the constant's own array, which is shared
	 * with every caller.
	 */
	public static int[] getEntityTypes(String name)
	{
		SemanticSearchType type = types.get(name);
		if (type != null)
			return type.entityTypes;
		return null;
	}
}
