/*
 * Public float constants for scoring: match weights for name, physical name, description and other
 * fields, plus boost values for exact-name, exact-phrase, tag and no-boost matches.
 */
package MITI.server.services.search.impl.lucene.query;

public class LuceneScoreConstants {   

    public static final float NAME_MATCH_WEIGHT = 10.0f;
    public static final float PHYSICAL_NAME_MATCH_WEIGHT = 10.0f;
    public static final float DESCRIPTION_MATCH_WEIGHT = 0.3f;
    public static final float OTHERS_MATCH_WEIGHT = 0.2f;

    /**
     * The exact-name boost (100) is the largest value here, above the tag (50) and exact-phrase
     * (30) boosts.
     */
    public static final float EXACT_NAME_BOOST = 100.0f;
    public static final float EXACT_PHRASE_BOOST = 30.0f;
    
    public static final float TAG_BOOST = 50.0f;
    public static final float NONE_BOOST = 0.0f;
}
