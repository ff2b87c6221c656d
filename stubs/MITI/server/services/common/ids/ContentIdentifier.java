// Stand-in for the server's content identifier: a content object and its hash.
package MITI.server.services.common.ids;

import MITI.server.services.common.mir.ObjectIdentifier;

public class ContentIdentifier
{
	private ObjectIdentifier contentId;
	private HashId hashId;

	public ContentIdentifier(ObjectIdentifier contentId, HashId hashId)
	{
		this.contentId = contentId;
		this.hashId = hashId;
	}

	public ObjectIdentifier getContentId()
	{
		return contentId;
	}

	public HashId getHashId()
	{
		return hashId;
	}
}
