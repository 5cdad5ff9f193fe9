/*
 * Reads keypad mappings from an LDAP directory and works out how many leading characters of a
 * string set it apart from them. The constructor builds a JNDI environment for a simple bind.
 * getAllKeyMappings searches the subtree for app profile entries that carry a keypad mapping and
 * collects one value from each, and minimumForUnique compares a string against that list with
 * uniqueChars. getMapping turns letters into telephone keypad digits, and main runs test, which
 * prints the count for args[0] and then every mapping.
 */
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class mappingUtil {

	/**
	 * The JDK's LDAP provider class for JNDI's initial context factory.
	 */
	protected static final String JNDI_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	private static final String providerURL = "ldap://172.20.71.172:389/ou=ccnapps, o=unit.directory.example";
	private static final String keyName="testKey";
	private static final String objectType="testMappingObject";

	private String LDAP_URL = "ldap://ldaphost.example:389";
	private String MGR_DN = "cn=Directory Manager"; 
	private String MGR_PW = "PASSWORD_PLACEHOLDER"; 
	private String USER_OC = "inetOrgPerson";
	private String USER_BASE = "ou=CCN, o=directory.example";
	private String DIR_SERVER = "Netscape";
	private String baseFilter = "(" + "ciscoatUserProfile" + "=*)";
	/**
	 * ANDs an objectclass match on the app profile class with a presence test on the keypad
	 * mapping attribute, so every result carries that attribute, which the read loop in
	 * getAllKeyMappings relies on.
	 */
	private String userProfileBaseFilter = "(& " + "(" + "objectclass" + "=" + "ciscoCCNocAppProfile" + ") " + "(" + "ciscoCCNatAAKeyPadMapping" + "=*))"; 

	/**
	 * Built once per instance in the constructor; getAllKeyMappings opens a new context from it on
	 * each call.
	 */
	private Hashtable env;

	// Directory attributes that are used by the code.
	public static final String atAAKeyPadMapping = "ciscoCCNatAAKeyPadMapping";
	public static final String atAAPromptName = "ciscoCCNatAAPromptName";
	public static final String atAllDevices = "ciscoCCNatAllDevices";
	public static final String atAppProfile = "ciscoatAppProfile";
	public static final String atCn = "cn";
	public static final String atControlDevices = "ciscoCCNatControlDevices";
	public static final String atCurrentLocation = "ciscoCCNatCurrentLocation";
	public static final String atGivenName = "givenName";
	public static final String atExtensions = "ciscoCCNatExtensions";
	public static final String atDescription = "ciscoCCNatDescription";
	public static final String atDeviceProfile = "ciscoCCNatDeviceProfile";
	public static final String atEmail = "mail";
	public static final String atProfileOwner = "ciscoatProfileOwner";
	public static final String atSamAccountName= "sAMAccountName";
	public static final String atSn = "sn";
	public static final String atType = "ciscoCCNatType";
	public static final String atUserPassword = "userPassword";
	public static final String atUserProfile = "ciscoatUserProfile";

	// Directory object classes that are used by the code.
	public static final String ocTop = "top";
	public static final String ocUser = "ciscoocUser";
	public static final String ocUserProfile = "ciscoocUserProfile";
	public static final String ocDevice = "ciscoCCNocDevice";
	public static final String ocExtension = "ciscoCCNocExtension";
	public static final String ocAppProfile = "ciscoCCNocAppProfile";	

	public static void test(String args[]) {
		
		// getAllKeyMappings runs twice, once inside minimumForUnique and once below, so there are
		// two directory searches. With no arguments, args[0] throws
		// ArrayIndexOutOfBoundsException.
		mappingUtil mutil = new mappingUtil();
		System.out.println(mutil.minimumForUnique(args[0]));
		String keyPadMappings[] = mutil.getAllKeyMappings();
		for(int i=0;i<keyPadMappings.length;i++) {
			System.out.println(keyPadMappings[i]);
		}
	}

	/**
	 * Determine if/how the specified two strings are unique.
	 * @param s1
	 * @param s2
	 * @return {@literal 0} if s2 starts with s1, otherwise one more than the number of
	 * leading characters the two strings have in common.
	 */
	public static int uniqueChars(String s1, String s2) {
		// An empty s1 always returns 0, since every string starts with it.
		if(s2.length() >= s1.length() && s2.startsWith(s1)) {
			return 0;
		} else {
			// For s1 "abd" and s2 "abc", chars rises to 2 and stops at 'd' against 'c', giving 3.
			// For s1 "abc" and s2 "ab", the loop stops when chars reaches maxChars 2, giving 3. An
			// empty s2 with a non-empty s1 gives 1.
			int chars = 0;
			int maxChars = Math.min(s1.length(), s2.length());
			while(chars < maxChars && s1.charAt(chars) == s2.charAt(chars) && ++chars < maxChars);
			return chars + 1;
		}
	}

	public mappingUtil() {
		super();
		// Capacity 5 matches the five entries put below.
		env = new Hashtable(5,0.75f);

		env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, LDAP_URL);
		// Simple authentication binds with the DN and password from MGR_DN and MGR_PW.
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, MGR_DN);
		env.put(Context.SECURITY_CREDENTIALS, MGR_PW);
	}

	/**
	 * Return an array of the set of Key Pad Admin Mappings for the AA
	 * profiles of all users.
	 * @return the key pad mappings, or null if the search failed
	 */
	public String[] getAllKeyMappings() {
		DirContext ictx = null;
		String[] attributeNames = null;
		NamingEnumeration results = null;
		SearchControls sc = null;
		Attributes attributes = null;
		Attribute attr = null;
		String cn = "";
		String[] keyMappings = null;
		Vector vKeyMappings = new Vector();
		int i = 0;

		try
		{
			// Any failure here or in the search jumps to the catch, and the method returns null.
			ictx = new InitialDirContext(env);
			sc = new SearchControls();

			// get only the key pad mapping attribute
			attributeNames = new String[1];
			attributeNames[0] = atAAKeyPadMapping;

			sc.setReturningAttributes(attributeNames);
			String filter = userProfileBaseFilter;
			// Subtree scope takes in USER_BASE and every entry below it.
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

			results = ictx.search(USER_BASE, filter, sc);

			while (results != null && results.hasMore())
			{
				SearchResult searchResult = (SearchResult) results.next();
				attributes = searchResult.getAttributes();
				attr = attributes.get(atAAKeyPadMapping);
				// get() returns only the first value of a multi-valued attribute, and the cast
				// requires a string value.
				cn = (String) attr.get();
				vKeyMappings.addElement(cn);
				i++;
			}
			// i counts every element added, so the array exactly fits the Vector's contents.
			keyMappings = new String[i];
			vKeyMappings.copyInto(keyMappings);

			results.close();
			ictx.close();

		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return keyMappings;
	}

	public static void main(String args[]) {
		test(args);
	}

	public static String getMapping(String o) {
		String rc = "";
		// Drops the first character on each pass until the string is empty. For "Bob!" the
		// lowercase "bob!" gives 2, 6 and 2, while '!' matches no case and adds nothing, so the
		// result is "262". Digits are dropped the same way, and an empty input gives "".
		for(String s = o.toLowerCase();s.length() > 0;s = s.substring(1)) {
			switch (s.charAt(0)) {
				case 'a':
				case 'b':
				case 'c':
					rc += "2";
					break;
				case 'd':
				case 'e':
				case 'f':
					rc += "3";
					break;
				case 'g':
				case 'h':
				case 'i':
					rc += "4";
					break;
				case 'j':
				case 'k':
				case 'l':
					rc += "5";
					break;
				case 'm':
				case 'n':
				case 'o':
					rc += "6";
					break;
				case 'p':
				case 'q':
				case 'r':
				case 's':
					rc += "7";
					break;
				case 't':
				case 'u':
				case 'v':
					rc += "8";
					break;
				case 'w':
				case 'x':
				case 'y':
				case 'z':
					rc += "9";
					break;
			}
		}
		return rc;
	}

    /**
     * Determine the fewest number of leading characters of <code>p</code>
     * needed to tell it apart from every string in <code>l</code>
     * (see {@link #uniqueChars}); {@literal 0} if some string in
     * <code>l</code> starts with <code>p</code>.
     * @param p
     * @param l
     * @return
     */
    public static int minimumForUnique(String p, String[] l) {
                    // Starts at 1, so an empty list gives 1; the method returns 0 at the first
                    // entry that starts with p. For p "john" and l {"joan","jack"}, uniqueChars
                    // gives 3 and 2, so the result is 3. A null l, as when the search fails, makes
                    // Array.getLength throw NullPointerException.
                    int retval = 1;
                    for(int i = 0;i < Array.getLength(l);i++) {
                        int uni = uniqueChars(p,l[i]);
                            if(uni == 0) return 0;
                                retval = Math.max(retval,uni);
                    }
                    return retval;
    }

    /**
     * Runs a fresh directory search on every call.
     */
    public int minimumForUnique(String o) {
        return minimumForUnique(o, getAllKeyMappings());
    }
}
