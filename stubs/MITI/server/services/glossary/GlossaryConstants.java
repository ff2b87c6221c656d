// Stand-in for the server's glossary attribute ids.
package MITI.server.services.glossary;

public class GlossaryConstants
{
	public static final int DOCUMENTATION = 2000011;
	public static final int TERM__ABBREVIATION = 2000012;
	public static final int TERM__ALT_ABBREVIATION = 2000013;
}
