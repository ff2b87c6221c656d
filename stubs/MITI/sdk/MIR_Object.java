// Stand-in for the model SDK's object base: the traversal callback and the element type hierarchy,
// which its caller fills with addSuperType.
package MITI.sdk;

import MITI.MIRException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MIR_Object
{
	public interface MIRTraversalOperation
	{
		/**
		 * False skips the object and all it contains.
		 */
		boolean traverse(MIRObject object) throws MIRException;

		void pre_process(MIRObject object, boolean containmentTree) throws MIRException;

		void post_process(MIRObject object) throws MIRException;
	}

	private static final Map<Short, Short> superTypes = new ConcurrentHashMap<>();

	public static void addSuperType(short type, short superType)
	{
		superTypes.put(type, superType);
	}

	public static boolean isInstanceOf(short type, short superType)
	{
		for (Short t = type; t != null; t = superTypes.get(t))
			if (t == superType)
				return true;
		return false;
	}
}
