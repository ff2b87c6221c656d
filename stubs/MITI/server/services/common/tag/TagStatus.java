// Stand-in for the server's tag status; the database stores its ordinal.
package MITI.server.services.common.tag;

public enum TagStatus
{
	PROPOSED, APPROVED, REJECTED
}
