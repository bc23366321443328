/*
 * Static helpers that turn a property suffix into lower camel case and test JDT member modifier
 * flags.
 */
package cysatro.hml.template;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.JavaModelException;

public class Util {

	/**
	 * Lowercases only the first character, e.g. FooBar becomes fooBar and URL becomes uRL; empty
	 * input yields empty output.
	 */
	public static String decapitalize(String str) {
		if (str.length() == 0) {
			return "";
		}
		return new StringBuilder(String.valueOf(Character.toLowerCase(str.charAt(0)))).append(str.substring(1))
				.toString();
	}

	public static boolean isPrivate(IMember member) throws JavaModelException {
		return isFlags(member, Flags.AccPrivate);
	}

	public static boolean isPublic(IMember member) throws JavaModelException {
		return isFlags(member, Flags.AccPublic);
	}

	public static boolean isStatic(IMember member) throws JavaModelException {
		return isFlags(member, Flags.AccStatic);
	}

	public static boolean isFlags(IMember member, int flags) throws JavaModelException {
		// Every requested bit must be set, so passing AccPublic | AccStatic is true only for
		// members that are both.
		if ((member.getFlags() & flags) == flags) {
			return true;
		}
		return false;
	}

}
