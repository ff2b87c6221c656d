// Stand-in for the server's glossary attribute constants; the ids are those of the glossary service's.
package MITI.server.constants;

public enum GlossaryConstants
{
	ABBREVIATION(MITI.server.services.glossary.GlossaryConstants.TERM__ABBREVIATION),
	ALTERNATIVE_ABBREVIATION(MITI.server.services.glossary.GlossaryConstants.TERM__ALT_ABBREVIATION);

	private int id;

	private GlossaryConstants(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}
}
