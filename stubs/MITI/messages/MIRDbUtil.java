// Stand-in for the utility library's database messages.
package MITI.messages;

import java.text.MessageFormat;

public class MIRDbUtil
{
	public enum SVRUTL
	{
		ERR_SQL_EXCEPTION("SQL error: {0}");

		private String text;

		private SVRUTL(String text)
		{
			this.text = text;
		}

		public String getMessage(Object... args)
		{
			return MessageFormat.format(text, args);
		}
	}
}
