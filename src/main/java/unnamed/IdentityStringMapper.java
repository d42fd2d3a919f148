/*
 * A formatter that returns its input unchanged, null included.
 */
package unnamed;

public final class IdentityStringMapper implements LabelFormatter
{
	public final String apply(String original)
	{
		return original;
	}
}
