/*
 * Upper-cases both strings with the default locale, then checks whether the name ends with the
 * suffix.
 */
package unnamed;

public final class StringSuffixUtil
{

	public static boolean endsWithIgnoreCase ( String name, String suffix )
	{
		name = name.toUpperCase();
		suffix = suffix.toUpperCase();
		
		return name.endsWith(suffix);
	}

    private StringSuffixUtil(){}
}
