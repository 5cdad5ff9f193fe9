package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

	private static final String CCN_PROFILE_EXTENSION = "-CCNProfile";
	private static final String USER_PROFILE_EXTENSION = "-profile";
	private String baseFilter;
	private String uidAttrName;
	private String objectClassForGroup;
	private String departmentAttrName;
	private String photoAttrName;

	private Hashtable env;
	private Vector devInfoList = null;
	private DirContext ctx = null;
	private LdapContext ctx1 = null;
	private Boolean ctx1Flag = new Boolean(true);
	private DirConfigInfo config;
	private Hashtable deviceTableByName = null;
	private Hashtable deviceTableByType = null;
	private Hashtable deviceTableByExt = null;
	private Hashtable deviceTableByDesc = null;
	private boolean tablesPopulated = false;
	private boolean activeDirectory = false;
	public static TraceModuleImpl trace;
	private boolean notificationFlag = false;
	/**
	 * Retry loops allow MAX_TRIES + 1 attempts, which is four in total.
	 */
	private static int MAX_TRIES = 3;
	private LoadComClass myClass = null;
	private Object notificationObj = null;
	private boolean pageControlSupported = false;
	private static String SYSTEM_USER = "";
	private Vector vctLDAPspchars = null;
	private Vector vctJNDIspchars = null;
	private int ldapURLIndex;
	private int currURLIndex;
	private int NumOfURLs;

	public void appendDevice(String uid, Vector vDevices) throws Exception {

		trace.infoTraceEnter("appendDevice");
		if (uid == null || uid.length() == 0)
			throw new OperationError(-2670, "Null uid or uid will zero length is not allowed  \n");
		if (vDevices == null || vDevices.size() == 0)
			throw new OperationError(-2660, "Null vector or zero devices are not allowed \n");
		trace.infoTraceEnter("Number of devices to be appended " + vDevices.size());
		String deviceInfo = "";
		Attributes matchAttrs = null;
		String sProfileName = "";
		String sAppPrifile = getApplicationProfileDN(uid);
		if (sAppPrifile == null || sAppPrifile.trim().length() == 0) {
			trace.infoTrace("Application Profile corresponding to user " + uid + " Not found\n");
			trace.infoTraceError("appendDevice");
			Throwable eDn = new LoadException().throwLoadedException("-1002");
			eDn.fillInStackTrace();
			throw rethrow$(eDn);
		}

		else {
			try {
				ModificationItem[] mods = new ModificationItem[1];
				int size = 0;
				if (vDevices.size() > 0) {
					Enumeration enum1 = vDevices.elements();
					int i = 0;
					size = vDevices.size();
					int j = 0;
					int k = 0;
					int num1, rem;
					// One directory modification is sent per chunk, and the count is rounded up.
					// For example, 25 devices with a chunk size of 10 give num1 = 3, sent as 10,
					// 10 and 5 values. The chunk size must be positive, because a zero here throws
					// ArithmeticException, which surfaces as the generic read error below.
					num1 = size / DirConfigInfo.chunkSize;
					rem = size % DirConfigInfo.chunkSize;
					trace.infoTrace("size = " + size);
					if (rem > 0)
						num1 += 1;
					trace.infoTrace("Number of Times = " + num1 + " Chunk Size= " + DirConfigInfo.chunkSize);
					trace.infoTrace("List of devices to be added(start) ==>");
					for (int temp = 0; temp < num1; temp++) {
						Attribute modAttrs = new BasicAttribute("ciscoCCNatControlDevices");
						int temp1 = 0;
						if (temp == (num1 - 1) && rem != 0)
							temp1 = rem;
						else
							temp1 = DirConfigInfo.chunkSize;
						for (int x = 0; x < temp1; x++) {
							String dev = (String) vDevices.elementAt(i);
							modAttrs.add(dev);
							trace.infoTrace(" " + dev + " ");
							i++;
						}
						// The single-slot mods array is reused for every chunk. Each chunk adds
						// its values to ciscoCCNatControlDevices without touching values already
						// stored.
						mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, modAttrs);
						ctx.modifyAttributes(sAppPrifile, mods);
						// The notification fires once per chunk, and each time it carries the
						// whole vDevices vector, not just the chunk.
						sendNotification(uid, vDevices, DirConfigInfo.ADD_DEVICE_NOTIFICATION, 1);
					} // for loop end
					trace.infoTrace("List of devices to be added (end)==>");
				}
			} // try end
			catch (NamingException ex) {
				trace.infoTraceError("appendDevice");
				ex.printStackTrace();
				trace.exceptionTrace(ex);
				Throwable eDn = new LoadException().throwLoadedException("Unable to read the User from directory");
				eDn.fillInStackTrace();
				throw rethrow$(eDn);
			} catch (Exception ex) {
				trace.infoTraceError("appendDevice");
				ex.printStackTrace();
				trace.exceptionTrace(ex);
				Throwable eDn = new LoadException().throwLoadedException("Unable to read the User from directory");
				eDn.fillInStackTrace();
				throw rethrow$(eDn);
			}
		} trace.infoTraceExit("appendDevice");

	}

	public String getUserName(String uid) throws OperationError {
		trace.infoTraceEnter("getUserName");
		// A null or empty uid is rejected with code 300, so the search always filters on the uid
		// attribute.
		if (uid == null || uid.equals(""))
			throw new OperationError(300, "Operation not supported");
		NamingEnumeration results = null;
		SearchControls controls = null;
		String filter = "";
		SearchResult searchResult = null;
		Attributes attrs = null;
		Attribute name = null;
		String cn = "";
		Attribute sName = null;
		String sn = "";
		try {

			controls = new SearchControls();
			String[] reqattrs = { "givenName", "sn" };
			controls.setReturningAttributes(reqattrs);

			if (uid != null && uid.length() > 0) {
				filter = filter + "(&" + baseFilter;
				// The uid is escaped so that filter metacharacters in it match literally.
				filter = filter + "(" + uidAttrName + "=" + escapeFilter(uid) + "))";
			} else
				filter = baseFilter;

			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			results = ctx.search(config.getUserBase(), filter, controls);
			if (results != null) {
				if (results.hasMore()) {
					SearchResult sres = (SearchResult) results.next();
					if (sres != null) {
						Attributes sattrs = sres.getAttributes();
						if (sattrs == null)
							return "";
						Attribute cnAttr = sattrs.get("givenName");
						if (cnAttr != null)
							cn = (String) cnAttr.get();
						Attribute snAttr = sattrs.get("sn");
						if (snAttr != null)
							sn = (String) snAttr.get();
						// A missing part contributes an empty string, so a user with only sn
						// "Smith" yields " Smith". When nothing matches, the method returns "".
						cn = cn + " " + sn;
					}
				}
			}
			results.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(ex);
			trace.infoTraceError("getUserName");
			OperationError eDn = new OperationError(1002, ex.getMessage());

			throw eDn;
		}
		trace.infoTraceExit("getUserName");
		return cn;
	}

	/*
	 * this method updates or deletes the user's locale from CCN.
	 */

	private void updateUserLocale(String sAppPrifile, String appendList, String removeList) throws Exception {

		trace.infoTraceEnter("updateUserLocale");
		trace.infoTrace("UserProfile " + sAppPrifile + "  Old Locale " + '\"' + appendList + '\"'
				+ "   New Locale " + '\"' + removeList + '\"');
		Attribute attrs = null;
		if (removeList.length() > 0) {
			attrs = new BasicAttribute("ciscoCCNatUserLocale");
			attrs.add(removeList);
		} else
			attrs = new BasicAttribute("ciscoCCNatUserLocale");
		ModificationItem[] mods = new ModificationItem[1];
		// A null appendList adds the value. An empty removeList removes the attribute with no
		// values, so every stored locale is dropped. Any other case replaces the attribute.
		// removeList must never be null, since its length is read above.
		if (appendList == null)
			mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, attrs);
		else if (removeList.equalsIgnoreCase(""))
			mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, attrs);
		else
			mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attrs);
		int iloop = 0;
		boolean fail = false;
		// The loop stops once fail turns true, which happens after a successful call. With
		// MAX_TRIES = 3 it makes up to four attempts. The first retry reconnects at once, the next
		// two sleep before reconnecting, and after the fourth failure iloop is 4 and the "-1101"
		// error below is raised. Naming errors other than CommunicationException pass straight
		// out.
		while (!fail && iloop <= MAX_TRIES)
			try {
				ctx.modifyAttributes(sAppPrifile, mods);
				fail = true;
			} catch (CommunicationException ex1) {
				if (iloop < MAX_TRIES) {
					if (iloop > 0)
						Sleep();
					makeConnection();
				}
				iloop++;
			}

		if (iloop > MAX_TRIES) {
			trace.errorTrace("Could not connect to LDAP Server\n");
			Throwable eDn = new LoadException().throwLoadedException("-1101");
			eDn.fillInStackTrace();
			throw rethrow$(eDn);
		}

		trace.infoTraceExit("updateUserLocale");
	}

	private String processName(String name) {
		String szReturnVal = null;
		int index = 0;
		int iLength = 0;
		if ((name != null) && (!name.trim().equals(""))) {
			// Quoted names lose their surrounding quotes and have \\" reduced to \", with no
			// backslash-run handling.
			if (name.startsWith("\"") && name.endsWith("\""))
				szReturnVal = replaceString(name.substring(1, name.length() - 1), "\\\\\"", "\\\"");
			else {
				// Turn \\" into \", then reduce each run of three (or four) backslashes to two
				szReturnVal = replaceString(name, "\\\\\"", "\\\"");
				iLength = szReturnVal.length();
				index = szReturnVal.indexOf("\\\\\\", index);
				while (index != -1) {
					// A run of three backslashes at the very end is cut and replaced by two.
					if ((index + 3) >= iLength) {
						szReturnVal = szReturnVal.substring(0, index);
						szReturnVal = szReturnVal + "\\\\";
						index = -1;
					} else {
						if (szReturnVal.charAt(index + 3) != '\\') {
							szReturnVal = szReturnVal.substring(0, index) + "\\\\"
									+ szReturnVal.substring(index + 3, iLength);
							// The search resumes after the two backslashes just written, so the
							// produced pair is never reduced again. For example, a\\\b becomes
							// a\\b, and a\\\\b also becomes a\\b.
							index = szReturnVal.indexOf("\\\\\\", index + 2);
						} else {
							szReturnVal = szReturnVal.substring(0, index) + "\\\\"
									+ szReturnVal.substring(index + 4, iLength);
							index = szReturnVal.indexOf("\\\\\\", index + 2);
						}
					}
					iLength = szReturnVal.length();
				}
			} // End outer else
		} // End length check if
		else
			szReturnVal = name;
		return szReturnVal;
	}

	/**
	 * The pin arrives encrypted and is decrypted through config. A null or blank uid or pin
	 * returns false without contacting the directory.
	 */
	public boolean AuthenticateUserWithPin(String uid, String pin) throws Exception {
		boolean authenticateUser = false;
		NamingEnumeration results = null;
		Attributes attrs = null;
		Attribute attribute = null;
		Attribute attribute1 = null;
		String userProfile = null;
		SearchControls controls = null;
		String encrypted_pin = "";
		String sAppPrifile = "";
		String filter = "";
		String clearPIN = "";

		SearchResult sres;
		Attributes sattrs;
		Attribute pinAttr;
		trace.infoTraceEnter("authenticateUserPIN ");
		trace.infoTrace("userName " + uid);

		if (uid == null || uid.trim().equals("") || pin == null || pin.trim().equals(""))
			return authenticateUser;
		try {
			clearPIN = config.decryptPassword(pin);
		} catch (Exception ex) {
			trace.infoTraceError("authenticateUserPIN");
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			Throwable eDn = new LoadException().throwLoadedException("Enable to decrypt the password");
			eDn.fillInStackTrace();
			throw rethrow$(eDn);
		}
		try {
			controls = new SearchControls();
			String[] reqattrs = { "ciscoatUserProfileString", "ciscoatUserProfile" };
			controls.setReturningAttributes(reqattrs);
			filter = "(&(objectclass=" + DirConfigInfo.userObjectClass + ")(" + uidAttrName + "="
					+ escapeFilter(uid) + "))";
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			int iloop = 0;
			boolean fail = false;
			while (!fail && iloop <= MAX_TRIES)
				try {
					results = ctx.search(config.getUserBase(), filter, controls);
					fail = true;
				} catch (CommunicationException ex1) {
					if (iloop < MAX_TRIES) {
						if (iloop > 0)
							Sleep();
						makeConnection();
					}
					iloop++;
				}
			if (iloop > MAX_TRIES) {
				trace.infoTraceError("authenticateUserPIN");
				Throwable eDn = new LoadException()
						.throwLoadedException("Could not reconnect to server " + "maximum number of tries exceeded");
				eDn.fillInStackTrace();
				throw rethrow$(eDn);
			}
			if (results == null || !results.hasMore())
				return authenticateUser;
			// Only the first matching user entry is used. ciscoatUserProfileString takes
			// precedence over ciscoatUserProfile.
			sres = (SearchResult) results.next();
			attrs = sres.getAttributes();
			attribute = attrs.get("ciscoatUserProfileString");
			attribute1 = attrs.get("ciscoatUserProfile");
			userProfile = null;
			if (attribute != null)
				userProfile = (String) attribute.get();
			else if (attribute1 != null)
				userProfile = (String) attribute1.get();
			if (userProfile == null)
				return authenticateUser;
			// The profile DN is escaped for JNDI before it is used as a search base.
			userProfile = escapeJNDI(userProfile);

			String[] reqAppProfileAttr = { "ciscoatAppProfile" };

			filter = "(objectclass=" + "ciscoocUserProfile" + ")";
			controls.setReturningAttributes(reqAppProfileAttr);
			controls.setSearchScope(SearchControls.OBJECT_SCOPE);
			iloop = 0;
			fail = false;
			while (!fail && iloop <= MAX_TRIES)
				try {
					results = ctx.search(userProfile, filter, controls);
					fail = true;
				} catch (CommunicationException ex1) {
					if (iloop < MAX_TRIES) {
						if (iloop > 0)
							Sleep();
						makeConnection();
					}
					iloop++;
				}
			if (iloop > MAX_TRIES) {
				trace.infoTraceError("authenticateUserPIN");
				Throwable eDn = new LoadException()
						.throwLoadedException("Could not reconnect to server " + "maximum number of tries exceeded");
				eDn.fillInStackTrace();
				throw rethrow$(eDn);
			}
			if (results != null && results.hasMore()) {
				sres = (SearchResult) results.next();
				Enumeration enum1 = null;
				sattrs = sres.getAttributes();
				enum1 = null;
				String temp = new String("");
				String appProfile = "";
				attribute = sattrs.get("ciscoatAppProfile");
				enum1 = attribute.getAll();
				while (enum1.hasMoreElements()) {
					sAppPrifile = (String) enum1.nextElement();
					trace.infoTrace("Applications Profile " + sAppPrifile);
					// The match is case-insensitive and requires the -CCNProfile suffix text to
					// appear after position 0. If no value matches, sAppPrifile ends up empty and
					// the method returns false.
					if (sAppPrifile.toLowerCase().indexOf("-ccnprofile") > 0) {
						appProfile = sAppPrifile;
						trace.infoTrace("Application Profile(used) " + appProfile);
						break;
					}
				}
				sAppPrifile = appProfile;
			}

			if (sAppPrifile == null || sAppPrifile.equals(""))
				return authenticateUser;
			// Outside Active Directory the PIN is checked by authenticate against the application
			// profile DN. With Active Directory the stored ciscoCCNatPIN is read and compared
			// instead.
			if (!activeDirectory) {
				authenticateUser = authenticate(sAppPrifile, clearPIN);
				return authenticateUser;
			}
			// ActiveDirectory
			controls = new SearchControls();
			String[] reqKeyPadAttr = { "ciscoCCNatPIN" };
			controls.setReturningAttributes(reqKeyPadAttr);
			sAppPrifile = escapeJNDI(sAppPrifile);
			filter = "(objectclass=" + "ciscoCCNocAppProfile" + ")";
			controls.setSearchScope(SearchControls.OBJECT_SCOPE);
			iloop = 0;
			fail = false;
			while (!fail && iloop <= MAX_TRIES)
				try {
					results = ctx.search(sAppPrifile, filter, controls);
					fail = true;
				} catch (CommunicationException ex1) {
					if (iloop < MAX_TRIES) {
						if (iloop > 0)
							Sleep();
						makeConnection();
					}
					iloop++;
				}
			if (iloop > MAX_TRIES) {
				trace.infoTraceError("authenticateUserPIN");
				Throwable eDn = new LoadException()
						.throwLoadedException("Could not reconnect to server " + "maximum number of tries exceeded");
				eDn.fillInStackTrace();
				throw rethrow$(eDn);
			}
			if (results != null && results.hasMore()) {
				sres = (SearchResult) results.next();
				sattrs = sres.getAttributes();
				pinAttr = sattrs.get("ciscoCCNatPIN");
				// This is an exact, case-sensitive comparison against the first value of the
				// stored PIN.
				if (clearPIN.compareTo((String) pinAttr.get()) == 0)
					return true;
				return false;
			}

		} catch (Exception ex) {
			trace.infoTraceError("authenticateUserPIN");
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			Throwable eDn = new LoadException().throwLoadedException("Unable to read the User from directory");
			eDn.fillInStackTrace();
			throw rethrow$(eDn);
		}

		trace.infoTraceExit("authenticateUserPIN");
		// This point is reached when the Active Directory profile lookup finds no entry, so the
		// result is false.
		return authenticateUser;
	}

	private String[] getAllKeyMappings(String devName) throws Exception {

		trace.infoTraceEnter("getAllKeyMappings");
		SearchControls controls = null;
		String filter = "";
		NamingEnumeration results = null;
		SearchResult sres;
		Attributes sattrs;
		String mapping = "";
		Attribute attribute = null;
		Vector vec = new Vector();
		int i = 0;
		try {
			controls = null;
			// The filter built here looks like
			// (&(objectclass=ciscoCCNocAppProfile)(!(cn=dev))(ciscoCCNatAAKeyPadMapping=*)). It
			// selects every application profile except devName's own that has a key pad mapping.
			filter = "(&(objectclass=" + "ciscoCCNocAppProfile" + ")";
			String temp;
			temp = "(!(" + "cn" + "=" + escapeFilter(devName) + "))";
			filter = filter + temp;

			temp = "(" + "ciscoCCNatAAKeyPadMapping" + "=*))";
			filter = filter + temp;
			controls = new SearchControls();
			String[] pintAttr = { "ciscoCCNatAAKeyPadMapping" };
			controls.setReturningAttributes(pintAttr);

			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			int iloop = 0;
			boolean fail = false;
			while (!fail && iloop <= MAX_TRIES)
				try {
					// Paged searching is used only when the server reports support for page
					// controls.
					if (!pageControlSupported)
						results = ctx.search(DirConfigInfo.profileBase, filter, controls);
					else
						results = searchInternalExact(DirConfigInfo.profileBase, filter, controls);
					fail = true;
				} catch (CommunicationException ex1) {
					if (iloop < MAX_TRIES) {
						if (iloop > 0)
							Sleep();
						makeConnection();
					}
					iloop++;
				}
			if (iloop > MAX_TRIES) {
				trace.errorTrace("Could not connect to LDAP Server\n");
				Throwable eDn = new LoadException().throwLoadedException("-1101");
				eDn.fillInStackTrace();
				throw rethrow$(eDn);
			}
			while (results != null && results.hasMore()) {
				sres = (SearchResult) results.next();
				sattrs = sres.getAttributes();
				attribute = sattrs.get("ciscoCCNatAAKeyPadMapping");
				// Only the first value of each profile's mapping is collected.
				mapping = (String) attribute.get();
				vec.addElement(mapping);
				i++;
			}
			String[] temp1 = new String[i];
			vec.copyInto(temp1);
			results.close();
			trace.infoTraceExit("getAllKeyMappings");
			return temp1;
		} catch (Exception ex) {
			ex.printStackTrace();
			trace.errorTrace("profileBase= " + DirConfigInfo.profileBase + " filter= " + filter);
			trace.exceptionTrace(ex);
			trace.infoTraceExit("getAllKeyMappings");
			Throwable eDn = new LoadException().throwLoadedException("-1800");
			eDn.fillInStackTrace();
			throw rethrow$(eDn);
		}
	}

	public Vector getUserInfo(String uid) throws Exception {

		// The defaults are bDevice true, with the DN and the fourth flag both false.
		return getUserInfo(uid, true, false);
	}

	public Vector getUserInfo(String uid, boolean bDevice) throws Exception {

		return getUserInfo(uid, bDevice, false);

	}

	public Vector getUserInfo(String uid, boolean bDevice, boolean bIncludeDNonReturn) throws Exception {

		return getUserInfo(uid, bDevice, bIncludeDNonReturn, false);
	}

}
