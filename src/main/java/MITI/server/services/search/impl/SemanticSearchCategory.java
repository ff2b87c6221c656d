/*
 * Maps category words typed in a search, such as db or cognos, to fixed lists of entity type ids.
 * A static block puts every alias of every constant into one case-insensitive map and joins the
 * map's keys into a regex alternation. Callers match text against getPattern and pass the matched
 * word to getEntityTypes. Several categories share ids, and REPORTING and BO hold the same list.
 */
package MITI.server.services.search.impl;

import MITI.util.StringUtil;

import java.util.TreeMap;

public enum SemanticSearchCategory 
{
	GLOSSARY(new String[] {"glossary", "glossaries"}, new int[] {2000001, 2000002, 2000003} ), 
	DATABASE(new String[] {"database", "databases", "db" }, new int[] {166000002, 166000003, 166000012, 166000016, 166000018,
		166000019, 166000028, 305000003, 305000008, 305000020, 305000021, 305000026, 305000029, 305000030}), 
	DATA_MODELING(new String[] {"modeling", "data modeling"}, new int[] {276000001, 276000002, 276000003, 276000004, 276000005,
		276000006, 276000007, 276000008, 276000012, 276000013, 276000014, 276000015, 276000016, 276000017, 276000018,
		305000003, 305000008, 305000009, 305000016, 305000020, 305000024, 305000026, 305000029, 305000030, 305000039,
		331000001, 331000003, 331000004, 331000006, 331000007, 331000008, 331000009}), 
	OBI(new String[] {"obi"}, new int[] {162000004, 162000009, 162000007, 163000037, 165000036, 165000039, 165000041,
		165000053, 272000001}), 
	REPORTING(new String[] {"reporting"}, new int[] {116000027, 116000015, 116000012, 116000013, 116000021, 117000046,
		119000008, 120000003, 121000011, 122000013}), 
	TABLEAU(new String[] {"tableau"}, new int[] {183000006, 183000002, 251000002, 251000041, 251000019, 251000025}), 
	BO(new String[] {"bo"}, new int[] {116000027, 116000015, 116000012, 116000013, 116000021, 117000046,
		119000008, 120000003, 121000011, 122000013}), 
	COGNOS(new String[] {"cognos"}, new int[] {110000044, 111000003, 111000004, 111000005, 111000011, 111000012, 111000014,
		111000015, 111000016, 111000017, 111000018, 111000020, 111000022, 111000023, 111000024, 111000025, 111000026,
		111000027, 111000030, 113000007, 114000001, 114000005, 114000009, 114000010, 114000012, 114000014, 115000044}); 

     private String[] names;
     private int[] entityTypes;
     /**
      * The map is case-insensitive, so DB and Db also find DATABASE.
      */
     private static final TreeMap<String, SemanticSearchCategory> categories = new TreeMap<String, SemanticSearchCategory>(String.CASE_INSENSITIVE_ORDER);
     private static final String pattern;
     
     
     static
 	{
		for (SemanticSearchCategory t : SemanticSearchCategory.values())
		{
 			for (String n : t.names)
 				categories.put(n, t);
		}
 		
 		// Keys come out in case-insensitive sorted order: (bo|cognos|data
 		// modeling|database|databases|db|glossaries|glossary|modeling|obi|reporting|tableau).
 		pattern = "(" + StringUtil.join(categories.keySet(), "|") + ")";
 	}

 	private SemanticSearchCategory(String[] n, int[] t)
 	{
 		names = n;
 		entityTypes = t;
 	}

 	public static String getPattern()
 	{
 		return pattern;
 	}

 	/**
 	 * An unknown word gives null. A match returns the constant's own array, not a copy, so a
 	 * caller that changes it changes later results.
 	 */
 	public static int[] getEntityTypes(String name)
 	{
 		SemanticSearchCategory category = categories.get(name);
 		if (category != null)
 			return category.entityTypes;
 		return null;
 	}
}
