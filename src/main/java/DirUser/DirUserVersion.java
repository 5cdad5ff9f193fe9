/*
 * Builds the version text once, in the static initializer, from the constants. With the values
 * shown it reads "3.3(2.200) Release version". Every instance's toString returns that same string,
 * main prints it after a fixed prefix, and the getters expose the individual parts.
 */
package DirUser;

public class DirUserVersion
{
	private static final int MAJOR_VERSION = 3;
	private static final int MINOR_VERSION = 3;
	private static final int REVISION_NUMBER = 2;
	private static final int BUILD_NUMBER = 200;
	private static final String BUILD_DESCRIPTION = "Release version";

 	private static final String strVersion;


	static
	{
		final StringBuffer strBuffer = new StringBuffer();

		strBuffer.append(MAJOR_VERSION + "");
		strBuffer.append('.');
		strBuffer.append(MINOR_VERSION + "");
		strBuffer.append('(');
		strBuffer.append(REVISION_NUMBER + "");
		strBuffer.append('.');
		strBuffer.append(BUILD_NUMBER + "");
		strBuffer.append(')');
		// The space and description are added only when the description is non-empty, so no
		// trailing space is left.
		if (!BUILD_DESCRIPTION.equals("")) {
			strBuffer.append(' ');
			strBuffer.append(BUILD_DESCRIPTION);
		}
		strVersion = strBuffer.toString();
	}


	public String toString()
	{
		return strVersion;
	}

	public static void main(String[] args)
	{
		System.out.print("Cisco DirUser version ");
		System.out.println(new DirUserVersion());
	}

	public int getBuildNumber()
	{
		return BUILD_NUMBER;
	}

	public int getMajorVersion()
	{
		return MAJOR_VERSION;
	}

	public String getBuildDescription()
	{
		return BUILD_DESCRIPTION;
	}

	public int getRevisionNumber()
	{
		return REVISION_NUMBER;
	}

	public int getMinorVersion()
	{
		return MINOR_VERSION;
	}
}
