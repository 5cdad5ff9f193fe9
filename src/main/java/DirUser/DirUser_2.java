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
import java.util.StringTokenizer;
import javax.naming.NoPermissionException;
import javax.naming.SizeLimitExceededException;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.BasicAttributes;
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.AuthenticationException;
import javax.naming.ldap.PagedResultsResponseControl;
import java.lang.reflect.InvocationTargetException;
import javax.naming.PartialResultException;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.NameClassPair;

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

	private static final String CCN_PROFILE_EXTENSION = "-CCNProfile";
	private static final String USER_PROFILE_EXTENSION = "-profile";
    private String baseFilter = null;
    private String uidAttrName = null;
    private String objectClassForGroup = null;
    private String departmentAttrName = null;
    private String photoAttrName = null;

    private Hashtable env = null;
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
    public static TraceModuleImpl trace = null;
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
    private int ldapURLIndex = 0; //index for the URL
    private int currURLIndex = -1; //index of last used URL
    private int NumOfURLs = 0; //Number of URLs in vector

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
			throw rethrowUnchecked(eDn);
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
				throw rethrowUnchecked(eDn);
			} catch (Exception ex) {
				trace.infoTraceError("appendDevice");
				ex.printStackTrace();
				trace.exceptionTrace(ex);
				Throwable eDn = new LoadException().throwLoadedException("Unable to read the User from directory");
				eDn.fillInStackTrace();
				throw rethrowUnchecked(eDn);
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
			throw rethrowUnchecked(eDn);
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
			throw rethrowUnchecked(eDn);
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
				throw rethrowUnchecked(eDn);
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
				throw rethrowUnchecked(eDn);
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
				throw rethrowUnchecked(eDn);
			}
			if (results != null && results.hasMore()) {
				sres = (SearchResult) results.next();
				sattrs = sres.getAttributes();
				pinAttr = sattrs.get("ciscoCCNatPIN");
				// This is an exact, case-sensitive comparison against the first value of the
				// stored PIN; a profile without one does not match.
				if (pinAttr != null && clearPIN.compareTo((String) pinAttr.get()) == 0)
					return true;
				return false;
			}

		} catch (Exception ex) {
			trace.infoTraceError("authenticateUserPIN");
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			Throwable eDn = new LoadException().throwLoadedException("Unable to read the User from directory");
			eDn.fillInStackTrace();
			throw rethrowUnchecked(eDn);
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
				throw rethrowUnchecked(eDn);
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
			throw rethrowUnchecked(eDn);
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

	
    /**
     * Gets the details of the users matching the given user id as a Vector
     * of DirUserInfo objects.
     * A leading entry with all fields set to "true" marks that more results
     * exist; if no user id is given and there are no more results, a leading
     * entry with all fields set to "false" is added.
     *
     * @param uid                user id to search for
     * @param ignoreDeviceErrors if true, errors reading the associated devices are ignored
     * @param exactMatch         if true, the user id is matched exactly, otherwise partially
     * @param skipSystemUser     if true, the system user filter is not added
     *
     * @return Vector of DirUserInfo objects
     *
     * @exception Exception
	 */

    public Vector getUserInfo(String uid, boolean ignoreDeviceErrors, boolean exactMatch, boolean skipSystemUser  ) throws Exception
    {
    try {
    trace.infoTraceEnter("getUserInfo");
    trace.infoTrace("UID = " + uid);

    String unTaintedUserEnteredSearchString = "";

    String filterWithUid = "";


    NamingEnumeration dirUserEnum = null;
    String usersDN = null;
    String username = null;
    String givenName = null;
    String surName = null;
    String email = null;
    String uid1 = "";
    String middleInitial = null;
    String phoneNumber = null;
    String department = null;
    String manager = null;
    String unTaintedUsersDN = "";
    String searchFilter = "";
    String managerDN = "";
    String profileString = "";
    String cn="";
    DirUserInfo userInfo = null;

    Attribute x = null;
    Vector vUserInfo = new Vector();

      boolean emptyVector=false;
      boolean moreResults=false;
      Vector pagedResultsControls= new Vector();
      int pageSize = 1;


    try
    {

      SearchControls controls = new SearchControls();
      // Only these attributes are fetched. Any attribute read with attrs.get below must also be
      // listed here.
      String[] returnAttribs = new String[10];
      returnAttribs[0]= uidAttrName;
      returnAttribs[1]= "cn";
      returnAttribs[2]= "givenName";
      returnAttribs[3]= "middleName";
      returnAttribs[4]= "sn";
      returnAttribs[5]= "telephoneNumber";
      returnAttribs[6]= "Manager";
      returnAttribs[7]= "ciscoatUserProfileString";
      returnAttribs[8]= departmentAttrName;
      returnAttribs[9]= "ciscoatUserProfile";

      controls.setReturningAttributes(returnAttribs);
      // A count limit is set only when the configured value is positive. Going over it raises
      // SizeLimitExceededException while the results are read, not at search time.
      if (DirConfigInfo.max_search_entries >0 )
           controls.setCountLimit(DirConfigInfo.max_search_entries);


	// The filter is built as "(&" + SYSTEM_USER + uid clause + baseFilter + ")". For uidAttrName
	// "uid" and an exact uid "bob" this gives "(&" + SYSTEM_USER + "(uid=bob)" + baseFilter + ")".
	// SYSTEM_USER and baseFilter must each be empty or whole parenthesised filter parts.
	if (!skipSystemUser)
          searchFilter =  searchFilter  + "(&" + SYSTEM_USER;
	else
	  searchFilter =  searchFilter  + "(&" ;
	   
      // A null or empty uid adds no uid clause, so every entry matching baseFilter is returned, up
      // to the count limit.
      if(uid != null && uid.length() > 0) {
          if (exactMatch) {
	      searchFilter = searchFilter + "(" +uidAttrName+ "=" + escapeFilter(uid) + ")";
          } else {

	      searchFilter = searchFilter + "(" + uidAttrName + "=" + escapeFilterPartial(uid) + ")";
          }

          searchFilter = searchFilter + baseFilter;

      } else {
	  searchFilter = searchFilter + baseFilter;
      }
      searchFilter = searchFilter + ")";

      controls.setSearchScope( SearchControls.SUBTREE_SCOPE );

      trace.infoTrace("Search Filter  = " + searchFilter);

      boolean searchCompleted = false;
      int tries = 0;
      // Up to MAX_TRIES + 1 searches are made. With MAX_TRIES = 3, attempts run at tries 0, 1, 2
      // and 3. A failure at 0 reconnects at once. Failures at 1 and 2 sleep first and then
      // reconnect. A failure at 3 only raises tries to 4, which ends the loop.
      while((!searchCompleted)&&(tries <= MAX_TRIES))
        {
          try {
              if(!pageControlSupported)
                   dirUserEnum = ctx.search(config.getUserBase() , searchFilter, controls );
               else
                   dirUserEnum = searchInternal(config.getUserBase() , searchFilter, controls,pagedResultsControls);
            searchCompleted =true;
          } catch (CommunicationException ce) {
              if(tries < MAX_TRIES) {
                  if(tries>0)
                      Sleep();
                  makeConnection();
              }
              tries++;
          }
        }
        // This is reached only when every attempt failed with CommunicationException. Any other
        // exception from the search goes straight to the outer catch.
        if(tries > MAX_TRIES) {
              trace.errorTrace("Could not connect to LDAP Server\n");
              LoadException e = new LoadException();
              Throwable t = e.throwLoadedException("-1101");
              t.fillInStackTrace();
              throw t;
        }
	// searchInternal fills pagedResultsControls, and its first element is a Boolean more-results
	// flag. Without page control support the Vector stays empty, so moreResults stays false.
	if(pagedResultsControls.size() > 0) {
	    moreResults = ((Boolean)pagedResultsControls.elementAt(0)).booleanValue();
        }
	try {
       		// Entries with no uid attribute, no cn attribute or a null cn value are skipped
       		// entirely.
       		while(dirUserEnum != null && dirUserEnum.hasMore()) {
				SearchResult rslt = (SearchResult)dirUserEnum.next();
				Attributes attrs = rslt.getAttributes();
				x = attrs.get(uidAttrName);	
                if (x == null)
                    continue;
				String userId = (String)x.get();
                cn="";
				x = attrs.get("cn");
				if (x != null) {
					cn = (String)x.get();
                    if (cn == null)
                        continue;
                    trace.infoTrace("CommonName Found  = " + cn);
				}
				else{
					continue;
                }
				// An attribute that is absent leaves its field as the empty string.
				givenName = "";
				x = attrs.get("givenName");
				if (x != null) {
					givenName = (String)x.get();
				}
				middleInitial = "";
				x = attrs.get("middleName");
				if (x != null) {
					middleInitial = (String)x.get();
				}
				surName = "";
				x = attrs.get("sn");
				if (x != null) {
					surName = (String)x.get();
				}
				phoneNumber = "";
				x = attrs.get("telephoneNumber");
				if (x != null) {
					phoneNumber = (String)x.get();
				}
				department = "";
				x = attrs.get(departmentAttrName );
				if (x != null) {
					department = (String)x.get();
				}
				manager = "";
                x = attrs.get("Manager");
                if(x !=null) {
                    String managerValue =(String)x.get();
                    // The manager DN is escaped with escapeJNDI before the name lookup.
                    manager = getNameFromManagerDN (escapeJNDI(managerValue));
                    trace.infoTrace("Manager is named = " + manager  + " in directory" );
                }
				userInfo = new DirUserInfo(userId, uid1, givenName, middleInitial, surName,phoneNumber,department, manager);

		profileString = "";

				// ciscoatUserProfileString takes precedence, and ciscoatUserProfile is read only
				// when it is absent.
				x = attrs.get("ciscoatUserProfileString");
				Attribute x_1 = attrs.get("ciscoatUserProfile");
				if (x != null) {
					profileString= (String)x.get();
				}
				else if (x_1 != null) {
					profileString= (String)x_1.get();
				}
				// The profile is stored with escapes removed, but getAssociatedDevices gets the
				// raw string.
				if ((profileString != null) && !(profileString.equals(""))) {
                    userInfo.setUserProfile(removeEscDnAttr(profileString));
                    try {
                         getAssociatedDevices(profileString, userInfo);
                    } catch (Exception e) {
                         // When ignoreDeviceErrors is true, the user is still added even though
                         // reading its devices failed.
                         if (!ignoreDeviceErrors) {
					          trace.exceptionTrace(e);
                                  LoadException e1  = new LoadException();
					 	          Throwable t = e1.throwLoadedException("-1600");
					 	          t.fillInStackTrace();
                                  throw t;
                              }
                              
                     }
				}

                    // Relative names are joined to the user base with ", ". Two forms are kept:
                    // the unescaped DN for display and the escaped DN, which callers pass on to
                    // UserHandle.
                    if ( rslt.isRelative() ) {
         		    String resultName = rslt.getName();
						resultName = processName (resultName);
						unTaintedUsersDN = removeEscDnAttr(resultName);
                        unTaintedUsersDN = unTaintedUsersDN + ", " + config.getUserBase();
                        usersDN = resultName + ", " + config.getUserBase();
						trace.infoTrace("DN (relative ) " + unTaintedUsersDN);
                    }
                    else {
                        String name =processName(rslt.getName());
						unTaintedUsersDN = removeEscDnAttr(name);
                        usersDN = name;
						trace.infoTrace("DN (absolute ) " + unTaintedUsersDN);
                    }
                    userInfo.setDistinguishedName(unTaintedUsersDN);
                    userInfo.setLDAPEscapedDN(usersDN);
                    vUserInfo.addElement(userInfo);
			}
      } catch ( SizeLimitExceededException ex ) {
         // Users read before the limit was hit are kept. The leading "true" marker is added only
         // when uid is null, not when it is an empty string.
         if ( uid == null ) {
            DirUserInfo tmpdUserInfo = new DirUserInfo(
            "true", "true", "true", "true", "true","true", "true", "true");
            vUserInfo.insertElementAt(tmpdUserInfo,0);
            emptyVector=true;
         }
      }
      // a leading "true" entry marks that more results exist
      if(moreResults) {
         DirUserInfo tmpdUserInfo = new DirUserInfo(
         "true", "true", "true", "true", "true","true", "true", "true");
         vUserInfo.insertElementAt(tmpdUserInfo,0);
         emptyVector=true;
      }
      // The "false" marker is added only for a null uid when no "true" marker was inserted. When a
      // uid is given, the Vector holds only real users.
      if((!emptyVector) && (uid == null)) {
         DirUserInfo tmpdUserInfo = new DirUserInfo(
         "false", "false", "false", "false", "false","false", "false", "false");
         vUserInfo.insertElementAt(tmpdUserInfo,0);
      }

      dirUserEnum.close();

    }

    catch (Exception e)
    {
            e.printStackTrace();
            trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL );
            trace.exceptionTrace(e);
            LoadException ioe = new LoadException();
		 	System.out.println("Throwing Com Fail Exception \n");
		 	Throwable t = ioe.throwLoadedException("-2800");
		 	t.fillInStackTrace();
            throw t;

    }


      trace.infoTraceExit("getUserInfo");

      if (vUserInfo == null) {
		trace.infoTrace("==============Empty Vector ============");
              return new Vector();
	  } else {
		trace.infoTrace("===========DETAILS =============");
	  	return vUserInfo;
      }
    } catch (Throwable thrown) {
        throw rethrowUnchecked(thrown);
    }

    }


    /***************************************
    /* Returns Devices for the filter specfied 
    /**************************************/

    private  Vector getDeviceInfoHelper(String tmpFilter)
    {
    try {
    trace.infoTraceEnter("getDeviceInfoHelper");
    DeviceInfo deviceInfo = null;
    Attribute attrib = null;
    String deviceName = "";
    NamingEnumeration namingEnum = null;
    String device_name = null;

    String lower = "";
    String higher = "";
    Vector deviceList = new Vector();
    boolean emptyVector = false;

    try {
        SearchControls controls = new SearchControls();
        String[] returnAttribs = new String[1];
        returnAttribs[0]= "cn";
        controls.setReturningAttributes(returnAttribs);
        if (DirConfigInfo.max_search_entries >0 )
           controls.setCountLimit(DirConfigInfo.max_search_entries);

        // tmpFilter must be one or more complete filter parts. For example, "(cn=x)" gives
        // "(&(objectclass=ciscoCCNocDevice)(cn=x))".
        String searchFilter = "(&(objectclass=ciscoCCNocDevice)";
        searchFilter = searchFilter + tmpFilter + ")";

        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean searchCompleted = false;
	int tries = 0;
	while((!searchCompleted)&&(tries <= MAX_TRIES))
	{
		  try {
			    namingEnum = ctx.search(DirConfigInfo.deviceBase, searchFilter, controls);
                searchCompleted = true;
		  } catch (CommunicationException ce) {
			  if(tries < MAX_TRIES) {
			        if(tries>0)
				     Sleep();
			        makeConnection();
			  }
			  tries++;
		  }
	}
		if(tries > MAX_TRIES) {
		      trace.errorTrace("Could not connect to LDAP Server\n");
		      LoadException e = new LoadException();
		      Throwable t = e.throwLoadedException("-1101");
		      t.fillInStackTrace();
		      throw t;
		}
        while (namingEnum != null && namingEnum.hasMore()) {
            SearchResult rslt = (SearchResult)namingEnum.next();
            Attributes attrs = rslt.getAttributes();
            attrib = attrs.get("cn");
            device_name = (String)attrib.get();
            // The table holds a Vector per device name, and only its first DeviceInfo is used.
            // Null entries are left out of the list.
            Vector devices = (deviceTableByName == null) ? null : (Vector)deviceTableByName.get(device_name);
            deviceInfo = (devices == null) ? null : ((DeviceInfo)(devices.firstElement()));
            if(deviceInfo != null) {
                deviceList.addElement(deviceInfo);
            }
            attrib= null;
            deviceInfo = null;
            device_name = null;
        }
        namingEnum.close();
          } catch ( SizeLimitExceededException ex ) {
                DeviceInfo tmpdInfo = new DeviceInfo(
                "true", "true");
                deviceList.insertElementAt(tmpdInfo,0);
                emptyVector = true;
          } catch (Exception e) {
            trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL );
            trace.exceptionTrace(e);
            e.printStackTrace();
            throw e;
          }

          // Index 0 is therefore always a marker, either "true" or "false", and real devices start
          // at index 1.
          if(!emptyVector) {
                DeviceInfo tmpdInfo = new DeviceInfo(
                "false", "false");
                deviceList.insertElementAt(tmpdInfo,0);
          }
          trace.infoTraceExit("getDeviceInfoHelper");
          return deviceList;
    } catch (Throwable thrown) {
        throw rethrowUnchecked(thrown);
    }

    }

    /** 
	 *Gets the restricted characters for user search attributes
	 */

    public String getRestrictedCharsInUID() {
	
	   return DirConfigInfo.userSearchAttrRestrictedChars;

    }

       /**
        * Gets the users matching the given filter who are managers. The
        * first entry returned by the filter search is always kept.
        *
        * @param - a hashtable of search filters
        * @return - a vector of DirUserInfo objects
        * @exception - OperationError
        */
       public Vector getARTMAManagers(Hashtable hash) throws OperationError {
           trace.infoTraceEnter("getARTMAManagers ");
           Enumeration enumeration = null;
           int num=1;


	   try {

		   Vector DirUserInfoVector = new Vector();

           Vector ret = getUserInfoByFilter(hash);

           enumeration = ret.elements();
           DirUserInfo dirUserInfo ;
           while (enumeration.hasMoreElements()) {
 			   	dirUserInfo = (DirUserInfo)enumeration.nextElement();

                // The first element is copied without a role check, so it keeps its position at
                // index 0. Later elements are kept only if isMAManager accepts them.
                if ( num == 1) {
					DirUserInfoVector.addElement(dirUserInfo);
                    num = num + 1;
                    continue;
                }


				UserHandle handle = new UserHandle(dirUserInfo.getUserId(), dirUserInfo.getLDAPEscapedDN());



                if (isMAManager(handle)) {

					num = num + 1;
                    DirUserInfoVector.addElement(dirUserInfo);

                }


           }

	   trace.infoTraceExit("getARTMAManagers ");
           return (DirUserInfoVector);


	   } catch(Exception e) {
                trace.infoTraceError("getARTMAManagers");
                e.printStackTrace();
                trace.exceptionTrace(e);
		throw new OperationError(-5120, "Failed (getARTMAManagers)");
           }
       }


    /**
     * Builds a wildcard search string matching each attribute name and
     * value of the given DN.
     */
    private String dnSearchString(String dn) {
         trace.infoTraceEnter("getUserIdForDN");
	 String a_search1 = "";
         String to_sub   = "==";
         String to_search= "\\,";

	 String return_string="";
	 
	 replaceString(dn, to_search, to_sub );

     StringTokenizer tokens = new StringTokenizer(dn, ",");

	 while(tokens.hasMoreTokens()) {
		 StringTokenizer tokens1 = new StringTokenizer(tokens.nextToken().trim(), "=");
		 a_search1 = "*";
		 while(tokens1.hasMoreTokens()) {
			if(a_search1 == "*") {
				a_search1 = a_search1 + tokens1.nextToken().trim() + "*=*";
			} else {
				a_search1 = a_search1 + tokens1.nextToken().trim() + "*";
			}
		 }
		 if(return_string == "") {
			return_string = a_search1;
		 } else {
			return_string = return_string + "," + a_search1;
		 }
	 }

     replaceString(return_string, to_sub, to_search );
	 return return_string ;
	 
    }

    /**
     * Gets a vector of userIds for given vector of user DNs.
     *
     * @param - Vector of DNs
     * @return - Vector of UserIds
     * @exception - throws Exception
     */

    private Vector getUserIdForDN(Vector dns) throws Exception {
    	try {
    	trace.infoTraceEnter("getUserIdForDN ");

    	String userId = new String("");
    	Vector retVect = new Vector();

        String unTaintedUserEnteredSearchString = new String("");

        try {
  			Attributes attribs;
	    	Enumeration enumeration;
	    	 enumeration = dns.elements();
 	          while (enumeration.hasMoreElements()) {
        	  	userId = (String)enumeration.nextElement();
	            attribs = ctx.getAttributes(userId );
    	        retVect.addElement((String) (attribs.get(uidAttrName).get()));
       		}
       	} catch (Exception e) {
       		trace.infoTraceError("getUserIdForDN ");
                e.printStackTrace();
       		trace.exceptionTrace(e);
       		LoadException e_ldap = new LoadException();
       		Throwable t = e_ldap.throwLoadedException( "Unable to read the User from directory");
       		t.fillInStackTrace();
       		throw t;
       	}

        trace.infoTraceExit("getUserIdForDN ");
       	return retVect;
    	} catch (Throwable thrown) {
    		throw rethrowUnchecked(thrown);
    	}
    }

    /**
     * Gets user id for given DN.
     *
     * @param - DN
     * @return - user Id
     * @exception - throws Exception
     */
    private String getUserIdForDN(String dn) throws Exception {
    	trace.infoTraceEnter("getUserIdForDN");

    	Vector v = new Vector();
    	v.addElement(dn);
    	Vector s = getUserIdForDN(v);
    
        trace.infoTraceExit("getUserIdForDN");
        return (String) s.elementAt(0);
    }


    /**
     * Remove user from all groups
     */

	public void delUserFromAllGroups(String userId) throws OperationError   {

    trace.infoTraceEnter("delUserFromAllGroups");

       String filter = "";
       String unTaintedUserEnteredSearchString = null;
       Attribute attrObj = null;
    String groupName=""; 

		  // A null or empty id is rejected before any directory access.
		  if ((userId == null) || (userId.equals("")))  
               throw new OperationError(300, "Not supported");

       NamingEnumeration groupEnum = null;
       String dn;
       SearchControls controls;
       String [] attribIDs;
     Vector vGroupInfo = new Vector();
     String prevGroup = "";
    
    try {
           controls = new SearchControls();
           attribIDs = new String[1];
	       attribIDs[0] = "cn";
	       controls.setReturningAttributes(attribIDs);

        dn = getDNForUserId(userId);
        // If no DN is found for the id, the method returns without touching any group.
        if (dn == null || dn.length() <= 0) return;
        
        filter = "";
        // The filter matches groups whose member value is the user's escaped DN, for example
        // "(&(objectclass=<group class>)(member=<dn>))".
        filter = filter + "(&(objectclass=" + objectClassForGroup + ")";
		filter = filter + "(" + "member" + "=" + escapeFilter(dn) + ")";

        filter = filter + ")";


        controls.setSearchScope( SearchControls.SUBTREE_SCOPE );

        // groups in the user base
        try {
            groupEnum = ctx.search(config.getUserBase(), filter, controls);
            while (groupEnum != null && groupEnum.hasMore()) {
                SearchResult rslt = (SearchResult)groupEnum.next();
                Attributes attrs = rslt.getAttributes();

                attrObj = attrs.get("cn");
                if(attrObj != null) {
                    groupName= (String)attrObj.get();
                    trace.infoTrace("User is removed from Group = " + groupName);
                    // Removal is done by group cn and user id, not by DN.
                    delUserFromGroup(userId, groupName);
                }

            }

            groupEnum.close();
        }  catch (NoPermissionException e1) {
            trace.errorTrace("Error: No permission to modify entries in user base." +
                             "..Cannot delete the user " +userId + " from group " + groupName +".");
			trace.exceptionTrace(e1);
        }


        // groups in the groups base
		groupEnum = ctx.search(DirConfigInfo.groupsBase, filter, controls);
        while (groupEnum != null && groupEnum.hasMore()) {
            SearchResult rslt = (SearchResult)groupEnum.next();
            Attributes attrs = rslt.getAttributes();

            attrObj = attrs.get("cn");

            if(attrObj != null) {
				groupName= (String)attrObj.get();
				trace.infoTrace("User is removed from Group = " + groupName);
		    	delUserFromGroup(userId, groupName);
            }

		}

        groupEnum.close();


    }  catch (Exception e) {
         
                e.printStackTrace();
        trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter );

				trace.exceptionTrace(e);
				trace.infoTraceError("delUserFromAllGroups");  
              	throw new OperationError(850, "Error deleting the user from the groups, the User is a memeber\n");
			}
    
    

    trace.infoTraceExit("delUserFromAllGroups");

    }

    /**
	 * Gets the flag IAQFlag from DirConfigInfo
	 */
       public boolean isIAQFlag() {
	    return DirConfigInfo.IAQFlag;
 
       }


       /** gets the Maassistant informations given search filters
	   * and values
	   */
	   public Vector getMAAssistantInfoBySimpleFilter(Vector filters, Vector values) throws OperationError {

		trace.infoTraceEnter("getMAAssistantInfoBySimpleFilter");

        	Enumeration enumeration = null;
           	int num=1;

	   try {

		   Vector DirUserInfoVector = new Vector();

           Vector ret = getUserInfoBySimpleFilter(filters, values);

           enumeration = ret.elements();
           DirUserInfo dirUserInfo ;
           while (enumeration.hasMoreElements()) {
 			   	dirUserInfo = (DirUserInfo)enumeration.nextElement();

                // The first element is copied without a role check. Later elements are kept only
                // if isMAAssistant accepts them.
                if ( num == 1) {
				DirUserInfoVector.addElement(dirUserInfo);
	                    num = num + 1;
        	            continue;
                }


		        UserHandle handle = new UserHandle(dirUserInfo.getUserId(), dirUserInfo.getLDAPEscapedDN());

               if (isMAAssistant(handle) ) {

					num = num + 1;
                   DirUserInfoVector.addElement(dirUserInfo);

                }


           }

		   trace.infoTraceExit("getMAAssistantInfoBySimpleFilter");
           return (DirUserInfoVector);


	   } catch(Exception e) {
                trace.infoTraceError("getMAAssistantInfoBySimpleFilter");
   		        e.printStackTrace();
                trace.exceptionTrace(e);
		throw new OperationError(-5080, "getMAAssistantInfoBySimpleFilter failed ");
           }
       }


       public String escapeJNDI(String string) {
	      // A null or blank string is returned unchanged.
	      if ((string == null) || (string.trim().equals("")))
              return string;

          String tmp = new String(string);


          // Backslashes are doubled first so that the backslashes added by the later replacements
          // are not doubled again. For example, a/b becomes a\/b and O'Brien becomes O\'Brien.
          tmp = replaceString (tmp, "\\", "\\\\");
          tmp = replaceString (tmp, "/", "\\/");
          tmp = replaceString (tmp, "\'", "\\\'");
          tmp = replaceString (tmp, "\"", "\\\"");

		return tmp;

       }


   public int getMaxSearchEntries() {
	   return DirConfigInfo.max_search_entries;
   }
       
   public Vector createVector() {
       return new Vector();
   }


      


     private  void delCCNProfileReferrals(String _strRemoveUserDN) throws Exception  
    {
     try
     {

      trace.infoTraceEnter("delCCNProfileReferrals");
      Attributes objAttribs=null;
      Attribute objUserObjectClass=null;
      NamingEnumeration objNamingEnum =null;
      String[] attrIDs = {"ciscoCCNatSpokenName" };
      String strAttrValue="";		

      int attemptCount=0, TRY_AGAIN= 0;
      // Allows MAX_TRIES+1 calls. With MAX_TRIES 3, the first failure reconnects at once, the
      // second and third sleep and then reconnect, and the fourth only counts, leaving
      // attemptCount at 4. Only CommunicationException is retried; any other exception leaves the
      // method.
      while (TRY_AGAIN== 0  && attemptCount <= MAX_TRIES)
      { 
        try
        {
         	objAttribs= ctx.getAttributes(_strRemoveUserDN,attrIDs);
         	TRY_AGAIN= 1; 
        }
        catch(CommunicationException communicationException)		
		{
		   if(attemptCount < MAX_TRIES)
		   {
			//Retry at once the first time, wait before each later attempt
			if (attemptCount > 0) Sleep();
			makeConnection();
		   }
		   attemptCount++;
		}
      }
     
	// attemptCount exceeds MAX_TRIES only when every call failed; the caller then gets load
	// exception -1101.
	if (attemptCount > MAX_TRIES)
	{   
	  trace.errorTrace("Could not connect to LDAP Server\n");
	  Throwable throwable = (new LoadException()).throwLoadedException("-1101");
	  throwable.fillInStackTrace();
	  throw throwable;
	}
	
//Remove every entry referenced by the spoken name attribute

	if (objAttribs != null)
	  objUserObjectClass= objAttribs.get("ciscoCCNatSpokenName");

	if (objUserObjectClass != null)
  	  objNamingEnum=objUserObjectClass.getAll();


	while( objNamingEnum != null && objNamingEnum.hasMore() )
           {
	    strAttrValue= (String) objNamingEnum.next();

	    // Blank values are skipped. Each other value is JNDI-escaped before being used as the name
	    // to delete.
	    if(strAttrValue != null && ! strAttrValue.trim().equals(""))
	    	 recursiveDel(escapeJNDI(strAttrValue));

	   }

	 trace.infoTraceExit("delCCNProfileReferrals");

     }
     catch(Throwable thrown)
     {
      throw rethrowUnchecked(thrown);
     }
}

//Forces the directory configuration to be read again

public void refreshDirConfig()
{
	// configRead is a static field of DirConfigInfo, so clearing it is seen through every
	// instance.
	DirConfigInfo.configRead=false;
}


private void updateOwner(String userDN,String newOwner) throws Exception
    {
/*
	If the new owner is empty the replacement is skipped.
*/
	  try
	  {
		   trace.infoTraceEnter("updateOwner");

		   trace.infoTrace("UpdateOwner " + userDN + 
			"   New Owner \"" + newOwner+"\"");

		   int attemptCount=0, TRY_AGAIN= 0;

		   ModificationItem[] mods = null;

		   // An empty owner leaves the entry untouched and returns without the exit trace. A null
		   // owner fails here and is passed on through rethrowUnchecked.
		   if(newOwner.length() >0)
		   {
				   Attribute newAttrOwner= 
				   new BasicAttribute("ciscoatProfileOwner",newOwner);

				   mods = new ModificationItem[1];
				   // REPLACE drops every existing owner value and keeps only newOwner.
				   mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, newAttrOwner);

				   // Same retry scheme as in delCCNProfileReferrals: up to MAX_TRIES+1 calls, then
				   // -1101.
				   while (TRY_AGAIN== 0  && attemptCount <= MAX_TRIES)
				   { 
					try
					{
					   ctx.modifyAttributes(userDN, mods);
					   TRY_AGAIN= 1; 
				    }
				    catch(CommunicationException communicationException)		
					{
					   if(attemptCount < MAX_TRIES)
					   {
							//Retry at once the first time, wait before each later attempt
							if (attemptCount > 0) Sleep();
							makeConnection();
					   }
					   attemptCount++;
					}
				   }

				if (attemptCount > MAX_TRIES)
				{   
				  trace.errorTrace("Could not connect to LDAP Server\n");
				  Throwable throwable = (new LoadException()).throwLoadedException("-1101");
				  throwable.fillInStackTrace();
				  throw throwable;
				}

				trace.infoTraceExit("updateOwner");

		   }
	  }
	  catch(Throwable thrown)
	  {
		   throw rethrowUnchecked(thrown);
	  }
    }
/* 
	Builds the filter for a profile search, allowing the wildcard char (*).
       Vector names : List that could contain either a
             firstname or lastname or both.
	String attrname    : Either 'sn', 'givenName' or the uid attribute.
       boolean bisPartialSrchCriteria : true for a substring
             (*value*) match, false for an exact match.
*/

	private String createSearchFilter(String attrname,Vector names,boolean bisPartialSrchCriteria)
	{
		trace.infoTraceEnter("createSearchFilter");
        Enumeration enum_names= null;
        String  filter=""; 
        String line="";

		// names must hold at least one element; an empty Vector makes firstElement throw
		// NoSuchElementException. With names [Ann, Lee] on sn and a partial match, the result,
		// escaping aside, is (|(sn=*Ann*)(sn=*Lee*)).
		if ( names.size( ) > 1 )
		{
            filter = "(|";
            enum_names=names.elements();
            while ((enum_names != null) && (enum_names.hasMoreElements()))
            {
				if(bisPartialSrchCriteria)
	                 filter+=("("+attrname+"="+"*"+escapeFilterPartial((String) enum_names.nextElement())+"*)");
				else
	                 filter+=("("+attrname+"="+escapeFilterPartial((String) enum_names.nextElement())+")");
            }
            line = filter+")";
         }
        else
         {
            String strSearchCriteria = (String) names.firstElement();
            int nlength= strSearchCriteria.length();
			// A single empty name gives a presence filter that matches every entry having
			// attrname.
			if(nlength == 0)
				line = "("+attrname+"=*)";
			else if(bisPartialSrchCriteria)
			{
	             line = "("+attrname+"="+
				"*"+escapeFilterPartial(strSearchCriteria)+"*)";
			}
			else
			{
	             line = "("+attrname+"="+escapeFilterPartial(strSearchCriteria)+")";
			}
          }
		  trace.infoTraceExit("createSearchFilter");
          return line;
	}

 
public Vector getARTMAAssistants(Hashtable searchCriteria) throws OperationError
{
	trace.infoTraceEnter("getARTMAAssistants ");
	Vector theUsers = null;
	try{
		// The first result is added without the isMAAssistant check; every later one is added only
		// if it passes. Any Exception becomes OperationError -5130.
		boolean firstTime= true;// the first entry is kept without the assistant check
		theUsers = new Vector();
		for(Enumeration e=getUserInfoByFilter(searchCriteria).elements();
			e.hasMoreElements(); ){
			DirUserInfo temp=(DirUserInfo)e.nextElement();
			if(firstTime) {
				theUsers.addElement(temp);
				firstTime = false;
			}
			else{
				if(isMAAssistant(new UserHandle(temp.getUserId(),temp.getLDAPEscapedDN()))) {
					theUsers.addElement(temp);
				}
			}
		}
		trace.infoTraceExit("getARTMAAssistants");
	}catch(Exception exp){
		trace.infoTraceError("getARTMAAssistants");
		exp.printStackTrace();
		trace.exceptionTrace(exp);
		throw new OperationError(-5130,
			"Failed (getARTMAAssistants)");
	}
	return theUsers;
}

/*
	Create the search criteria filter for a telestration query.
	For every name an AND term is built that matches attrname
	against the name and cn or the uid attribute against the
	corresponding telestration key:
	(&(attrname=XYZ1)(|(cn=KEY1)(uid=KEY1)))(&(attrname=XYZ2)(|(cn=KEY2)(uid=KEY2)))
        Vector names: List that could contain a telestration name with the
                      first and last name fields as a consolidated string.
    	Vector telKeys: The telestration key for each name.
	A single empty name matches any value of attrname.
*/

private String createSearchFilter(String attrname,Vector names,Vector telKeys){
	trace.infoTraceEnter("createSearchFilter");
	Enumeration enum_names= null;
	Enumeration enum_telKeys= null;
	String  filter=""; 
	if ( names.size( ) > 1 )
	{
		enum_names=names.elements();
		// telKeys is walked in step with names and needs at least as many elements, or nextElement
		// throws NoSuchElementException.
		enum_telKeys=telKeys.elements();
		while ((enum_names != null) && (enum_names.hasMoreElements())){
		   String strCurrentTelKey=escapeFilter((String) enum_telKeys.nextElement());
		   //Append one AND term per name
	  	   filter+=("(&("+attrname+"="+escapeFilterPartial(dnSearchString((String) enum_names.nextElement()))+")");

		   filter+=    ("(|("+"cn"+"="+strCurrentTelKey+")"+
				     "("+uidAttrName+"="+strCurrentTelKey+")"+
				")"+")");
		 }// end of while
	}
	else
	{
		//You are here if the vector has only 1 element.
		String strSearchCriteria = (String) names.firstElement();
		// telKeys.firstElement is read before the empty check, so telKeys must be non-empty even
		// when the name is empty and the key goes unused.
		String strTempTelKey= escapeFilter((String) telKeys.firstElement());
		int nlength= strSearchCriteria.length();
		if(nlength == 0)
			filter = "("+attrname+"=*)";
		else
		{
			 filter=("(&("+attrname+"="+escapeFilterPartial(dnSearchString(strSearchCriteria))+")");
			 filter+=    ("(|("+"cn"+"="+strTempTelKey+")"+
				     "("+uidAttrName+"="+strTempTelKey+")"+
				")"+")"); 
		}//else
	}
 	trace.infoTraceExit("createSearchFilter");
 	return filter;
}

/*
	Get the textual descriptions of all devices whose description
	matches strDesc. Returns a Vector of textual descriptions.
	The filter is formed as
	"(&(objectclass=ciscoCCNocDevice)(ciscoCCNatDescription=xyz))".
*/

Vector getDeviceDescByFilter(String strDesc)	throws Exception
{
 try
 {
          trace.infoTraceEnter("getDeviceNamesByFilter");
	 String strFilterOne="(objectclass="+"ciscoCCNocDevice"+")";
 	 String line="";
         Object cctValue=null;
 	 Vector returnValues=new Vector();
	 NamingEnumeration outerEnum =null;
	 int attemptCount=0;
	 int TRY_AGAIN=0;

	 SearchControls ctls = new SearchControls();
	 String strDevFilter="";
	 line= "(&"+strFilterOne;
	 strDevFilter = (line) + ("("+"ciscoCCNatDescription"+"="+
                                                escapeFilter(strDesc)+
                                                ")"+")");
	 try {	        
	    	ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

                  // Same retry scheme as in delCCNProfileReferrals.
                  while (TRY_AGAIN== 0  && attemptCount <= MAX_TRIES)
                   {
                      try{

                         outerEnum = ctx.search(DirConfigInfo.deviceBase ,strDevFilter, ctls);
				TRY_AGAIN= 1; 
                         }// end of try
                         catch(CommunicationException communicationException)
                           {
                           if(attemptCount < MAX_TRIES)
                           {
                                //Retry at once the first time, wait before each later attempt
                                if (attemptCount > 0) Sleep();
                                makeConnection();
                           }
                           attemptCount++;
                        }//end of catch

                   }// endof while

		if (attemptCount > MAX_TRIES)
		{   
		  trace.errorTrace("Could not connect to LDAP Server\n");
		  Throwable throwable = (new LoadException()).throwLoadedException("-1101");
		  throwable.fillInStackTrace();
		  throw throwable;
                }


        	// Every result must carry ciscoCCNatDescription. A missing one fails the whole call,
        	// which the catch below reports as load exception -1900.
        	while (outerEnum != null && outerEnum.hasMore())
         	{
			// Get the device attributes
			SearchResult answer = (SearchResult) outerEnum.next();
			Attributes matchAttrs = answer.getAttributes();
	                javax.naming.directory.Attribute cctTel = matchAttrs.get("ciscoCCNatDescription");
					  cctValue = cctTel.get( );
			returnValues.addElement(cctValue);
                 }// end of while
               outerEnum.close();
	  }
	  catch (Exception e)
	  {
	   System.err.println("Could\tnot\tcreate DirUser object .");
	   e.printStackTrace( );
	   trace.errorTrace(
		"DeviceBase = "+DirConfigInfo.deviceBase+
		" filter= " + strDevFilter);
	   trace.exceptionTrace(e);
	  trace.infoTraceExit("getDeviceNamesByFilter");
                  
         Throwable throwable = (new LoadException( )).throwLoadedException("-1900");
         throwable.fillInStackTrace( );
         throw throwable;
}

 
trace.infoTraceExit("getDeviceNamesByFilter");
 return returnValues;
 }
 catch(Throwable thrown)
 {
  throw rethrowUnchecked(thrown);
 }

}  //end of the method

public Vector getUserInfoBySimpleFilter(Vector searchKeys, 
Vector valuesVctr) throws Exception
{
	return getUserInfoBySimpleFilter(searchKeys,valuesVctr,true,false);
}

public Vector getUserInfoBySimpleFilter(Vector searchKeys, 
Vector valuesVctr, boolean helperFlag) throws Exception
{
	return getUserInfoBySimpleFilter(searchKeys,valuesVctr,helperFlag,false);
}

/* 
	Builds a filter from the search keys (FirstName, LastName, UserId)
	and the values to match, and returns the matching users.
	bCreateCriteria : true for a substring (*value*) match of
		the values, false for an exact match.
*/


public Vector getUserInfoBySimpleFilter(Vector searchKeys, 
Vector valuesVctr, boolean helperFlag,boolean bCreateCriteria) throws Exception
{
	trace.infoTraceEnter("getUserInfoBySimpleFilter");
	String tempFilter ="";
	String firstNameAlias="FirstName";
	String lastNameAlias="LastName"; 
	String AliasID="UserId";
	Enumeration searchKeysEnum=searchKeys.elements();
	String lastNameFilter="";
	String firstNameFilter="";
	String userIDFilter="";
	int count=0;
	boolean bIsPartial=bCreateCriteria;
	// Keys compare case-insensitively, and unknown keys are ignored. Every matching key is built
	// from the same values. A key given twice replaces its own filter but still adds to count, so
	// [FirstName, firstname] yields (|X) with one term.
	while ((searchKeysEnum != null) && (searchKeysEnum.hasMoreElements()))
	{

                  String strTemp=(String) searchKeysEnum.nextElement();

                  if (firstNameAlias.equalsIgnoreCase(strTemp))
                  {
				firstNameFilter=createSearchFilter("givenName",
			                                valuesVctr,bIsPartial);
				count++;
                   }
                  if (lastNameAlias.equalsIgnoreCase(strTemp))
                  {
				lastNameFilter=createSearchFilter("sn",
			                            valuesVctr,bIsPartial);
			      count++;
 	       }
                  if (AliasID.equalsIgnoreCase(strTemp))
                  {
		         userIDFilter=createSearchFilter(uidAttrName,
			                                 valuesVctr,bIsPartial);
			   	 count++;
        	}    
        }
   
	// With no known key, tempFilter stays empty and is still passed to getUserInfoHelper.
	if(1 == count)
	{
		tempFilter+=firstNameFilter+lastNameFilter+userIDFilter;
	}
	else if(count > 1)
	{
		tempFilter="(|"+firstNameFilter+lastNameFilter+userIDFilter+")";
	}

	Vector users = getUserInfoHelper(tempFilter,helperFlag);
	trace.infoTraceExit("getUserInfoBySimpleFilter");
	// Callers always get a Vector, empty rather than null.
	if(users == null) users = new Vector();
	return users;
}



/**
 * Create a DirUserInfo object from user attributes
*/

private DirUserInfo getUserAttributes(Attributes attributes) throws OperationError
{
		trace.infoTraceEnter("getUserAttributes ");
		DirUserInfo dirUserInfo=null;
        try
		{        
	               // uid and cn are required. A missing one makes get() throw
	               // NullPointerException, which the catch turns into OperationError -5150. The
	               // other attributes default to "".
	               String uid=(String)attributes.get(uidAttrName).get();
	               trace.infoTrace("UID ="+uid+"\n");
			  
		      // DirUserInfo receives an empty DN from this method.
		      String userDN= "";

			// a missing cn is an error
			String cn=(String)attributes.get("cn").get();
    			String firstName ="";
               javax.naming.directory.Attribute cctAlias=attributes.get("givenName");
               if (cctAlias!= null) firstName = (String)cctAlias.get( );

			String middleName ="";
               cctAlias=attributes.get("middleName");
               if (cctAlias!= null) middleName = (String)cctAlias.get( );

			String lastName ="";
               cctAlias = attributes.get("sn");
               if (cctAlias != null) lastName = (String)cctAlias.get( );

			String TelNum ="";
                 javax.naming.directory.Attribute cctTel = attributes.get("telephoneNumber");
                 if (cctTel != null) TelNum = (String)cctTel.get( );

			Attribute temp=attributes.get(departmentAttrName);
			String dept ="";
              if(temp != null)  dept=(String)(temp.get( ));

			String manager = "";
			temp=attributes.get("Manager");
               if(temp != null){  
				 String managerDN=(String)(temp.get( ));
		            trace.infoTrace("getting Manager attribute "+managerDN);
                           try {
				// A failed manager lookup is traced and leaves manager empty instead of failing
				// the whole user.
				manager = getNameFromManagerDN(escapeJNDI(managerDN));
                          } catch (Exception e){
				trace.infoTrace("Exception getting the manager dn");
				manager = "";
			 }
               }
			dirUserInfo= new DirUserInfo(uid,userDN,
				  firstName, middleName, lastName, TelNum, dept, manager);
		}
		catch (Exception e)
		{
			trace.infoTraceError("getUserAttributes ");
			throw new OperationError(-5150,
			"getUserAttributes");
		}
		trace.infoTraceExit("getUserAttributes ");
		return dirUserInfo;
}


public String remEscJNDI(String strJNDI)
{
    // null and blank input are returned unchanged.
    if(strJNDI== null || strJNDI.trim().equals("")) return strJNDI;
    String strRet= new String ("");
    int ctr= 0,nLen= strJNDI.length();
    // Scans adjacent pairs. A backslash followed by a listed special char becomes that char alone,
    // and both are consumed. For example, with ',' in vctJNDIspchars, a\,b becomes a,b.
    for(ctr=0; ctr < nLen -1; ctr++)
    {
        char cEsc= strJNDI.charAt(ctr);
        char cNext= strJNDI.charAt(ctr+1);
        if(cEsc == '\\' && vctJNDIspchars.contains(new Character(cNext)))
        {
	    strRet+=cNext;
	    ctr++;
        }
        else
	   strRet+=cEsc;
    }
 
    // ctr ends at nLen-1 only when the last char was not consumed as the second of a pair, so it
    // is appended here. This also covers one-char input, where the loop never runs.
    if (ctr == nLen -1) strRet+= strJNDI.substring(nLen -1);

    return strRet;
}

  /**
   * Picks a URL from DirConfigInfo.ldapURLS and binds ctx to it. currURLIndex is the URL ctx is
   * bound to (-1 after a failed round), and ldapURLIndex is the next one to try. With three URLs
   * and ctx on index 0, a call skips 0 and tries 1, then tries 2 if 1 fails.
   */
  private synchronized void makeConnection() throws Exception
    {
    trace.infoTrace("Inside MakeConenction");
    trace.infoTrace("currURLIndex :" + currURLIndex);
    trace.infoTrace("ldapURLIndex :" + ldapURLIndex);


    //Skip the index whose connection is failing
    //After a full round over all URLs, return without connecting
    if ((currURLIndex == ldapURLIndex) && (NumOfURLs > 1 ))
    {
      // Reached when ctx is bound to the URL that would be tried next, so that URL is skipped. If
      // it was the last URL, the round ends here with ctx unchanged, and the caller's next attempt
      // reuses the old context.
      trace.infoTrace("Skipping the Index "+ ldapURLIndex);
      ++ldapURLIndex;
      if (ldapURLIndex >= NumOfURLs)
      {
        ldapURLIndex = 0;
        currURLIndex = -1;
        return;
       }
     }
    else if ((currURLIndex == ldapURLIndex) && (NumOfURLs == 1 ))
    {
      //Wait before reconnecting to the only server
      Sleep();
    }

    String ldapURL = (String) DirConfigInfo.ldapURLS.elementAt(ldapURLIndex);
    // A fresh environment is built per attempt, so PROVIDER_URL always holds the URL just picked.
    env = new Hashtable(5, 0.75f);//Sets initial capacity to 5; Load factor = 0.75

    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL,ldapURL);

    // Use Simple Security
    env.put(Context.SECURITY_AUTHENTICATION, "simple");

    // Specify User and password
    env.put(Context.SECURITY_PRINCIPAL, DirConfigInfo.dn);
    env.put(Context.SECURITY_CREDENTIALS, DirConfigInfo.passwd);

    env.put(Context.REFERRAL, "follow");
    // The JNDI LDAP provider returns attributes listed here as byte[] instead of String.
    env.put("java.naming.ldap.attributes.binary", "userPassword"+";hash-md5");
    
    try {
      ctx = new InitialDirContext(env);

      // After a success the next candidate goes back to index 0, so the next failure starts
      // scanning from the first URL, skipping the bound one.
      currURLIndex = ldapURLIndex;
      ldapURLIndex = 0;
      DirConfigInfo.ldapURL = ldapURL;

      trace.infoTrace("*********************\n DIRUSER CONNECTED TO "+
			ldapURL+"\n**************************");

    }
    catch(javax.naming.CommunicationException exp)
    {
      trace.errorTrace("DN= "+DirConfigInfo.dn+" URL= "+ldapURL);
      trace.exceptionTrace(exp);
      trace.infoTraceError("DirUser");
      // Only CommunicationException moves on to the next URL. Each failure recurses once, so the
      // depth is at most the number of URLs. After the last URL both indices are reset and ctx
      // keeps its previous value, because the assignment never happened.
      ldapURLIndex++;
      if (ldapURLIndex >= NumOfURLs)
      {
         ldapURLIndex = 0;
         currURLIndex = -1;
         trace.infoTrace("One interation over. ldapURLIndex :"+ ldapURLIndex+" currURLIndex: "+currURLIndex);
       }
      else makeConnection();
    }
    if (ctx1 != null)
    { //close the context
      ctx1.close();
      ctx1 = null;
     }
     trace.infoTrace("Returning. ldapURLIndex :"+ ldapURLIndex+" currURLIndex: "+currURLIndex);

    }

/**
 * Create a UserHandle object from the userId.
*/


public UserHandle getUserHandleFromUserId(String userId) throws OperationError
{
		String userDN="";
		UserHandle uh = null;
		if(userId==null || userId.trim().equals("")) {
			throw new OperationError(-5201, 
				"UserId is empty");
		}
		try{
			userDN= getDNForUserId(userId);
			if(userDN==null || userDN.trim().equals("")) {
				throw new OperationError(-5202, 
					"UserId doesn't exist");
			}
			uh=new UserHandle(userId,userDN);
		}catch (OperationError oe) {
			throw oe;
		}catch (Exception e) {
			throw new OperationError(-5203, 
				"getUserHandleFromUserId");
		}
	return uh;
}

/* 
   CLASS UTILITY METHODS
*/

public String getLDAPURL() { 
	return DirConfigInfo.ldapURL;
}

public void sleep(int millis) throws InterruptedException { 
	Thread.sleep(millis); 
}

//Returns the UserIds of users whose first name (and last name, if
//given after a space) match searchText; all users if it is empty
public Vector getUserIds(String searchText) throws OperationError
{
    trace.infoTraceEnter("getUserIds");
    String filter="";
    String fName="";
    String lName="";
    int index=-1;
    Vector searchUserIds = new Vector();
    if (searchText!=null && searchText.length()>0) 
    {
      // Split at the first space: "Ann Van Lee" gives first name Ann and last name "Van Lee".
      index=searchText.indexOf(' ');
      if (index!=-1) 
      {
         fName=searchText.substring(0,index);
         lName=searchText.substring(index+1);
       } else
      {
         fName=searchText;
       }
    }
    try
    {
			SearchControls catsCtl;
			NamingEnumeration outerEnum1=null;
			catsCtl = new SearchControls();
			//Only the uid attribute is returned
			String[] returningAttrs = new String[1];
			returningAttrs[0] = uidAttrName;
			catsCtl.setReturningAttributes(returningAttrs);
			if (searchText!=null && searchText.length()>0) 
			{
			  // baseFilter is spliced into an AND, so it must be a single parenthesized filter.
			  // For example, Ann Lee gives (&<baseFilter>(givenName=Ann)(sn=Lee)), escaping aside.
			  filter += "(&" + baseFilter;
			  if (lName.equals(""))
                           filter += "("+ "givenName" + "=" + escapeFilter(fName) + "))";
		          else 
                           filter += "("+ "givenName" + "=" + escapeFilter(fName) + ")" 
                             + "("+ "sn" + "=" + escapeFilter(lName) + "))";
			} else
			{
			  filter=baseFilter;
			}
			catsCtl.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // This search is neither retried nor reconnected. Any failure becomes OperationError
            // 1004 carrying the exception's message.
            outerEnum1 = ctx.search(config.getUserBase(), filter, catsCtl);
			while (outerEnum1 != null && outerEnum1.hasMore())
			{
                                SearchResult answer = (SearchResult) outerEnum1.next();
			    if(answer != null)
			    {
                                  Attributes matchAttrs = answer.getAttributes();
				  if( matchAttrs != null)
				  {
                                     Attribute mail = matchAttrs.get(uidAttrName);
				     if(mail != null)
				     {
                                       searchUserIds.addElement((String)mail.get());
				     }
			          }
			    }
			}
			outerEnum1.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
			trace.errorTrace("User Base = "+config.getUserBase()+ " Filter ="+filter);
			trace.exceptionTrace(e);
                                                          
trace.infoTraceError("getUserIds");

	        throw new OperationError(1004,e.getMessage());
        }

trace.infoTraceExit("getUserIds");
return searchUserIds;
}





	public Vector getMAAssistant(UserHandle userSpec) throws OperationError {
		trace.infoTraceExit("getMAAssistant");
		String userId = userSpec.getUserId();
		String userDN = userSpec.getUserDN();
		// A null or whitespace-only id or DN gives -5001 before any lookup.
		if (userId == null || userDN == null) {
			throw new OperationError(-5001, "Invalid UserHandle");
		}
		if (userId.trim().length() == 0 || userDN.trim().length() == 0) {
			throw new OperationError(-5001, "Malformed UserHandle");
		}
		Vector tmp = new Vector();
		Vector assistantInfoVector = null;
		Hashtable result = new Hashtable();
		tmp.addElement(userSpec);
		result = getAllMAAssistants(tmp);
		if (result == null) {
			throw new OperationError(-5020, "getMAAssistant failed");
		} else {
			// Only the first value of the returned table is used, and an empty table gives null.
			Enumeration en = result.elements();
			if (en.hasMoreElements()) {
				assistantInfoVector = (Vector) en.nextElement();
			}
		}
		trace.infoTraceExit("getMAAssistant");
		return assistantInfoVector;
	}

	public boolean isMultiDeviceHotellingLogout() {
		return DirConfigInfo.valMultiDevHotellingAutologout;
	}

	public Vector getListOfTelephoneNumbers(String uid) throws OperationError {
		trace.infoTraceEnter("getListOfTelephoneNumbers");
		SearchControls constraints = null;
		NamingEnumeration list = null;
		String filter = "";
		SearchResult searchResult = null;
		Attributes attributes = null;
		Attribute attr = null;
		String[] valueArray = null;
		String value = "";
		Vector v = new Vector();
		// An empty uid is refused with code 300, while null means all users.
		if (uid != null) {
			if (uid.equals("")) { // Did not specify uid.
				throw new OperationError(300, "Operation not supported");
			}
		}
		try {
			constraints = new SearchControls();
			valueArray = new String[1];
			valueArray[0] = "telephoneNumber";
			constraints.setReturningAttributes(valueArray);
			if ((uid != null) && uid.length() > 0) {
				// check for uid specified
				filter += "(&" + baseFilter;
				// e.g. baseFilter "(objectclass=person)", uidAttrName "uid" and uid "jdoe" give
				// "(&(objectclass=person)(uid=jdoe))". The uid is escaped so filter characters in
				// it cannot change the query.
				filter += "(" + uidAttrName + "=" + escapeFilter(uid) + "))";
			} else {
				// A null uid lists the numbers of every user matching baseFilter.
				filter = baseFilter;
			}
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			list = ctx.search(config.getUserBase(), filter, constraints);
			while ((list != null) && list.hasMore()) {
				searchResult = (SearchResult) list.next();
				if (searchResult != null) {
					attributes = searchResult.getAttributes();
					attr = attributes.get("telephoneNumber");
					if (attr != null) {
						// Only the first value of each telephoneNumber attribute is taken.
						value = (String) attr.get();
						if (value != null) {
							v.addElement(value);
						}
					}
				}
			}
			list.close();
		} catch (Exception e) {
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter ="
					+ filter);
			trace.exceptionTrace(e);
			trace.infoTraceError("getListOfTelephoneNumbers");
			throw new OperationError(1001, e.getMessage());
		}
		trace.infoTraceExit("getListOfTelephoneNumbers");
		return v;
	}

	private int uniqueChars(String user, String manager) {
		// A user string that is a prefix of the manager string gives 0.
		if (manager.length() >= user.length() && manager.startsWith(user)) {
			return 0;
		}
		int retVal = 0;
		int len = Math.min(user.length(), manager.length());
		// Counts the shared leading characters and adds one, e.g. user "smith" and manager "smyth"
		// share "sm", so 3 is returned. The manager string must be non-empty unless the user
		// string is empty, because charAt(0) is read before any length check.
		while ((user.charAt(retVal) == manager.charAt(retVal)) && (++retVal < len)) {
		}
		retVal++;
		return retVal;
	}

	private String getNameFromManagerDN(String nodeDN) throws Exception {
		NamingEnumeration list = null;
		SearchControls constraints = null;
		SearchResult searchResult = null;
		Attributes attributes = null;
		Attribute attr = null;
		String[] valueArray = null;
		String manager = "";
		String filter = "";
		trace.infoTraceEnter("getNameFromManagerDN");
		try {
			constraints = new SearchControls();
			valueArray = new String[1];
			valueArray[0] = uidAttrName;
			constraints.setReturningAttributes(valueArray);
			filter = "(objectclass=" + DirConfigInfo.userObjectClass + ")";
			// OBJECT_SCOPE searches only the entry named by nodeDN, so at most that one result is
			// read.
			constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
			list = ctx.search(nodeDN, filter, constraints);
			trace.infoTrace("Search Suc.........");
			if ((list != null) && list.hasMore()) {
				searchResult = (SearchResult) list.next();
				attributes = searchResult.getAttributes();
				attr = attributes.get(uidAttrName);
				manager = (String) attr.get();
				trace.infoTrace("Manager(Naming attribute) = " + manager);
			} else {
				trace.infoTrace("No object found corresponding to filter = " + filter);
			}
		} catch (Exception e) {
			trace.errorTrace("----Exception encountered while getting Manager Details---");
			trace.infoTraceError("getNameFromManagerDN");
		}
		trace.infoTraceExit("getNameFromManagerDN");
		return manager;
	}

	public String getManagerDN() {
		return DirConfigInfo.dn;
	}

	static boolean isLDAPURL(String url) {
		if ((url == null) || (url.length() == 0)) {
			return false;
		}
		if (url.toLowerCase().indexOf("ldap://") >= 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean checkDevice(String cn) throws Exception {
		SearchControls constraints = null;
		NamingEnumeration list = null;
		String filter = "";
		SearchResult searchResult = null;
		Attributes attributes = null;
		Attribute attr = null;
		String[] valueArray = null;
		String cnName = "";
		boolean retStatus = false; // assume no such device
		int nTries = 0;

		try {
			try {
				constraints = new SearchControls();
				// the array is filled but not passed on, so all attributes are returned
				valueArray = new String[1];
				valueArray[0] = "cn";
				filter = "(&(objectclass=" + "ciscoCCNocDevice" + ")";
				filter += "(" + "cn" + "=" + escapeFilter(cn) + "))";
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
				boolean no_error_found = false;
				// Allows MAX_TRIES + 1 = 4 search attempts. The first three
				// CommunicationExceptions each lead to a reconnect, with the retry delay before
				// the second and third. The fourth failure leaves nTries at 4 and ends the loop.
				// Other exceptions leave the loop at once.
				while (((no_error_found == false))
						&& (nTries <= MAX_TRIES)) {
					try {
						list = ctx.search(DirConfigInfo.deviceBase, filter, constraints);
						no_error_found = true;
					} catch (CommunicationException ce) {
						if (nTries < MAX_TRIES) {
							if (nTries > 0) {
								Sleep();
							}
							makeConnection();
						}
						nTries++;
					}
				}
				// nTries only exceeds MAX_TRIES when every attempt failed, so a success on the
				// last try still gets through.
				if (nTries > MAX_TRIES) {
					trace.errorTrace("Could not connect to LDAP Server\n");
					Throwable chainedException = (new LoadException()).throwLoadedException("-1101");
					chainedException.fillInStackTrace();
					throw chainedException;
				}

				while ((list != null) && list.hasMore()) {
					searchResult = (SearchResult) list.next();
					attributes = searchResult.getAttributes();
					attr = attributes.get("cn");
					cnName = (String) attr.get();
					// The returned cn is compared case-insensitively with the requested one, and
					// the first match ends the scan.
					if (cnName.equalsIgnoreCase(cn)) {
						retStatus = true;
						break;
					}
				}
				list.close();
			} catch (Exception e) {
				trace.exceptionTrace(e);
				e.printStackTrace();
				throw e;
			}
		} catch (Throwable finExcep) {
			throw rethrowUnchecked(finExcep);
		}
		return retStatus;
	}

	public String getCiscoBase() {
		return DirConfigInfo.ciscoBase;
	}

	public Vector getAllUserInfoBulk() throws Exception {
		try {
			trace.infoTraceEnter("getAllUserInfoBulk");
			SearchControls constraints = null;
			NamingEnumeration list = null;
			Attribute attr = null;
			Attributes attributes = null;
			String user = "";
			String uid = "";
			String cn = "";
			String firstName = "";
			String middleName = "";
			String lastName = "";
			String telephoneNumber = "";
			String managerDN = "";
			String departmentName = "";
			String userProfile = "";
			byte passwordInBytes[] = null;

			Vector retVector = new Vector();
			SearchResult searchResult = null;
			String valueArray[] = null;

			String put = "";
			boolean sizeExceededExceptionHandled = false;
			Vector them = new Vector();
			try {
				constraints = new SearchControls();
				valueArray = new String[11];
				valueArray[0] = uidAttrName;
				valueArray[1] = "cn";
				valueArray[2] = "givenName";
				valueArray[3] = "middleName";
				valueArray[4] = "sn";
				valueArray[5] = "telephoneNumber";
				valueArray[6] = "Manager";
				valueArray[7] = "ciscoatUserProfileString";
				valueArray[8] = departmentAttrName;
				valueArray[9] = "ciscoatUserProfile";
				valueArray[10] = "userPassword";
				constraints.setReturningAttributes(valueArray);
				user = "(&" + SYSTEM_USER;
				user += baseFilter + ")";
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
				int nTries = 0;
				boolean no_error_found = false;
				// Same retry rule as in checkDevice: four attempts, three reconnects, two delays.
				while (((no_error_found == false)) && (nTries <= MAX_TRIES)) {
					try {
						if (!pageControlSupported) {
							list = ctx.search(config.getUserBase(), user, constraints);
						} else {
							list = searchInternalExact(config.getUserBase(), user, constraints);
						}
						no_error_found = true;
					} catch (CommunicationException ce) {
						if (nTries < MAX_TRIES) {
							if (nTries > 0) {
								Sleep();
							}
							makeConnection();
						}
						nTries++;
					}
				}
				if (nTries > MAX_TRIES) {
					trace.errorTrace("Could not connect to LDAP Server\n");
					Throwable chainedException = (new LoadException()).throwLoadedException("-1101");
					chainedException.fillInStackTrace();
					throw chainedException;
				}
				boolean doBulk = false;
				if (them.size() > 0) {
					doBulk = ((Boolean) them.elementAt(0)).booleanValue();
				}
				try {
					while ((list != null) && list.hasMore()) {
						// These three are reset for each entry. The other fields are reset inside
						// the cn branch before use.
						cn = "";
						uid = "";
						userProfile = "";
						// Waits 10 ms per entry, so 1000 users add at least 10 seconds to the
						// read.
						Thread.sleep(10);
						searchResult = (SearchResult) list.next();
						attributes = searchResult.getAttributes();
						attr = attributes.get(uidAttrName);
						passwordInBytes = null;
						// Entries without the uid attribute or without cn are left out of the
						// result.
						if (attr != null) {
							uid = (String) attr.get();
							// Only the Netscape and Default directory types read a password. For
							// any other type passwordInBytes stays null and no password is set.
							if (true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape")) {
								attr = attributes.get("userPassword");
								if (attr != null) {
									passwordInBytes = (byte[]) attr.get();
								}
							} else if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default")) {
								attr = attributes.get("userPassword" + ";" + "hash-md5");
								if (attr != null) {
									passwordInBytes = (byte[]) attr.get();
								}
							}
							if ((attr = attributes.get("cn")) != null) {
								cn = (String) attr.get();
								firstName = "";
								if ((attr = attributes.get("givenName")) != null) {
									firstName = (String) attr.get();
								}
								middleName = "";
								if ((attr = attributes.get("middleName")) != null) {
									middleName = (String) attr.get();
								}
								lastName = "";
								if ((attr = attributes.get("sn")) != null) {
									lastName = (String) attr.get();
								}
								telephoneNumber = "";
								if ((attr = attributes.get("telephoneNumber")) != null) {
									telephoneNumber = (String) attr.get();
								}
								departmentName = "";
								if ((attr = attributes.get(departmentAttrName)) != null) {
									departmentName = (String) attr.get();

								}
								String manager = "";
								if ((attr = attributes.get("Manager")) != null) {
									managerDN = (String) attr.get();
									trace.infoTrace("getting Manager attribute " + managerDN);
									try {
										// A manager lookup that fails or finds nothing gives an
										// empty manager name and does not drop the user.
										manager = getNameFromManagerDN(escapeJNDI(managerDN));
									} catch (Exception e) {
										trace.infoTrace("Exception getting the manager dn");
										manager = "";
									}
								}

								DirUserInfo info = new DirUserInfo(uid, put, firstName, middleName, lastName,
										telephoneNumber, departmentName, manager);

								// ciscoatUserProfileString is preferred over ciscoatUserProfile
								// when both are present.
								if ((attr = attributes.get("ciscoatUserProfileString")) != null) {
									userProfile = (String) attr.get();
									info.setUserProfile(removeEscDnAttr(userProfile));
								} else if ((attr = attributes.get("ciscoatUserProfile")) != null) {
									userProfile = (String) attr.get();
									info.setUserProfile(removeEscDnAttr(userProfile));
								}
								if (passwordInBytes != null) {
									info.setEncryptedUserPassword(passwordInBytes);
								}
								if ((userProfile != null) && (userProfile.length() > 0)) {
									info.setUserProfile(removeEscDnAttr(userProfile));
									try {
										getAssociatedDevicesBulk(userProfile, info);
									} catch (Exception e) {
										// users whose devices cannot be read are left out
										continue;
									}
								}
								retVector.addElement(info);
							}
						}
					}
				} catch (SizeLimitExceededException e) {
					// Index 0 carries "true" in every field when the directory size limit cut the
					// search short. Entries read before the limit are kept after it. Callers must
					// skip index 0 before reading users.
					retVector.insertElementAt(new DirUserInfo("true",
							"true", "true", "true", "true",
							"true", "true", "true"), 0);
					sizeExceededExceptionHandled = true;
				}
				if (doBulk) {
					retVector.insertElementAt(new DirUserInfo("true",
							"true", "true", "true", "true",
							"true", "true", "true"), 0);
					sizeExceededExceptionHandled = true;
				}
				// Otherwise index 0 carries "false", so the result always holds at least this one
				// element.
				if (sizeExceededExceptionHandled == false) {
					retVector.insertElementAt(new DirUserInfo("false",
							"false", "false", "false", "false",
							"false", "false", "false"), 0);
				}
				list.close();
			} catch (Exception e) {
				trace.exceptionTrace(e);
				LoadException cfe = new LoadException();
				System.out.println("Throwing Com Fail Exception \n");
				Throwable chainedException = cfe.throwLoadedException("-2900");
				chainedException.fillInStackTrace();
				throw chainedException;
			}
			trace.infoTraceExit("getAllUserInfoBulk ");
			if (retVector == null) {
				return new Vector();
			}
			return retVector;
		} catch (Throwable finExcep) {
			throw rethrowUnchecked(finExcep);
		}
	}

	public void delUserFromGroup(String uid, String groupName) throws OperationError {
		trace.infoTraceEnter("delUserFromGroup");
		// A null or empty group name or uid gives code 300 before any directory access.
		if ((groupName == null) || (groupName.equals(""))) {
			throw new OperationError(300, "Not supported"); // Operation Not
			// supported
		}
		if ((uid == null) || (uid.equals(""))) {
			// Did Not Specify uid.
			throw new OperationError(300, "Not supported"); // Operation Not
			// supported
		}
		SearchControls constraints = null;
		NamingEnumeration list = null;
		String groupFilter = "";
		String filter = "";
		Attributes attributes = null;
		String[] valueArray = null;
		try {
			constraints = new SearchControls();
			valueArray = new String[1];
			valueArray[0] = "member";
			constraints.setReturningAttributes(valueArray);

			groupFilter = filter;
			groupFilter += "(&" + "(objectclass=" + objectClassForGroup + ")";
			groupFilter += "(" + "cn" + "=" + escapeFilter(groupName) + "))";

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String userBase = config.getUserBase();
			// The group is looked up under the user base first and then under groupsBase. userBase
			// records which base matched, so a relative name can be made absolute.
			list = ctx.search(config.getUserBase(), groupFilter, constraints);
			if ((list == null) || (!list.hasMore())) {
				userBase = DirConfigInfo.groupsBase;
				list = ctx.search(DirConfigInfo.groupsBase, groupFilter, constraints);
			}
			// A group found in neither base is not an error, and the method returns without
			// changes.
			if ((list != null) && list.hasMore()) { // possible that
				// group does not
				// exist!
				SearchResult sr = (SearchResult) list.next();
				String groupNodeDN = null;
				if (sr.isRelative()) {
					String dummyGroupNodeDN = processName(sr.getName());
					groupNodeDN = dummyGroupNodeDN + "," + userBase;
					trace.infoTrace("dn (relative) " + groupNodeDN);
				} else {
					groupNodeDN = processName(sr.getName());
					trace.infoTrace("dn (absolute) " + groupNodeDN);
				}
				String gDN = escapeJNDI(groupNodeDN);
				ModificationItem met[] = null;
				Attribute monkeyAttr = null;
				attributes = sr.getAttributes();
				monkeyAttr = attributes.get("member");
				NamingEnumeration naops = monkeyAttr.getAll();
				int count = 0;
				while ((naops != null) && (naops.hasMore())) {
					count = count + 1;
					naops.next();
				}
				// the last member cannot be removed, so the whole group goes when that member is
				// this user; any other user is removed as a value, which the directory refuses
				if (count > 1 || !new javax.naming.ldap.LdapName((String) monkeyAttr.get()).equals(new javax.naming.ldap.LdapName(getDNForUserId(uid)))) {
					// REMOVE_ATTRIBUTE with a value removes only that member value, not the whole
					// attribute.
					BasicAttribute em = new BasicAttribute("member", getDNForUserId(uid));
					met = new ModificationItem[1];
					met[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
							em);
					ctx.modifyAttributes(gDN, met);
				} else {
					ctx.destroySubcontext(gDN);
				}

				list.close();
			}
		} catch (Exception e) {
			// Any failure in lookup, removal or deletion becomes OperationError 1008.
			System.err.println("Could\tnot\t" + "update/add user\t<" +
					uid + ">.");
			e.printStackTrace();
			trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " +
					DirConfigInfo.ldapURL);
			trace.exceptionTrace(e);
			throw new OperationError(1008, e.getMessage());
		}
		trace.infoTraceExit("delUserFromGroup");
		return;
	}

	/**
	 * Waits DirConfigInfo.retryDelay milliseconds. An interrupt ends the wait early and is only
	 * logged.
	 */
	private void Sleep() {
		try {
			Thread.sleep(DirConfigInfo.retryDelay);
		} catch (InterruptedException ie) {
			trace.errorTrace(" After sleep.. Interrupted Exception thrown");
		}
	}
    
    /**
     * Update a user's profile in the directory based on the attributes
     * passed into this function. Either a new node is created in the 
     * directory (to represent this profile) or if it is already present
     * than the attributes are updated.
     *
     * @param context         A directory context
     * @param user            The name of this user in auth server
     * @param userprofile     user profile name to be updated
     * @param userprofileAttr hashtable of user profile parameters.
     * @param userProfileDN   distinguished name of user profile.
     *
     * @return success or fail code
     *
     */
    private int updateUserProfileBulk(DirContext context, String user, String userprofile,
                                      Hashtable userprofileAttr, String userProfileDN)
    throws Exception
    {
      // The loaded exceptions are plain Throwables; pass them on unchecked
      try
      {
        trace.infoTraceEnter("updateUserProfileBulk " + 
                             "uid (" + user + ")  userprofile(" + userprofile + ") userProfileDN(" + userProfileDN  + ")");

        NamingEnumeration results = null;
        NamingEnumeration results1 = null;
        String appProfile;
        
        BasicAttribute owner = null;
        BasicAttribute allDevices = null;
        Attribute valControlDevices = null;
	Attribute valExtensions = null;
        Attribute valIAQExtension = null;
        Attribute valAAPromptName = null;
        Attribute valAAKeyPadMapping = null;
        Attribute valAssociatedPC = null;
        Attribute ctiUseEnabledFlag = null;
        BasicAttribute listOfDeviceProfiles = null;
        Attribute defaultDeviceProfile = null;
        String    valueDefaultDeviceProfile = "";
        Attribute authProxyRights = null;
        String    valueAuthProxyRights = "";
        String    encryptedPin = null;
        String    pin = null;
        String    aaPromptName = "";
        String    associatedPC = "";
        String    allDevicesFlag = "";
        String    ctiEnableFlag = "";
        String    iaqExtension = "";
        String    newKeyPadMapping = "";
        String    valueUserLocale = "";
        String    curUserLocale = "";
	byte[] userPIN = null;
        Attribute valEncryptedPin = null;
	Attribute valPin = null;
        Vector    vecControlDevices = new Vector();
        Vector    curControlDevices = new Vector();
        Attribute valCallPark = null;
        String    valueCallPark = "";

        // Indicates the status to return
        int status = 0;
        
        // following modify flag variables get set to true
        // if this attribute is present in the passed attributes
        
        boolean controlDeviceModifyFlag = false;
        boolean extensionModifyFlag = false;
        boolean IAQModifyFlag = false;
        boolean aaPromptModifyFlag = false;
        boolean associatedPCModifyFlag = false;
        boolean ctiEnableFlagModifyFlag = false;
        boolean authProxyRightsModifyFlag = false;
	boolean deviceProfilesModifyFlag = false;
        boolean defDeviceProfileModifyFlag = false;
        boolean pinModifyFlag = false;
        boolean aaKeypadModifyFlag = false;
        boolean userLocaleModifyFlag = false;
        boolean appProfileNotFound = false;
        boolean callParkModifyFlag = false;

        // The escaped form is used only where the user name becomes part of a DN. The cn attribute
        // values built later take the raw user name.
        String    uid = escapeDN(user);

        trace.infoTrace("------------------------------------------------->");
        trace.infoTrace("Attributes to be modified for profile " + userprofileAttr.size());

        // This check sits outside the inner try. Its error therefore skips the -1400 wrapping at
        // the end and leaves through the outer Throwable handler.
        if (userProfileDN == null || userProfileDN.trim().length() == 0)
        {
            // Abort it.
            throw new OperationError(-2001, "Profile cannot be Null or blank \n");
        }

        try
        {
            // Get attributes
            SearchControls scApp = new SearchControls();
            
            // For every optional key, absence means "leave the stored value alone". A present key
            // whose value is empty or blank means "remove the stored value" when the profile
            // already exists.
            Vector vecAttrTmp = (Vector) userprofileAttr.get("ControlDevices");
            
            if (vecAttrTmp != null)
            {
                trace.infoTrace("Control Device List is non null\n");
		// The flag is set even for an empty vector. That is what lets an empty list remove the
		// existing control devices.
		controlDeviceModifyFlag = true;
                trace.infoTrace("List of control devices\n");
                Enumeration e = vecAttrTmp.elements();
                
                if (e != null && e.hasMoreElements() )
                {
                    // Only if we have devices
                    valControlDevices = new BasicAttribute("ciscoCCNatControlDevices");
                    
                    while (e != null && e.hasMoreElements() )
                    {
                        String cdValue = (String)e.nextElement();
                    
                        // Control device names are trimmed and blank entries are dropped.
                        // Extensions and device profiles below are not trimmed, only checked for
                        // zero length.
                        cdValue = cdValue.trim();
                        if (cdValue.length() > 0)
                        {
                            valControlDevices.add(cdValue);
                            // vecControlDevices keeps the cleaned list so the add and delete
                            // notifications at the end can be computed against the stored devices.
                            vecControlDevices.addElement(cdValue);
                            trace.infoTrace(" " + cdValue + "\n");
                        }
                    }

                    // If every entry was blank, no attribute remains. An existing value is then
                    // removed rather than replaced with nothing.
                    if (valControlDevices.size() == 0)
                    {
                        // Attribute is now empty
                        valControlDevices = null;
                    }
                }
                trace.infoTrace("End of List of control devices\n");
            }
    
            Vector vecExtensionsTmp = (Vector) userprofileAttr.get("Extensions");
        
            if (vecExtensionsTmp != null)
            {
                trace.infoTrace("Extension List is non null\n");
                extensionModifyFlag = true;
                trace.infoTrace("List of extensions\n");
                Enumeration e = vecExtensionsTmp.elements();
                if (e != null && e.hasMoreElements() )
                {
                    // Only if we have devices
                    valExtensions = new BasicAttribute("ciscoCCNatExtensions");
                    while (e != null && e.hasMoreElements() )
                    {
                        String ex = (String)e.nextElement();
                    
                        if (ex.length() > 0)
                        {
                            trace.infoTraceEnter(" " + ex + "\n");
                            valExtensions.add(ex);
                        }
                    }
                    if (valExtensions.size() == 0)
                    {
                        // Attribute is now empty
                        valExtensions = null;
                    }
                    trace.infoTrace("End of List of extensions\n");
                }
            }

        
            iaqExtension = (String)userprofileAttr.get("IAQExtension");
        
            if (iaqExtension != null)
            {
                trace.infoTrace("IAQ Extension is non null \"" + iaqExtension + "\"");
                IAQModifyFlag = true;
                valIAQExtension = new BasicAttribute("ciscoCCNatIAQExtension");
                // A non-empty IAQ extension becomes a one-value attribute. An empty one leaves the
                // attribute null with the flag set, which removes the stored value.
                if (iaqExtension.length() > 0)
                {
                    valIAQExtension = new BasicAttribute("ciscoCCNatIAQExtension");
                    valIAQExtension.add(iaqExtension);    
                }
                if (valIAQExtension.size() == 0)
                {
                    // Attribute is now empty
                    valIAQExtension = null;
                }
            }
        
            // AllDevices has no modify flag. On an existing profile, a missing or empty value
            // removes the stored ciscoCCNatAllDevices (see the REMOVE branch below).
            allDevicesFlag = (String)userprofileAttr.get("AllDevices");
        
            if (allDevicesFlag != null && allDevicesFlag.length() > 0)
            {
                trace.infoTrace("allDevicesFlag is non null \"" + allDevicesFlag + "\"");
                allDevices = new BasicAttribute("ciscoCCNatAllDevices",
                                                allDevicesFlag);
            }            
        
            aaPromptName = (String)userprofileAttr.get("AAPrompt");
        
            if (aaPromptName != null)
            {
                trace.infoTrace("aaPromptName is non null \"" + aaPromptName + "\"");
                aaPromptModifyFlag = true;
                // Prompt name is trimmed before the emptiness test, so a blank name counts as a
                // request to clear the prompt.
                aaPromptName = aaPromptName.trim();
                if (aaPromptName.length() > 0)
                {
                    valAAPromptName = new BasicAttribute("ciscoCCNatAAPromptName");
                    valAAPromptName.add(aaPromptName);
                }
            }
            
            // The keypad mapping is derived from the prompt name, not read from the input table.
            // Clearing the prompt leaves aaKeypadModifyFlag false, so a stored mapping is not
            // touched. The mapping is also untouched when getMapping returns nothing.
            if (aaPromptName != null && aaPromptName.length() > 0)
            {
               newKeyPadMapping = getMapping(aaPromptName);

               if ( newKeyPadMapping != null && 
                    newKeyPadMapping.length() > 0)
               {
                  trace.infoTrace("aa is keypad mapping is non null \"" + newKeyPadMapping + "\"");
                  aaKeypadModifyFlag = true;
                  valAAKeyPadMapping = new BasicAttribute("ciscoCCNatAAKeyPadMapping");
                  valAAKeyPadMapping.add(newKeyPadMapping);
               }
            }
            
            associatedPC = (String)userprofileAttr.get("AssociatedPC");
            
            if (associatedPC != null)
            {
                trace.infoTrace("associatedPC is non null \"" + associatedPC + "\"");

                associatedPCModifyFlag = true;
                associatedPC = associatedPC.trim();
                if (associatedPC.length() > 0)
                {
                    valAssociatedPC = new BasicAttribute("ciscoCCNatAssociatedPC");
                    valAssociatedPC.add(associatedPC);    
                }
            }
            
            // The CTI flag is marked for change only when a non-empty value is supplied. An empty
            // value cannot clear it.
            ctiEnableFlag = (String)userprofileAttr.get("ctiEnabledFlag");
            
            if (ctiEnableFlag != null && 
                ctiEnableFlag.length() > 0)
            {
                trace.infoTrace("ctiUseEnabledFlag is non null \"" + ctiEnableFlag + "\"");

                ctiEnableFlagModifyFlag = true;
                ctiUseEnabledFlag = new BasicAttribute("ciscoCCNatCTIUseEnabled");
                ctiUseEnabledFlag.add(ctiEnableFlag);                     
            }
            else if (ctiUseEnabledFlag != null)
            {
                // drop an empty attribute
                if(ctiUseEnabledFlag.size() == 0)
                {
                    ctiUseEnabledFlag = null; 
                }
            }
            
            /////////////////////////////////////////////////////////
            // Implement attributes for Auth Proxy rights handling //
            /////////////////////////////////////////////////////////
            valueAuthProxyRights = (String) userprofileAttr.get("AuthenticationProxyRights");
            // Auth proxy rights follow the usual rule: the value is trimmed, and a blank value on
            // an existing profile removes the attribute.
            if (valueAuthProxyRights != null)
            {
                trace.infoTrace("valAuthenticationProxy Right is non null \"" + valueAuthProxyRights + "\"");
                authProxyRightsModifyFlag = true;
                valueAuthProxyRights = valueAuthProxyRights.trim();

                if (valueAuthProxyRights.length() > 0)
                    {
                        authProxyRights = new BasicAttribute(
                                                "ciscoCCNatAuthenticationProxyRights");
                        authProxyRights.add(valueAuthProxyRights);
                    }
            }
            
	Vector vecDeviceProfilesTmp = (Vector) userprofileAttr.get("ListOfDeviceProfiles");	
        // Unlike control devices, an empty device profile list leaves the flag false. An empty
        // vector therefore changes nothing, and the list can't be cleared this way.
        if( (vecDeviceProfilesTmp != null) && (vecDeviceProfilesTmp.size() > 0))
            {
		deviceProfilesModifyFlag = true;
		trace.infoTrace(" List of Device Profiles \n");
                listOfDeviceProfiles = new BasicAttribute("ciscoCCNatDeviceProfile"); 
		Enumeration e = vecDeviceProfilesTmp.elements();
		while( (e != null) && (e.hasMoreElements()) )
		{
		    String dpValue = (String)e.nextElement();
		    if (dpValue.length() > 0)
		    {
			trace.infoTrace( dpValue + " \n");
			listOfDeviceProfiles.add(dpValue);
                        trace.infoTrace(" " + dpValue + "\n");
		    }
		}
	    }
        
	// The default device profile is trimmed, and a blank value clears the stored one.
	valueDefaultDeviceProfile = (String) userprofileAttr.get("DefaultDeviceProfile");
	if (valueDefaultDeviceProfile != null)
	    {
		defDeviceProfileModifyFlag = true;
		valueDefaultDeviceProfile = valueDefaultDeviceProfile.trim();

		if (valueDefaultDeviceProfile.length() > 0)
		    {
                        trace.infoTrace("Device Profile \"" + valueDefaultDeviceProfile + "\"");
			defaultDeviceProfile = new BasicAttribute(
								  "ciscoCCNatDefaultDeviceProfile");
		    
			defaultDeviceProfile.add(valueDefaultDeviceProfile);
		    }
	    }
    

   encryptedPin = (String)userprofileAttr.get("EncryptedPIN");
   // An encrypted PIN wins over a plain one. "PIN" is only looked at when no non-empty encrypted
   // value came back.
   if(encryptedPin != null)
   {
         userPIN = DirUserInfo.getEncryptedUserPINByte(encryptedPin);
   }

	pin  = (String)userprofileAttr.get("PIN");
    // When pinModifyFlag ends up true, exactly one of valEncryptedPin or valPin is set. The
    // modification count below relies on this and reserves a single slot for the PIN.
    if((userPIN != null) && (userPIN.length > 0))
       {
          pinModifyFlag = true;
          // An encrypted PIN is refused outright for Active Directory with -1101. It is not
          // silently ignored.
          if (activeDirectory == true )
          {
              trace.errorTrace("Encrypted PIN is not allowed for Active Directory\n");
              Throwable e = new LoadException().throwLoadedException("-1101");
              e.fillInStackTrace();
              throw e;
          }
          // The default directory keeps the PIN as an MD5 hashed password
          else if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
          {
             // The ";hash-md5" suffix is an LDAP attribute option naming the hash, so the server
             // stores the bytes as an MD5 password value.
             String Attr1 = "userPassword" + ";" + "hash-md5";
             valEncryptedPin = new BasicAttribute(Attr1);
             valEncryptedPin.add(userPIN);
          }
          else
          {
              	valEncryptedPin = new BasicAttribute("userPassword");
	       	valEncryptedPin.add(userPIN);
          }
       }
    else if(pin != null)
       {  
          // A blank plain PIN is ignored rather than used to clear the stored PIN.
          pin = pin.trim();
          if(pin.length() > 0)
          {
	          pinModifyFlag = true;
              // Outside Active Directory, the plain PIN is written to userPassword as given.
              if (activeDirectory == false )
              {
                  valPin = new BasicAttribute("userPassword"); 
                  valPin.add(pin); 
              }
              else
              {
                  // The PIN itself is never written to the trace.
                  trace.infoTrace("PIN \"****\"");

                  try
                  {
                      // It may throw number format exception
                      new Integer(pin);
                      // Only PINs that parse as a Java int are stored. "1234" is kept, while
                      // "12a4" and "99999999999" (above 2147483647) are dropped, leaving the PIN
                      // unchanged.
                      valPin = new BasicAttribute("ciscoCCNatPIN");
                      valPin.add(pin);
                  }
                  catch(NumberFormatException ex)
                  {
                      trace.infoTrace("Number format exception .. " + "Ignoring the PIN");
                      // IGNORE THE EXCEPTION and the PIN
                      pinModifyFlag = false;
                  }
              }
          }
       }

            valueUserLocale = (String)userprofileAttr.get("UserLocale");
            // The locale is applied only after the profile lookup. It goes through
            // updateUserLocale for an existing profile, or into the new user profile entry when
            // one is created.
            if(valueUserLocale != null )
            {
               trace.infoTrace("User Locale value is non null \"" + valueUserLocale + "\"");
               userLocaleModifyFlag = true;
               valueUserLocale = valueUserLocale.trim();
            }
            // Call park follows the usual rule: the value is trimmed, and a blank value on an
            // existing profile removes it.
            valueCallPark = (String)userprofileAttr.get("CallPark");
            if (valueCallPark != null )
            {
		    
                trace.infoTrace("Call Park value is non null \"" + valueCallPark + "\"");
                callParkModifyFlag = true;
		    
		        valueCallPark = valueCallPark.trim();
		        if (valueCallPark.length() > 0)
                {
                    valCallPark = new BasicAttribute("ciscoCCNatCallParkRetrieval");
                    valCallPark.add(valueCallPark);
                }
            }
            //
            // Now retrieve the user profile and find its application profile
            //
            String [] attrProfile = new String[2];

            // Only these two attributes are read from the user profile: the application profile DN
            // list and the current locale.
            attrProfile[0] = "ciscoatAppProfile";
            attrProfile[1] = "ciscoCCNatUserLocale";

            scApp.setReturningAttributes(attrProfile);
		
            // The profile name goes through escapeFilter so that filter special characters in it
            // cannot change the search.
            String filter = "(&(objectclass=" + "ciscoocUserProfile" + ")";
            filter = filter + "(" + "cn" + "=" 
			+ this.escapeFilter(userprofile)
			+ "))";

            // The search runs over the whole subtree under userProfileDN, and only the first match
            // is used.
            scApp.setSearchScope(SearchControls.SUBTREE_SCOPE);
            
            
            boolean bDir = false;
            int iTries = 0;
            
                while ( !bDir && (iTries <=MAX_TRIES))
                {
                    try
                    {
                        // The trace of the DN and filter is written only after a successful
                        // search.
                        results = context.search(userProfileDN, filter, scApp);
                        trace.infoTrace(" userProfileDN=" +
                                        userProfileDN +
                                        " Filter=" + filter + " \n");
                        bDir = true;
                    }
                    catch(CommunicationException ce)
                    {
                        if ( iTries < MAX_TRIES )
                        {
                            if ( iTries > 0 )
                            {
                                //sleep a suffcient time before repopening
                                Sleep();
                            }
                            makeConnection();
                        }
                        iTries++;
                    }
                    catch(NameNotFoundException nse)
                    {
                        // A missing base DN is not an error. With results null, the code goes to
                        // the create branch and builds both entries.
                        results = null;
                        bDir = true;
                    }
                }

                if ( iTries > MAX_TRIES )
                {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    Throwable e = new LoadException().throwLoadedException("-1101");
                    e.fillInStackTrace();
                    throw e;
                }


            // An existing user profile leads to an update of its application profile. No match
            // leads to a fresh pair of entries.
            if (results != null && results.hasMore()) 
            {
                SearchResult result = (SearchResult)results.next();
                Attributes attrs = result.getAttributes();
                Attribute attr = attrs.get("ciscoCCNatUserLocale");
                if (attr != null)
                {
                   curUserLocale= (String) attr.get();
                   if(userLocaleModifyFlag == true)
                   {
                       // The locale change is passed with the current value, or null when the
                       // profile has none, so updateUserLocale can choose between add and replace.
                       updateUserLocale(userProfileDN,curUserLocale,valueUserLocale);
                   }
                }
                else
                {
                   if(userLocaleModifyFlag == true)
                   {
                       updateUserLocale(userProfileDN,null,valueUserLocale);
                   }
                  
                }   
                // appProfile stays empty unless a matching DN is found. In that case nothing but
                // the locale is updated and status stays 0.
                appProfile = "";
                // Now find a proper application profile
                Attribute val = attrs.get("ciscoatAppProfile");
                
                Enumeration iter1 = (val == null) ? new Vector().elements() : val.getAll();

                String ldapProfile;                
                while (iter1.hasMoreElements())
                {
                    ldapProfile = (String)iter1.nextElement();
                    trace.infoTrace("Applications Profile " + ldapProfile);
                    // Case-insensitive, and "-ccnprofile" must not be at position 0. For example
                    // "cn=jdoe-CCNProfile, ou=profiles" matches. Only the first matching value is
                    // used.
                    if (ldapProfile.toLowerCase().indexOf("-ccnprofile") > 0)
                    {
                        // We found our profile
                        appProfile = this.escapeJNDI(ldapProfile);
                        trace.infoTrace("Application Profile(used) " + appProfile);
                        break;
                    }
                }

		if (appProfile != null && appProfile.length() > 0)
                {
                    // We have application
                    String [] attrsApp = new String[12];

                    attrsApp[0] = "ciscoCCNatAllDevices";
                    attrsApp[1] = "ciscoCCNatControlDevices";
                    attrsApp[2] = "ciscoCCNatExtensions";
                    attrsApp[3] = "ciscoCCNatAAPromptName";
                    attrsApp[4] = "ciscoCCNatAAKeyPadMapping";
                    attrsApp[5] = "ciscoCCNatAssociatedPC";
                    attrsApp[6] = "ciscoCCNatIAQExtension";
                    attrsApp[7] = "ciscoCCNatCTIUseEnabled";
                    attrsApp[8] = "ciscoCCNatAuthenticationProxyRights";
                    attrsApp[9] = "ciscoCCNatDeviceProfile";
                    attrsApp[10] = "ciscoCCNatDefaultDeviceProfile";
		    attrsApp[11] = "ciscoCCNatCallParkRetrieval";

                    scApp.setReturningAttributes(attrsApp);
                    // Object scope reads only the referenced entry itself. The objectclass filter
                    // makes a non-application-profile entry at that DN yield no result.
                    String filtApp = "(objectclass=" + "ciscoCCNocAppProfile" + ")";

                    scApp.setSearchScope(SearchControls.OBJECT_SCOPE);

                     bDir = false;
                     iTries = 0;
                     while ( !bDir && (iTries <=MAX_TRIES))
                     {
                         try
                         {
                             results1 = context.search(appProfile,filtApp, scApp);
                             bDir = true;
                         }
                         catch(CommunicationException ce)
                         {
                             if ( iTries < MAX_TRIES )
                             {
                                 if ( iTries > 0 )
                                 {
                                     //sleep a suffcient time before repopening
                                     Sleep();
                                 }
                                 makeConnection();
                             }
                             iTries++;
                         }
                         catch(NameNotFoundException nse)
                         {
                             // The user profile points to an application profile that does not
                             // exist. It is recreated below instead of modified.
                             bDir = true;
                             appProfileNotFound = true;
                         }
                     }
                     
                    if ( iTries > MAX_TRIES )
                    {
                        trace.errorTrace("Could not connect to LDAP Server\n");
                        Throwable e = new LoadException().throwLoadedException("-1101");
                        e.fillInStackTrace();
                        throw e;
                    }

                    
		    if(appProfileNotFound)
		    {
                        // The recreated entry is placed at cn=<escaped uid>-CCNProfile under
                        // profileBase, not at the DN the user profile refers to.
                        String attributeName = "cn" + "="
                            + uid + "-CCNProfile";
                        String attrsAndParentDN = attributeName + ", "
                            + DirConfigInfo.profileBase;

                        Attributes attrsAppToBind = new BasicAttributes();
                        Attribute objClass = new BasicAttribute(
                                "objectclass");
                        objClass.add("top");
                        objClass.add("ciscoCCNocAppProfile");
                        attrsAppToBind.put(objClass);
                        attrsAppToBind.put(new BasicAttribute("cn",
                                                              user  + "-CCNProfile"));

                        // Add owners, control devices first fill it
                        String valOwner = (String)userprofileAttr.get("Owner");
                        if (valOwner != null)
                            attrsAppToBind.put(new BasicAttribute("ciscoatProfileOwner",valOwner));
        
                        // Add control device
                        if (valControlDevices != null)
                        {
                            // if this attribute not null add it to
                            // application profile !!!
                            attrsAppToBind.put(valControlDevices);
                        
                        }
                        // add extensions
                        if (valExtensions != null)
                        {
                            attrsAppToBind.put(valExtensions);
                        }
                        if (allDevices != null)
                        {
                            attrsAppToBind.put(allDevices);
                        }
                        if (valAAPromptName != null)
                        {
                            attrsAppToBind.put(valAAPromptName);
                        }            
                        if (valAAKeyPadMapping != null)
                        {
                            attrsAppToBind.put(valAAKeyPadMapping);
                        }
                        
                        if (valAssociatedPC != null)
                        {
                            attrsAppToBind.put(valAssociatedPC);
                        }
                        if (valIAQExtension != null)
                        {
                            attrsAppToBind.put(valIAQExtension);
                        } 
            
                        // A new application profile always gets a CTI value, taken from the
                        // configured default when none was supplied.
                        if (ctiUseEnabledFlag == null)
                        {
                            // fall back to the configured default
                            ctiUseEnabledFlag = new BasicAttribute("ciscoCCNatCTIUseEnabled");
                            ctiUseEnabledFlag.add(DirConfigInfo.ctiUseEnabledDefaultValue);                     
                        }
                        attrsAppToBind.put(ctiUseEnabledFlag);
                        if (authProxyRights != null)
                            attrsAppToBind.put(authProxyRights);

                        if (defaultDeviceProfile != null)
                            attrsAppToBind.put(defaultDeviceProfile);

                        if (valEncryptedPin != null)
                            attrsAppToBind.put(valEncryptedPin);
			            
                        if (valPin != null)
                            attrsAppToBind.put(valPin);
                        
			if (listOfDeviceProfiles != null)
			    attrsAppToBind.put(listOfDeviceProfiles);

			if (valCallPark != null)
			{
                            attrsAppToBind.put(valCallPark);
			}

                        boolean bDirApp = false;
                        int iTriesApp = 0;

                        // This loop does not catch NameAlreadyBoundException. An existing entry at
                        // that DN ends the method through the outer handler with -1.
                        while ( !bDirApp && (iTriesApp <=MAX_TRIES))
                        {
                            try
                            {
                                context.createSubcontext(attrsAndParentDN, attrsAppToBind);
                                bDirApp = true;
                            }
                            catch(CommunicationException ce)
                            {
                                if ( iTriesApp < MAX_TRIES )
                                {
                                    if ( iTriesApp > 0 )
                                    {
                                        //sleep a suffcient time before repopening
                                        Sleep();
                                    }
                                    makeConnection();
                                }
                                iTriesApp++;
                            }
		      }
                      if ( iTriesApp > MAX_TRIES )
                      {
                          trace.errorTrace("Could not connect to LDAP Server\n");
                          Throwable e = new LoadException().throwLoadedException("-1101");
                          e.fillInStackTrace();
                          throw e;
                      }
		    }
		    else
		    {
			if (results1 != null && results1.hasMore()) 
			{			
			    trace.infoTrace("Trying to Modify existing profile ...");
                    SearchResult searchResult = (SearchResult)results1.next();
                    Attributes curAttr = searchResult.getAttributes();

                    //previous ControlDevices
                    Attribute valPrevControlDevices = curAttr.get("ciscoCCNatControlDevices");
                    Attribute valPrevAllDevices = curAttr.get("ciscoCCNatAllDevices");
                    Attribute valPrevExtensions = curAttr.get("ciscoCCNatExtensions");
                    Attribute valPrevAAPromptName = curAttr.get("ciscoCCNatAAPromptName");
                    Attribute valPrevAAKeyPadMapping = curAttr.get("ciscoCCNatAAKeyPadMapping");
                    Attribute valPrevAssociatedPC = curAttr.get("ciscoCCNatAssociatedPC");
                    Attribute valPrevIAQExtension = curAttr.get("ciscoCCNatIAQExtension");
                    Attribute valPrevctiUseEnabledFlag = curAttr.get("ciscoCCNatCTIUseEnabled");
                    Attribute valPrevAuthProxyRights = curAttr.get("ciscoCCNatAuthenticationProxyRights");
                    Attribute valPrevListOfDeviceProfiles = curAttr.get("ciscoCCNatDeviceProfile");
                    Attribute valPrevDefaultDeviceProfile = curAttr.get("ciscoCCNatDefaultDeviceProfile");
		    Attribute valPrevCallPark = curAttr.get("ciscoCCNatCallParkRetrieval");
		    
		    
		    // The stored control device names are kept for comparison with the new list when
		    // notifications are sent.
		    if(valPrevControlDevices != null)
                    {
                       NamingEnumeration curControlDevicesNames = valPrevControlDevices.getAll();
                       if(curControlDevicesNames != null)
                       {
                         while(curControlDevicesNames.hasMore())
                         {
                            curControlDevices.addElement((String)curControlDevicesNames.nextElement());
                         }
                       }
                    }
                
                
                    // Now depending on the modify flags Update the application profile
                    // Create Modification items
                    // MAX numbers of the modifications
		    int testCase=13;
      		      
		    // The count starts at 13, one per attribute handled below, and drops by one for each
		    // attribute that will add no item. The mods array is sized from the result. Adding or
		    // removing an attribute means changing both the starting count and the item blocks.
		    if(((valPrevControlDevices == null) && (valControlDevices == null)) || controlDeviceModifyFlag == false)
                    {
		       testCase--;
		       valControlDevices = null;
		    }

		    if(((valPrevExtensions == null) && ((vecExtensionsTmp == null) || (vecExtensionsTmp.isEmpty()))) || extensionModifyFlag == false)
                    {
		       testCase--;
		       valExtensions = null;
		    }

                    if(((valPrevAAPromptName == null) && ((aaPromptName == null) || (aaPromptName.length() == 0))) || aaPromptModifyFlag == false)
                    {
		       testCase--;
		       valAAPromptName = null;
		    }

                    if(((valPrevAAKeyPadMapping == null) && ((newKeyPadMapping == null) || (newKeyPadMapping.length() == 0))) || aaKeypadModifyFlag == false)
                    {
		       testCase--;
		       valAAKeyPadMapping = null;
		    }

                    if(((valPrevAssociatedPC == null)&& ((associatedPC == null) || (associatedPC.length() == 0))) || associatedPCModifyFlag == false)
                    {
		       testCase--;
		       valAssociatedPC = null;
		    }

                    if(((valPrevIAQExtension ==null)&& ((iaqExtension == null) || (iaqExtension.length() == 0))) || IAQModifyFlag == false)
                    {
		       testCase--;
		       valIAQExtension = null;
		    }

                    if(((valPrevctiUseEnabledFlag == null)&& ((ctiEnableFlag == null) || (ctiEnableFlag.length() == 0))) || ctiEnableFlagModifyFlag == false)
                    {
		       testCase--;
		       ctiUseEnabledFlag = null;
		       trace.infoTrace("Reduced Count by 1 for" + "ctiEnableFlagModifyFlag" + "  \n");
		    }

                    if(((valPrevAuthProxyRights == null)&& ((valueAuthProxyRights == null) || (valueAuthProxyRights.length() == 0))) || authProxyRightsModifyFlag == false)
                    {
		       testCase--;
		       authProxyRights = null;
		    }

                    if(((valPrevListOfDeviceProfiles == null)&& ((vecDeviceProfilesTmp == null) || (vecDeviceProfilesTmp.isEmpty()))) || deviceProfilesModifyFlag == false)
                    {
		       testCase--;
		       listOfDeviceProfiles = null;
		    }

                    if(((valPrevDefaultDeviceProfile == null)&& ((valueDefaultDeviceProfile == null) || (valueDefaultDeviceProfile.length() == 0))) || defDeviceProfileModifyFlag == false)
                    {
		       testCase--;
		       defaultDeviceProfile = null;
		    }
                    // The PIN takes one slot whenever pinModifyFlag is true, because then exactly
                    // one PIN attribute is set.
                    if(pinModifyFlag == false)
                    {
                       testCase--;
                   }
                   if(((valPrevCallPark == null)&& ((valueCallPark == null) || (valueCallPark.length() == 0))) || callParkModifyFlag == false)
                   {
		       testCase--;
		       valCallPark = null;
		   }
		   // AllDevices gets no slot only when it is absent both in the input and in the
		   // directory. This matches the final else below.
		   if(valPrevAllDevices == null && allDevices == null)
                   {
                       testCase--;
                   }
                
		    // mods is filled in order through i, which always points at the last filled slot. It
		    // starts at -1.
		    ModificationItem mods[] = new ModificationItem[testCase]; 
		    int i =-1;
		    // A REMOVE with an attribute that has no values deletes the whole attribute, whatever
		    // its stored values. The same pattern is used for every removal below.
		    if(allDevices == null && valPrevAllDevices != null)
                    {
                        allDevices = new BasicAttribute("ciscoCCNatAllDevices");
                        i++;
                        mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                       allDevices); 
                    }                        
                    else if(allDevices != null && valPrevAllDevices == null)
                    {
                        i++;
                        mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                       allDevices); 
                    }                        
                    else if(allDevices != null && valPrevAllDevices != null)
                    {
                        i++;
                        mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                       allDevices); 
                    }                        
                    else
		    {

                      i=-1;
		    }

		    if (controlDeviceModifyFlag == true)
		    {
                         // Present before and present now gives a replace, new gives an add, and
                         // cleared gives a remove. When neither side exists there is no item, and
                         // the count above has already dropped.
                         if(valPrevControlDevices != null
				   && valControlDevices != null )
			    {
                               	trace.infoTrace("Control Devices (Replace) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                               valControlDevices); 
			    }
		         else
                               if(valPrevControlDevices == null
				   && valControlDevices != null )
                               {
                                trace.infoTrace("Control Devices (Add) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                               valControlDevices); 
			       }
		             else
                             if(valPrevControlDevices != null
				   && valControlDevices == null )
                             {
                                trace.infoTrace("Control Devices (Remove) ");
                                // A fresh empty attribute is built because the cleared input left
                                // valControlDevices null.
                                valControlDevices = new BasicAttribute("ciscoCCNatControlDevices");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                               valControlDevices); 
                             }
                                
                    }
           
	    	    if (extensionModifyFlag == true)
		    {
                         if(valPrevExtensions != null
				   && valExtensions != null )
			    {
                                trace.infoTrace("Extension (Replace) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                               valExtensions); 
		            }
			 else
                              if(valPrevExtensions == null
				   && valExtensions != null )
                              {
                                trace.infoTrace("Extension (Add) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                               valExtensions); 
                              }
		        else
                             if(valPrevExtensions != null
				   && valExtensions == null )
                             {
                                trace.infoTrace("Extension (Remove) ");
                                valExtensions = new BasicAttribute("ciscoCCNatExtensions");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                               valExtensions); 
                             }
	        	        
                    }

	    	    if (aaPromptModifyFlag == true)
		    {
                        if(valPrevAAPromptName != null
				   && valAAPromptName != null )
			{
                             	trace.infoTrace("AA prompt (Replace) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                               valAAPromptName); 
		        }
			 else
                           if(valPrevAAPromptName == null
				   && valAAPromptName != null )
                               {
                                trace.infoTrace("AA prompt (Add) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                               valAAPromptName); 
                               }
			 else
                            if(valPrevAAPromptName != null
				   && valAAPromptName == null )
                           {
                                trace.infoTrace("AA prompt (Remove) ");
                                valAAPromptName = new BasicAttribute("ciscoCCNatAAPromptName");
                                i++;
                             mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
							    valAAPromptName); 
                           }
                    }

   	    	    if (aaKeypadModifyFlag == true)
		    {
                        if(valPrevAAKeyPadMapping != null
				   && valAAKeyPadMapping != null )
			{
                                trace.infoTrace("AA Keypad Mapping (Replace) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                               valAAKeyPadMapping); 
		        }
			 else
                               if(valPrevAAKeyPadMapping == null
				   && valAAKeyPadMapping != null )
                               {
                                trace.infoTrace("AA Keypad Mapping (Add) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                               valAAKeyPadMapping); 
                               }
			 else
                             if(valPrevAAKeyPadMapping != null
				   && valAAKeyPadMapping == null )
                             {
                                trace.infoTrace("AA Keypad Mapping (Remove) ");
                                valAAKeyPadMapping = new BasicAttribute("ciscoCCNatAAKeyPadMapping");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                               valAAKeyPadMapping); 
                             }
			
		     }

		    if (associatedPCModifyFlag == true)
		    {
                        if(valPrevAssociatedPC != null
				   && valAssociatedPC != null )
			{
                                trace.infoTrace("Asscoiated PC (Replace) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                               valAssociatedPC); 
			}
			 else
                             if(valPrevAssociatedPC == null
				   && valAssociatedPC != null )
                             {
                                trace.infoTrace("Asscoiated PC (Add) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                               valAssociatedPC); 
                             }
			 else
                           if(valPrevAssociatedPC != null
				   && valAssociatedPC == null )
                           {
                                trace.infoTrace("Asscoiated PC (Remove) ");
                                valAssociatedPC = new BasicAttribute("ciscoCCNatAssociatedPC");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                               valAssociatedPC); 
                           }
			     	    
			
		    }

		    if (IAQModifyFlag == true)
		    {
                        if(valPrevIAQExtension != null
				   && valIAQExtension != null )
                        {
                                trace.infoTrace("IAQ Flag (Replace) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                               valIAQExtension); 
		        }
			 else
                               if(valPrevIAQExtension == null && valIAQExtension != null )
                               {
                                trace.infoTrace("IAQ Flag (Add) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                               valIAQExtension); 
			       }
			 else
                             if(valPrevIAQExtension != null && valIAQExtension == null )
                             {
                                trace.infoTrace("IAQ Flag (Remove) ");
                                valIAQExtension = new BasicAttribute("ciscoCCNatIAQExtension");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                               valIAQExtension); 
                             }
                            
		    }
			
                    trace.infoTrace("ctiEnableFlagModifyFlag " + ctiEnableFlagModifyFlag + " \n");
		    if(ctiEnableFlagModifyFlag == true)
		    {
                        if(valPrevctiUseEnabledFlag != null
				   && ctiUseEnabledFlag != null )
                        {
                            trace.infoTrace("CTI Enable Flag (Replace) ");
                            i++;
                            mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                           ctiUseEnabledFlag); 
		        }
			 else
                               if(valPrevctiUseEnabledFlag == null
				   && ctiUseEnabledFlag != null )
                               {
                               	  trace.infoTrace("CTI Enable Flag (Add) ");
                                  i++;
                                  mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                                 ctiUseEnabledFlag); 
                               }
			 else
			     if(valPrevctiUseEnabledFlag != null
				    && ctiUseEnabledFlag == null )
                             {
                                trace.infoTrace("CTI Enable Flag (Remove) ");
                                ctiUseEnabledFlag = new BasicAttribute("ciscoCCNatCTIUseEnabled");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                               ctiUseEnabledFlag); 
                             }
                         
                    }

                    if (authProxyRightsModifyFlag == true)
		    {
                        if(valPrevAuthProxyRights != null
				   && authProxyRights != null )
			{
                                trace.infoTrace("Authentication Proxy Rights (Replace) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                               authProxyRights); 
			}
		       
			 else
                            if(valPrevAuthProxyRights == null
				   && authProxyRights != null )
			    {
                                trace.infoTrace("Authentication Proxy Rights (ADD) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                               authProxyRights); 
                            }
                         
                            else if ( valPrevAuthProxyRights != null && authProxyRights == null)
			    {
                                trace.infoTrace("Authentication Proxy Rights (REMOVE) ");
                                authProxyRights = new BasicAttribute("ciscoCCNatAuthenticationProxyRights");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                               authProxyRights); 
                            }
                    }

                    if (defDeviceProfileModifyFlag == true)
                    {
                        if ( valPrevDefaultDeviceProfile != null && 
                             defaultDeviceProfile != null )
                        {
                                trace.infoTrace("DeviceProfile (Replace) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                               defaultDeviceProfile); 
                        }
                        else if (valPrevDefaultDeviceProfile == null && defaultDeviceProfile != null)
                        {
                                trace.infoTrace("DeviceProfile (ADD) ");
                                i++;
                                mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                               defaultDeviceProfile); 
                        }
                        
                        else if (valPrevDefaultDeviceProfile != null && defaultDeviceProfile == null)
                        {
                                trace.infoTrace("DeviceProfile (REMOVE) ");
				defaultDeviceProfile = new BasicAttribute("ciscoCCNatDefaultDeviceProfile");
                                i++;
                                mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                               defaultDeviceProfile); 
                        }
                    }
		    // Both PIN forms are written with REPLACE whether or not a password was stored before.
		    if(pinModifyFlag ==true && valEncryptedPin != null)
		    {
                           trace.infoTrace("PIN  (Replace) ");
                           i++;
                           mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                                 valEncryptedPin); 
                     }
		    if(pinModifyFlag ==true && valPin != null)
		    {
                           trace.infoTrace("PIN  (Replace) ");
                           i++;
                           mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                                 valPin); 
                    }
		    if (deviceProfilesModifyFlag == true)
		    {
			if ( valPrevListOfDeviceProfiles != null 
			     && listOfDeviceProfiles != null)
			{
			    trace.infoTrace("lisOfDeviceProfiles  (Replace) ");
			    i++;
			    mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
							   listOfDeviceProfiles);
			}
			else if(valPrevListOfDeviceProfiles == null
				&& listOfDeviceProfiles != null)
			{
			    trace.infoTrace("lisOfDeviceProfiles  (ADD) ");
			    i++;
			    mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
							   listOfDeviceProfiles);
			}
			else if(valPrevListOfDeviceProfiles != null
				&& listOfDeviceProfiles == null)
			{
			    trace.infoTrace("lisOfDeviceProfiles  (REMOVE) ");
			    listOfDeviceProfiles = new BasicAttribute("ciscoCCNatDeviceProfile");
			    i++;
			    mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
							   listOfDeviceProfiles);
			}
		    }

		   if (callParkModifyFlag == true)
		   {
                       if (valPrevCallPark != null
                           && valCallPark != null )
		       {
                           trace.infoTrace("Call Park (Replace) ");
                           i++;
                           mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                          valCallPark); 
		       }
		       else if (valPrevCallPark == null
				&& valCallPark != null )
		       {
                           trace.infoTrace("Call Park(Add) ");
                           i++;
                           mods[i] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
                                                          valCallPark); 
		       }
		       else if (valPrevCallPark != null
				&& valCallPark == null )
		       {
                           trace.infoTrace("Call Park (Remove) ");
                           valCallPark = new BasicAttribute("ciscoCCNatCallParkRetrieval");
                           i++;
                           mods[i] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
                                                          valCallPark); 
		       }
		   }
           bDir = false;
           iTries = 0;
           while ( !bDir && (iTries <=MAX_TRIES))
           {
                try
                {
                    // All modifications go to the server in a single call on the application
                    // profile entry.
                    context.modifyAttributes(appProfile, mods);
                    bDir = true;
                }
                catch(CommunicationException ce)
                {
                    if ( iTries < MAX_TRIES )
                    {
                        if ( iTries > 0 )
                        {
                            //sleep a suffcient time before repopening
                            Sleep();
                        }
                        makeConnection();
                    }
                    iTries++;
                }
           }

           if ( iTries > MAX_TRIES )
           {
               trace.errorTrace("Could not connect to LDAP Server\n");
               Throwable e = new LoadException().throwLoadedException("-1101");
               e.fillInStackTrace();
               throw e;
           }
                                    
                    // results1 is closed only on this path. The no-result branch below leaves it
                    // open.
                    results1.close();
			} 
			else 
			{
				trace.infoTrace("Could\tnot\tlook up\tapplication\tprofile\tfor\tuid: \n");
				trace.infoTrace(user);
				// The user profile exists, but its application profile search returned no entry.
				// This is reported as -1 and nothing is modified.
				status = -1;
				controlDeviceModifyFlag = false;
			}
		    }
                }
                else controlDeviceModifyFlag = false; // no CCN profile, so no devices were written
                
               results.close();
            }
           else			
           {
		// No user profile was found. The application profile is created first because the new user
		// profile stores its DN in ciscoatAppProfile.
		trace.infoTrace("Creating new user profile");
		// Create Application profile first
		String attributeName= "cn" + "="
		    + uid + "-CCNProfile";

		// The DN uses the escaped uid, and the cn value below uses the raw user name.
		String attrsAndParentDN = attributeName + ", "
		    + DirConfigInfo.profileBase;
		
		Attributes attrsAppToBind = new BasicAttributes();
		Attribute objClass = new BasicAttribute(
											"objectclass");
		objClass.add("top");
		objClass.add("ciscoCCNocAppProfile");
		
		attrsAppToBind.put(objClass);              
		attrsAppToBind.put(new BasicAttribute("cn",user + 
											  "-CCNProfile"));

		// Add owners, control devices first fill it
		String valOwner = (String)userprofileAttr.get("Owner");
		if (valOwner != null)
		    {
			owner = new BasicAttribute("ciscoatProfileOwner",
						   valOwner);
			attrsAppToBind.put(owner);
		    }
		
		// Add control device
		if (valControlDevices != null)
		    {
			// if this attribute not null add it to
			// application profile !!!
			attrsAppToBind.put(valControlDevices);
		
		    }
		
		// add extensions
		if (valExtensions != null)
		    {
			attrsAppToBind.put(valExtensions);
		    }
		if (allDevices != null)
		    {
			attrsAppToBind.put(allDevices);
		    }
		if (valAAPromptName != null)
		    {
			attrsAppToBind.put(valAAPromptName);
		    }            
		if (valAAKeyPadMapping != null)
		    {
			attrsAppToBind.put(valAAKeyPadMapping);
		    }
		
		if (valAssociatedPC != null)
		    {
			attrsAppToBind.put(valAssociatedPC);
		    }

		if (valIAQExtension != null)
		    {
			attrsAppToBind.put(valIAQExtension);
		    } 
                
		
		// As in the recreate path, a new application profile always carries a CTI value. If none
		// was supplied, it comes from the configured default.
		if (ctiUseEnabledFlag == null)
		    {
			// fall back to the configured default
			ctiUseEnabledFlag = new BasicAttribute("ciscoCCNatCTIUseEnabled");
			ctiUseEnabledFlag.add(DirConfigInfo.ctiUseEnabledDefaultValue);             
		    }
		attrsAppToBind.put(ctiUseEnabledFlag);
		
		if (authProxyRights != null)
		    {
			attrsAppToBind.put(authProxyRights);
		    }

		 if (defaultDeviceProfile != null)
                            attrsAppToBind.put(defaultDeviceProfile);
                if (valEncryptedPin != null)
		    {
			attrsAppToBind.put(valEncryptedPin);
		    }
		if (valPin != null)
		    {
			attrsAppToBind.put(valPin);
		    }
		if (listOfDeviceProfiles != null)
		    attrsAppToBind.put(listOfDeviceProfiles);

		if (valCallPark != null)
		{
		    attrsAppToBind.put(valCallPark);
		}

		 bDir = false;
                 iTries = 0;
                while ( !bDir && (iTries <=MAX_TRIES))
                {
                    try
                    {
                        context.createSubcontext(attrsAndParentDN, attrsAppToBind);
                        bDir = true;
                    }
                    catch(CommunicationException ce)
                    {
                        if ( iTries < MAX_TRIES )
                        {
                            if ( iTries > 0 )
                            {
                                //sleep a suffcient time before repopening
                                Sleep();

                            }
                            makeConnection();
                        }
                        iTries++;
                    }

                  catch(NameAlreadyBoundException e)
                     {
                       // A stale application profile at this DN is deleted, and the loop tries the
                       // create again. This does not count as a retry, so only communication
                       // failures consume attempts.
                       trace.errorTrace("Application profile present..destroying the existing app profile..:\n DN is " + attrsAndParentDN);
                       context.destroySubcontext(attrsAndParentDN);
                       trace.errorTrace("Application profile destroyed.. creating new app profile..:\n DN is " + attrsAndParentDN);
                     }
	       }
            if ( iTries > MAX_TRIES )
            {
                trace.errorTrace("Could not connect to LDAP Server\n");
                Throwable e = new LoadException().throwLoadedException("-1101");
                e.fillInStackTrace();
                throw e;
            }
		
		// Now create the user profile with an attribute of 
		// appProfile and the application profile just created
		
		Attribute userObjectClass = new BasicAttribute(
										 "objectclass");
		userObjectClass.add("top");
		userObjectClass.add("ciscoocUserProfile");

		Attribute uCN = new BasicAttribute("cn", userprofile);

		// Add owners, control devices first fill it
		String valOwner1 = (String)userprofileAttr.get("Owner");
		if ( valOwner1 != null)
		{
		     owner  = new BasicAttribute("ciscoatProfileOwner",
										 valOwner1);
		}      
		
		// This DN must name the application profile created above. It escapes the user name with
		// escapeDNAttr, while the created entry's DN used escapeDN.
		Attribute appProfileBasic = new BasicAttribute("ciscoatAppProfile",
		     "cn" + "="
					+ escapeDNAttr(user)
					+ "-CCNProfile"
					+ ", "
					+ DirConfigInfo.profileBase );

		Attributes attrsToBind = new BasicAttributes();
		
		attrsToBind.put(userObjectClass);
		attrsToBind.put(uCN);
		if (owner != null)
		{
		    attrsToBind.put(owner);
		}
		attrsToBind.put(appProfileBasic);
	    // On creation the locale goes straight into the user profile entry. An empty string is
	    // still written when the key was present.
	    if (userLocaleModifyFlag ==true)
        {
           Attribute userLocale = new BasicAttribute("ciscoCCNatUserLocale", valueUserLocale );
           attrsToBind.put(userLocale);
        }
                bDir = false;
                iTries = 0;
                while ( !bDir && (iTries <=MAX_TRIES))
                {
                    try
                    {
                        context.createSubcontext(userProfileDN, attrsToBind);
                        bDir = true;
                    }
                    catch(CommunicationException ce)
                    {
                        if ( iTries < MAX_TRIES )
                        {
                            if ( iTries > 0 )
                            {
                                //sleep a suffcient time before repopening
                                Sleep();

                            }
                            makeConnection();
                        }
                        iTries++;
                    }
                }
                if ( iTries > MAX_TRIES )
                {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    Throwable e = new LoadException().throwLoadedException("-1101");
                    e.fillInStackTrace();
                    throw e;
                }

            }

            // Runs for both update and create, when the devices were written. On create, or when
            // no devices were stored, every new device counts as added.
            if(controlDeviceModifyFlag == true)
            {
                // check new list of controlled devices
                Vector addedDirs = getAddedDevices(vecControlDevices,curControlDevices);
                Vector deletedDirs = getDeletedDevices(vecControlDevices,curControlDevices);
                // Deletions are notified before additions. A device cannot be in both lists,
                // because they are differences between the same two lists.
                this.sendNotification(user,deletedDirs, DirConfigInfo.DELETE_DEVICE_NOTIFICATION ,1);
                this.sendNotification(user,addedDirs, DirConfigInfo.ADD_DEVICE_NOTIFICATION,1);               
            }
		

 	  }
		catch(NameAlreadyBoundException e)
		{
			// The entry already exists. This covers the recreate path, where that case is not
			// retried. The caller gets -1 and no trace.
			return -1;
		}
		catch(Exception e)
		{
			// Any other failure inside the main block is logged and replaced by error -1400. The
			// original exception reaches only the trace.
			trace.errorTrace("Could\tnot\tupdate/add user\tprofile\t<" + userprofile + ">.");
                        trace.exceptionTrace(e);
			trace.infoTraceError("updateUserProfile");
			Throwable ex = new LoadException().throwLoadedException("-1400");
			ex.fillInStackTrace();
			throw ex;
		}
		// The exit trace and status are reached only on a normal return. Status is 0 on success
		// and -1 when the application profile lookup found nothing.
		trace.infoTraceExit("updateUserProfileBulk");
		return status;
      }
      catch (Throwable undeclared)
      {
          throw rethrowUnchecked(undeclared);
      }
    }


    public Vector getUserInfoBySimpleFilterBulk(Vector keyBulk,Vector valueBulk)
        throws Exception {

        // Devices are loaded and values are matched exactly.
        return getUserInfoBySimpleFilterBulk(keyBulk, valueBulk, true,
                                             false);
    }

    // enablePartialSearch selects partial or exact matching of the values
    public Vector
        getUserInfoBySimpleFilterBulk(Vector keyBulk,Vector valueBulk,
                                      boolean loadDevices,
                                      boolean enablePartialSearch)
         throws Exception{

        trace.infoTraceEnter("getUserInfoBySimpleFilterBulk");

        String FirstName="FirstName";
        String LastName="LastName";
        String UserId="UserId";
        String firstNameSearchFilter="";
        String lastNameSearchFilter="";
        String userIdSearchFilter="";
        String searchFilter="";
        Vector searchReturnVector=null;
        int filterCounter=0;


        // Keys match case-insensitively. Every key is filtered against the whole valueBulk, not
        // against a value at the same position.
        Enumeration keyBulkEnum=keyBulk.elements();
        while((keyBulkEnum!= null) && keyBulkEnum.hasMoreElements()) {
            String eKey = (String) keyBulkEnum.nextElement();

            if(FirstName.equalsIgnoreCase(eKey)) {
                firstNameSearchFilter = createSearchFilter("givenName",
                                                   valueBulk,enablePartialSearch);
                filterCounter++;
            }
            if(LastName.equalsIgnoreCase(eKey)) {
                lastNameSearchFilter = createSearchFilter("sn",
                                                     valueBulk,enablePartialSearch);
                filterCounter++;
            }
            if(UserId.equalsIgnoreCase(eKey)) {
                userIdSearchFilter = createSearchFilter(uidAttrName,
                                                    valueBulk,enablePartialSearch);
                filterCounter++;
            }

        }

        // With exactly one subfilter the other two are still empty, so plain concatenation gives a
        // single filter. With no recognised key, searchFilter stays empty and only baseFilter
        // restricts the search.
        if(1 == filterCounter) {
            searchFilter = (new StringBuffer()).
                            append(firstNameSearchFilter).
                            append(lastNameSearchFilter).
                            append(userIdSearchFilter).toString();
        } else if (filterCounter > 1){
            // Several keys are ORed together. A repeated key overwrites its subfilter but still
            // counts, so "(|" can end up around a single subfilter, which is still a valid filter.
            searchFilter =(new StringBuffer()).append("(|").
                            append(firstNameSearchFilter).
                            append(lastNameSearchFilter).
                            append(userIdSearchFilter).
                            append(")").toString();
        }

        searchReturnVector = getUserInfoHelperBulk(searchFilter,
                                                   loadDevices);

        trace.infoTraceExit("getUserInfoBySimpleFilterBulk");
        // Callers always get a Vector, never null.
        if(null == searchReturnVector ) {
            return (new Vector());
        } else {
            return searchReturnVector;
        }
    }



      /*
       * Replaces '\' , '(' and ')' by '\\' , '\(' and '\)'
       */
      public String escapeFilterPartial(String originalString)
      {
           // Null or empty input yields a single space, never an empty string.
           if (originalString == null || originalString.equals(""))
                   return " ";
           String temp ;
           temp = new String(originalString);
           // Backslashes must be doubled first. Done after the parentheses, the backslashes just
           // added would be doubled too. Example: "a(b" becomes "a\(b", not "a\\(b". Asterisks are
           // left as they are.
           temp = this.replaceString(temp,"\\","\\\\");
           temp = this.replaceString(temp,"(","\\(");
           temp = this.replaceString(temp,")","\\)");
           return temp;
       }


    private Vector getUserInfoHelperBulk(String filter,
                                           boolean loadDevices)
        throws Exception {
      try{
        trace.infoTraceEnter("getUserInfoHelperBulk");

        String filter1="";
        NamingEnumeration ne=null;
        String department="";
        Object uidAttrVal=null;
        String fn="";
        String ln="";
        String cn="";
        String phone="";
        String mn="";
        Vector searchResult=new Vector();
        boolean limitExceeded=false;
        String attrVal= "";
        String userProfileString="";
        int count=0;
        Vector retExceptionVector=new Vector();
        byte [] bytePass= null;



        try{
            SearchControls searchParms = new SearchControls();
            String returnedAtts[] ={uidAttrName,"cn","givenName",
                                    "middleName","sn","telephoneNumber",
                                    "Manager","ciscoatUserProfileString",departmentAttrName,
                    "ciscoatUserProfile",
                                    "userPassword"};
            searchParms.setReturningAttributes(returnedAtts);

            // Each part must already be a parenthesised filter. Example: filter "(sn=Smith)" with
            // baseFilter "(objectclass=person)" gives "(&(sn=Smith)(objectclass=person))".
            filter1=  "(&" + filter + baseFilter + SYSTEM_USER + ")";

            trace.infoTraceEnter("Main Filter " + filter1);
            searchParms.setSearchScope(SearchControls.SUBTREE_SCOPE);
            int w = 0;
            boolean bsearchDone = false;
            // MAX_TRIES is 3, so the search is tried at most 4 times. Only CommunicationException
            // is retried. It reconnects after each of the first 3 failures and sleeps only before
            // the second and third reconnect. Any other exception goes to the outer catch.
            while((bsearchDone == false) && (w <= MAX_TRIES)) {
              try{


                // pageControlSupported picks between a plain search and the paged one. When it is
                // false, no paging is used.
                if(pageControlSupported == false)
                  ne = ctx.search(config.getUserBase(), filter1,
                                    searchParms);
                else
                  ne = searchInternalExact(config.getUserBase(), filter1,
                                    searchParms);

                bsearchDone = true;
              }catch (CommunicationException ex7) {
                if ( w < MAX_TRIES) {
                  if (w > 0) {
                    Sleep();
                  }
                  makeConnection();
                }
                w++;
              }
            }

            // w only exceeds MAX_TRIES when all 4 attempts failed; a successful search leaves it
            // at 3 or less.
            if (w > MAX_TRIES)
            {
              trace.errorTrace("Could not connect to LDAP Server\n");
              Throwable exception = (new LoadException()).
                  throwLoadedException("-1101");
              exception.fillInStackTrace();
              throw exception;//Could not connect to server after n no of tries.
            }

            if (retExceptionVector.size() > 0)
                limitExceeded=((Boolean)retExceptionVector.elementAt(0)).booleanValue();
            else
                limitExceeded = false;

            String savedEscapedDn = new String("");
            String tempEscapedDn = new String("");

            while ( (ne != null) && ne.hasMore()) {
                SearchResult sr = (SearchResult)ne.next();
                // password and user profile are read anew for every entry
                bytePass = null;
                userProfileString = "";
                String Name="";
                // escaped DN, also returned with the user info
                String tempName;
                // Relative names are relative to the search base, so the user base is appended to
                // get a full DN. Name has the escapes removed; tempName keeps them.
                if(sr.isRelative())
                {
                    String processedName = processName(sr.getName());
                    Name = removeEscDnAttr(processedName)+", "+config.getUserBase();
                    tempName = processedName+", "+config.getUserBase();
                    trace.infoTrace("DN (relative) "+Name);
                  }
                  else
                  {
                    tempName = processName(sr.getName());
                    Name = removeEscDnAttr(tempName);
                    trace.infoTrace("DN (absolute) "+Name);
                  }
                  Attributes Attrs = sr.getAttributes();
                  // Entries with no uid value, or with no cn below, are left out of the result.
                  Attribute Attr1 = Attrs.get(uidAttrName);
                  if(Attr1 != null)
                  {
                      uidAttrVal= Attr1.get();
                      if(null != uidAttrVal)
                      {
                          attrVal = (String)uidAttrVal;
                          trace.infoTrace("UID =" + attrVal + "\n");
                      }
                      else
                      {
                          continue;
                      }
                  }
                  else
                  {
                      continue;
                  }
                  // entries without a cn are skipped
                  Attr1 = Attrs.get("cn");
                  if(Attr1 != null)
                  {
                      cn = (String)Attr1.get();
                  }
                  else
                  {
                      continue;
                  }

                  // The directory type picks the password attribute: plain userPassword for
                  // Netscape, the hash-md5 option for Default. For any other type no encrypted
                  // password is set.
                  if(true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape"))
                    {

                    Attr1=Attrs.get("userPassword");


                    if(Attr1 != null){
                        bytePass= (byte[])Attr1.get();
                    }
                  } else if(true == DirConfigInfo.dirType.equalsIgnoreCase("Default"))
                  {

                    Attr1=Attrs.get("userPassword" + ";hash-md5");
                    if(Attr1 != null){
                        bytePass= (byte[])Attr1.get();
                    }
                    }

                    // These fields live outside the loop, so each missing attribute is reset to ""
                    // to stop the previous entry's value from being reused.
                    Attr1 = Attrs.get("givenName");
                    if(Attr1 != null)
                    {
                        fn = (String)Attr1.get();
                    }else{
                        fn="";
                    }
                    Attr1 = Attrs.get("middleName");
                    if(Attr1 != null)
                    {
                        mn = (String)Attr1.get();
                    }else{
                        mn="";
                    }

                    Attr1 = Attrs.get("sn");
                    if(Attr1 != null)
                    {
                      ln = (String)Attr1.get();
                    }else{
                      ln="";
                    }

                    Attr1 = Attrs.get("telephoneNumber");
                    if(Attr1 != null)
                    {
                        phone = (String)Attr1.get();
                    }else{
                        phone="";
                    }

                    Attr1 = Attrs.get(departmentAttrName);
                    if(Attr1 != null)
                    {
                      department=(String)Attr1.get();
                    }else{
                      department="";
                    }

                    String managerName= "";
                    Attr1 = Attrs.get("Manager");
                    if(Attr1 != null)
                    {
                      String managerDN = (String)Attr1.get();
                      trace.infoTrace(
                         "getting Manager attribute "+managerDN);
                      // A manager that cannot be resolved is not fatal; the name is left empty.
                      try
                      {
                          managerName =
                              getNameFromManagerDN(escapeJNDI(managerDN));
                      }
                      catch (Exception ex)
                      {
                          trace.infoTrace("Exception getting the manager dn");
                          managerName = "";
                      }

                    }

                    DirUserInfo currentUserInfo=new DirUserInfo(attrVal,
                                                        "",
                                                        fn,
                                                        mn,
                                                        ln,
                                                        phone,
                                                        department,
                                                        managerName
                                                        );

                    currentUserInfo.setDistinguishedName(Name);


                    //Return the escaped DN too
                    currentUserInfo.setLDAPEscapedDN(tempName);
                    if(null != bytePass)
                        currentUserInfo.setEncryptedUserPassword(bytePass);

                    Attr1 = Attrs.get("ciscoatUserProfileString");
                    Attribute Attr2 = Attrs.get("ciscoatUserProfile");

                    // ciscoatUserProfileString wins over ciscoatUserProfile when both are present.
                    if(Attr1 != null)
                    {
                      userProfileString = (String)Attr1.get();
                    }
                    else if (Attr2 != null)
                    {
                      userProfileString = (String)Attr2.get();
                    }

                    //Set the user profile and, if requested, load its devices
                    if((null != userProfileString) && userProfileString.length() > 0 )
                    {
                      // The profile is stored with its escapes removed, while the devices are
                      // loaded using the value as read.
                      currentUserInfo.setUserProfile(removeEscDnAttr(userProfileString));
                      if (loadDevices)
                      {
                          try
                          {
                              getAssociatedDevicesBulk(userProfileString,
                                                      currentUserInfo);
                          }
                          catch (Exception e)
                          {
                              trace.exceptionTrace(e);
                              // A device-loading failure ends the whole search rather than
                              // skipping this entry.
                              Throwable exception = (new LoadException()).throwLoadedException("-1600");
                              exception.fillInStackTrace();
                              throw exception;
                          }
                      }
                    }
                    trace.infoTrace("UID =" + attrVal + "\n");
                    //Add the user to the results
                    searchResult.addElement(currentUserInfo);
                }

            // Reached only when every entry was read without an exception.
            ne.close();

        }catch(SizeLimitExceededException e){
            searchResult.insertElementAt(new DirUserInfo("true","true",
                                     "true","true",
                                      "true","true",
                                      "true","true"),0);
            count=1;
        }catch(Exception e){
            e.printStackTrace();
            trace.errorTrace("User Base = "+config.getUserBase() + " Filter =" + filter1);
            trace.exceptionTrace(e);
            trace.infoTraceError("getUserInfoHelperBulk");

            Throwable exception = (new LoadException()).throwLoadedException("-1700");
            exception.fillInStackTrace();
            throw exception;

        }

        if(limitExceeded)
        {
            searchResult.insertElementAt(new DirUserInfo("true","true",
                                     "true","true",
                                      "true","true",
                                      "true","true"),0);
            count=1;
        }

        //By default insert an entry of false values at position 0
        if(count==0)
            {
            searchResult.insertElementAt(new DirUserInfo("false","false",
                                     "false","false",
                                      "false","false",
                                      "false","false"),0);
            }
            trace.infoTraceExit("getUserInfoHelperBulk");

        return searchResult;
      }catch(Throwable thrown){
        throw rethrowUnchecked(thrown);
      }
    }

    /**
     * Get the URLs of the Hotelling service used for login
     * @throws OperationError
     * @return Vector
     */
    public Vector getLoginServiceURLS()
        throws OperationError
    {
        NamingEnumeration tempNE = null;

        String referenceAttr= "labeledURI";
        Vector serviceURLS = null;
        Object referenceAttrValues = null;


        trace.infoTraceEnter("getLoginServiceURLS");

        try
        {
            SearchControls srchCtl = new SearchControls();

            String returnedAtts[] =
                                 {
                                      referenceAttr
                                 };

            srchCtl.setReturningAttributes(returnedAtts);

            String systemProfileFilter = new StringBuffer().
                append("(objectclass=").
                append("ciscoCCNocHotellingProfile").
                    append(")").toString();
            // ONELEVEL_SCOPE reads only the direct children of the systemProfile container.
            srchCtl.setSearchScope(SearchControls.ONELEVEL_SCOPE);

            tempNE = ctx.search("ou=systemProfile, ou=CCN, "+DirConfigInfo.ciscoBase,
                                          systemProfileFilter, srchCtl);

            while ( (tempNE != null) && tempNE.hasMore())
            {
                SearchResult sr = (SearchResult)tempNE.next();
                Attributes Attrs  = sr.getAttributes();

                // The Vector is recreated for each entry, so only the URLs of the last matching
                // entry are returned. With no match the result is null.
                serviceURLS = new Vector();
                if(Attrs!=null)
                {
                    Attribute Attr = Attrs.get(referenceAttr);
                    if(Attr != null)
                    {
                        referenceAttrValues = Attr.getAll();
                        for(Enumeration e=(Enumeration)referenceAttrValues; e.hasMoreElements();)
                            serviceURLS.addElement(e.nextElement());

                    }

                }// end of Attribute if

            }

            tempNE.close();
        }
        catch(Exception e)
        {
            trace.infoTraceError("getLoginServiceURLS");
            // Any failure, including one from close, becomes OperationError -7000 and the original
            // exception is not passed on.
            throw new OperationError(-7000,"Error getting Hotelling URL \n");
        }

        trace.infoTraceEnter("Hotelling URLs returned "+String.valueOf(serviceURLS));
        trace.infoTraceExit("getLoginServiceURLS");

        return serviceURLS;
    }

    public NamingEnumeration
        searchInternal(String base, String fltr,SearchControls sc,
                            Vector returnVar)
        throws Exception

    {

        int count = 1;
        int max_return_search_entries = DirConfigInfo.max_search_entries;
        DirSearchObject dirSear = null;
        // ctx1 and its request controls are shared state that changes on every page, so the whole
        // paged search runs under the lock. ctx1Flag is a new Boolean for each object, so the lock
        // is per instance.
        synchronized(ctx1Flag)
        {
            try{
                if(null == ctx1)
                {

                    ctx1 = new InitialLdapContext(env,null);
                    // ctx1 is created once, with a page size equal to the entry cap.
                    ctx1.setRequestControls(new Control[] {new PagedResultsControl(max_return_search_entries)});
                }
                NamingEnumeration ne = null;
                dirSear = new DirSearchObject();
                byte[] cookie;
                do{
                    ne = ctx1.search(base,fltr,sc);
                    // count starts at 1, so at most max_search_entries - 1 entries are collected.
                    // Example: with 100, reading stops after 99 entries and returnVar gets true.
                    while((ne != null) && (ne.hasMore()) && (count < DirConfigInfo.max_search_entries))
                    {
                        dirSear.appendObject(ne.next());
                        count++;
                    }
                    //read the cookie
                    cookie = parseControls(ctx1.getResponseControls());
                    //send the cookie back now
                    ctx1.setRequestControls(new Control[] {new PagedResultsControl(max_return_search_entries,cookie,Control.CRITICAL)});
                }while(((cookie != null) && (cookie.length != 0)) && (count < DirConfigInfo.max_search_entries));
                // A search stopped at the cap must not hand its cookie to the next one.
                if((cookie != null) && (cookie.length != 0))
                    ctx1.setRequestControls(new Control[] {new PagedResultsControl(max_return_search_entries)});

                // Exactly one Boolean is appended, true when the cap was reached. Nothing is
                // appended if the search throws.
                if(count >= DirConfigInfo.max_search_entries){
                    returnVar.addElement(new Boolean(true));
                }else{
                    returnVar.addElement(new Boolean(false));
                }

            }catch(Exception e){
                System.out.println("count ==" + count);
                e.printStackTrace();
                throw e;
            }
            return dirSear;
        }


    }


         /**
          * Get the manager assistant details for this user id.
          * @param userId
           * @return Vector
           * throws OperationError
          */


        public Vector getARTMAManagerDetails(String userId)
            throws OperationError
        {
            // The user id is turned into a user handle before the assistant lookup.
            return getMAAssistant(getUserHandleFromUserId(userId));
        }

        //---------------------------------------------------
        //
        // FUNCTION NAME: getCCNApplicationProfileDetails
        //
        // FUNCTION: Reads the CCN application profile attributes into the user info
        //
        //---------------------------------------------------

        private void getCCNApplicationProfileDetails(String profileDN,DirUserInfo ccnUserInfo)
        throws OperationError

        {

        Attributes Attrs=null;
        Attribute atributec = null;
        Vector userControlDevices=null;
        Enumeration ne = null;

         trace.infoTraceEnter("getCCNApplicationProfileDetails ");

         try{

            userControlDevices = new Vector();
            // The profile DN is escaped for JNDI before the lookup.
            Attrs  = ctx.getAttributes(escapeJNDI(profileDN));
            atributec = Attrs.get("ciscoCCNatControlDevices");

            if(atributec!=null)
            {
                for (ne = atributec.getAll(); ne.hasMoreElements();){
                   userControlDevices.addElement(((String)ne.nextElement()));
                }
            }
            // Control devices and extensions are always set, as empty Vectors when the attribute
            // is absent.
            ccnUserInfo.setControlDevices(userControlDevices);


            Vector userExtensions = new Vector();

            atributec = Attrs.get("ciscoCCNatExtensions");

            if(atributec!=null)
            {
                for (ne = atributec.getAll(); ne.hasMoreElements();){
                    userExtensions.addElement(((String)ne.nextElement()));
                }
            }
            ccnUserInfo.setExtensions(userExtensions);


         atributec = Attrs.get("ciscoCCNatAllDevices");

        if(atributec!=null)
        {
            String val = (String)atributec.get();
            // new Boolean(String) gives true only for "true" in any case. When the attribute is
            // absent the flag is not set.
            ccnUserInfo.setAllDevicesAllowed(new Boolean(val));
        }

         //List of Device Profiles
            Attrs.get("ciscoCCNatDeviceProfile");

            Vector devprofiles = new Vector();


            atributec = Attrs.get("ciscoCCNatDeviceProfile");

            if(atributec!=null)
            {
                for (ne = atributec.getAll(); ne.hasMoreElements();){
                    devprofiles.addElement(((String)ne.nextElement()));
                }
            }
            ccnUserInfo.setDeviceProfiles(devprofiles);


            atributec = Attrs.get("ciscoCCNatDefaultDeviceProfile");
            if(atributec!=null)
            {
                String val = (String)atributec.get();
                ccnUserInfo.setDefaultDeviceProfile(val);
            }

         }catch(Exception e){

            // Any failure becomes OperationError -5140, and the exit trace is skipped.
            throw new OperationError(-5140,"getCCNApplicationProfileDetails");
         }

         trace.infoTraceExit("getCCNApplicationProfileDetails ");

    }

    /**
     * Remove the ApplicationProfile of the given application from the user's profile
     * @throws Exception
     * @return the removed application profile value, or an empty string
     * @param LoginID login id of the user
     * @param appname Name of the Application of which Profile need to remove
     */
    private String removeMAApplicationProfile(String LoginID, String appname)
        throws Exception
    {
      try
      {
        NamingEnumeration tempNE = null;

        NamingEnumeration ne2=null;
        Attributes attrs=null;

        Attribute attr=null;
        Attribute userprofileStringAttr=null;
        String userprofileString = "";

        String returnvalue=new String("");


        trace.infoTraceEnter("getMAApplicationProfileDN ");
        // Checked before any lookup, so a null appname fails with -5200 and nothing is read or
        // modified.
        if(appname == null)
        {
            throw new OperationError(-5200,"Failed to remove Application Profile\n");
        }

        try
        {

            SearchControls srchCtl = new SearchControls();


            String returnedAtts[] = { "ciscoatUserProfileString"};

            srchCtl.setReturningAttributes(returnedAtts);



            // Finds the user by object class and uid, with LoginID passed through escapeFilter.
            String userfilter = new StringBuffer().
                append("(&(objectclass=").
                append(DirConfigInfo.userObjectClass).append(")(").
                append(uidAttrName).append("=").
                append(escapeFilter(LoginID)).
                append("))").toString();




            srchCtl.setSearchScope(SearchControls.SUBTREE_SCOPE);

            int w = 0;
            boolean bsearchDone = false;
            while((bsearchDone == false) && (w <= MAX_TRIES)) {
                try{
                    tempNE = ctx.search(config.getUserBase(), userfilter, srchCtl);

                    bsearchDone = true;
                }catch (CommunicationException ex7) {
                    if ( w < MAX_TRIES) {
                        if (w > 0) {
                            Sleep();
                        }
                        makeConnection();
                    }
                    w++;
                }
            }

            if (w > MAX_TRIES)
            {
                trace.infoTraceError("getApplicationProfileDN");
                Throwable exception = (new LoadException()).throwLoadedException("Could not reconnect to server maximum number of tries exceeded");
                exception.fillInStackTrace();
                throw exception;
            }


            if((tempNE != null) && tempNE.hasMore())
            {

                SearchResult sr = (SearchResult)tempNE.next();
                attrs = sr.getAttributes();
                userprofileStringAttr = attrs.get("ciscoatUserProfileString");

                userprofileString   = (String)userprofileStringAttr.get();
                if((userprofileString != null))
                {

                    String userprofileDN = escapeJNDI(userprofileString);
                    String returnedAtts1[] = { "ciscoatAppProfile" };
                    String applicationProfileFilter = new StringBuffer().
                    append("(objectclass=").
                    append("ciscoocUserProfile").
                    append(")").toString();

                    srchCtl.setReturningAttributes(returnedAtts1);
                    // OBJECT_SCOPE reads only the profile entry itself.
                    srchCtl.setSearchScope(SearchControls.OBJECT_SCOPE);

                    // The counters are reset so the profile lookup gets its own 4 attempts.
                    w = 0;
                    bsearchDone = false;
                    while((bsearchDone == false) && (w <= MAX_TRIES)) {
                        try{
                            ne2 = ctx.search(userprofileDN, applicationProfileFilter, srchCtl);

                            bsearchDone = true;
                        }catch (CommunicationException ex7) {
                            if ( w < MAX_TRIES) {
                                if (w > 0) {
                                    Sleep();
                                }
                                makeConnection();
                            }
                            w++;
                        }
                    }

                    if (w > MAX_TRIES)
                    {
                        trace.infoTraceError("getMAApplicationProfileDN");
                        Throwable exception = (new LoadException()).throwLoadedException("Could not reconnect to server maximum number of tries exceeded");
                        exception.fillInStackTrace();
                        throw exception;
                    }



                    ModificationItem[] mods = new ModificationItem[1];
                    if((ne2 != null) && ne2.hasMore())
                    {
                        SearchResult sr2 = (SearchResult)ne2.next();
                        attrs = sr2.getAttributes();
                        //Keep every application profile except the ones of appname
                        attr = new BasicAttribute("ciscoatAppProfile");
                        NamingEnumeration tempNE1 = attrs.get("ciscoatAppProfile").getAll();

                        String attrVal="";
                         //remove all OUs for an App
                        while(tempNE1.hasMore()){
                              attrVal = (String)tempNE1.nextElement();
                              // Both sides are compared in lower case, so the prefix match ignores
                              // case: appname "MA" and value "OU=MA,ou=x" match, and the value is
                              // dropped and returned.
                              appname = appname.toLowerCase();

                              //The values are stored in the OU=appname format
                              if((attrVal.toLowerCase()+",").startsWith("ou="+appname+","))
                              {
                                  // Only the last matching value is returned. It stays "" when the
                                  // user or the profile has none.
                                  returnvalue = attrVal;
                              }
                              else
                              {
                                  attr.add(attrVal);
                              }
                        }

                        // When every value belongs to appname, attr is empty and the replace
                        // removes the attribute.
                        if(attr.size() > 0 || returnvalue.length() > 0)
                        {
                            // REPLACE_ATTRIBUTE overwrites every value, so attr must carry all the
                            // values to keep, as they were stored.
                            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                                     attr);
                            ctx.modifyAttributes(userprofileDN, mods);
                        }


                        trace.infoTraceExit("getMAApplicationProfileDN");
                    }

                }

            }

        }catch(Exception e){
            trace.infoTraceError("getMAApplicationProfileDN");
            e.printStackTrace();
            trace.exceptionTrace(e);
            Throwable exception = (new LoadException()).throwLoadedException("Unable to read the User from directory");
            exception.fillInStackTrace();
            throw exception;
        }

        trace.infoTraceExit("getMAApplicationProfileDN");
        return returnvalue;
      }
      catch(Throwable thrown)
      {
        throw rethrowUnchecked(thrown);
      }

    }

    public DirUser_2() throws Exception {
        try {
            int tries = 0;
            boolean connectionSuccess = false;

            if (trace == null)
                trace = new TraceModuleImpl();

            trace.infoTraceEnter("DirUser");

            ldapURLIndex = 0; //initialize to first entry
            currURLIndex = -1; //initialize the currURLIndex

            config = new DirConfigInfo();
            NumOfURLs = DirConfigInfo.ldapURLS.size();

            env = new Hashtable(5, 0.75f);
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, DirConfigInfo.dn);
            env.put(Context.SECURITY_CREDENTIALS, DirConfigInfo.passwd);
            // LDAP referrals are chased automatically rather than raised as referral exceptions.
            env.put(Context.REFERRAL, "follow");
            // Makes JNDI return this attribute as a byte array instead of a String.
            env.put("java.naming.ldap.attributes.binary", "userPassword;hash-md5");
            try {

                // establish connection to the ldap server, retrying on communication failure
                while (!connectionSuccess && tries <= MAX_TRIES) {
                    // The URL is read again on every pass so each attempt uses whatever
                    // DirConfigInfo.ldapURL holds at that moment. currURLIndex then records which
                    // configured entry that was.
                    env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
                    currURLIndex = config.currURLIndex;
                    try {
                        this.ctx = new InitialDirContext(env);

                        connectionSuccess = true;
                        trace.infoTrace("*********************\n DIRUSER CONNECTED TO " + DirConfigInfo.ldapURL + "\n**************************");
                    }
                    catch (CommunicationException ce) {
                        // There is no pause before the first retry, only before later ones. After
                        // the last failure nothing is reconnected because the loop is about to
                        // end.
                        if (tries < MAX_TRIES) {
                            if (tries > 0)
                                Sleep();

                            config.makeConnection();
                        }

                        tries++;
                    }

                }

                // The loop allows MAX_TRIES + 1 attempts, so with MAX_TRIES = 3 that is four
                // binds. Reconnecting happens only after the first three failures. Reaching this
                // line means every attempt failed, which is reported as the -1100 loaded
                // exception.
                if (tries > MAX_TRIES) {
                    trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
                    LoadException ce = new LoadException();
                    Throwable myExp = ce.throwLoadedException("-1100");
                    myExp.fillInStackTrace();
                    throw myExp;
                }

                // check whether the server supports the paged results control
                System.out.println("The URL used for connection is " + DirConfigInfo.ldapURL);
                System.out.println("The index is " + currURLIndex);
                Attributes myTestAttrs = null;
                myTestAttrs = ctx.getAttributes(DirConfigInfo.ldapURL, new String[] { "supportedcontrol" });
                Attribute testControl = myTestAttrs.get("supportedcontrol");
                Enumeration enumAttr = (testControl == null) ? new Vector().elements() : testControl.getAll();
                while (enumAttr.hasMoreElements()) {
                    String myOID = (String) enumAttr.nextElement();
                    // This is the OID of the LDAP simple paged results control. Seeing it among
                    // the server's supported controls switches getAllUserInfo to searchInternal.
                    if (myOID.equalsIgnoreCase("1.2.840.113556.1.4.319")) {
                        trace.infoTrace("The Paged Control is available & will be used");
                        pageControlSupported = true;
                    }

                }
            }

            catch (Exception e) {
                e.printStackTrace();
                trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
                trace.exceptionTrace(e);
                trace.infoTraceError("DirUser");
                LoadException ce = new LoadException();
                Throwable myExp = ce.throwLoadedException("-1100");
                myExp.fillInStackTrace();
                throw myExp;
            }

            // A failure to build the notification object is not fatal. Both Error and Exception
            // only clear notificationFlag and the constructor carries on.
            try {
                myClass = new LoadComClass();
                notificationObj = myClass.retLanderexClass();
                notificationFlag = true;
            } catch (Error e1) {
                trace.errorTrace("----Warning------------Warning--------------Warning---");
                trace.errorTrace("Unable to create object for sending the notification \n");
                trace.errorTrace("----Warning------------Warning--------------Warning---");
                trace.infoTraceError("DirUser");
                notificationFlag = false;
            }

            catch (Exception e1) {
                e1.printStackTrace();
                trace.errorTrace("Unable to create object for sending the notification \n");
                trace.exceptionTrace(e1);
                trace.infoTraceError("DirUser");
                notificationFlag = false;
            }

            // For example, a userObjectClass of "person" gives "(objectclass=person)".
            baseFilter = "(objectclass=" + DirConfigInfo.userObjectClass + ")";

            if (DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
                objectClassForGroup = "group";
                departmentAttrName = "department";
                activeDirectory = true;
                photoAttrName = "thumbnailPhoto";// user photo attribute in Active Directory
            } else {
                departmentAttrName = "departmentNumber";
                objectClassForGroup = "groupOfNames";
                activeDirectory = false;
                photoAttrName = "jpegPhoto";

            }

            // With no configured search attribute, users are keyed by "mail" on non-ADS
            // directories and by "sAMAccountName" on Active Directory.
            if (DirConfigInfo.userSearchAttr == null) {

                if (!(DirConfigInfo.dirType.equalsIgnoreCase("ADS")))
                    uidAttrName = "mail";
                else
                    uidAttrName = "sAMAccountName";
            } else
                uidAttrName = DirConfigInfo.userSearchAttr;

            // This excludes entries whose Description is either of the two values. The field is
            // static, so every instance shares the same string.
            SYSTEM_USER = "(!(|(Description=ciscoPABUser)(Description=ciscoPrivateUser)))";

            trace.infoTrace("Search Attribute getting used is " + uidAttrName);

            //LDAP special Chars
            // (special character defined in LDAPv3 string representation
            // of distinguished names section : RFC2253)
            vctLDAPspchars = new Vector(10);
            vctLDAPspchars.addElement(new Character('\\'));
            vctLDAPspchars.addElement(new Character('+'));
            vctLDAPspchars.addElement(new Character('='));
            vctLDAPspchars.addElement(new Character(' '));
            vctLDAPspchars.addElement(new Character(','));
            vctLDAPspchars.addElement(new Character(';'));
            vctLDAPspchars.addElement(new Character('#'));
            vctLDAPspchars.addElement(new Character('<'));
            vctLDAPspchars.addElement(new Character('>'));
            vctLDAPspchars.addElement(new Character('\"'));
            //JNDI special Chars
            vctJNDIspchars = new Vector(4);
            vctJNDIspchars.addElement(new Character('\\'));
            vctJNDIspchars.addElement(new Character('/'));
            vctJNDIspchars.addElement(new Character('\''));
            vctJNDIspchars.addElement(new Character('\"'));

            trace.infoTraceExit("DirUser");
        } catch (Throwable thrown) {
            // Every throwable, including the Throwable built by throwLoadedException, leaves
            // through rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    public Hashtable createHashtable() {
        return (new java.util.Hashtable());
    }

    public void resetPassword(String pUserName, Vector pPassword) throws Exception {
        String existingPassword = null;
        String newPassword = null;

        // pPassword must hold exactly two entries: the current password at index 0 and the new,
        // encrypted password at index 1. Anything else is rejected with code 300.
        if ((pUserName == null) || (pPassword == null) || (pPassword.size() != 2)) {
            trace.errorTrace("Operation not supported: parameters passed not proper.");
            OperationError opErr = new OperationError(300, "Operation Not Supported.");
            throw opErr; //throwing OperationError Exception
        }

        existingPassword = (String) pPassword.elementAt(0);
        trace.infoTrace("Validating Existing Password  ");

        // The current password is checked before anything is written, so a wrong password never
        // reaches updateUser.
        if (!AuthenticateUserWithPassword(pUserName, existingPassword)) {
            trace.errorTrace("Existing pwd not correct");
            // throwing OperationError
            OperationError opErr = new OperationError(1004, "Authentication Failed: Existing passsword not correct.");
            throw opErr;
        }

        // the new password arrives encrypted
        newPassword = (String) pPassword.elementAt(1);
        newPassword = config.decryptPassword(newPassword);

        trace.infoTrace("Updating the password ");

        // A -1 result from updateUser means the write failed, which is reported as code 2100.
        if (this.updateUser(pUserName, newPassword, null) == -1) {
            trace.errorTrace("Updating the Password failed");
            // throwing OperationError
            OperationError opErr = new OperationError(2100, "Updation of password failed.");
            throw opErr;
        }
        trace.infoTraceExit("resetPassword");
    }

    public Vector getAllUserInfo() throws Exception
    {
        try {
            trace.infoTraceEnter("getAllUserInfo");

            NamingEnumeration users = null;

            String lastName = "";
            String firstName = "";
            String userId = "";
            String commonName = "";
            String extension = "";
            String manager = "";
            String Department = "";
            Object recUserInfoObj = null;
            Vector vctUserInfo = new Vector();
            int sizeLimitFlag = 0;
            Vector cookie = new Vector();
            boolean exceedDsSizeLimit = false;

            try {
                SearchControls constraints = new SearchControls();
                String[] attrIDs = new String[10];
                attrIDs[0] = uidAttrName;
                attrIDs[1] = "cn";
                attrIDs[2] = "givenName";
                attrIDs[3] = "middleName";
                attrIDs[4] = "sn";
                attrIDs[5] = "telephoneNumber";
                attrIDs[6] = "Manager";
                attrIDs[7] = "ciscoatUserProfileString";
                attrIDs[8] = departmentAttrName;
                attrIDs[9] = "ciscoatUserProfile";
                constraints.setReturningAttributes(attrIDs);

                // A limit of 0 or less leaves the SearchControls default, which places no count
                // limit on the search.
                if (DirConfigInfo.max_search_entries > 0) {
                    constraints.setCountLimit(DirConfigInfo.max_search_entries);
                }

                // all non-system users of the configured object class
                String filter = "(&" + SYSTEM_USER;

                filter += baseFilter + ")";

                constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

                int tries = 0;
                boolean connectionSuccess = false;
                // retry the search on directory connection failures
                while (!connectionSuccess && tries <= MAX_TRIES) {
                    try {
                        if (!pageControlSupported)
                        {
                            users = ctx.search(config.getUserBase(), filter, constraints);
                        } else {
                            users = searchInternal(config.getUserBase(), filter, constraints, cookie);
                        }

                        connectionSuccess = true;
                    } catch (CommunicationException ce) {
                        if (tries < MAX_TRIES) {
                            if (tries > 0)
                                Sleep();

                            makeConnection();
                        }

                        tries++;
                    }
                }
                if (tries > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    LoadException ce = new LoadException();
                    Throwable myExp = ce.throwLoadedException("-1101");
                    myExp.fillInStackTrace();
                    throw myExp;
                }
                // the paged search reports in the first element whether the size limit was exceeded
                if (cookie.size() > 0) {
                    Boolean exceededSizeAttr = (Boolean) cookie.elementAt(0);
                    exceedDsSizeLimit = exceededSizeAttr.booleanValue();
                }
                try {
                    while ((!(sizeLimitFlag != 0)) && (users != null) && (users.hasMore())) {
                        SearchResult sr = (SearchResult) users.next();

                        Attributes attrs1 = sr.getAttributes();

                        recUserInfoObj = null;

                        Attribute userAttr = attrs1.get(uidAttrName);

                        // Entries without the user id attribute or a cn are left out of the
                        // result.
                        if (userAttr == null)
                            continue;

                        // Only the first value of a multi-valued attribute is used.
                        userId = (String) userAttr.get();

                        Attribute cn = attrs1.get("cn");
                        if (cn == null)
                            continue;
                        commonName = (String) cn.get();

                        firstName = "";
                        Attribute firstname = attrs1.get("givenName");
                        if (firstname != null) {
                            firstName = (String) firstname.get();
                        }
                        String middleName = "";
                        Attribute middleAttr = attrs1.get("middleName");
                        if (middleAttr != null) {
                            middleName = (String) middleAttr.get();
                        }

                        lastName = "";
                        Attribute surname = attrs1.get("sn");
                        if (surname != null)
                            lastName = (String) surname.get();

                        extension = "";
                        Attribute numberAttr = attrs1.get("telephoneNumber");

                        if (numberAttr != null)
                            extension = (String) numberAttr.get();

                        Department = "";
                        Attribute i_DepartmentNum = attrs1.get(departmentAttrName);

                        if (i_DepartmentNum != null)
                            Department = (String) i_DepartmentNum.get();

                        manager = "";
                        Attribute managerAttr = attrs1.get("Manager");

                        if ((managerAttr != null)) {
                            String managerDN = (String) managerAttr.get();
                            trace.infoTrace("getting Manager attribute " + managerDN);
                            try {
                                // The manager DN is JNDI-escaped before the lookup. Any failure
                                // there leaves the manager empty instead of dropping the user.
                                manager = getNameFromManagerDN(this.escapeJNDI(managerDN));
                            } catch (Exception e) {
                                trace.infoTrace("Exception getting the manager dn");
                                manager = "";
                            }
                        }

                        DirUserInfo i_dirUserInfo = new DirUserInfo(userId, "", firstName, middleName, lastName, extension, Department, manager);
                        // User Profile
                        Attribute profileAttr = attrs1.get("ciscoatUserProfileString");
                        Attribute userProfile = attrs1.get("ciscoatUserProfile");
                        // ciscoatUserProfileString takes precedence, and ciscoatUserProfile is
                        // used only when the former is absent.
                        if (profileAttr != null) {
                            i_dirUserInfo.setUserProfile(removeEscDnAttr((String) profileAttr.get()));
                        } else if (userProfile != null) {
                            i_dirUserInfo.setUserProfile(removeEscDnAttr((String) userProfile.get()));
                        }
                        vctUserInfo.addElement(i_dirUserInfo);
                    }
                } catch (SizeLimitExceededException ee) {
                    // Index 0 of the returned vector holds a marker record. All fields are "true"
                    // when a limit was exceeded and "false" otherwise, and real users follow it.
                    recUserInfoObj = new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true");
                    vctUserInfo.insertElementAt(recUserInfoObj, 0);
                    sizeLimitFlag = 1;
                }

                if (exceedDsSizeLimit != false) {
                    recUserInfoObj = new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true");
                    vctUserInfo.insertElementAt(recUserInfoObj, 0);
                    sizeLimitFlag = 1;
                }
                if (sizeLimitFlag == 0) {
                    recUserInfoObj = new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false");
                    vctUserInfo.insertElementAt(recUserInfoObj, 0);
                }
                users.close();
            } catch (Exception e) {
                trace.exceptionTrace(e);
                LoadException ce = new LoadException();
                Throwable myExp;

                System.out.println("Throwing Com Fail Exception \n");
                myExp = ce.throwLoadedException("-2900");
                myExp.fillInStackTrace();
                throw myExp;
            }
            trace.infoTraceExit("getAllUserInfo");
            if (vctUserInfo == null)
                return new Vector();
            else
                return vctUserInfo;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }


    // Searches the user base with the given filter and returns the users found.
    // The first element of the returned vector is a marker entry whose fields are all "true"
    // when the result was limited and all "false" otherwise.
	// @throw Exception
	private Vector getUserInfoHelper(String vName, boolean getDevicesOfUsrs) throws Exception
	{/* entering into "getUserInfoHelper()" */
	  try
	  {
		trace.infoTraceEnter("getUserInfoHelper");

		// variable delcaration
		String ldapFilter = "";
	    SearchControls ctls = null;
	    NamingEnumeration answer = null;
	    String userprofile = "";
	    String uid = "";
	    String first = "";
	    String middle = "";
	    String sirname = "";
	    String phone = "";
		String cn = "";
		String empId = "";
	    DirUserInfo userInfo = null;
	    Vector voiceUsers = new Vector();
	    String attrStrs[] = null;
	    String userLDAPDN = "";
	    String to = "";
	    boolean showall = false;
	    Vector pageResults = new Vector();
	    boolean sizeExceeded = false;

        try
        {
            // limit the number of entries returned, if a maximum is configured
            ctls =  new SearchControls();
            
            attrStrs = new String[10];
            attrStrs[0] = this.uidAttrName;
            attrStrs[1] = "cn";
			attrStrs[2] = "givenName";
            attrStrs[3] = "middleName";
            attrStrs[4] = "sn";
            attrStrs[5] = "telephoneNumber";
			attrStrs[6] = "Manager";
			attrStrs[7] = "ciscoatUserProfileString";
			attrStrs[8] = this.departmentAttrName;
			attrStrs[9] = "ciscoatUserProfile";

            ctls.setReturningAttributes(attrStrs);
            if(DirConfigInfo.max_search_entries > 0)
			{/* start 'if' - maximum no. Of entries > 0 */
                ctls.setCountLimit(DirConfigInfo.max_search_entries);
            }/* end 'if' - maximum no. Of entries > 0 */

			ldapFilter = "(&" + vName + baseFilter + SYSTEM_USER + ")";
            trace.infoTraceEnter("Main Filter " + ldapFilter);
            ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			// initialize the tries to connect with the LDAP server
			int nTry   = 0;
			boolean ok = false;
				
			while (!ok && (nTry <= MAX_TRIES))
			{/* start 'while' - search not done yet and current tries do not exceed the maximum tries */
				try
				{/* start 'try' - to search the users from the directory */
					if (!pageControlSupported)
					{
						answer = ctx.search(config.getUserBase(), ldapFilter, ctls);
					}
					else
					{
						answer = searchInternal(config.getUserBase(), ldapFilter, ctls, pageResults);
					}
					ok = true;			
				}/* end 'try' - to search the users from the directory */
				catch(CommunicationException ce)
				{/* start 'catch' - CommunicationException */ 
					if (nTry < MAX_TRIES)
					{
						if (nTry > 0)
						{
							Sleep();
						}
						makeConnection();
					}
					nTry++;
				}/* end 'catch' - CommunicationException */
			}/* end 'while' - search not done yet and current tries do not exceed the maximum tries */
			
			if (nTry > MAX_TRIES)
			{/* start 'if' - current tries > the maximum specified tries */
				trace.errorTrace("Could not connect to LDAP Server\n");
				Throwable excp = new LoadException().throwLoadedException("-1101");
				excp.fillInStackTrace();
				throw excp;
			}/* end 'if' - current tries > the maximum specified tries */
			
            if (pageResults.size() > 0)
				//if the size of the Vector is greater than 0 then check for the
				// allow all users attribute
			{/* start 'if' - size of vector > 0 */
                showall = ((Boolean)pageResults.elementAt(0)).booleanValue();
            }/* end 'if' - size of vector > 0 */
			else
			{/* start 'else' - size of vector = 0 */
			   showall = false;
			}/* end 'else' - size of vector = 0 */
			
			// if the answer object is not null and has multiple objects to read from
            while((answer != null) && (answer.hasMore()))
			{/* start 'while' - answer object is not null and has objects to read */
                SearchResult sr = (SearchResult) answer.next();
					
                if (sr.isRelative())
				{/* start 'if' - is relative */
					String name = processName(sr.getName());
				    userLDAPDN = removeEscDnAttr(name) + ", " + config.getUserBase();
				    to = name + ", " + config.getUserBase();
				    trace.infoTrace("DN (relative) " + userLDAPDN);
				}/* end 'if' - is relative */
                else
				{/* start 'else' - is not relative */
					to = processName(sr.getName());
				    userLDAPDN = removeEscDnAttr(to);
				    trace.infoTrace("DN (absolute) " + userLDAPDN);
				}/* end 'else' - is not relative */
                Attributes attrs = sr.getAttributes();
                Attribute attr = attrs.get(this.uidAttrName);

                if(attr != null)
                {
                   uid = (String)attr.get();

                   if(uid != null)
                   {
                      trace.infoTrace("UID =" + uid + "\n");

                      // entries without a cn are skipped
                      attr = attrs.get("cn");
                      if(attr != null)
                      {
                         cn = (String) attr.get();

                         attr = attrs.get("givenName");
                         if(attr != null)
                            first = (String) attr.get();
					     else
						    first = "";
                         middle = "";
                         attr = attrs.get("middleName");
                         if(attr != null)
                            middle = (String) attr.get();

                         attr = attrs.get("sn");
                         if(attr != null)
                            sirname = (String) attr.get();
					     else
						    sirname = "";

					     phone = "";
                         attr = attrs.get("telephoneNumber");
                         if(attr != null)
                            phone = (String) attr.get();
					  
					     attr = attrs.get(this.departmentAttrName);
					     String department = "";
					     if(attr != null)
						    department = (String) attr.get();

					     String managerStr = "";
					     attr = attrs.get("Manager");
					     if(attr != null)
					     {
						    String manager = (String)attr.get();
						    trace.infoTrace("getting Manager attribute " + manager);
						    try
						    {
							    managerStr = getNameFromManagerDN(escapeJNDI(manager));
						    }
						    catch (Exception e)
						    {
							    trace.infoTrace("Exception getting the manager dn");
							    managerStr = "";
						    }
					     }
					     userInfo = new DirUserInfo(uid, empId, first, middle, sirname, phone, department, managerStr);
					     userInfo.setDistinguishedName(userLDAPDN);
                         userInfo.setLDAPEscapedDN(to);

					     userprofile = "";
					     attr = attrs.get("ciscoatUserProfileString");
					     Attribute attrUserProfiles = attrs.get("ciscoatUserProfile");
					     if (attr != null)
                         {
                             userprofile = (String)attr.get();
                         }
					     else if (attrUserProfiles != null)
					     {
						     userprofile = (String)attrUserProfiles.get();
					     }

					     if ((userprofile != null) && (userprofile.length() > 0))
					     {
						     userInfo.setUserProfile(removeEscDnAttr(userprofile));
						     if (getDevicesOfUsrs)
						     {
							     try
							     {
								     getAssociatedDevices(userprofile, userInfo);
							     }
							     catch (Exception e)
							     {
								     trace.exceptionTrace(e);
								     Throwable excp = new LoadException().throwLoadedException("-1600");
								     excp.fillInStackTrace();
								     throw excp;
							     }
						     }
                         }

                         trace.infoTrace("UID =" + uid + "\n");

                         voiceUsers.addElement(userInfo);
                      } // End of check for cn != null
				  } // End of check for uid != null
            } // end of check for (attr != null)
        } // end of while loop
        answer.close();
    }/* end 'try' - to search user from directory */
    catch(SizeLimitExceededException e)
	{/* start 'catch' - size limit exceeded */
        voiceUsers.insertElementAt(new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true"), 0);
        sizeExceeded = true;
    }/* end 'catch' - size limit exceeded */
    catch(Exception e)
	{/* start 'catch' - other exceptions */
        e.printStackTrace();
        trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + ldapFilter);
        trace.exceptionTrace(e);
        trace.infoTraceError("getUserInfoHelper");
            
		Throwable excp = new LoadException().throwLoadedException("-1700");
		excp.fillInStackTrace();
		throw excp;
        
    }/* end 'catch' - other exceptions */
	if (showall)
	{
		voiceUsers.insertElementAt(new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true"), 0);
		sizeExceeded = true;
	}
	if (!sizeExceeded)
    {
        voiceUsers.insertElementAt(new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false"), 0);
    }

    trace.infoTraceExit("getUserInfoHelper");
    return voiceUsers;
	  }
	  catch (Throwable undeclared)
	  {
		  throw rethrowUnchecked(undeclared);
	  }
	}/* end getUserInfoHelper() */
    
	// Reads the given user profile entry and fills the user information with its locale and
	// with the devices, extensions and other settings of its CCN application profile.
    // @param userprofile the user profile
    // @param userInfo the user information
	private void getAssociatedDevices(String userprofile, DirUserInfo userInfo) throws Exception
	{/* entering into getAssociatedDevices() */
	try
	{
	trace.infoTraceEnter("getAssociatedDevices");

	// variable declaration
    String cn = "";
                
    SearchControls ctls = null;
    SearchControls ctls1 = null;
	NamingEnumeration result = null;

    String ldapFilter = "";
	String allDevices = "";
	Vector devicesAllowed = new Vector();
	Vector extensionsAllowed = new Vector();
	Vector CTIPortsAllowed = new Vector();
	String AAPromptName = "";
	String AAKeyPadMapping = "";
	String AAAssociatedPC = "";
	String AAIAQExtension = "";
	String AAAuthenticationProxyRights = "";
	String CTIFlag = "";

	String appProfile = "";
	Vector deviceProfilesAllowed = null;
	String defaultDeviceProfile = "";
	String callPark = "";

	NamingEnumeration answer = null;
	
	try
	{
		ctls = new SearchControls();
		String[] attrsys = new String[2];

		attrsys[0] = "ciscoatAppProfile";
		attrsys[1] = "ciscoCCNatUserLocale";
	
		ctls.setReturningAttributes(attrsys);
		ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
		ldapFilter = "(objectclass=" + "ciscoocUserProfile" + ")";
						
		userprofile = escapeJNDI(userprofile);

		int nTry   = 0;
		boolean ok = false;
			
		while (!ok && (nTry <= MAX_TRIES))
		{
			try
			{
				if (!pageControlSupported)
				{
					answer = ctx.search(userprofile, ldapFilter, ctls);
				}
				else
				{
					answer = searchInternalExact(userprofile, ldapFilter, ctls);
				}
				ok = true;
			}
			catch(CommunicationException ce)
			{
				if (nTry < MAX_TRIES)
				{
					if (nTry > 0)
					{
						Sleep();
					}
					makeConnection();
				}
				nTry++;
			}
		}
		if (nTry > MAX_TRIES)
		{
			trace.errorTrace("Could not connect to LDAP Server\n");
			trace.infoTraceError("getAssociatedDevices");
			Throwable excp = new LoadException().throwLoadedException("-1101");
			excp.fillInStackTrace();
			throw excp;
		}
		if ((answer != null) && (answer.hasMore()))
		{
				SearchResult sr = (SearchResult)answer.next();
				Attributes attrsval = sr.getAttributes();
				Attribute attrcb = attrsval.get("ciscoCCNatUserLocale");
				if (attrcb != null)
				{
					cn = (String)attrcb.get();
					userInfo.setLocale(cn);
				}

				cn = "";
				appProfile = "";
				// pick the first application profile that is a CCN profile
				Enumeration eAttrs = (attrsval.get("ciscoatAppProfile") == null) ? new Vector().elements() : attrsval.get("ciscoatAppProfile").getAll();
				while (eAttrs.hasMoreElements())
				{
					cn = (String)eAttrs.nextElement();
					trace.infoTrace("Applications Profile " + cn);
					if (cn.toLowerCase().indexOf("-ccnprofile") > 0)
					{
						appProfile = cn;
						trace.infoTrace("Application Profile(used) " + appProfile);
						break;
					}
				}
				if (appProfile.length() > 0)
				{
					cn = escapeJNDI(appProfile);
					String attrAppStrs[] = new String[12];

					attrAppStrs[0] = "ciscoCCNatControlDevices";
					attrAppStrs[1] = "ciscoCCNatExtensions";
					attrAppStrs[2] = "ciscoCCNatAllDevices";
					attrAppStrs[3] = "ciscoCCNatAAPromptName";
					attrAppStrs[4] = "ciscoCCNatAAKeyPadMapping";
					attrAppStrs[5] = "ciscoCCNatAssociatedPC";
					attrAppStrs[6] = "ciscoCCNatIAQExtension";
					attrAppStrs[7] = "ciscoCCNatCTIUseEnabled";
					attrAppStrs[8] = "ciscoCCNatAuthenticationProxyRights";
					attrAppStrs[9] = "ciscoCCNatDeviceProfile";
					attrAppStrs[10] = "ciscoCCNatDefaultDeviceProfile";
					attrAppStrs[11] = "ciscoCCNatCallParkRetrieval";
					
					ctls1 = new SearchControls();
					ctls1.setSearchScope(SearchControls.OBJECT_SCOPE);
					ctls1.setReturningAttributes(attrAppStrs);
					ldapFilter = "objectclass=" + "ciscoCCNocAppProfile";
					nTry   = 0;
					ok = false;
					
					while (!ok && (nTry <= MAX_TRIES))
					{
						try
						{
							if (!pageControlSupported)
							{
								result = ctx.search(cn, ldapFilter, ctls1);
							}
							else
							{
								result = searchInternalExact(cn, ldapFilter, ctls1);
							}
							ok = true;
						}
						catch(CommunicationException ce)
						{
							if (nTry < MAX_TRIES)
							{
								if (nTry > 0)
								{
									Sleep();
								}
								makeConnection();
							}
							nTry++;
						}
					}
					if (nTry > MAX_TRIES)
					{
						trace.errorTrace("Could not connect to LDAP Server\n");
						trace.infoTraceError("getAssociatedDevices");
						Throwable excp = new LoadException().throwLoadedException("-1101");
						excp.fillInStackTrace();
						throw excp;
					}
					if ((result != null) && (result.hasMore()))
					{
						SearchResult srslt = (SearchResult) result.next();
						Attributes attrsResult = srslt.getAttributes();
						
						Attribute attrs = attrsResult.get("ciscoCCNatAllDevices");
						Attribute attra = attrsResult.get("ciscoCCNatControlDevices");
						Attribute attre = attrsResult.get("ciscoCCNatExtensions");
						
						Attribute attrpn = attrsResult.get("ciscoCCNatAAPromptName");
						Attribute attrkm = attrsResult.get("ciscoCCNatAAKeyPadMapping");
						Attribute attrap = attrsResult.get("ciscoCCNatAssociatedPC");
						Attribute attriq = attrsResult.get("ciscoCCNatIAQExtension");
						Attribute attrcti = attrsResult.get("ciscoCCNatCTIUseEnabled");
						Attribute attrauth = attrsResult.get("ciscoCCNatAuthenticationProxyRights");
						Attribute attrDeviceProfile = attrsResult.get("ciscoCCNatDeviceProfile");
						Attribute attrDefaultDeviceProfile = attrsResult.get("ciscoCCNatDefaultDeviceProfile");
						
	                    if(attrs != null)
	                    {
	                        allDevices = (String)attrs.get();
	                    }
						if (allDevices.equalsIgnoreCase("true"))
						{
							userInfo.setAllDevicesAllowed(true);
						}
						else if(attra != null)
	                    {
							NamingEnumeration aa = attra.getAll();
							while(aa != null && aa.hasMore())
							{
		                        String field = (String)aa.next();
	                            if(field.length() > 0)
							 		devicesAllowed.addElement(field);
							}
							aa.close();

	                    }
						if (attre != null)
	                    {
	                        NamingEnumeration aa = attre.getAll();
							while (aa != null && aa.hasMore())
							{
								 extensionsAllowed.addElement((String)aa.next());
							}
							aa.close();
							
	                    }

						userInfo.setControlDevices(devicesAllowed);
						userInfo.setExtensions(extensionsAllowed);
						userInfo.setControlDevicesInfo(CTIPortsAllowed);
						if (attrpn != null)
						{
							AAPromptName = (String)attrpn.get();
							if (AAPromptName != null)
								userInfo.setAAPromptName(AAPromptName);
						}
						if (attrkm != null)
						{
							AAKeyPadMapping = (String)attrkm.get();
							if (AAKeyPadMapping != null)
								userInfo.setAAKeyPadMapping(AAKeyPadMapping);
						}
						if (attrap != null)
						{
							AAAssociatedPC = (String)attrap.get();
							if (AAAssociatedPC != null)
								userInfo.setAssociatedPC(AAAssociatedPC);
						}
						if (attriq != null)
						{
							AAIAQExtension = (String)attriq.get();
							if (AAIAQExtension != null)
								userInfo.setIAQExtension(AAIAQExtension);
						}
						if (attrcti != null)
						{
							CTIFlag = (String)attrcti.get();
							if (CTIFlag != null)
								userInfo.setCTIFlag(CTIFlag);
						}
						if (attrauth != null)
						{
							AAAuthenticationProxyRights = (String)attrauth.get();
							if (AAAuthenticationProxyRights != null)
								userInfo.setAuthenticationProxyRights(AAAuthenticationProxyRights);
						}

						if (attrDefaultDeviceProfile != null)
						{
							defaultDeviceProfile = (String)attrDefaultDeviceProfile.get();
							if (defaultDeviceProfile != null)
								userInfo.setDefaultDeviceProfile(defaultDeviceProfile);
						}
						
						if (attrDeviceProfile != null)
						{
							deviceProfilesAllowed = new Vector();
							NamingEnumeration aa = attrDeviceProfile.getAll();
							while (aa != null && aa.hasMore())
							{
								deviceProfilesAllowed.addElement((String)aa.next());
							}
							userInfo.setDeviceProfiles(deviceProfilesAllowed);
							aa.close();
						}

						Attribute attrCallPark = attrsResult.get("ciscoCCNatCallParkRetrieval");
						if (attrCallPark != null)
						{
							callPark = (String)attrCallPark.get();
		           
							if (callPark != null)
							{
								userInfo.setCallPark(callPark);
							}
						}

						result.close();
					}
				} // end of check for the application profile
			answer.close();
		} // end of we get the ciscoatUserProfile	
	}
	catch(Exception e)
	{
		trace.errorTrace("userProfile= " + userprofile + " Filter= " + ldapFilter);
		trace.exceptionTrace(e);
		trace.infoTraceError("getAssociatedDevices");
		Throwable excp = new LoadException().throwLoadedException("-1200");
		excp.fillInStackTrace();
		throw excp;
    }

	trace.infoTraceExit("getAssociatedDevices");
	}
	catch (Throwable undeclared)
	{
		throw rethrowUnchecked(undeclared);
	}
	}/* end getAssociatedDevices() */

//		This routine updates or adds a user in the LDAP server. It considers all the attributes 
//		and stores them accordingly.
//		
// ----------------------------------------------------------------------------------//

public int updateUserBulk( String userId, Hashtable aUserDialInfo ) throws Exception{
	try {
	trace.infoTraceEnter("updateUserBulk") ;
	Attributes entryAttrs = null ;
	NamingEnumeration answer = null;
	Hashtable newAttrs = new Hashtable();
	String password = null ;

	byte[] passwordArray = null;

	String pDN = "";
	Vector modifylist = new Vector();
	Vector modifyListProfile = new Vector();

	int ret = 0;

	boolean y1 = false;
	boolean y2 = false;
	boolean y3 = false;
	boolean bUpdateProfile = false;
	String profileAttrNew = "";
	BasicAttribute b = null ;
	BasicAttribute modQuotaItem = null;
	BasicAttribute pwAttr = null;
	BasicAttribute ba3 = null;
	BasicAttribute ba8 = null;
	BasicAttribute ba4 = null;
	BasicAttribute ba5 = null;
	BasicAttribute ba6 = null;
	BasicAttribute mAttribute = null;
	BasicAttribute accountControlAttr = null;

	try { 

		String quoteFilter = escapeDN(userId) ;

		SearchControls ctls1 = new SearchControls();

		String theDeviceListAttributes[] = {"ciscoatUserProfileString","givenName", "middleName","sn", "telephoneNumber", "Manager", departmentAttrName, "ciscoatUserProfile", "userPassword" } ;
		ctls1.setReturningAttributes(theDeviceListAttributes) ;

			String deviceSearchFilter = "(&" + SYSTEM_USER ;
			deviceSearchFilter += "(|(cn=" + escapeFilter(userId) + ")";
			deviceSearchFilter += "(" + uidAttrName + "=" + escapeFilter(userId) + "))";
			deviceSearchFilter +=  baseFilter + ")";
		ctls1.setSearchScope(SearchControls.SUBTREE_SCOPE);

		int tries = 0;
			boolean connectToServer = false;
			while (!connectToServer && (tries <= MAX_TRIES)){
			
				try {
					answer=ctx.search(config.getUserBase(), deviceSearchFilter, ctls1) ;
						connectToServer=true;	
				}
				catch ( CommunicationException e ){
					if (tries < MAX_TRIES){
						if (tries > 0 )
							Sleep();
						makeConnection();
					}
					tries++;
				}
			}
		
			if (tries > MAX_TRIES){
				trace.errorTrace ("Could not connect to LDAP Server\n");

						Throwable updateFaultExceptionClass =
					new LoadException().throwLoadedException ("-1101");
				updateFaultExceptionClass.fillInStackTrace ();
				throw (updateFaultExceptionClass);
			}

			boolean bEmptyAdd = (aUserDialInfo == null ) ;
			if (!bEmptyAdd){
				bEmptyAdd = aUserDialInfo.isEmpty() ;
			}

			if (false == bEmptyAdd) {
	    		trace.infoTrace("Number of elements to be changed =" + aUserDialInfo.size()) ;

			String strAllDevices = "AllDevices" ;
			 String strControlDevices = "ControlDevices" ;

			String strlist = "Extensions" ;

			 String strUMBoxPrompt ="AAPrompt" ;

			 String strAssistantPC ="AssociatedPC";
			String strAssistantName ="Manager" ;

			 String strAssistantDN ="IAQExtension" ;
			String strCtiEnabledFlag= "ctiEnabledFlag";
				
			String strUserLocale = "UserLocale";

			String allDeviceValue = (String) aUserDialInfo.get(strAllDevices) ;
			
			 Vector EM_DeviceList= (Vector) aUserDialInfo.get(strControlDevices) ;

			java.util.Vector usrDeviceList = (java.util.Vector) aUserDialInfo.get(strlist) ;

			String umBoxPromptValue = (String) aUserDialInfo.get(strUMBoxPrompt) ;

			String assistantPCValue = (String) aUserDialInfo.get(strAssistantPC) ;

			String assistantNameValue = (String) aUserDialInfo.get(strAssistantName) ;

		String assistantDNValue =(String)aUserDialInfo.get(strAssistantDN);

		String ctiEnabledFlagValue =(String)aUserDialInfo.get(strCtiEnabledFlag);

			String strEncryptedUserPassword = "EncryptedUserPassword" ;
			String strUserPassword = "UserPassword" ;
			
			String securePassword = (String) aUserDialInfo.get(strEncryptedUserPassword) ;
			
			if (securePassword == null) {

			password = (String) aUserDialInfo.get(strUserPassword) ;
				
			} else {
		
				passwordArray = DirUserInfo.getEncryptedUserPasswordByte(securePassword) ;
			}
		
			trace.infoTrace("Manager ="+assistantNameValue);

			String strAuthenticationProxyRights = "AuthenticationProxyRights" ;
			String strListOfDeviceProfiles = "ListOfDeviceProfiles" ;
			String strDefaultDeviceProfile = "DefaultDeviceProfile" ;
			String strEncryptedPIN = "EncryptedPIN" ;
			String strPIN = "PIN" ;
			
			String authenticationProxyRightsValue = (String) aUserDialInfo.get(strAuthenticationProxyRights) ;
			
			Vector listOfDeviceProfilesValue = (Vector) aUserDialInfo.get(strListOfDeviceProfiles) ;

			String defaultDeviceProfileValue = (String) aUserDialInfo.get(strDefaultDeviceProfile) ;

			String encryptedPINValue = (String) aUserDialInfo.get(strEncryptedPIN) ;

			String pinValue = (String) aUserDialInfo.get(strPIN) ;

			String userLocale = (String) aUserDialInfo.get(strUserLocale) ;

			String strCallPark = "CallPark" ;
			String callPark = (String) aUserDialInfo.get(strCallPark) ;

			 newAttrs = new Hashtable() ;
			 
			 if ( null != allDeviceValue ) {
			 newAttrs.put ( strAllDevices, allDeviceValue );
			 }
			 if ( null != EM_DeviceList ) {
			 newAttrs.put ( strControlDevices, EM_DeviceList );
			 }
			 if ( null != usrDeviceList ) {
			 newAttrs.put ( strlist, usrDeviceList );
			 }
 if ( null != assistantDNValue ) {
	 newAttrs.put ( strAssistantDN, assistantDNValue );
 }
			 if ( null != umBoxPromptValue ) {
			 newAttrs.put ( strUMBoxPrompt, umBoxPromptValue );
			 }
			 if ( null != assistantPCValue ) {
			 newAttrs.put ( strAssistantPC, assistantPCValue );
			 }
			 if ( null != ctiEnabledFlagValue ) {
				 newAttrs.put ( strCtiEnabledFlag, ctiEnabledFlagValue );
			 }

			if (null != callPark) {
				newAttrs.put(strCallPark, callPark);
			}
			if (null != authenticationProxyRightsValue) {
				newAttrs.put(strAuthenticationProxyRights, authenticationProxyRightsValue);
			}
			if (listOfDeviceProfilesValue != null) {
				trace.infoTrace(" List of are non NULL \n");
				newAttrs.put(strListOfDeviceProfiles, listOfDeviceProfilesValue);
			}
			else 
				trace.infoTrace(" List of Device Profiles is NULL \n");

			if (null != defaultDeviceProfileValue) {
				newAttrs.put(strDefaultDeviceProfile, defaultDeviceProfileValue);
			}

			if (null != encryptedPINValue) {
				newAttrs.put(strEncryptedPIN, encryptedPINValue);
			} else {
				if (null != pinValue) 
					newAttrs.put(strPIN, pinValue);
			}

			if (null != userLocale) {
				newAttrs.put(strUserLocale, userLocale);
			}
			}

			if ( (newAttrs != null) && !newAttrs.isEmpty() ) {
				bUpdateProfile = true;
			}

					if ( (answer != null) && answer.hasMore() ){

				    trace.infoTrace(" The User Found ===============>");
					SearchResult sr = (SearchResult)answer.nextElement();
					 entryAttrs = sr.getAttributes();
					 
				 if ( bUpdateProfile ) {
					 
						 Attribute pfValueOld = entryAttrs.get("ciscoatUserProfileString");
					  Attribute pfStringOld = entryAttrs.get("ciscoatUserProfile");
					  
					  if ( (pfValueOld != null) && ( pfStringOld != null )) {					

					  String old1 = (String)pfValueOld.get();
					  int i1 = old1.indexOf('='); 
					  int j1= old1.toLowerCase().indexOf( DirConfigInfo.profileBase.substring(0,DirConfigInfo.profileBase.indexOf(",")).toLowerCase() ) ;

					  profileAttrNew = old1.substring(0,i1+1) + escapeJNDI(old1.substring(i1+1 ,j1)) + old1.substring(j1);

					  String s = old1.substring(i1+1 ,j1).trim();
					
					  pDN = removeEscDnAttr(s.substring(0,s.length()-1));
					 
					 trace.infoTrace( "Profile Attribute Old & New exist ");
					  }
					  else if ( (pfValueOld != null) && ( pfStringOld == null )){
					
					 String old1 = (String)pfValueOld.get();
					 int i1 = old1.indexOf('='); 

					  int j1= old1.toLowerCase().indexOf( DirConfigInfo.profileBase.substring(0,DirConfigInfo.profileBase.indexOf(",")).toLowerCase() ) ;
					  
					  profileAttrNew = old1.substring(0,i1+1) + escapeJNDI(old1.substring(i1+1 ,j1)) + old1.substring(j1);
					  
					  String s = old1.substring(i1+1 ,j1).trim(); 
					  
					  pDN = removeEscDnAttr(s.substring(0,s.length()-1));					
					
					  trace.infoTrace( "Profile Attribute New exist ");
					  modQuotaItem = new BasicAttribute ("ciscoatUserProfile",profileAttrNew) ;
					  modifyListProfile.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, modQuotaItem ) ) ;
					  
					 }
					 else if ( (pfValueOld == null ) && (pfStringOld != null) ){
					 String old1 = (String)pfStringOld.get();
					 int i1 = old1.indexOf('='); 

					  int j1= old1.toLowerCase().indexOf( DirConfigInfo.profileBase.substring(0,DirConfigInfo.profileBase.indexOf(",")).toLowerCase() ) ;

					  profileAttrNew = old1.substring(0,i1+1) + escapeJNDI(old1.substring(i1+1 ,j1)) + old1.substring(j1);

					  String s = old1.substring(i1+1 ,j1).trim(); 
					  
					  pDN = removeEscDnAttr(s.substring(0,s.length()-1));
					 
					  modQuotaItem = new BasicAttribute ("ciscoatUserProfileString",profileAttrNew) ;
					  modifylist.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, modQuotaItem ) ) ;
					 
					  trace.infoTrace( "Profile Attribute Old exist ");
					   
					  }
					  else if ( (pfValueOld == null ) && ( pfStringOld == null ) ) {
						
						pDN  = userId + "-profile";
					
					  profileAttrNew = "cn" + "=" + escapeDNAttr(pDN) + ", "  + DirConfigInfo.profileBase  ;
					
					  trace.infoTrace( "Profile Attribute Old & New doesnot exist ");
					
					  modQuotaItem = new BasicAttribute ("ciscoatUserProfileString",profileAttrNew) ;
					
					  modifylist.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, modQuotaItem ) ) ;
					  modQuotaItem = new BasicAttribute ("ciscoatUserProfile",profileAttrNew) ;
					  modifyListProfile.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, modQuotaItem ) ) ;

					  if (!DirConfigInfo.dirType.equalsIgnoreCase(
					  "ADS")) {
					  String obValue = "ciscoocUser";
					  BasicAttribute objAttr = new BasicAttribute ("objectclass", obValue) ;
					  modifylist.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, objAttr ) ) ;

					  if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default")) {

						objAttr = new BasicAttribute("objectclass", "dcdPerson");
						modifylist.addElement( new ModificationItem(DirContext.ADD_ATTRIBUTE, objAttr) ) ;
						}
		
					  }
					  
					 }
				  
					newAttrs.put("Owner",userId);	 
				    updateUserProfileBulk(ctx, userId, pDN, newAttrs, profileAttrNew );
				 }

					  if (DirConfigInfo.dirAccessFlag)
					   {
					  if (!bEmptyAdd) {
					  // copy the elements
				
					String firstName = (String)aUserDialInfo.get("FirstName") ;

		String mname = (String) aUserDialInfo.get("MiddleName");
				trace.infoTrace(" Middle Name ="+ mname);
				
			String lastName = (String)aUserDialInfo.get("LastName");

		String tAttrStr = "TelephoneNumber" ;
		String telephoneNumber = (String) aUserDialInfo.get(tAttrStr);

				trace.infoTrace(" telephoneNumber =\"" + telephoneNumber +"\"");
		if (telephoneNumber != null) {
		
			y1 = true ;

		}

		 tAttrStr = "DepartmentNumber" ;

		String departmentNumber = (String) aUserDialInfo.get(tAttrStr);

				trace.infoTrace(" departmentNumber =\"" + departmentNumber +"\"");
		if (departmentNumber != null) {
		
		  trace.infoTrace(" Department Number ="+departmentNumber);

		y2 = true ;

		}

			tAttrStr = "Manager" ;
		String manager = (String) aUserDialInfo.get(tAttrStr) ;

				trace.infoTrace(" Manager =\"" + manager +"\"");
		if (manager != null) {
		
			  trace.infoTrace(" Manager Available ="+manager);

					y3 = true ;

		}

				 if ( (firstName!= null) && (firstName.length() !=0)  ) {
						 b = new BasicAttribute("givenName",firstName);	
					 		modifylist.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, b) );
					}

				if ( DirConfigInfo.dirType.equalsIgnoreCase("ADS") ) {
	
					if (mname != null) {
						trace.infoTrace( "Active Directory Middle name Found =" + mname);
						Attribute mid = entryAttrs.get("middleName");

						if ( (mid != null) && ( mname.length() > 0 ) ) {
							
							b= new BasicAttribute("middleName", mname) ;					
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE , b ) ) ;

						} else if ( (mid != null) && ( mname.length() == 0 ) ) {
							
							b= new BasicAttribute("middleName") ;					
							modifylist.addElement(new ModificationItem (DirContext.REMOVE_ATTRIBUTE , b ) ) ;
						} else if ( (mid == null) && ( mname.length() > 0 ) ) {

							b= new BasicAttribute("middleName", mname) ;					
							modifylist.addElement(new ModificationItem (DirContext.ADD_ATTRIBUTE , b ) ) ;

						}
					}
				}

				if ( (lastName != null) && ( lastName.length() !=0 ) ) {
				trace.infoTrace("Last Name Found ="+ lastName);

						b = new BasicAttribute("sn", lastName);
						modifylist.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,b));
						}

				if (y1) {
					Attribute telep = entryAttrs.get("telephoneNumber");

						if ( (telephoneNumber!= null) ) {

						if ( (telep != null) && (telephoneNumber.length() > 0) ) {
						  trace.infoTrace( "Telephone Number(Replace) ="+ telephoneNumber);

							b = new BasicAttribute("telephoneNumber",telephoneNumber) ;					
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE , b ) ) ;

							} else if ( (telep != null) && (telephoneNumber.length() == 0 )) {
				trace.infoTrace( "Telephone Number(Remove) ");

							b= new BasicAttribute("telephoneNumber") ;
							modifylist.addElement(new ModificationItem (DirContext.REMOVE_ATTRIBUTE , b ) ) ;
							} else if  ( ( telep == null) && (telephoneNumber.length() > 0)) {
							  trace.infoTrace( "Telephone Number(ADD) ="+ telephoneNumber);

				b= new BasicAttribute("telephoneNumber", telephoneNumber) ;
					modifylist.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,b));

							}
						}
				}

				if (y3) {

						if ( (manager!= null)  ) {
										trace.infoTrace("Manger = " + manager);								
										String mgr ;
										if (manager.trim().length() != 0 ) {
								Enumeration user_list = (getUserInfo(manager, true, true)).elements() ;
								if ( user_list.hasMoreElements() ){
									DirUserInfo dirUserInfo = (DirUserInfo)user_list.nextElement();
									mgr = dirUserInfo.getLDAPEscapedDN() ; 
								}
								else{
									mgr = "" ;
									trace.infoTrace("Manager Dn not found ..\n");
								}
									trace.infoTrace("MangerDN =  " + mgr);
							}	
							else {
							mgr = "";	 }				
						
							if ( ( mgr.equalsIgnoreCase("") ) ) {
									trace.infoTrace("Manager (REMOVE) ");
								
									b = new BasicAttribute("Manager") ;
								 if (entryAttrs.get("Manager") != null) modifylist.addElement(new ModificationItem (DirContext.REMOVE_ATTRIBUTE , b ) ) ;			
								}
							else {
							Attribute mangerAttr = entryAttrs.get("Manager");
							if ( (mangerAttr != null) ) {
							  	trace.infoTrace( "Manager (REPLACE) "+ mgr);

							b    = new BasicAttribute("Manager", mgr) ;
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE , b ) ) ;			
							}
							else if (  manager.length() > 0) {
								 trace.infoTrace( "Manager (ADD) "+ mgr);
								
 								b = new BasicAttribute("Manager", mgr) ;
 								modifylist.addElement(new ModificationItem (DirContext.ADD_ATTRIBUTE , b ) ) ;			

								}
							}
					}
				}

							if (y2) {

							  Attribute dept = entryAttrs.get(departmentAttrName);

							if ( (dept != null) && (departmentNumber!=null) && (departmentNumber.length() > 0) ) {
							 trace.infoTrace("departmentNumber (REPLACE) "+ departmentAttrName + " "+  departmentNumber);
							b = new BasicAttribute(departmentAttrName,departmentNumber) ;					
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE , b ) ) ;
							}
							else if ( (dept != null) && ((departmentNumber == null) || (departmentNumber.length() == 0) )){
							 trace.infoTrace( "departmentNumber (REMOVE) "+ departmentAttrName + " "+ departmentNumber);
							
							b= new BasicAttribute(departmentAttrName) ;
							modifylist.addElement( new ModificationItem (DirContext.REMOVE_ATTRIBUTE , b ) ) ;
						}
							 else if ( (dept == null) && (departmentNumber!=null) && (departmentNumber.length() > 0)) {
							  trace.infoTrace( "departmentNumber (ADD) "+ departmentAttrName+ " "+  departmentNumber);
							
							b = new BasicAttribute(departmentAttrName,departmentNumber);
							modifylist.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,b));

					}

				}
					  }
					
					if ( ! activeDirectory ) {
						if ( ( passwordArray != null ) && ( passwordArray.length > 0) ) {

						if( true == DirConfigInfo.dirType.equalsIgnoreCase("Default") ) {

								String passwordHashMD5 = "userPassword" + ";hash-md5";
					b = new BasicAttribute( passwordHashMD5,passwordArray);				
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE, b) );
						} else {
		b = new BasicAttribute("userPassword",passwordArray);				

			modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE, b) );
						}
			} else if ( (password != null) && (password.length() > 0 ) ) {

							b = new BasicAttribute("userPassword",password);				

		modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE, b) );

					}
					}
				}

					int ii=0;
				 	int si = modifylist.size();

					ModificationItem [] modList = new ModificationItem[ si ] ;
				
					Enumeration chelist = modifylist.elements();

				trace.infoTrace("Number of items for Modification "+ si);	
				while (  (chelist != null) && chelist.hasMoreElements() ) {

						modList[ii ++] =(ModificationItem) chelist.nextElement() ;
							}

					int iii=0;
					ModificationItem [] modListProfile = new ModificationItem[ modifyListProfile.size() ] ;
					Enumeration chelistProfile = modifyListProfile.elements();
				
					while (  (chelistProfile != null) && chelistProfile.hasMoreElements() ) {

						modListProfile[iii ++] =(ModificationItem) chelistProfile.nextElement() ;
							}
							
				String newDN = "";
				if ( true == sr.isRelative() ) {
					String process_name;

					 process_name = processName(sr.getName());

		newDN =  escapeJNDI(process_name) + ", " +  config.getUserBase() ;

				trace.infoTrace( "DN (relative) " + newDN );	
				}
				else {

				newDN =	processName(sr.getName());

	trace.infoTrace( "DN (absolute) " + newDN );	

					newDN = convertToBindDN(newDN);

						trace.infoTrace( "DN (Bind) " + newDN );

				}

	tries = 0;
						connectToServer = false;
						while (!connectToServer && (tries <= MAX_TRIES)){
						
							try {
								ctx.modifyAttributes(newDN , modList ) ;
								connectToServer=true;	
							}
							catch ( CommunicationException e ){
								if (tries < MAX_TRIES){
									if (tries > 0 )
										Sleep();
									makeConnection();
								}
								tries++;
							}
						}
					
						if (tries > MAX_TRIES){
							trace.errorTrace ("Could not connect to LDAP Server\n");
	
									Throwable updateFaultExceptionClass =
								new LoadException().throwLoadedException ("-1101");
							updateFaultExceptionClass.fillInStackTrace ();
							throw (updateFaultExceptionClass);
						}
				
				try {
				ctx.modifyAttributes( newDN, modListProfile );
				}
				catch ( Exception exception ) {

			trace.exceptionTrace(exception);
			trace.infoTraceError("updateUser");

					}

					answer.close() ;

				}
					else { 
							if (!DirConfigInfo.dirAccessFlag) {
				Throwable updateFaultExceptionClass =
					new LoadException().throwLoadedException ("-2000");
				updateFaultExceptionClass.fillInStackTrace ();
				throw (updateFaultExceptionClass);
							} else {
					 // we need to add the user
					 	trace.infoTrace("Adding a new User "); 

					// add user
									
				 Attribute objclass = new BasicAttribute("objectclass") ;
	
				objclass.add("top") ;

					String ocv = DirConfigInfo.userObjectClass;
				
				objclass.add(ocv);
							
				// add the names
				if (aUserDialInfo == null) aUserDialInfo = new Hashtable();
					String fname = (String) aUserDialInfo.get("FirstName");
				String mname = (String) aUserDialInfo.get("MiddleName");

					String lname =  (String) aUserDialInfo.get("LastName");

					 	String deptnum =  (String) aUserDialInfo.get("DepartmentNumber");

				 	String telnum =  (String) aUserDialInfo.get("TelephoneNumber");
	
				String u =  userId; 
					
					String mgr =  (String) aUserDialInfo.get("Manager");

						String prof = userId +"-profile" ;

				trace.infoTrace("USERPROFILE "+prof);	 

					String profb = "cn" + "=" + quoteFilter + "-profile" +", " + DirConfigInfo.profileBase;
					newAttrs.put("Owner",userId);

		int p = updateUserProfileBulk( ctx,  userId, prof , newAttrs, profb );
		
		Hashtable tUserAttributes = new Hashtable ();

		if ( p == 0 ) {

					String tName = "cn";
		BasicAttribute ba1 = new BasicAttribute(tName,u);

		tUserAttributes.put(tName.toLowerCase(),"");

					tName = "mail";
		BasicAttribute ba2 = new BasicAttribute(tName,userId);					
		tUserAttributes.put(tName.toLowerCase(),"");
					
		if (!activeDirectory) {

							String tPassword = "userPassword" ;
		
						if ( ( passwordArray != null ) && ( passwordArray.length > 0 ) ) {

						if( true == DirConfigInfo.dirType.equalsIgnoreCase("Default") ) {

								String passwordHashMD5 = tPassword + ";hash-md5";
							pwAttr = new BasicAttribute( passwordHashMD5 ,passwordArray);
						} else {

							pwAttr = new BasicAttribute(tPassword,passwordArray);
						}
		} else if ( (password != null) && (password.length() > 0 ) ) {

							pwAttr = new BasicAttribute(tPassword,password);
			
		}
						
					}
					tName = "userPassword";
					tUserAttributes.put(tName.toLowerCase(),"");

		if ( (fname!= null) && (fname.length() !=0)  ) {
				tName = "givenName"; 
					ba3= new BasicAttribute(tName,fname) ;

						}
						tName = "givenName";

		tUserAttributes.put(tName.toLowerCase(),"");

		if ( (mname!= null) && (mname.length() >0)  ) {
				tName = "middleName"; 
					ba8= new BasicAttribute(tName,mname) ;

						}
						tName = "middleName";

		tUserAttributes.put(tName.toLowerCase(),"");
							 if ( (lname!= null)&& (lname.length() !=0) ) {
					tName = "sn" ;
					ba4 = new BasicAttribute(tName,lname) ;
						}
						 if ( (telnum!= null) && (telnum.length() > 0) ) {
					tName = "telephoneNumber" ;
					ba5= new BasicAttribute(tName,telnum) ;
						}
					tName = "telephoneNumber";

		tUserAttributes.put(tName.toLowerCase(),"");

						 if ( (deptnum!= null) && (deptnum.length() > 0) ) {
						
		ba6 = new BasicAttribute(departmentAttrName,deptnum) ;
						}	
						tName = departmentAttrName;
		tUserAttributes.put(tName.toLowerCase(),"");

						 if ( (mgr!= null) && (mgr.length() >0)  ) {

							String mgrDN ;
							mgrDN = getDNForUserId( mgr );

							if ((mgrDN!= null) && (!mgrDN.equals(""))) {
							mAttribute = new BasicAttribute("Manager",mgrDN) ;
							
							}
						}

String prof1 = "cn" + "=" + escapeDNAttr(userId) + "-profile" +", " + DirConfigInfo.profileBase;
		tUserAttributes.put("Manager".toLowerCase(), "");
						BasicAttribute ba9 = new BasicAttribute ("ciscoatUserProfileString",prof1) ;
							
		tUserAttributes.put("ciscoatUserProfileString".toLowerCase(), "");

							if (!DirConfigInfo.dirType.equalsIgnoreCase("ADS") ) {

							if( true == DirConfigInfo.dirType.equalsIgnoreCase("Default") ) {
							objclass.add("person") ;
	objclass.add("organizationalPerson");
							}

							objclass.add("ciscoocUser") ;

							if( true == DirConfigInfo.dirType.equalsIgnoreCase("Default") ) {
							objclass.add("dcdPerson") ;
							}
	}
					// Active Directory account control

					if ( activeDirectory ) {

						accountControlAttr = new BasicAttribute("userAccountControl", "544");
					}

					Attributes entry = new BasicAttributes();
					
					entry.put(objclass) ;
				
					entry.put(ba1) ;
					entry.put(ba2) ;
					if ( ! activeDirectory ) {
						if (pwAttr != null) {
					entry.put(pwAttr) ;

			}
		} else {
			entry.put( accountControlAttr );
		}
					if (ba3 != null) entry.put(ba3) ;
						
		if ( (DirConfigInfo.dirType.equalsIgnoreCase("ADS")) && (ba8 != null) ) {
				entry.put(ba8) ;
				} 

		if (ba4 != null) entry.put(ba4) ;
				if (ba5 != null) {
				entry.put(ba5) ;
			}
				if (ba6 != null) {

				entry.put(ba6) ;
				}
				if (mAttribute != null) {
								entry.put(mAttribute) ;
							
			}
					entry.put(ba9);

			if ( DirConfigInfo.dirType.equalsIgnoreCase("ADS") ) {

					BasicAttribute samAccName= new BasicAttribute("sAMAccountName", userId);
				entry.put(samAccName);

					tUserAttributes.put("sAMAccountName".toLowerCase(), "");
			}

			if (!tUserAttributes.containsKey ( uidAttrName.toLowerCase() ) ) {
				entry.put(new BasicAttribute(uidAttrName, userId));
			}
		
			String newDN = "cn" + "=" + quoteFilter + "," + config.getUserBase() ; 
	tries = 0;
						connectToServer = false;
						while (!connectToServer && (tries <= MAX_TRIES)){
						
							try {

					ctx.createSubcontext(newDN,entry);
								connectToServer=true;	
							}
							catch ( CommunicationException e ){
								if (tries < MAX_TRIES){
									if (tries > 0 )
										Sleep();
									makeConnection();
								}
								tries++;
							}
						}
					
						if (tries > MAX_TRIES){
							trace.errorTrace ("Could not connect to LDAP Server\n");
	
									Throwable updateFaultExceptionClass =
								new LoadException().throwLoadedException ("-1101");
							updateFaultExceptionClass.fillInStackTrace ();
							throw (updateFaultExceptionClass);
						}

						String profd = "cn" + "=" + escapeDNAttr(prof) + ", " + DirConfigInfo.profileBase;
						BasicAttribute aprof = new BasicAttribute ("ciscoatUserProfile",profd) ;
	
ModificationItem[] moditem=null;
						moditem = new ModificationItem[1]; 
						moditem[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,aprof);
						try {
						ctx.modifyAttributes(newDN , moditem );
						}
			catch ( Exception exception ) {

				trace.exceptionTrace( exception );
				trace.infoTraceError( "updateUser" );
					}
												
				trace.infoTrace("Added a new User "+  newDN +".");
		}
		else {
		ret = -1;
				trace.infoTrace("Error code received from updateUserProfile rc=" + p);
		}
						}
				}

	}	catch (Exception e) {

			System.err.println ("Could\tnot\tupdate/add user\t<" + userId + ">.");
			e.printStackTrace();
			trace.errorTrace("DN= "+DirConfigInfo.dn+" URL= "+DirConfigInfo.ldapURL);
			trace.exceptionTrace (e);	
			trace.infoTraceError ("updateUser");
			Throwable updateFaultExceptionClass =
				new LoadException().throwLoadedException ("-2100");
			updateFaultExceptionClass.fillInStackTrace ();
			throw (updateFaultExceptionClass);
		}

		trace.infoTraceExit ("updateUserBulk");

		return ret ;
	} catch (Throwable thrown) {
		throw rethrowUnchecked(thrown);
	}

}


    public boolean validateUser(String userid, String password) throws OperationError
    {
        // the loaded error is a Throwable; it is rethrown without being declared
        try {
            trace.infoTraceEnter("validateUser");
            NamingEnumeration answer = null; //objects for the search results
            String id = "";
            id = new String();
            String filter;
            SearchControls controls;

            // Blank input fails at once. In LDAP, a simple bind with an empty password counts as
            // unauthenticated, so it must never reach the bind below.
            if (userid == null || userid.trim().equals("")
                    || password == null || password.trim().equals(""))
            //Let the main environment know no one is here.
            {
                return false;
            }
            try {
                String[] ret; //set the search constraints
                controls = new SearchControls();
                ret = new String[1];
                ret[0] = "distinguishedName";
                controls.setReturningAttributes(ret);
// create the filterexpression
                filter = id + "(&" + baseFilter;
                // The user id is escaped before it goes into the filter. For example,
                // "(objectClass=person)", "uid" and "jo" give "(&(objectClass=person)(uid=jo))".
                filter = filter + "(" + uidAttrName + "=" + escapeFilter(userid) + "))";
// do the search type 2 - subtree
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                boolean haveresult = false;
                int nAttempts = 0;
                // Up to MAX_TRIES + 1 searches are made. With MAX_TRIES = 3, the attempts are 0 to
                // 3. A reconnect comes before attempts 1, 2 and 3, and a sleep only before 2 and
                // 3.
                while (!haveresult && (nAttempts <= MAX_TRIES)) {
                    try {
                        answer = ctx.search(config.getUserBase(), filter, controls);
                        haveresult = true;
                    } catch (CommunicationException exp) {
                        if (nAttempts < MAX_TRIES) {
                            if (nAttempts > 0) {
                                Sleep();
                            }
                            makeConnection();
                        }
                        nAttempts++;
                    }
                }
                // The count exceeds MAX_TRIES only when every attempt hit a
                // CommunicationException. Any other naming error leaves the loop and is mapped to
                // error 1000 below.
                if (nAttempts > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    LoadException le = new LoadException();
                    Throwable err = le.throwLoadedException("-1101");
                    // This resets the stack trace to this point, so it points here and not into
                    // the loader.
                    err.fillInStackTrace();
                    throw err;
                }

                // If several entries match, the DN of the last one is used.
                while (answer != null && answer.hasMore()) {
                    SearchResult sr = (SearchResult) answer.next();
                    //Set the base dn
                    if (sr == null) break;
                    sr.getAttributes();
// lets take the DN
                    if (sr.isRelative()) {
//Handle scoped DNs
                        String temp = sr.getName();
                        temp = processName(temp);
                        // A relative name only resolves when joined to the user base that was
                        // searched.
                        id = temp + ", " + config.getUserBase();
                        trace.infoTrace("DN (relative) " + id);
                    } else {
//If it's a fully-qualified DN(for globally-scoped DIT)
                        id = processName(sr.getName());
                        if (isLDAPURL(id)) {
//Handle urlDNs per the examples in the RFC.
                            trace.infoTrace("URL DN returned  " + id);
                            // A null result means the URL could not be parsed, which ends with
                            // error -2010.
                            id = convertToBindDN(id);
                            if (id == null) throw new OperationError(-2010,
                                    "Failed to parse dn \n");
                            trace.infoTrace("Bind DN  " + id);
                        }
                        trace.infoTrace("DN (absolute) " + id);
                    }
                } //we automatically take the last in the list since we only ask for one dn.

// Close our NamingEnumeration object
                if (answer != null && !id.equals("")) {
                    answer.close();
                } else {
                    if (answer != null) answer.close();
                    return false;
                }
// Set up the environment for creating the initial context
                Hashtable env = new Hashtable(5, 0.75f);
                env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
// Specify host and port to use for directory service
                env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
// authenticate
                env.put(Context.SECURITY_AUTHENTICATION, "simple");
// Specify the identity to use for the connection
                env.put(Context.SECURITY_PRINCIPAL, id);
// Specify the password to use for the identity
                env.put(Context.SECURITY_CREDENTIALS, password);
// Follow referrals(if returned by searches or whatever)
                env.put(Context.REFERRAL, "follow");
                // Building the context performs the bind with the found DN and the password. It is
                // closed at once because only the bind outcome matters.
                DirContext cc = new InitialDirContext(env);
//If authentication failed, an AuthenticationException will be thrown.
                cc.close();
            } catch (AuthenticationException ae) {
//Simply means we didn't authenticate for some reason.
                return false;
            } catch (OperationError oe) {
                throw oe;
            } catch (Exception e) {
                // Errors other than a failed bind or the -2010 above become OperationError 1000
                // and are not reported as false.
                trace.exceptionTrace(e);
                throw new OperationError(1000, e.getMessage());
            }
//If we got here, we authenticated properly.
            trace.infoTraceExit("validateUser");
            return true;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

	
	//-----------------------------------------------------------
	//  ***********************************************
	//  *        METHODS                              *
	//  ***********************************************
	//-----------------------------------------------------------
	

	// ******************************************************************
	// Changes/Adds a user in the directory and also set/modifies 
	// the user profile in the directory
	// ******************************************************************
	public int updateUser(String userName, String password, 
		Hashtable changes) throws Exception{
		// Returns 0 when the entry was modified or created, and -1 when a new user's profile
		// record could not be written. Other failures are thrown as load errors carrying -1101,
		// -2000 or -2100.
		try {
		
		trace.infoTraceEnter("updateUserNew");
	
		Attribute attr = null;
		String filter = "";
		
		NamingEnumeration em = null;
		SearchControls ctls = null;
		Hashtable mp = new Hashtable();
		String allDevices = "";
		Vector vctrDevices = null;
		Vector vctrExtensions = null;
		String aaPrompt = "";
		String associatedPc = "";
		String manager = "";
		
		String authProxyRights = "";
		String firstName = "";
		String middleName = "";
		String lastName = "";
		String deptNumber = "";
		String telephoneNumber = "";	
		String callPark = "";
		
		Vector modLst = new Vector();
		Vector modLst2 = new Vector();
		
		BasicAttribute middle_name = null;
		BasicAttribute first_name = null;
		BasicAttribute last_name = null;
		BasicAttribute dept_num = null;
		BasicAttribute telephone_num = null;
		BasicAttribute pass = null;
		BasicAttribute manager_name = null;
		BasicAttribute uacAttr = null;
		
		String uidString = "";
		String iaqExtension = "";
		String profileName = "";
		
		int rtcode = 0;
		int hasDeptInfo = 0; // 1 = true, 0 = false
		int hasManagerInfo = 0; // 1 = true, 0 = false
		int hasTelephoneNumberInfo = 0; // 1 = true, 0 = false
		int userPart = 0;
		int devicesEmpty = 0;  // 1 = true, 0 = false
		String userProfileDn = "";
		
		try{

			// Escape DN Special Characters in the userName
			String escapedUser = escapeDN(userName);

			//--------------------------------------------------------  
			// Look for the user in the directory
			//--------------------------------------------------------
			ctls = new SearchControls(); 
			//if an element is not provided in the array, the
			// attribute is not returned
			// Generate Array
			String attrsToGet[] = new String[8];
			// Only these attributes come back, so answer.get on any other name returns null.
			attrsToGet[0] = "ciscoatUserProfileString";  
			attrsToGet[1] = "givenName";
			attrsToGet[2] = "middleName";
			attrsToGet[3] = "sn";
			attrsToGet[4] = "telephoneNumber";
			attrsToGet[5] = "Manager";
			attrsToGet[6] = departmentAttrName;
			attrsToGet[7] = "ciscoatUserProfile";
			ctls.setReturningAttributes(attrsToGet);

			// Example, for user jdoe, uidAttrName uid and baseFilter (objectClass=person): "(&" +
			// SYSTEM_USER + "(|(cn=jdoe)(uid=jdoe))(objectClass=person))". SYSTEM_USER and
			// baseFilter are pasted in as they are, so each must be a complete parenthesized term
			// or nothing.
			filter = "(&";
			filter += SYSTEM_USER;
			filter += "(|(" + "cn" + "=" 
				+ escapeFilter(userName) + ")";
			filter += "(" + uidAttrName + "=" + escapeFilter(userName) + "))";
			String searchFilter = filter + baseFilter + ")";
			
			//-------------------------------------------------------
			// Change search scope to look at the whole tree
			//-------------------------------------------------------  
			int retry = 0;
			boolean searchSuccess = false;

			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			// Each retry loop makes up to MAX_TRIES + 1 calls. With MAX_TRIES 3, the first failure
			// reconnects at once and the second and third sleep before reconnecting. The fourth
			// failure raises retry to 4 and ends the loop. Only CommunicationException is retried;
			// any other naming error goes straight to the catch at the end.
			while (searchSuccess == false && retry <= MAX_TRIES) {
				//----------------------------------------------------
				//  Try a search
				//----------------------------------------------------
				try {
					em = ctx.search(config.getUserBase(), 
						searchFilter,ctls);
					searchSuccess = true;
				}
				//----------------------------------------------------
				// Reconnect on recoverable error
				//----------------------------------------------------
				catch (CommunicationException ce) {
					if (retry < MAX_TRIES) {
						if (retry > 0) { Sleep(); }
						makeConnection();
					}
					retry++;
				}
			}
			//----------------------------------------------------
			// Throw an exception if you have tried multiple times
			//----------------------------------------------------
			if(retry > MAX_TRIES) { 
				trace.errorTrace("Could not connect to LDAP Server\n");
				Throwable loadError = new LoadException()
					.throwLoadedException("-1101");
				loadError.fillInStackTrace();
				throw loadError;
			}
			//---------------------------------------------------------------------------
			// Generating the Modification vector - Start
			//---------------------------------------------------------------------------
			// A missing or empty changes table means there are
			// no profile values to update
			if(changes == null)
				devicesEmpty = 1;
			else if(changes.isEmpty())
				devicesEmpty = 1;
			//------------------------------------------------------

			if(devicesEmpty == 0)
			{

				trace.infoTrace("Number of elements to be changed ="+changes.size());
				//---------------------------------------------------------------
				// Check for each key
				//---------------------------------------------------------------
				String AllDevicesKey = "AllDevices";
				String ControlDevicesKey = "ControlDevices";
				String ExtensionsKey = "Extensions";
				String AAPromptKey = "AAPrompt";
				String AssociatedPCKey = "AssociatedPC";
				String ManagerKey = "Manager";				
				String IAQExtensionKey = "IAQExtension";				
				String CTIEnabledFlagKey = "ctiEnabledFlag";
				String UserLocaleKey = "UserLocale";
				
				allDevices = (String)changes.get(AllDevicesKey);
				//List of Control Devices
				vctrDevices = (Vector) changes.get(ControlDevicesKey);
				//List of Control Extentions
				vctrExtensions = (Vector) changes.get(ExtensionsKey);
				//AA Prompt
				aaPrompt = (String)changes.get(AAPromptKey);
				//Associated PC
				associatedPc = (String)changes.get(AssociatedPCKey);
				//Manager
				manager = (String)changes.get(ManagerKey);
				//IAQ Extension
				iaqExtension = (String)changes.get(IAQExtensionKey);
				
				//CTI Enabled flag
				String ctiEnabledFlag = (String)changes.get(CTIEnabledFlagKey);
				//---------------------------------------------------------------			
				trace.infoTrace("Manager ="+manager);
				//---------------------------------------------------------------			
										
				authProxyRights = (String) changes.get("AuthenticationProxyRights");
								
				// List of device profiles
				Vector vctrDeviceProfiles = (Vector) changes.get("ListOfDeviceProfiles");
				// Default device profile
				String defaultDeviceProfile = (String) changes.get("DefaultDeviceProfile");
				String PIN = (String) changes.get("PIN");
				// User Locale 
				String locale = (String) changes.get("UserLocale");
				// CallPark
				callPark = (String) changes.get("CallPark");


				//---------------------------------------------------------------
				// Update the record with this hash-table
				//---------------------------------------------------------------
				mp = new Hashtable();
				if(allDevices != null)
					mp.put(AllDevicesKey, allDevices)  ;
				if(vctrDevices != null)
					mp.put(ControlDevicesKey, vctrDevices)  ;
				if(vctrExtensions != null)
					mp.put(ExtensionsKey, vctrExtensions)  ;
				if(iaqExtension != null)
					mp.put(IAQExtensionKey, iaqExtension)  ;
				if(aaPrompt != null)
					mp.put(AAPromptKey, aaPrompt)  ;
				if(associatedPc != null)
					mp.put(AssociatedPCKey, associatedPc)  ;
				if(ctiEnabledFlag != null)
					mp.put(CTIEnabledFlagKey, ctiEnabledFlag) ;
				// CallPark
				if(callPark != null)
					mp.put("CallPark", callPark) ;
				//Authentication Proxy Rights
				if(authProxyRights != null)
					mp.put("AuthenticationProxyRights", 
						authProxyRights) ;
				//List of Device Profiles
				if(vctrDeviceProfiles != null)
				{
					trace.infoTrace(" List of are non NULL \n");
					mp.put("ListOfDeviceProfiles", 
						vctrDeviceProfiles) ;
				}
				else
					trace.infoTrace(" List of Device Profiles is NULL \n");
				//Default Device Profile
				if(defaultDeviceProfile != null)
					mp.put("DefaultDeviceProfile", 
						defaultDeviceProfile) ;
				//PIN			
				if(PIN != null)
					mp.put("PIN", 
						PIN) ;
				// User Locale 
				if(locale != null)
					mp.put(UserLocaleKey, locale) ;
			}

			// userPart is set only when changes holds at least one profile key. Name, phone,
			// department or manager keys alone never reach updateUserProfile.
			if (mp != null && !mp.isEmpty())
				userPart = 1;
			//------------------------------------------------------
			// Move the cursor to the beginning of the object list
			//------------------------------------------------------
			if ((em != null) && (em.hasMore())) {
				// Only the first match is used; if the cn and uid terms match different entries,
				// the others are ignored.
				SearchResult sr1 = (SearchResult)em.nextElement();
				Attributes answer = sr1.getAttributes();
				if(userPart == 1)
				{
					attr = answer.get("ciscoatUserProfileString");
					Attribute attr1 = answer.get("ciscoatUserProfile");


					// Update the user's profile record, adding the missing
					// profile pointer attributes where needed
					if(attr != null && attr1 != null)
					{
						String temp = (String) attr.get();
						int idx = temp.indexOf('=');
						// The stored value is split at its first '=' and at the first RDN of
						// profileBase, matched case-insensitively. Example: "cn=jdoe-profile,
						// ou=profiles, o=example" with profileBase "ou=profiles, o=example" gives
						// idx 2 and idx1 17. The middle part "jdoe-profile, " is escaped for JNDI,
						// and trimming plus dropping the last character leaves "jdoe-profile".
						// profileBase must contain a comma and the value must contain that RDN,
						// otherwise substring throws and the call ends with -2100.
						int idx1 = temp.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase());
						userProfileDn = temp.substring(0,idx+1) +
							escapeJNDI(temp.substring(idx+1, idx1)) +
							temp.substring(idx1);
						String tempName = temp.substring(idx+1, idx1).trim();
						profileName = removeEscDnAttr(tempName.substring(0,tempName.length()-1));
						trace.infoTrace("Profile Attribute Old & New exist ");
					}
					else if(attr != null && attr1 == null)
					{
						// Only the string form exists, so the DN form is added, unescaped, through
						// modLst2.
						String temp = (String) attr.get();
						int idx = temp.indexOf('=');
						int idx1 = temp.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase());
						userProfileDn = temp.substring(0,idx+1) +
							escapeJNDI(temp.substring(idx+1, idx1)) +
							temp.substring(idx1);
						String tempDN =  temp.substring(0,idx+1) +
							temp.substring(idx+1, idx1) +
							temp.substring(idx1);
						String tempName = temp.substring(idx+1, idx1).trim();
						profileName = removeEscDnAttr(tempName.substring(0,tempName.length()-1));
						trace.infoTrace("Profile Attribute New exist ");
						modLst2.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,
							new BasicAttribute("ciscoatUserProfile",tempDN)));
					}
					else if(attr == null && attr1 != null)
					{
						// Only the DN form exists, so the profile name is parsed from it and it is
						// copied into the string form through modLst.
						String temp = (String) attr1.get();
						int idx = temp.indexOf('=');
						int idx1 = temp.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase());
						userProfileDn = temp.substring(0,idx+1) +
							escapeJNDI(temp.substring(idx+1, idx1)) +
							temp.substring(idx1);
						String tempDN =  temp.substring(0,idx+1) +
							temp.substring(idx+1, idx1) +
							temp.substring(idx1);
						String tempName = temp.substring(idx+1, idx1).trim();
						profileName = removeEscDnAttr(tempName.substring(0,tempName.length()-1));
						modLst.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,
							new BasicAttribute("ciscoatUserProfileString",tempDN)));
						trace.infoTrace("Profile Attribute Old exist ");
					}
					else if(attr == null && attr1 == null)
					{
						// Neither form exists, so both point at a new "<userName>-profile" entry,
						// e.g. cn=jdoe-profile, <profileBase>. The stored values use escapeDNAttr,
						// while the DN handed to updateUserProfile uses escapeDN.
						profileName =  userName + "-" + "profile";
						userProfileDn = "cn" + "=" 
							+ escapeDN(profileName)  + ", " 
							+ DirConfigInfo.profileBase;
						String tempOID = "cn" + "=" 
							+ escapeDNAttr(profileName)  + ", " 
							+ DirConfigInfo.profileBase;
						trace.infoTrace("Profile Attribute Old & New doesnot exist ");
						modLst.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,
							new BasicAttribute("ciscoatUserProfileString", tempOID)));
						modLst2.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,
							new BasicAttribute("ciscoatUserProfile",tempOID)));
						// The extra object class is added only when the type is neither ADS nor
						// Default.
						if(!DirConfigInfo.dirType.equalsIgnoreCase("ADS") && !DirConfigInfo.dirType.equalsIgnoreCase("Default"))
						{
							modLst.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,
								new BasicAttribute("objectclass", "ciscoocUser")));
						}
					}
					// Owner always comes from userName; mp copies only the listed keys, so changes
					// cannot supply it.
					mp.put("Owner", userName);
					updateUserProfile(ctx, userName, profileName, mp, userProfileDn);
				}

				// Without dirAccessFlag only the profile record is written. Names, phone, manager,
				// department and password stay as they are.
				if(DirConfigInfo.dirAccessFlag) {
					if(devicesEmpty == 0) {
						firstName = (String) changes.get("FirstName");
						middleName = (String) changes.get("MiddleName");
						
						trace.infoTrace(" Middle Name ="+middleName);

						lastName = (String) changes.get("LastName");

						telephoneNumber = (String) changes.get("TelephoneNumber");
						trace.infoTrace(" telephoneNumber =\""+telephoneNumber+"\"");
						if(telephoneNumber != null)	hasTelephoneNumberInfo = 1;

						deptNumber = (String) changes.get("DepartmentNumber");
						trace.infoTrace(" departmentNumber =\""+deptNumber+"\"");
						if(deptNumber != null)	{
							trace.infoTrace(" Department Number ="+deptNumber);
							hasDeptInfo = 1;
						}

						manager = (String) changes.get("Manager");
						trace.infoTrace(" Manager ="+"\""+manager+"\"");
						if(manager != null)	
						{
							trace.infoTrace(" Manager Available ="+manager);
							hasManagerInfo = 1;
						}
						
						if(firstName != null) {

							attr = answer.get("givenName");
							// A null name leaves givenName untouched. A non-empty one is a
							// REPLACE, which also creates the attribute when absent. An empty one
							// removes it only when the entry has it, since LDAP rejects removing a
							// missing attribute.
							if(firstName.length() > 0) {
								first_name = new BasicAttribute("givenName",firstName);
								modLst.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,first_name));									
							}else if(attr != null && firstName.length() == 0)
							{
								first_name = new BasicAttribute("givenName");
								modLst.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,first_name));
							}
						}

						// middleName is maintained only on ADS; elsewhere the MiddleName key is
						// read and ignored.
						if(DirConfigInfo.dirType.equalsIgnoreCase("ADS") == true && middleName != null) {

							trace.infoTrace("Active Directory Middle name Found ="+middleName);					
							attr = answer.get("middleName");
							if(attr != null && middleName.length() > 0) {
								middle_name = new BasicAttribute("middleName",middleName);
								modLst.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,middle_name));
							}
							else if(attr != null && middleName.length() == 0)
							{
								middle_name = new BasicAttribute("middleName");
								modLst.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,middle_name));
							}
							else if(attr == null && middleName.length() > 0) {
								middle_name = new BasicAttribute("middleName",middleName);
								modLst.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,middle_name));
							}
						
						}

						if(lastName != null) {
							trace.infoTrace("Last Name Found ="+lastName);
							attr = answer.get("sn");
							if(lastName.length() > 0) {
								last_name = new BasicAttribute("sn",lastName);					
								modLst.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,last_name));
							}
							else if(attr != null && lastName.length() == 0)
							{
								last_name = new BasicAttribute("sn");					
								modLst.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,last_name));
							}
							
						}							

						if(hasTelephoneNumberInfo != 0) {
							attr = answer.get("telephoneNumber");
							// Same rule as the names, with an explicit ADD when the attribute is
							// absent; an empty value on an absent attribute does nothing.
							if(telephoneNumber != null) {
								if(attr != null && telephoneNumber.length() > 0) {							
									trace.infoTrace("Telephone Number(Replace) ="+telephoneNumber);							
									telephone_num = new BasicAttribute("telephoneNumber",telephoneNumber);
									modLst.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,telephone_num));
								}
								else if(attr != null && telephoneNumber.length() == 0) {
									trace.infoTrace("Telephone Number(Remove) ");
									telephone_num = new BasicAttribute("telephoneNumber");
									modLst.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,telephone_num));							
								}
								else if(attr == null && telephoneNumber.length() > 0){
									trace.infoTrace("Telephone Number(ADD) ="+telephoneNumber);
									telephone_num = new BasicAttribute("telephoneNumber",telephoneNumber);
									modLst.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,telephone_num));
								}
							}
		 
						}

						if(hasManagerInfo != 0 && manager != null) {

							trace.infoTrace("Manger = "+manager);
																				
							String DNManager;

							// Manager holds a user name, not a DN. It is resolved through
							// getUserInfo and the first match's escaped DN is stored. A blank
							// name, or one that finds nobody, clears Manager.
							if(manager.trim().length() != 0)
							{
								// Look up the manager's DN
								Enumeration emMgrInfo = getUserInfo(manager,true,true).elements();
								if(emMgrInfo.hasMoreElements()){
									DNManager = ((DirUserInfo) emMgrInfo.nextElement()).getLDAPEscapedDN();
								}
								else
								{
									DNManager = "";
									trace.infoTrace("Manager Dn not found ..\n");
								}
								trace.infoTrace("MangerDN =  "+DNManager);
							}
							else
							{
								DNManager = "";
							}
							
							if(DNManager.equalsIgnoreCase("") == true) { 
								trace.infoTrace("Manager (REMOVE) ");
								manager_name = new BasicAttribute("Manager");
								if(answer.get("Manager") != null) modLst.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,manager_name)); 
							
							}
							else if(answer.get("Manager") != null){																		
								trace.infoTrace("Manager (REPLACE) "+DNManager);
								manager_name = new BasicAttribute("Manager",DNManager);
								modLst.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,manager_name));
							}
							else if(manager.length() > 0) {
								trace.infoTrace("Manager (ADD) "+DNManager);						
								manager_name = new BasicAttribute("Manager",DNManager);
								modLst.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,manager_name));
							}
						}	

						if(hasDeptInfo != 0) {

							attr = answer.get(departmentAttrName);
							if(attr != null && deptNumber != null && deptNumber.length() > 0) {							
								trace.infoTrace("departmentNumber (REPLACE) "+departmentAttrName+ " " +deptNumber);							
								dept_num = new BasicAttribute(departmentAttrName,deptNumber);
								modLst.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,dept_num));
							}
							else if(attr != null && (deptNumber == null || deptNumber.length() == 0)) {
								trace.infoTrace("departmentNumber (REMOVE) "+departmentAttrName+ " " +deptNumber);
								dept_num = new BasicAttribute(departmentAttrName);
								modLst.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,dept_num));							
							}
							else if(attr == null && deptNumber != null && deptNumber.length() > 0){
								trace.infoTrace("departmentNumber (ADD) "+departmentAttrName+ " " +deptNumber);
								dept_num = new BasicAttribute(departmentAttrName,deptNumber);
								modLst.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,dept_num));
							}
		 
						}
					}
						
					// The password is replaced even when changes is empty, but never when
					// activeDirectory is set or the value is blank. It is sent as UTF-8 bytes.
					if(activeDirectory == false && password != null && password.trim().equals("") == false) {
						trace.infoTrace("Password (Replace) ");
						byte oldPwd[] = password.getBytes("UTF8");
						pass = new BasicAttribute("userPassword",oldPwd);
						modLst.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,pass));
					}
				}
					
				// The arrays keep list order, which is the order the modifications are sent in.
				ModificationItem[] mods1_temp1 = new ModificationItem[modLst.size()];
				int idx = 0;
				Enumeration as = modLst.elements();
				while(as != null && as.hasMoreElements() == true){
					mods1_temp1[idx] = (ModificationItem)as.nextElement();
					idx++;
				}
					
				ModificationItem[] mods2_temp_2 = new ModificationItem[modLst2.size()];
				int idx1 = 0;
				Enumeration as1 =modLst2.elements();
				while(as1 != null && as1.hasMoreElements() == true){
					mods2_temp_2[idx1] = (ModificationItem)as1.nextElement();
					idx1++;
				}
					
				String tmpDN;
				// Relative names lie under the user base, so the DN is rebuilt from it; absolute
				// names are turned into a bind DN instead.
				if(sr1.isRelative() == true) { 
					String tmpNme =  sr1.getName();
					tmpDN = escapeJNDI(processName(tmpNme)) + 
						", " + config.getUserBase();					
					trace.infoTrace("DN (relative) "+tmpDN);
				}
				else {
					String tmpNme = processName(sr1.getName());
					trace.infoTrace("DN (absolute) "+tmpNme);
					tmpDN = convertToBindDN(tmpNme);
					trace.infoTrace("DN (Bind) "+tmpDN);
				}
					
					
				// The counters are reset so the modify gets its own full set of retries.
				retry = 0;
				searchSuccess = false;
				while (searchSuccess == false && retry <= MAX_TRIES)
				{
					try
					{
						ctx.modifyAttributes(tmpDN, mods1_temp1); 
						searchSuccess = true;	
					}
					catch (CommunicationException ce)
					{
						if(retry < MAX_TRIES)
						{
							if(retry > 0) Sleep();
							makeConnection();
						}
						retry++;				   	
					} 	
				} // end of while
				if(retry > MAX_TRIES)
				{ 
					trace.errorTrace("Could not connect to LDAP " +
						"Server\n");
					Throwable loadError = new LoadException().throwLoadedException("-1101");
					loadError.fillInStackTrace();
					throw loadError;
				}
				try 
				{	
					// The DN-form pointer goes in a separate call after the main modifications, so
					// a rejection of it is only traced and cannot stop the changes already
					// applied.
					ctx.modifyAttributes(tmpDN, mods2_temp_2); 
				}
				catch(Exception e){
					trace.exceptionTrace(e);
					trace.infoTraceError("updateUser");
				}

				// Closed only on the update path; the add path runs when the search yielded
				// nothing to read.
				em.close();
			}
			else { // add a user 
				// Adding needs directory access; without it, a user the search did not find is an
				// error rather than a new entry.
				if(DirConfigInfo.dirAccessFlag == false) {
					Throwable loadError = new LoadException()
						.throwLoadedException("-2000");
					loadError.fillInStackTrace();
					throw loadError;
				}
				trace.infoTrace("Adding a new User ");	
				Attribute objclass = new BasicAttribute("objectclass");
				objclass.add("top");
				objclass.add(DirConfigInfo.userObjectClass);
									
				if(changes == null) changes = new Hashtable();
				firstName = (String) changes.get("FirstName");
				middleName = (String) changes.get("MiddleName");
				lastName = (String) changes.get("LastName");
				deptNumber = (String) changes.get("DepartmentNumber");
				telephoneNumber = (String) changes.get("TelephoneNumber");

				uidString = userName;

				manager = (String) changes.get("Manager");

				// Example: user jdoe gives profile name "jdoe-profile" and DN "cn=jdoe-profile, "
				// followed by profileBase.
				String temp =  userName + "-" + "profile";
				trace.infoTrace("USERPROFILE "+temp);
				String tempDN = "cn" + "=" 
					+ escapedUser + 
					"-profile"
					+ ", " 
					+ DirConfigInfo.profileBase;
				// create a new userProfile record in ciscoatUserProfile Object
				mp.put("Owner", userName);
				// The profile record is written before the user entry. A non-zero result skips
				// creating the entry, and the method returns -1.
				int flag = updateUserProfile(ctx, userName, temp, mp, tempDN);

				// Names of the attributes added to the new entry
				Hashtable mhtAttrs = new Hashtable();

				if(flag == 0)
				{
					Attribute cn_name = new BasicAttribute("cn",uidString);
					mhtAttrs.put("cn".toLowerCase(),"");

					Attribute mail_attr = new BasicAttribute("mail",userName);
					mhtAttrs.put("mail".toLowerCase(),"");
					if(password != null && password.length() > 0) {
						byte[] encPwd = password.getBytes("UTF8");
						pass = new BasicAttribute("userPassword",encPwd);
					}
					mhtAttrs.put("userPassword".toLowerCase(),"");
					if(firstName != null && firstName.length() > 0)	
						first_name = new BasicAttribute("givenName",firstName);
					mhtAttrs.put("givenName".toLowerCase(),"");
					if(middleName != null && middleName.length() > 0)	
						middle_name = new BasicAttribute("middleName",middleName);
					mhtAttrs.put("middleName".toLowerCase(),"");
					if(lastName != null && lastName.length() > 0)	
						last_name = new BasicAttribute("sn",lastName);
					if(telephoneNumber != null && telephoneNumber.length() > 0)	
						telephone_num = new BasicAttribute("telephoneNumber",telephoneNumber);
					mhtAttrs.put("telephoneNumber".toLowerCase(),"");
					if(deptNumber != null && deptNumber.length() > 0)	
						dept_num = new BasicAttribute(departmentAttrName,deptNumber);
					mhtAttrs.put(departmentAttrName.toLowerCase(),"");
					if(manager != null && manager.length() > 0)					
					{
						// A manager whose DN cannot be found is left out rather than failing the
						// add.
						String returnedDN = getDNForUserId(manager);
						
						if(returnedDN != null && !returnedDN.equals(""))
						{
							manager_name = new BasicAttribute("Manager",returnedDN);
						}
					}					
					String profileString = "cn" + "=" +escapeDNAttr(userName)+"-profile"+", "  +DirConfigInfo.profileBase;
					mhtAttrs.put("Manager".toLowerCase(),"");

					Attribute auth_profile = new BasicAttribute("ciscoatUserProfileString",profileString);
					mhtAttrs.put("ciscoatUserProfileString".toLowerCase(),"");

					// extra object classes for directories other than Active Directory
					if(!DirConfigInfo.dirType.equalsIgnoreCase("ADS"))
					{
						// Object classes beyond top and userObjectClass: none on ADS; person,
						// organizationalPerson, ciscoocUser and dcdPerson on Default; ciscoocUser
						// alone on any other type.
						if(DirConfigInfo.dirType.equalsIgnoreCase("Default") == true)
						{
							objclass.add("person");
							objclass.add("organizationalPerson");
						}

						objclass.add("ciscoocUser");

						if(DirConfigInfo.dirType.equalsIgnoreCase("Default") == true)
						{
							objclass.add("dcdPerson");
						}
					}

					
					if(true == activeDirectory) {
						// set the account control flags so the new account is
						// enabled and does not require a password
						uacAttr = new BasicAttribute("userAccountControl", "544" );
					}
					Attributes matts = new BasicAttributes();
					
					matts.put(objclass);
					matts.put(cn_name);
					matts.put(mail_attr);
					
					// userPassword is written only when activeDirectory is off and a password was
					// given; Active Directory entries get userAccountControl instead.
					if(activeDirectory == false) // Conditional addition
					{
						if(pass != null)
							matts.put(pass);
					}
					else
					{
						matts.put(uacAttr);
					}
					
					if(first_name != null)					
						matts.put(first_name);
					
					// middleName is added only on ADS, matching the update path.
					if(DirConfigInfo.dirType.equalsIgnoreCase("ADS")
						&& middle_name != null)					
						matts.put(middle_name);		
					
					if(last_name != null)					
						matts.put(last_name);
					
					if(telephone_num != null)					
						matts.put(telephone_num);
					
					if(dept_num != null)					
						matts.put(dept_num);
					
					if(manager_name != null)					
					{
						matts.put(manager_name);	
					}
				
					matts.put(auth_profile);	

					if(DirConfigInfo.dirType.equalsIgnoreCase("ADS"))
					{
						matts.put(new BasicAttribute("sAMAccountName",userName));
						mhtAttrs.put("sAMAccountName".toLowerCase(),"");
					}						

					if(mhtAttrs.containsKey(uidAttrName.toLowerCase()) == false) { matts.put(new BasicAttribute(uidAttrName,userName)); }
							
					// The new entry is named by cn under userCreationBase, e.g.
					// cn=jdoe,<userCreationBase>, whatever base the search used.
					String userDn =  "cn" + "=" + escapedUser
						+ "," + DirConfigInfo.userCreationBase;
					trace.infoTrace("User is being create at DN ="+userDn);
					retry = 0;
					searchSuccess = false;

					while (searchSuccess == false 
						&& retry <= MAX_TRIES) {

						try {
							ctx.createSubcontext(userDn, matts); 
							searchSuccess = true;	
						} 
						catch (CommunicationException ce) {
							if(retry < MAX_TRIES) {
								if(retry > 0) Sleep();
								makeConnection();
							}
							retry++;				   	
						} 	

					} // end of while
					
					if(retry > MAX_TRIES) { 
						trace.errorTrace("Could not connect to LDAP " 
							+ "Server\n");
						Throwable loadError = new LoadException().
							throwLoadedException("-1101");
						loadError.fillInStackTrace();
						throw loadError;
					}		
					// Add the profile pointer to the new user entry
					String profile_name =  "cn" + "=" + escapeDNAttr(temp) + 
						", " + DirConfigInfo.profileBase;

					// The DN-form pointer is added after creation in its own call. If it is
					// rejected, this is only traced and the user still counts as added.
					BasicAttribute user_auth_profile = new BasicAttribute("ciscoatUserProfile",profile_name);
					
					ModificationItem[] mods = new ModificationItem[1];
					mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, user_auth_profile);
					
					try {
						ctx.modifyAttributes(userDn, mods);
					}
					catch(Exception e){
						trace.exceptionTrace(e);
						trace.infoTraceError("updateUser");
					}
					
					trace.infoTrace("Added a new User " +userDn +".");
				}
				else {
					rtcode = -1;
					trace.infoTrace("Error code received from updateUserProfile rc="+flag);
				}
			}
			// Generating Modification Vector - End
		}
		catch(Exception e){
			// The load errors thrown above (-1101, -2000) leave with their own code. Every other
			// exception reaching here, including malformed profile values and unretried naming
			// errors, is logged and rethrown as load error -2100.
			if("-1101".equals(e.getMessage()) || "-2000".equals(e.getMessage()))
				throw e;
			System.err.println("Could\tnot\tupdate/add user\t<"+userName+">.");
			e.printStackTrace();

			trace.errorTrace("DN= "+DirConfigInfo.dn+" URL= "+DirConfigInfo.ldapURL);
			trace.exceptionTrace(e);
			trace.infoTraceError("updateUser");
			Throwable loadError = new LoadException().throwLoadedException("-2100");
			loadError.fillInStackTrace();
			throw loadError;
		}
	
		trace.infoTraceExit("updateUser");
		return rtcode;
		}
		catch (Throwable throwable) {
			throw rethrowUnchecked(throwable);
		}
	}

  /* *************************************************************
   * getAllARTMAManagers
   * this function looks up all the managers that have assistants
   * configured in the LDAP directory and returns their user info,
   * preceded by an entry telling whether the size limit was hit.
   ************************************************************* */
  public Vector getAllARTMAManagers() throws OperationError
  {
    try
    {
      trace.infoTraceEnter("getAllARTMAManagers ");

      NamingEnumeration e1 = null;
      SearchResult sr1 = null;
      NamingEnumeration ne = null;
      SearchResult sr = null;
      String filter = null;
      Vector<Object> managerAssistantVector = new Vector<Object>();
      Attributes attrs = null;
      Attributes attrs1 = null;
      boolean sizeLimit = false;
      trace.infoTraceEnter("getAllARTMAManagers ");

      try
      {
        SearchControls constraints = new SearchControls();
        String[] returnattr = new String[3];
        returnattr[0] = "ciscoCCNatAdminAssistant";
        returnattr[1] = "ciscoatProfileOwner";
        returnattr[2] = "ciscoatAppProfile";
        constraints.setReturningAttributes(returnattr);
        filter = "(&(objectclass=" + "ciscoocUserProfile" + ")" + "(" + "ciscoCCNatAdminAssistant"
            + "=*))";

        int retrycount = 0;
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        boolean connected = false;
        // Up to MAX_TRIES + 1 searches are made (4 with MAX_TRIES at 3). There is no pause before
        // the first reconnect. After the last failure no reconnect is tried, and retrycount passes
        // MAX_TRIES, which the check below turns into an error.
        while (!connected && retrycount <= MAX_TRIES)
        {
          try
          {
            if (!pageControlSupported)
              e1 = ctx.search(DirConfigInfo.ciscoBase, filter, constraints);
            else
              e1 = searchInternalExact(DirConfigInfo.ciscoBase, filter, constraints);
            connected = true;

          }
          catch (CommunicationException ce)
          {
            if (retrycount < MAX_TRIES)
            {
              if (retrycount > 0)
                Sleep();
              makeConnection();
            }
            retrycount++;
          }
        }
        if (retrycount > MAX_TRIES)
        {
          trace.infoTraceError("getAllARTMAManagers");
          LoadException e2;
          e2 = new LoadException();
          Throwable ge = e2.throwLoadedException("Could not reconnect to server maximum number of tries exceeded");
          ge.fillInStackTrace();
          throw(ge);
        }

        String thisProfile = "";
        // Each assistant-enabled profile gives at most one manager entry. The owner id is resolved
        // against the user base in a second search.
        while (e1 != null && e1.hasMore())
        {
          sr1 = (SearchResult)e1.next();
          attrs1 = sr1.getAttributes();
          Attribute intattr1 = attrs1.get("ciscoatProfileOwner");
          Attribute intattr = attrs1.get("ciscoatAppProfile");
          Enumeration intattr1enumvals = intattr.getAll();
          // This keeps the first profile value with "-CCNProfile" after position 0. If none
          // matches, the last value read is used.
          while (intattr1enumvals.hasMoreElements())
          {
            thisProfile = (String)intattr1enumvals.nextElement();
            if (thisProfile.indexOf("-CCNProfile") > 0)
              break;
          }
          String uid = (String)intattr1.get();

          // now we will search the user-base to get manager details
          SearchControls constraints1 = new SearchControls();
          String[] returnattr1 = new String[9];
          returnattr1[0] = uidAttrName;
          returnattr1[1] = "cn";
          returnattr1[2] = "givenName"; // Manager First Name
          returnattr1[3] = "middleName"; // Manager Middle Name
          returnattr1[4] = "sn"; // Manager Last Name
          returnattr1[5] = "telephoneNumber";
          returnattr1[6] = "Manager";
          returnattr1[7] = "ciscoatUserProfileString";
          returnattr1[8] = departmentAttrName; // Department Number


          constraints1.setReturningAttributes(returnattr1);

          // A count limit is set only when one is configured. Going over it raises
          // SizeLimitExceededException, which the outer catch turns into the "true" marker.
          if (DirConfigInfo.max_search_entries > 0)
            constraints1.setCountLimit(DirConfigInfo.max_search_entries);

          String mgrFilter = null;
          mgrFilter = 	"("+uidAttrName+"="+ escapeFilter(uid) + ")";
          mgrFilter = "(&" + mgrFilter + SYSTEM_USER + ")";

          constraints1.setSearchScope(SearchControls.SUBTREE_SCOPE);
          retrycount = 0;
          connected = false;
          while (!connected && retrycount <= MAX_TRIES)
          {
            try
            {
              if (!pageControlSupported)
                ne = ctx.search(config.getUserBase(), mgrFilter, constraints1);
              else
                ne = searchInternalExact(config.getUserBase(), mgrFilter, constraints1);
              connected = true;

            }
            catch (CommunicationException ce)
            {
              if (retrycount < MAX_TRIES)
              {
                if (retrycount > 0)
                  Sleep();
                makeConnection();
              }
              retrycount++;
            }
          }
          if (retrycount > MAX_TRIES)
          {
            trace.errorTrace("Could not connect to LDAP Server\n");
            Throwable ge = (new LoadException()).throwLoadedException("-1101");
            ge.fillInStackTrace();
            throw (ge);
          }

          String userDN = "";
          // Only the first match for the owner id is used. An owner with no user entry is skipped
          // silently.
          if (ne != null && ne.hasMore())
          {
            sr = (SearchResult)ne.next();
            // Relative names are relative to the search base, so the user base is appended to form
            // the full DN.
            if (sr.isRelative())
            {
              String tdn = processName(sr.getName());
              userDN = tdn + "," + config.getUserBase();
              trace.infoTrace("userDN (relative) " + userDN);
            }
            else
            {
              userDN = processName(sr.getName());
              trace.infoTrace("userDN (absolute) " + userDN);
            }
            attrs = sr.getAttributes();

            if (attrs != null)
            {
              DirUserInfo _guiTo = getUserAttributes(attrs);
              if (_guiTo != null)
              {
                // The DN is kept twice, once with escapes removed for display and once escaped for
                // later directory calls.
                _guiTo.setDistinguishedName(removeEscDnAttr(userDN));
                _guiTo.setLDAPEscapedDN(userDN);
                getCCNApplicationProfileDetails(thisProfile, _guiTo);
                managerAssistantVector.addElement(_guiTo);
              }
            }
          }

        } // while(e1.hasMore())
      }
      catch (SizeLimitExceededException re)
      {
        // Callers read element 0 as the size-limit flag and the rest as managers. Managers
        // collected before the limit was hit stay in the list, after the "true" marker.
        managerAssistantVector.insertElementAt(new DirUserInfo("true", "true",
            "true", "true", "true", "true", "true", "true"), 0);
        sizeLimit = true;
      }
      catch (Exception e)
      {
        trace.infoTraceError("getAllARTMAManagers ");
        throw new OperationError(-5160, "Error");
      }

      if (sizeLimit == false)
      {
        // The "false" marker goes in only when no size limit was hit, so element 0 is always a
        // flag.
        managerAssistantVector.insertElementAt(new DirUserInfo("false", "false",
            "false", "false", "false", "false", "false", "false"), 0);
      }

      trace.infoTraceExit("getAllARTMAManagers ");
      return managerAssistantVector;
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }

  // authenticate
  public boolean authenticate(String DN, String pwd)
  {
    DirContext Ctx = null;
    Hashtable env = null;

    trace.infoTraceEnter("authenticate");
    // A blank DN or password is refused before any bind, because an LDAP simple bind with an empty
    // password can succeed as an unauthenticated bind.
    if ((DN == null) ||
        (DN.trim().equals("")) ||
        (pwd == null) ||
        (pwd.trim().equals("")))
      return false;

    env = new Hashtable(5, 0.75f);
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, DN);
    env.put(Context.SECURITY_CREDENTIALS, pwd);
    env.put(Context.REFERRAL, "follow");

    try
    {
      // A successful context creation means the server accepted the credentials, so the context is
      // closed straight away. Any failure, including an unreachable server, returns false.
      Ctx = new InitialDirContext(env); // Create initial context  
      Ctx.close();
    }
    catch (Exception e)
    {
      return false;
    }

    trace.infoTraceExit("authenticate");
    return true;
  }

  // isActiveDirectory
  public boolean isActiveDirectory()
  {
    return activeDirectory;
  }

  static byte[] parseControls(Control[] controls)
      throws NamingException
  {
    int total;
    byte[] cookie = null;

    if (controls != null)
    {
      for (int i = 0; i < controls.length; i++)
      {
        if (controls[i] instanceof PagedResultsResponseControl)
        {
          PagedResultsResponseControl prrc =
              (PagedResultsResponseControl)controls[i];
          total = prrc.getResultSize();
          // A result size of 0 means the server did not report an estimate.
          if (total != 0)
          {
            System.out.println("***************** END-OF-PAGE " +
                "(result size: " + total + ") *****************\n");
          }
          else
          {
            System.out.println("***************** END-OF-PAGE " +
                "(result size: unknown) ***************\n");
          }
          cookie = prrc.getCookie();
        }
      }
    }
    // When no paged-results response control is present, an empty cookie is returned instead of
    // null. An empty cookie means no further page.
    if (cookie == null)
      return new byte[0];
    else
      return cookie;
  }

  public Vector getMAManagerInfoBySimpleFilter(Vector vctfname, Vector vctlname)
      throws OperationError
  {
    boolean firstLoop = true;
    UserHandle uhandle = null;
    Vector returnVector = new Vector();
    Enumeration enum1 = null;
    Vector tvctUserDetails = null;

    trace.infoTraceEnter("getMAManagerInfoBySimpleFilter");

    try
    {
      tvctUserDetails = getUserInfoBySimpleFilter(vctfname, vctlname);
      enum1 = tvctUserDetails.elements();

      while (enum1.hasMoreElements())
      {
        // get the uid of the manager to send it to isMAManager method for
        // determining whether this is an MA manager or not.
        DirUserInfo tempVal = (DirUserInfo)enum1.nextElement();

        // The first element from getUserInfoByFilter is its status marker and is passed through
        // unchanged. Only the later elements are checked with isMAManager.
        if (firstLoop)
        {
          // the first element is passed through unchanged
          firstLoop = false;
          returnVector.addElement(tempVal);
          continue;
        }
        uhandle = new UserHandle(tempVal.getUserId(),
            tempVal.getLDAPEscapedDN());
        if (isMAManager(uhandle))
          returnVector.addElement(tempVal);
      }
      trace.infoTraceExit("getMAManagerInfoBySimpleFilter");
      return returnVector;
    }
    catch (Exception e)
    {
      trace.infoTraceError("getMAManagerInfoBySimpleFilter");
      e.printStackTrace();
      trace.exceptionTrace(e);
    }

    throw new OperationError(-5070, "getMAManagerInfoBySimpleFilter failed ");
  }

  public Vector getUserInfoByFilter(Hashtable filterAttr) throws Exception
  {
    return getUserInfoByFilter(filterAttr, true, false);
  }

  public Hashtable getAllMAAssistants(Vector managerIds) throws OperationError
  {
    trace.infoTraceEnter("getAllMAAssistants");
    if (managerIds == null)
    {
      throw new OperationError(-5003, "Null Vector not allowed for Operation");
    }
    Hashtable ht = null;
    String AssistId = "";
    ht = new Hashtable();

    String assist = "";
    String profDN = "";

    try
    {
      Enumeration enum1 = managerIds.elements();
      Vector assistIds = null;
      while (enum1.hasMoreElements())
      {
        assistIds = new Vector();
        UserHandle us = (UserHandle)enum1.nextElement();

        String ManagerId = us.getUserId();
        profDN = getUserProfileDNFromUserId(ManagerId);
        // The profile DN is escaped for JNDI before it is used as a name.
        Attributes attrsRet = ctx.getAttributes(escapeJNDI(profDN));
        if (attrsRet == null)
        {
          trace.infoTrace("attrsRet is null for id " + ManagerId);
          continue;
        }
        Attribute attrRet = attrsRet.get("ciscoCCNatAdminAssistant");
        if (attrRet == null)
        {
          trace.infoTrace("attrRet is null for id " + ManagerId);
          continue;
        }
        Enumeration enum2 = attrRet.getAll();
        while (enum2.hasMoreElements())
        {
          assist = (String)enum2.nextElement();
          if (assist == null)
          {
            trace.infoTrace("assist is null for ManagerId " + ManagerId);
            continue;
          }
          AssistId = getUserIdForDN(escapeJNDI(assist));
          if (AssistId == null)
          {
            trace.infoTrace("Assistant Id  is null for ManagerId "
                + ManagerId);
            continue;
          }
          // The handle keeps the DN exactly as it was read from the attribute. The escaped form is
          // used only for the lookup.
          assistIds.addElement(new UserHandle(AssistId, assist));
        }
        // Each manager that has an assistant attribute gets a key, even when no assistant id could
        // be resolved. Managers whose profile has no such attribute get no key at all.
        ht.put(us, assistIds);
      }
    }
    catch (Exception ex)
    {
      trace.infoTraceError("getAllMAAssistants");
      ex.printStackTrace();
      trace.exceptionTrace(ex);
      throw new OperationError(-5040, "getAllMAAssistants failed ");
    }
    trace.infoTraceExit("getAllMAAssistants");
    return ht;
  }

  public Vector getUserInfoByFilter(Hashtable filterAttr, boolean exact) throws Exception
  {
    return getUserInfoByFilter(filterAttr, exact, false);
  }

  /**
   * Returns info for all the users that match the criteria
   * filterAttr = FirstName or LastName or UserId or DepartmentNumber
   * or RawFilter
   * Accepts null for any attribute
   */
  public Vector getUserInfoByFilter(Hashtable filterAttr, boolean exact, boolean wildcard) throws Exception
  {
    trace.infoTraceEnter("getUserInfoByFilter");
    String RawFilter = "";
    String mgrFilternum = "";
    String mgrFilterlname = "";
    String mgrFilteruid = "";
    String mgrFilterdn = "";
    int count = 0;
    Vector returnVector = null;

    Vector fname = (Vector)filterAttr.get("FirstName");
    Vector lname = (Vector)filterAttr.get("LastName");
    Vector uid = (Vector)filterAttr.get("UserId");
    Vector dept = (Vector)filterAttr.get("DepartmentNumber");
    String rawSearchFilter = (String)filterAttr.get("RawFilter");

    // A RawFilter overrides every other key. In that case count stays 0 and the switch below
    // leaves the raw filter untouched.
    if (rawSearchFilter != null)
      RawFilter = rawSearchFilter;

    else
    {
      if (fname != null && fname.size() > 0)
      {
        mgrFilternum = createSearchFilter("givenName", fname, wildcard);
        count++;
      }
      if (lname != null && lname.size() > 0)
      {
        mgrFilterlname = createSearchFilter("sn", lname, wildcard);
        count++;
      }
      if (uid != null && uid.size() > 0)
      {
        mgrFilteruid = createSearchFilter(uidAttrName, uid, wildcard);
        count++;
      }
      if (dept != null && dept.size() > 0)
      {
        // Department values are always matched without wildcards.
        mgrFilterdn = createSearchFilter(departmentAttrName, dept, false);
        count++;
      }
    }

    // A single clause is used as is, while two or more are wrapped in an AND. For example, first
    // and last name give "(&" + givenName clause + sn clause + ")". With no criteria and no raw
    // filter, the empty string is passed on.
    switch (count)
    {
    case 0:
      break;
    case 1:
      RawFilter = mgrFilternum + mgrFilterlname + mgrFilteruid + mgrFilterdn;
      break;
    default:
      RawFilter = "(&" + mgrFilternum + mgrFilterlname + mgrFilteruid + mgrFilterdn + ")";
    }

    trace.infoTrace("FILTER " + RawFilter);

    returnVector = getUserInfoHelper(RawFilter, exact);

    // The "false" marker is added only when nothing matched, so callers cannot tell an empty
    // result by size alone.
    if (returnVector.size() == 0)
      returnVector.addElement(new DirUserInfo("false", "false", "false",
          "false", "false", "false", "false", "false"));

    trace.infoTraceExit("getUserInfoByFilter");
    return returnVector;
  }

  public String removeEscDnAttr(String dn)
  {

    if ((dn == null) || ((dn.trim()).equals("")))
    {
      return dn;
    }

    String newDN = new String("");
    int i;
    int nLen = dn.length();
    char begin, end;

    for (i = 0; i < nLen - 1; i++)

    {
      begin = dn.charAt(i);

      end = dn.charAt(i + 1);

      // Only a backslash followed by a character listed in vctLDAPspchars is dropped. Any other
      // backslash, including a trailing one, is copied as is.
      if (begin == '\\' && vctLDAPspchars.contains(new Character(end)))
      {
        newDN = newDN + end;
        i++;
      }

      else
      {
        newDN = newDN + begin;
      }
    }

    // The loop stops one short of the end so it can peek at the next character. When the last two
    // characters form an escape pair, i ends at nLen and nothing is added here. Otherwise the
    // final character has not been copied yet. For example, "cn=a\,b" becomes "cn=a,b" if ',' is
    // in vctLDAPspchars.
    if (i == nLen - 1)
    {
      newDN = newDN + dn.substring(nLen - 1);
    }

    return newDN;

  }

  public boolean isMultiDeviceHotellingAllowed()
  {
    return DirConfigInfo.valMultiDevHotellingAllowed;
  }

  /**
   * This method gets the user id, first name, last name, contact numbers,
   * department, manager and mail of the user with the given id.
   */
  public Vector getUserDetails(String ManagerId) throws OperationError
  {
    /** Attributes retrieved from the user profile */
    String FirstName = "";
    String LastName = "";
    String DeptNumber = "";
    String uid = "";
    String Manager = "";
    String mail = "";
    /** list to hold the contact numbers for each user */
    Vector contactList = new Vector();

    trace.infoTraceEnter("getUserDetails");
    if ((ManagerId == null) || ManagerId.equals(""))
      throw new OperationError(300, "Not supported");

    Vector returnVector = new Vector();
    NamingEnumeration ne = null;
    String filter = "";
    try
    {
      SearchControls constraints1 = new SearchControls();
      String[] returnattr1 = new String[7];
      returnattr1[0] = uidAttrName;
      returnattr1[1] = "givenName";
      returnattr1[2] = "sn";
      returnattr1[3] = "mail";
      returnattr1[4] = "telephoneNumber";
      returnattr1[5] = "Manager";
      returnattr1[6] = departmentAttrName;

      constraints1.setReturningAttributes(returnattr1);
      // The id is ANDed with baseFilter so only entries of the configured user kind can match.
      if (ManagerId != null && ManagerId.length() > 0)
      {
        filter += "(&" + baseFilter;
        filter += "(" + uidAttrName + "="
            + escapeFilter(ManagerId) + "))";
      }
      else
        filter = baseFilter;

      constraints1.setSearchScope(SearchControls.SUBTREE_SCOPE);
      ne = ctx.search(config.getUserBase(), filter, constraints1);
      while (ne != null && ne.hasMore())
      {
        SearchResult sr = (SearchResult)ne.next();
        Attributes attrs = sr.getAttributes();
        Attribute attr = attrs.get(uidAttrName);
        // Entries without a user id are skipped.
        if (attr == null)
          continue;
        uid = (String)attr.get();

        attr = attrs.get("givenName");
        if (attr != null)
          FirstName = (String)attr.get();
        else
          FirstName = "";

        attr = attrs.get("sn");
        if (attr != null)
          LastName = (String)attr.get();
        else
          LastName = "";


        attr = attrs.get("mail");
        if (attr != null)
        {
          mail = (String)attr.get();
          if (mail == null)
            mail = "";
        }
        else
          continue;

        attr = attrs.get("telephoneNumber");
        if (attr != null)
        {
          NamingEnumeration Enum1 = attr.getAll();
          while (Enum1 != null && Enum1.hasMore())
          {
            contactList.addElement((String)Enum1.next());
          }
          Enum1.close();
        }
        else
          contactList = new Vector();

        attr = attrs.get(departmentAttrName);
        if (attr != null)
        {
          DeptNumber = (String)attr.get();
          if (DeptNumber == null)
            DeptNumber = "";
        }
        else
          DeptNumber = "";

        attr = attrs.get("Manager");
        if (attr != null)
          Manager = (String)attr.get();
        else
          Manager = "";
        if (Manager == null)
          Manager = "";

        // Each entry gets a copy of the contact list, and the shared list is then cleared for the
        // next entry.
        DirUserInformation ui = new DirUserInformation(uid, "", FirstName,
            "", LastName, (Vector)contactList.clone(),
            DeptNumber, Manager, mail);
        contactList.removeAllElements();
        returnVector.addElement(ui);
      }
      ne.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      trace.errorTrace("User Base = " + config.getUserBase() + " Filter ="
          + filter);
      trace.exceptionTrace(e);
      trace.infoTraceError("getUserDetails");
      return returnVector;
    }
    trace.infoTraceExit("getUserDetails");
    return returnVector;
  }

  /**
   * Gets the user-ids for a given device name
   *
   * @param deviceName
   *            the name of the device for which user-ids needs to be returned
   * @return a Vector of Strings containing the user-ids
   * @throws OperationError
   *             if the operation fails
   */
  public Vector getUserIdsForDeviceName(String deviceName)
      throws OperationError
  {
    trace.infoTraceEnter("getUserIdsForDeviceName");
    if ((deviceName == null) || (deviceName.equals("")))
      throw new OperationError(300, "Not supported");
    NamingEnumeration ne = null;
    String filter = "";
    Vector returnVector = new Vector();

    try
    {
      SearchControls constraints1 = new SearchControls();
      String[] returnattr1 = new String[1];
      returnattr1[0] = "cn";
      constraints1.setReturningAttributes(returnattr1);
      filter = "(&(" + "ciscoCCNatControlDevices" + "=" + escapeFilter(deviceName) + ")" + "(objectclass="
          + "ciscoCCNocAppProfile" + "))";
      constraints1.setSearchScope(SearchControls.SUBTREE_SCOPE);
      ne = ctx.search(DirConfigInfo.profileBase, filter, constraints1);
      String uid = "";
      String cnList = "";
      int idx = 0;
      trace.infoTrace("User-ids corresponding to deviceName " + deviceName);
      while (ne != null && ne.hasMore())
      {
        SearchResult sr = (SearchResult)ne.next();
        Attributes attrs = sr.getAttributes();
        Attribute attr = attrs.get("cn");
        if (attr != null)
        {
          NamingEnumeration intattr1enumvals = attr.getAll();
          while (intattr1enumvals.hasMore())
          {
            cnList = (String)intattr1enumvals.next();
            // The user id is the part of cn before "-CCNProfile", so "jdoe-CCNProfile" gives
            // "jdoe". A cn without that suffix makes substring throw, which is reported as error
            // 350.
            idx = cnList.indexOf("-CCNProfile");
            uid = cnList.substring(0, idx);
            trace.infoTrace(uid + "\n");
            returnVector.addElement(uid);
          }
        }
      }
      ne.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      trace.exceptionTrace(e);
      trace.infoTraceError("getUserIdsForDeviceName");
      throw new OperationError(350, "Error getting the user-id "
          + "corresponding to the deviceName\n");
    }
    trace.infoTraceExit("getUserIdsForDeviceName");
    return returnVector;
  }


	/*
		Get the DN of Application Profile based 
		on the userId
	*/
	private String getApplicationProfileDN(String UserId)	
			throws Exception
	{
		// Finds the user by id and follows its profile link. Returns the first application profile
		// whose value contains "-ccnprofile".
		try {
		String userstr = "";       
		String userDN  = "";
		NamingEnumeration result = null;
		NamingEnumeration results = null;
		Attribute UserProfile = null;
		Attribute UserProfileOld = null;
		Attribute UserProfileAttr=null;
		
		trace.infoTraceEnter("getApplicationProfileDN ");
		
		try {
			 SearchControls sCtls = new SearchControls();
			 String[] returnAttribs = { "ciscoatUserProfileString","ciscoatUserProfile" };
			 String filter = "(&(objectclass="+ DirConfigInfo.userObjectClass + ")(" + 
			 				uidAttrName +"="+escapeFilter(UserId)+"))";
			 sCtls.setReturningAttributes(returnAttribs);
			 sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE); //search complete subtree
			 int counter = 0;

			 boolean found = false;
			 
			 // Each pass makes one search, and a CommunicationException reconnects and retries.
			 // With MAX_TRIES of 3 there are at most 4 searches, 3 reconnects and 2 sleeps. The
			 // first retry reconnects at once, and no reconnect follows the last failure.
			 while ((!found) && (counter <= MAX_TRIES))
			 { 
			   try
			   {
			     results = ctx.search(config.getUserBase(), filter, sCtls);
			     found = true;
			   }
			   catch (CommunicationException exp)
			   {
			     if (counter < MAX_TRIES)
			     {
			       if (counter > 0)
			       {
			         Sleep();
				   }
			       makeConnection();
		   	     }
			     counter++;
			   }
			 }
			 // A successful search leaves counter at most MAX_TRIES, so this is reached only after
			 // every attempt failed.
			 if (counter > MAX_TRIES)
		 	{
				trace.infoTraceError(("getApplicationProfileDN"));
				Throwable JNDIErrorMessage = new LoadException().throwLoadedException(new String("Could not reconnect to server " +
								   "maximum number of tries exceeded"));
          		JNDIErrorMessage.fillInStackTrace();
				throw JNDIErrorMessage;
			 }
       		// Only the first matching user is read. Further matches for the same id are ignored.
       		if(results!=null && results.hasMore()){
        		SearchResult sr = (SearchResult)results.next();
 				Attributes attrs = sr.getAttributes();
	 			UserProfile = attrs.get("ciscoatUserProfileString");
        		UserProfileOld  = attrs.get("ciscoatUserProfile");
		 		// ciscoatUserProfileString is preferred over ciscoatUserProfile, and the entry
		 		// must carry one of them.
		 		if(UserProfile!=null )
	     			UserProfileAttr=UserProfile;
				else if(UserProfileOld!=null )	
					UserProfileAttr=UserProfileOld;
			else
			{
				System.out.println("Both userProfileAttrr and userProfileAttrOld is null " );
					 throw new OperationError(-5500, "Error getting User Profile attribute\n");
			}

				userDN = (String)UserProfileAttr.get();
				if (userDN != null)
				{
					// search the user profile for its application profiles
        			userDN=escapeJNDI(userDN);
				    String[] returnsAttr = { "ciscoatAppProfile" };
					 // The second search reads only the profile entry itself, and the filter
					 // checks its object class. sCtls is reused, so the returned attributes and
					 // the scope are reset first.
					 String filterStr = "(objectclass="+ "ciscoocUserProfile" + ")";
 					 sCtls.setReturningAttributes(returnsAttr);
				
 					 sCtls.setSearchScope(SearchControls.OBJECT_SCOPE); // search base
				  	 counter = 0;
				  	  found = false;
					 
 					while ((!found) && (counter <= MAX_TRIES))
			 		{ 
							   try
							   {
								 result = ctx.search(userDN, filterStr, sCtls);
								 found = true;
							   }
							   catch (CommunicationException exp)
							   {
								 if (counter < MAX_TRIES)
								 {
										if (counter > 0)
										{
										 Sleep();
									   	  }
								    makeConnection();
    	  					      }
								 counter++;
						    }
  					}
			 		if (counter > MAX_TRIES)
					{
						trace.infoTraceError(("getApplicationProfileDN"));
						Throwable JNDIErrorMessage = new LoadException().throwLoadedException(new String("Could not reconnect to server " +
								   "maximum number of tries exceeded"));
          				JNDIErrorMessage.fillInStackTrace();
						throw JNDIErrorMessage;
			 		}

				   	if(result!=null && result.hasMore()){

					  	sr = (SearchResult)result.next();
					  	attrs = sr.getAttributes();
					  	String str = "";
					  	Attribute attr = attrs.get("ciscoatAppProfile");
				    	// If the profile entry has no ciscoatAppProfile, attr is null. The
				    	// resulting NullPointerException lands in the catch below and is reported
				    	// as an unreadable user.
				    	Enumeration att = attr.getAll();
				    	while (att.hasMoreElements()) 
						{
		      				String tempStr = (String)att.nextElement();
							trace.infoTrace("Applications Profile " + tempStr);
							// Matches case-insensitively, but only when the marker is not at the
							// very start of the value. The first matching value wins. If none
							// matches, str stays empty and is still passed to escapeJNDI.
							if (tempStr.toLowerCase().indexOf("-ccnprofile") > 0) 
			    			{
							str=tempStr;
		  					trace.infoTrace("Application Profile(used) " + str);
		  					break;
			    			}  
						}
						trace.infoTraceExit("getApplicationProfileDN");
						return escapeJNDI(str);
				   	}
				}
			}
		}
		catch (Exception ex) 
		{ 
			trace.infoTraceError(("getApplicationProfileDN"));
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			Throwable JNDIErrorMessage = new LoadException().throwLoadedException(new String("Unable to read the User from directory"));
            JNDIErrorMessage.fillInStackTrace();
			throw JNDIErrorMessage;       
		}
		trace.infoTraceExit("getApplicationProfileDN");
		// Reached when no user, no profile DN value or no profile entry is found, so callers get
		// an empty string rather than an error.
		return userstr;
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}
	public int getMaxHotelDuration()
	{
		return DirConfigInfo.valMaxHotelDuration;
	}
	private void sendNotification(String UserId,Vector deviceVector,int typeOfNotification,int typeOfMessage)
		throws	OperationError
	{
		// While notificationFlag is false, the change is only logged as a warning and the caller
		// sees no error.
		if(! notificationFlag)
		{
			trace.infoTrace("----- WARNING ---------------- WARNING ------------ WARNING \n");
			trace.infoTrace("Could not send Change Notification for userId " 
				     + UserId + " TypeOfNotification " + typeOfNotification + "  typeOfMessage= " + typeOfMessage);
			trace.infoTrace("Reason: Could not create Landerex object \n");
			return;
		}
		trace.infoTraceEnter(new String("sendNotification"));
		
		trace.infoTrace("Sending Notification for ");
		trace.infoTrace("UserId =" + UserId + " NotificationType " + typeOfNotification +"\n");
		trace.infoTrace("device Name =");
		if(deviceVector != null )
		{
			Enumeration dev = deviceVector.elements();
			while(dev.hasMoreElements())
				trace.infoTrace((String)dev.nextElement());
		}
		// The order and the boxed ints must match the parameter list of
		// LDAPUserDeviceChangeNotification, which is called by reflection.
		Object [] args = {UserId,deviceVector,new Integer(typeOfNotification),new Integer(typeOfMessage)};
		try
		{

			// Without a loaded class, the notification is dropped with only a trace line.
			if( myClass != null)
		    	myClass.LDAPUserDeviceChangeNotification.invoke(notificationObj,args);
			else
				trace.infoTraceError(("Couldnot send Notification..The object instance is null.."));
		}
	    
		catch(IllegalAccessException idex)
		{
			idex.printStackTrace();
			trace.exceptionTrace(idex);
			trace.infoTraceError(("Couldnot send Notification..IllegalAccessException"));
			throw new OperationError(50,"Unable to send notification (It might be the signatures of method are changed)");
		}
		catch(InvocationTargetException idex)
		{
			trace.infoTraceError(("java.lang.reflect.InvocationTargetException"));
			idex.printStackTrace();
			trace.exceptionTrace(idex);
			throw new OperationError(50,"Unable to send notification (Failed to invoke the method)");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			throw new OperationError(50,"Unable to send notification (General Exception)");
		}
	}
    //might throw exceptions 
	public void updateMAAssistant(UserHandle Manager,Vector Assistants)
		throws  OperationError
	{
		trace.infoTraceEnter("updateMAAssistant");
		
		String userName="";
		try
		{
			userName=Manager.getUserId();
			// Both the user id and the DN must be present and not blank, otherwise the error is
			// -5001.
			if(userName == null || Manager.getUserDN() == null)
				throw new OperationError(-5001,"Invalid UserHandle");
			if(userName.trim().length() == 0 || Manager.getUserDN().trim().length() == 0)
				throw new OperationError(-5001,"Malformed UserHandle");
			
			
			
			// A null vector is rejected, while an empty one is allowed and clears the assistants
			// below.
			if(Assistants == null)
				throw new OperationError(-5003, "Null Vector not allowed for the Operation");
		String userProfile=getUserProfileDNFromUserId(Manager.getUserId());
			
			if(userProfile == null) {
				 throw new OperationError(-5004,"updateMAAssistant failed");
			}
		
			if (userProfile.length() == 0) {
				 throw new OperationError(-5005,"updateMAAssistant failed");
			}
			int listSize =Assistants.size();
			trace.infoTraceEnter("Number of Assistants to be added " + listSize );
			Attribute atr = null;
			String st = "";
			int count = 0;
			ModificationItem[] modItems = new ModificationItem[1];
			if(listSize > 0)
			{
				int i = 0, j = 0, k = 0, remainder = 0, size = 0, times = 0;
			  
				size = Assistants.size();
				// Rounds up to whole chunks. 7 assistants with a chunk size of 3 give times 3,
				// sending 3, 3 and then the remainder 1. A chunk size of 0 throws
				// ArithmeticException here, which is reported as -5008.
				times = size/DirConfigInfo.chunkSize;
				remainder = size % DirConfigInfo.chunkSize;
				trace.infoTrace("size = " + size  );
				if( remainder > 0 )
					times = times + 1;
				trace.infoTrace("Number of Times = " + times  + " Chunk Size= " + DirConfigInfo.chunkSize);
			
				trace.infoTrace("List of assistants to be added(start) ==>");
				for (i = 0; i < times; i++)
				{
					atr = new BasicAttribute("ciscoCCNatAdminAssistant");
					k = 0;
					j = DirConfigInfo.chunkSize;

					if (i == times-1 && remainder !=0) 
					{ 
						j = remainder; 
					}

					while(k < j)
					{
						// count runs across all chunks, so it reaches size exactly when the last
						// chunk ends.
						UserHandle  landerex = (UserHandle) Assistants.elementAt(count);
						if( landerex != null)
						{
							st = landerex.getUserDN();
							atr.add(st);
							trace.infoTrace( " " + st + " " );
						}
						else
							throw new OperationError(-5006,"updateMAAssistant failed");
						k++;count++;
					}
					// The first chunk replaces the stored assistants; each later chunk adds its DNs.
					modItems[0] = new ModificationItem(i == 0 ? DirContext.REPLACE_ATTRIBUTE : DirContext.ADD_ATTRIBUTE, atr);
					ctx.modifyAttributes(escapeJNDI(userProfile), modItems);
				}
				trace.infoTrace("List of assistants to be added (end)==>");
			} else { //Attempt to clear the attribute 
			 // An empty list clears the attribute. A profile that never had it counts as done, and
			 // this early return skips the exit trace.
			 try {
					atr=new BasicAttribute("ciscoCCNatAdminAssistant");
					modItems[0]= new ModificationItem(DirContext.REMOVE_ATTRIBUTE, atr);
			  ctx.modifyAttributes(userProfile,modItems);
			  } catch (NoSuchAttributeException nsaFENew) { 
			   return;
			}
		  }  
		}
		catch(NamingException ne)
		{
			trace.infoTraceError("updateMAAssistant");
			ne.printStackTrace();  
			trace.exceptionTrace(ne);
			throw new OperationError(-5007,"updateMAAssistant failed");
			
		}
		catch(Exception ex)
		{
			trace.infoTraceError("updateMAAssistant");
			ex.printStackTrace();  
			trace.exceptionTrace(ex);
			throw new OperationError(-5008,"updateMAAssistant failed");
		}
		trace.infoTraceExit("updateMAAssistant");	
	}   
	//might throw exceptions 
	public Vector getReportingHierarchy(String userName) 
		throws OperationError
	{
		trace.infoTraceEnter("getReportingHierarchy");
		// Null or empty names are refused with 300 before any search.
		if (userName ==  null || userName.equals("")) 
		{
			throw new OperationError(300,"Not supported");
		}
		NamingEnumeration result1= null; 
		String filter="";
		Attribute fattr = null;
		Attributes attrs = null;
		SearchResult sr = null;
		String strNew = "";
		Vector supervisors=new Vector();
		String ustr=  userName;
		boolean found = false;
		try
		{
			SearchControls sCtls = new SearchControls();
			String[] returnAttribs = { "Manager", "distinguishedName" };
			sCtls.setReturningAttributes(returnAttribs);
			// Climbs the reporting chain. Each pass looks up the current user's Manager and
			// repeats with that manager's id, stopping at the first user without one, or at a
			// manager already met, which closes a loop. Ids are collected from the nearest
			// manager upward.
			do
			{
				found = false;
				filter="";
				if ((userName != null) && (userName.length() > 0))
				{
					filter = filter + "(&" + baseFilter ;
					filter = filter + "(" + uidAttrName +"="+ escapeFilter(ustr) + "))";
				}                    
				sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				result1 = ctx.search(config.getUserBase(), filter, sCtls);
				if( result1 == null)
					break;
				while ((result1 != null) && (result1.hasMore()))
				{
					sr = (SearchResult)result1.next();
					if (sr == null)
						break;
					attrs = sr.getAttributes();
		
					if (attrs == null)
						break;    
                
					fattr = attrs.get("Manager");
					if (fattr != null && fattr.get()!= null)
					{
						strNew = (String)fattr.get() ;
						strNew = escapeJNDI(strNew);
						ustr = getUserIdForDN(strNew);
						if(ustr != null && (ustr.equalsIgnoreCase(userName) || supervisors.contains(ustr)))
							break;
						if(ustr != null)
							supervisors.addElement(ustr);   
						found = true;
					}
				}
				result1.close();
			}
			while( found == true);
		}
		catch( Exception ne)
		{
			ne.printStackTrace();
			trace.errorTrace("User Base = "   + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(ne);
			trace.infoTraceError("getReportingHierarchy");
		}
		trace.infoTraceExit("getReportingHierarchy");
		return supervisors;
	}
	public String getManagerId(String userName)
		throws OperationError
	{
		trace.infoTraceEnter("getManagerId");
		NamingEnumeration result1= null; 
		String filter="";
		Attribute fattr = null;
		Attributes attrs = null;
		SearchResult sr = null;
		String str = ""; 

		if (userName ==  null || userName.equals("")) 
		{
			throw new OperationError(300,"Not supported");
		}
		try
		{
			SearchControls sCtls = new SearchControls();
			String[] returnAttribs = { "Manager"};
			sCtls.setReturningAttributes(returnAttribs);

			if ((userName != null) && (userName.length() > 0))
			{
				filter = filter + "(&" + baseFilter ;
				filter = filter + "(" + uidAttrName +"="+ escapeFilter(userName) + "))";   
			}                    
			sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			result1 = ctx.search(config.getUserBase(), filter, sCtls);
			// No matching user gives an empty string. A user without a Manager, or any lookup
			// failure, gives back userName itself.
			if( result1 != null && ! result1.hasMore() )
				return "";
			// If several entries match, the manager of the last one is returned.
			while ((result1 != null) && (result1.hasMore()))
			{
				sr = (SearchResult)result1.next();
				attrs = sr.getAttributes();
                            
				fattr = attrs.get("Manager");

				if ( fattr == null)
					return userName;
				String managerDN = (String)fattr.get();	    
				if( managerDN == null)
					return userName;
				managerDN = escapeJNDI(managerDN);
				str = getUserIdForDN(managerDN);
			}
			result1.close();
		}
		catch( Exception ne)
		{
			ne.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(ne);
			trace.infoTraceError("getUserName");    
			return userName;
		}
              
		trace.infoTraceExit("getManagerId");
		if (str.equals(""))
		{
			return userName;
		}      
		else
		{
			return str;
		}
	}
	static String convertToBindDN( String DN ) 
	{
		// Null or empty input gives null.
		if( DN == null || DN.length() == 0)
			return null;
     
		String bindDN = "";
		String predn = "ldap://";
		int ind = DN.indexOf( predn );
		bindDN = DN.substring( DN.indexOf("/" ,ind + predn.length())+1 );

		if ( bindDN.endsWith("\"")) 
			bindDN = bindDN.substring(0,bindDN.length()-1);

		return bindDN;
	}
	public Vector getUserNames(String telephoneNumber) 
	throws OperationError
	{
		trace.infoTraceEnter("getUserNames");
		NamingEnumeration result1= null; 
		String filter="";
		Attribute Attr = null;
		Attributes attrs = null;
		SearchResult sr = null;
		String fName = "";
		String lName = ""; 
		Vector names = new Vector();
		if (telephoneNumber==  null || telephoneNumber.equals("")) 
		{
			throw new OperationError(300,"Operation not supported");
		}
		try
		{

			SearchControls sCtls = new SearchControls();
			String[] returnAttribs = { "givenName", "sn" };
			sCtls.setReturningAttributes(returnAttribs);
                    
			if ((telephoneNumber != null) && (telephoneNumber.length() > 0))
			{

				filter = filter + "(&" + baseFilter ;
				filter = filter + "(" + "telephoneNumber" +"="+ escapeFilter(telephoneNumber) + "))";
			}
			else
				filter = baseFilter;
                    
			sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            
            
			result1 = ctx.search(config.getUserBase(), filter, sCtls);
               
			while ((result1 != null) && (result1.hasMore()))
			{
				sr = (SearchResult)result1.next();
				if( sr == null)
					continue;
				attrs = sr.getAttributes();
				if(attrs == null)
					continue;
				fName = "";
				lName = "";
				Attr = attrs.get("givenName");
				if(Attr != null)
					fName = (String)Attr.get();
				Attr = attrs.get("sn");
				if(Attr != null)
					lName = (String)Attr.get();
				names.addElement(new String (fName + " " + lName) );
			}

			result1.close();

		}
		catch( Exception ne)
		{
			ne.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(ne);
			trace.infoTraceError("getUserNames");   
			throw new OperationError(1003,ne.getMessage());
		}
		trace.infoTraceExit("getUserNames");
	    return names;
	}

	public boolean isMemberOfGroup(String userId,String groupName)
		throws OperationError
	{
		trace.infoTraceEnter("isMemberOfGroup");
		NamingEnumeration result1= null; 
		String str = ""; 
		String grpFilter = "";
		if (groupName ==  null || groupName.equals("")) 
		{
			throw new OperationError(300,"Not supported");
		}
		if (userId ==  null || userId.equals("")) 
		{
			throw new OperationError(300,"Not supported");
		}
		
		try
		{
			SearchControls sCtls = new SearchControls();
			String[] returnAttribs = {"member"};
			sCtls.setReturningAttributes(returnAttribs);
			String filt="";
			grpFilter = grpFilter + filt + "(&(objectclass=" + objectClassForGroup + ")";  
			grpFilter = grpFilter + "(" + "cn" + "=" + escapeFilter(groupName) + "))";     
			sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			result1 = ctx.search(config.getUserBase(), grpFilter, sCtls);
               
			// Groups are looked for under the user base first, and under groupsBase only when that
			// finds nothing.
			if ( result1 == null || (! result1.hasMore()) )
				result1 = ctx.search(DirConfigInfo.groupsBase, grpFilter, sCtls);
		
			while ((result1 != null) && (result1.hasMore()))
			{
				SearchResult sr = (SearchResult)result1.next();                      
				Attributes attrs = sr.getAttributes();                           
				Attribute	attr = attrs.get("member");
				if (attr != null)
				{
					NamingEnumeration e = attr.getAll();
					while (e.hasMore())
					{
						String strTemp;
						str = (String)e.next();
						try
						{
							// A member DN that cannot be mapped to a user id is compared as the
							// raw DN, so one stale member does not end the check.
							strTemp = getUserIdForDN(escapeJNDI(str));
						}
						catch(Exception ne)
						{
							trace.infoTrace("member Not found, or Deleted! = " + str ); 
							strTemp = str;
						}
						// The id comparison ignores case.
						if ( (strTemp != null) && (strTemp.equalsIgnoreCase(userId)) )
						{
							result1.close();
							return true;
						}
					}
				}           
			}
			result1.close();
		}
		catch (PartialResultException p)
		{
			// An incomplete result from the directory is answered as not a member rather than as
			// an error.
			return false;
		}
		catch( Exception ne )
		{
			System.err.println("Could\tnot\tupdate/add user\t<" + userId + ">."); 
			ne.printStackTrace();
			trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
			trace.exceptionTrace(ne);
			throw new OperationError(1006,ne.getMessage());
 		}
		trace.infoTraceExit("isMemberOfGroup");
		return false;
	}


	public Vector getListOfUsersForGroup(String isGroupID)
			throws OperationError {
		String membersAttr[] = { "member" };
		SearchControls searchControls = null;
		NamingEnumeration ne = null;
		String userFilter = "";
		NamingEnumeration cursor = null;
		SearchResult sr = null;
		String userId;
		Vector usersList = new Vector();

		trace.infoTraceEnter("getListOfUsersForGroup");

		if (isGroupID == null || isGroupID.equals(""))
			throw new OperationError(300, "Not supported");

		try {
			searchControls = new SearchControls();
			searchControls.setReturningAttributes(membersAttr);

			if (isGroupID != null && isGroupID.length() > 0) {
				userFilter += "(&(objectclass=" + objectClassForGroup + ")";

				userFilter = userFilter + "(" + "cn" + "=" + escapeFilter(isGroupID) + "))";
			}

			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Groups are looked up under the user base first; the groups base is searched only
			// when that finds nothing.
			cursor = ctx.search(config.getUserBase(), userFilter, searchControls);
			if (cursor == null || !cursor.hasMore())
				cursor = ctx.search(config.groupsBase, userFilter, searchControls);
			while (cursor != null && cursor.hasMore()) {
				sr = (SearchResult) cursor.next();

				Attribute members = sr.getAttributes().get("member");
				if (members != null) {
					ne = members.getAll();
					while (ne.hasMore()) {
						String member = (String) ne.next();
						try {
							// A member whose DN cannot be resolved to a user id is logged and
							// skipped; the rest of the list is still built.
							userId = getUserIdForDN(escapeJNDI(member));
						} catch (Exception e) {
							trace.infoTrace("User Not found, or Deleted! Inside Exception = " + member);
							continue;
						}
						if (userId != null) {
							usersList.addElement(userId);
						}
					}
				}
			}
			cursor.close();

		} //end of try

		catch (javax.naming.PartialResultException pe) {
			// A partial result keeps the members collected so far and goes on to the normal exit
			// trace. Other failures return the partial list as well, but without it.
			pe.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + userFilter);
			trace.exceptionTrace(pe);
			trace.infoTraceError("getListOfUsersForGroup");
		}
		catch (Exception e) {
			e.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + userFilter);
			trace.exceptionTrace(e);
			trace.infoTraceError("getListOfUsersForGroup");
			return usersList;
		} //end of catch()
		trace.infoTraceExit("getListOfUsersForGroup");
		return usersList;


	}//end of getListOfUsersForGroup()

	/**
	 * Gets the deleted elements from the previous Vector of elements in the new Vector.
	 * eg: newDevices = getDeletedDevices(oldDevices,devicesInfo);
	 * The value of newDevices Vector, will be the devices that need to be deleted.
	 */
	private Vector getDeletedDevices(Vector newDevices,
			Vector existingDevices) {
		Vector deletedDevices = new Vector();
		String tempUserId = new String();

		Enumeration enum1 = existingDevices.elements();

		if (enum1 != null) {
			while (enum1.hasMoreElements()) {
				// Returns the entries of the second argument that are absent from the first,
				// compared with equals. For example first [a,b] and second [a,c,c] give [c,c].
				tempUserId = (String) (enum1.nextElement());
				if (!newDevices.contains(tempUserId)) {
					deletedDevices.addElement(tempUserId);
				}
			} //end of while
			return deletedDevices;
		} //end of if(enum != null)
		else {
			return deletedDevices;
		}
	} //end of getDeletedDevices(Vector, Vector)





	public int getPINLength() {
		return DirConfigInfo.valPINLength;
	}
	public int getPasswordLength() {
		return DirConfigInfo.valPasswordLength;
	}
	public String getManagerPW() {
		return DirConfigInfo.encryptedpasswd;
	}

 
	public Vector getEmployeesForManager(String manager) throws OperationError {
		String uidAttr[] = { uidAttrName };
		String userFilter = "";
		String userId;
		SearchControls searchControls = null;
		NamingEnumeration cursor = null;
		SearchResult sr = null;
		Vector employeeList = new Vector();

		trace.infoTraceEnter("getEmployeesForManager");

		if (manager == null || manager.equals(""))
			throw new OperationError(300, "Not supported");

		try {
			searchControls = new SearchControls();
			searchControls.setReturningAttributes(uidAttr);

			if (manager != null && manager.length() > 0) {
				// The filter is (&<baseFilter>(Manager=<manager's DN>)), so the manager id is
				// first turned into its DN.
				userFilter += "(&" + baseFilter;
				userFilter = userFilter + "("
						+ "Manager" + "="
						+ escapeFilter(getDNForUserId(manager)) + "))";
			}

			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			cursor = ctx.search(config.getUserBase(), userFilter, searchControls);

			while (cursor != null && cursor.hasMore()) {
				sr = (SearchResult) cursor.next();
				// Every match must carry uidAttrName; a match without it makes the whole call fail
				// with 1005.
				userId = (String) ((sr.getAttributes().get(uidAttrName)).
						get());
				employeeList.addElement(userId);
			}
			cursor.close();

		} //end of try
		catch (Exception e) {
			e.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + userFilter);
			trace.exceptionTrace(e);
			trace.infoTraceError("getEmployeesForManager");
			// Any failure, including the DN lookup for the manager, is reported as 1005 with the
			// original message.
			throw new OperationError(1005, e.getMessage());
		} //end of catch()

		trace.infoTraceExit("getEmployeesForManager");
		return employeeList;
	} //end of method getEmployeesForManager

 
	public boolean isMAManager(UserHandle uh) throws OperationError {

		NamingEnumeration ne = null;
		String profileDN = "";
		String userId1 = "";
		String userId = "";
		boolean ma = true;

		trace.infoTraceEnter("isMAManager");

		try {
			// Validate UserHandle
			userId1 = uh.getUserId();
			userId = uh.getUserDN();
			if (userId1 == null || userId == null) {
				throw new OperationError((-5001), "Invalid UserHandle");
			} else if (userId1.trim().length() == 0 || userId.trim().length() == 0) {
				throw new OperationError((-5001), "Malformed UserHandle");
			}

			try {
				// A user with no resolvable profile is not a manager, so this returns false rather
				// than an error.
				profileDN = getUserProfileDNFromUserId(uh.getUserId());
			} catch (OperationError oe) {
				return false;
			}
 
			String tempDN = profileDN;
 
			Attributes attrs = ctx.getAttributes(escapeJNDI(tempDN));
			Attribute attr = attrs.get("ciscoCCNatAdminAssistant");

			if (attr == null) {
				return false;
			} else {
				// True only when ciscoCCNatAdminAssistant has at least one value.
				ne = attr.getAll();

				if (ne.hasMoreElements() == true)
					ma = true;
				else
					ma = false;
			}
			trace.infoTraceExit("isMAManager");
			return ma;

		} catch (PartialResultException e) {
			trace.infoTraceError("isMAManager");
			e.printStackTrace();
			trace.exceptionTrace(e);
			return false;
		} catch (Exception e) {
			trace.infoTraceError("isMAManager");
			e.printStackTrace();
			trace.exceptionTrace(e);
			throw new OperationError((-5060), "isMAManager failed ");
		} //end of catch
	} //end of isMAManager      


 
	public void removeMAManager(UserHandle uh, String AppID) throws OperationError {
		// Validate UserHandle
		System.out.println("ciscoBase == " + DirConfigInfo.ciscoBase);
		System.out.println("AppId == ou=" + AppID);

		trace.infoTraceEnter("removeMAManager");

		String userId1 = uh.getUserId();
		String userId = uh.getUserDN();
		if (userId1 == null || userId == null) {
			throw new OperationError((-5001), "Invalid UserHandle");
		} else if (userId1.trim().length() == 0 || userId.trim().length() == 0) {
			throw new OperationError((-5001), "Malformed UserHandle");
		}
		if (AppID == null) {
			throw new OperationError((-5101), "Failed to remove MA Manager");
		}
		// AppID is lowercased to match the lowercased DN in the check below.
		AppID = AppID.toLowerCase();
		try {
 
			Vector deleteManagers = new Vector();
			// This is called with an empty list before the application profile is removed.
			updateMAAssistant(uh, deleteManagers);

			String ccnProfileDN = removeMAApplicationProfile(uh.getUserId(), AppID);

			if (ccnProfileDN != null && ccnProfileDN.trim().length() > 2) {
 
				String ccnProfileDN1 = ccnProfileDN.toLowerCase();
				ccnProfileDN1 = ccnProfileDN1.trim();
				// The subtree is deleted only when the lowercased profile DN contains ciscoBase,
				// "ou=ccn" and "ou=<AppID>". This keeps recursiveDel inside the application
				// branch; AppID was lowercased above so this comparison matches.
				if (ccnProfileDN1.indexOf(DirConfigInfo.ciscoBase.toLowerCase()) >= 0 && ccnProfileDN1.indexOf("ou=ccn") >= 0 && ccnProfileDN1.indexOf("ou=" + AppID) >= 0) { //safe test

					trace.infoTrace("Calling Recursive Delete ....");
					recursiveDel(escapeJNDI(ccnProfileDN));
					trace.infoTrace("Recursive Delete successful....");

				}
			}

		} //end of try
		catch (Exception e) {
			trace.infoTraceError("removeMAManager");
			e.printStackTrace();
			trace.exceptionTrace(e);
			// Any failure after validation is reported as 5100.
			throw new OperationError(5100, "removeMAManager ");
		} //end of catch
		trace.infoTraceExit("removeMAManager");
		return;
	} //end of remove MAManager  


	/*
	 *Method to delete the user This also deletes the userProfile
	 * 
	 */
	public void deleteUser(String isUserName) throws Exception {
		String searchFilter = "";
		NamingEnumeration cursor = null;
		SearchResult sr = null;

		trace.infoTraceEnter("deleteUser");

		/* Check if directory access is configured to true */
		if (DirConfigInfo.dirAccessFlag != true) {
			LoadException le = new LoadException();
			System.out.println("Throwing Com Fail Exception \n");
			Throwable exception = le.throwLoadedException("-2600");
			exception.fillInStackTrace();
			throw (Exception)exception;
		}



		String userProfileDN = "";

		try {

			SearchControls searchControls = new SearchControls();

			String attrs[] = { "ciscoatUserProfileString", "ciscoatUserProfile" };
			searchControls.setReturningAttributes(attrs);
			searchFilter += "(&" + baseFilter;
			searchFilter = searchFilter + "(" + uidAttrName + "="
					+ escapeFilter(isUserName) + "))";
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			int counter = 0;
			boolean connectFailure = true;
			// Retry rule: with MAX_TRIES 3 there are up to 4 attempts. Reconnect happens after
			// each of the first 3 failures, with a Sleep before the 2nd and 3rd reconnect. The 4th
			// failure leaves counter at 4 and reports -1101. Only CommunicationException is
			// retried; any other exception leaves the loop at once.
			while (connectFailure == true && counter <= MAX_TRIES) {
				try {
					cursor = ctx.search(config.getUserBase(), searchFilter, searchControls);
					connectFailure = false;
				} catch (CommunicationException _ce) {
					if (counter < MAX_TRIES) {
						if (counter > 0) {
							Sleep();
						}
						makeConnection();
					}
					counter++;
				}
			}
			if (counter > MAX_TRIES) {
				trace.errorTrace("Could not connect to LDAP Server\n");
				LoadException le = new LoadException();
				Throwable exception = le.throwLoadedException("-1101");
				exception.fillInStackTrace();
				throw (Exception)exception;
			}


			if (cursor != null && cursor.hasMore() == true) {
				sr = (SearchResult) cursor.nextElement();
				Attributes tempAttrs = sr.getAttributes();
				Attribute appattr = tempAttrs.get("ciscoatUserProfileString");
				Attribute appattr1 = tempAttrs.get("ciscoatUserProfile");
				String userProfileValue = "";
				//always prefer ciscoUserProfileString over the ciscoUserProfile
				if ((appattr != null && appattr1 != null) || (appattr != null && appattr1 == null)) {
					userProfileValue = (String) (appattr.get());
					// The profile name lies between the first '=' and the first RDN of
					// profileBase, with the trailing comma dropped. With profileBase
					// "ou=profiles,o=x" and the value "cn=jdoe-profile,ou=profiles,o=x", the
					// result is "jdoe-profile". If the value lacks that RDN or profileBase has no
					// comma, substring throws and the call fails with -2700.
					String userProfileTemp = userProfileValue.substring(userProfileValue.indexOf('=') + 1, userProfileValue.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase()));
					userProfileTemp = userProfileTemp.trim();
					userProfileDN = userProfileTemp.substring(0, userProfileTemp.length() - 1);
					userProfileDN = removeEscDnAttr(userProfileDN);
				} else if (appattr == null && appattr1 != null) {
					userProfileValue = (String) (appattr1.get());
					String userProfileTemp = userProfileValue.substring(userProfileValue.indexOf('=') + 1, userProfileValue.toLowerCase().indexOf(DirConfigInfo.profileBase.substring(0, DirConfigInfo.profileBase.indexOf(",")).toLowerCase()));
					userProfileTemp = userProfileTemp.trim();
					userProfileDN = userProfileTemp.substring(0, userProfileTemp.length() - 1);
					userProfileDN = removeEscDnAttr(userProfileDN);
				}
				// No profile attribute: fall back to the default profile name
				else if (appattr == null && appattr1 == null) {
					userProfileDN = isUserName + "-profile";
				}

				// Manager/assistant roles, group memberships and the profile are removed before
				// the user entry itself is destroyed below.
				UserHandle uh = getUserHandleFromUserId(isUserName);
				if (isMAManager(uh) == true) {
					removeMAManager(uh, "MA");
				}
				if (isMAAssistant(uh) == true) {
					removeMAAssistant(uh, "MA");
				}
				delUserFromAllGroups(isUserName);

				deleteUserProfile(ctx, isUserName, userProfileDN);

				String userDN = "";

				// A relative result name is joined to the user base to form the full DN.
				if (sr.isRelative() == true) {
					String srName = sr.getName();
					userDN = escapeJNDI(processName(srName)) + ", " + config.getUserBase();
					trace.infoTrace("DN (relative ) " + userDN);

				} else {
					userDN = escapeJNDI(processName(sr.getName()));
					trace.infoTrace("DN (absolute ) " + userDN);
				}

				counter = 0;
				connectFailure = true;
				while (connectFailure == true && counter <= MAX_TRIES) {
					try {
						ctx.destroySubcontext(userDN);
						connectFailure = false;
					} catch (CommunicationException _ce) {
						if (counter < MAX_TRIES) {
							if (counter > 0) {
								Sleep();
							}
							makeConnection();
						}
						counter++;
					}
				}
				if (counter > MAX_TRIES) {
					trace.errorTrace("Could not connect to LDAP Server\n");
					LoadException le = new LoadException();
					Throwable exception = le.throwLoadedException("-1101");
					exception.fillInStackTrace();
					throw (Exception)exception;
				}
			}

			// When no user matches, nothing above is deleted, yet the user_info subtree below is
			// still removed and the notification still sent.
			cursor.close();

			/* Delete the user_info entry added to the user_info branch of the directory */
			String subDN = "ou=" + escapeDN(isUserName) + "_info, ou=user_info, " + DirConfigInfo.ccnBase;
			recursiveDel(subDN);

			sendNotification(isUserName, null, 8, 3);

		} //end of try 
		catch (Exception e) {
			System.err.println("Could\tnot\tdelete user\t<" + isUserName + ">.");
			e.printStackTrace();
			trace.errorTrace("DN= " + DirConfigInfo.dn +
					" URL= " + DirConfigInfo.ldapURL);
			trace.exceptionTrace(e);
			LoadException le = new LoadException();
			System.out.println("Throwing Com Fail Exception \n");
			Throwable exception = le.throwLoadedException("-2700");
			exception.fillInStackTrace();
			throw (Exception)exception;
		} //end of catch

		trace.infoTraceExit("deleteUser");
	} //end of deleteUser

	////Private method.
	private boolean authenticateUser(String principalId, String credential) {
		DirContext tempCtx = null;
		String userDN = new String();
		Vector userIdVector = new Vector();
		Vector tempDNVector = new Vector();

		trace.infoTraceEnter("authenticateUser");
		try {
			// Make sure the input is not null or empty
			if (principalId == null || principalId.trim().equals(""))
				return false;
			else if (credential == null || credential.trim().equals(""))
				return false;
			else {
				userIdVector.addElement(principalId);
				tempDNVector = getDNForUserId(userIdVector);
				Enumeration enum1 = tempDNVector.elements();
				// Only the first DN found for the user id is used for the bind.
				if (enum1.hasMoreElements())
					userDN = (String) enum1.nextElement();

			}
			//Using the userID to get the DN
		} catch (Exception e) {
			// A failed DN lookup returns false without an exit trace.
			return false;
		}

		// An empty DN would make the bind anonymous
		if (userDN == null || userDN.trim().equals(""))
			return false;

		Hashtable env = new Hashtable(5, 0.75f);
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
		// Use simple authentication
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, userDN);
		env.put(Context.SECURITY_CREDENTIALS, credential);
		// Follow referrals
		env.put(Context.REFERRAL, "follow");
		try {
			// Creating the context performs the LDAP simple bind, so a wrong credential throws
			// here and yields false.
			tempCtx = new InitialDirContext(env);

			tempCtx.close();
		} // try  
		catch (Exception e) {
			return false;
		} // catch

		trace.infoTraceExit("authenticateUser");
		return true;
	} //end of authenticateUser

	public boolean userModEnabled() {
		return config.userModEnabled();
	}

	public boolean isAAInstalled() {
		return DirConfigInfo.valAAInstalled;
	}



	public Vector getUserInfoSystem(String userId) throws Exception {
		return getUserInfo(userId, true, false, true);
	}

	public boolean isSoftPhoneInstalled() {
		return DirConfigInfo.valSoftPhoneInstalled;
	}

	public boolean isASRInstalled() {
		return DirConfigInfo.valASRInstalled;
	}



	public boolean isHotellingInstalled() {
		return DirConfigInfo.valHotellingInstalled;
	}



	// private method
	private int deleteUserProfile(DirContext dirContext, String userId,
			String userProfileName) throws Exception {
		String attrs[] = { "ciscoatAppProfile" };
		Attribute attr = null;
		String filter = "";
		SearchControls searchControls = null;
		NamingEnumeration ne = null;
		NamingEnumeration cursor = null;
		int retVal = 0;
		boolean deleted = false;

		trace.infoTraceEnter("deleteUserProfile");

		try {
			searchControls = new SearchControls();
			searchControls.setReturningAttributes(attrs);
			filter += "(&(objectclass=";
			filter = filter + "ciscoocUserProfile" + ")";
			filter = filter + "(" + "cn" + "=" + escapeFilter(userProfileName) + "))";
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			int counter = 0;
			boolean connectFailure = true;
			while (connectFailure == true && counter <= MAX_TRIES) {
				try {
					cursor = dirContext.search(DirConfigInfo.profileBase, filter, searchControls);
					connectFailure = false;
				} catch (CommunicationException _ce) {
					if (counter < MAX_TRIES) {
						if (counter > 0) {
							Sleep();
						}
						makeConnection();
					}
					counter++;
				}
			}
			if (counter > MAX_TRIES) {
				trace.errorTrace("Could not connect to LDAP Server\n");
				LoadException le = new LoadException();
				Throwable exception = le.throwLoadedException("-1101");
				exception.fillInStackTrace();
				throw (Exception)exception;
			}

			if (cursor != null) {
				if (cursor.hasMore() == true) {
					SearchResult sr = (SearchResult) cursor.next();
					Attributes tempAttrs = sr.getAttributes();
					attr = tempAttrs.get("ciscoatAppProfile");
					String dnName = new String("");

					if (attr != null) {
						ne = attr.getAll();
					}

					// Every ciscoatAppProfile value is deleted as a subtree. A value containing
					// "-ccnprofile" after its first character has its referrals removed first.
					while (ne != null && ne.hasMore()) {
						dnName = (String) ne.next();

						if (dnName != null) {
							if (dnName.toLowerCase().indexOf("-ccnprofile") > 0) {
								delCCNProfileReferrals(escapeJNDI(dnName));
							}
							recursiveDel(escapeJNDI(dnName));
						}

						deleted = true;
					} //end of while 

					if (ne != null) {
						ne.close();
					}

					// The profile entry is destroyed only if it listed at least one application
					// profile; otherwise -1 is returned and the entry is kept. If no profile
					// matches at all, 0 is returned.
					if (deleted == true) {

						counter = 0;
						connectFailure = true;
						while (connectFailure == true && counter <= MAX_TRIES) {
							try {
								dirContext.destroySubcontext("cn" + "="
										+ escapeDN(userProfileName) + ", " + DirConfigInfo.profileBase);
								connectFailure = false;
							} catch (CommunicationException _ce) {
								if (counter < MAX_TRIES) {
									if (counter > 0) {
										Sleep();
									}
									makeConnection();
								}
								counter++;
							}
						}
						if (counter > MAX_TRIES) {
							trace.errorTrace("Could not connect to LDAP Server\n");
							LoadException le = new LoadException();
							Throwable exception = le.throwLoadedException("-1101");
							exception.fillInStackTrace();
							throw (Exception)exception;
						}

					} else {
						retVal = -1;
						trace.infoTrace("Could\tnot\tlook up\tapplication\tprofile\tfor\tuid: \n" + userId);
					}

					cursor.close();
				} //end of if
			}

		} //end of try 
		catch (Exception e) {
			System.err.println("Could\tnot\tdelete user\tprofile\t<" + userProfileName + ">.");
			retVal = -1;
			trace.errorTrace("Could\tnot\tdelete user\tprofile\t<" + userProfileName + ">.");
			trace.exceptionTrace(e);
			trace.infoTraceError("deleteUserProfile");
			LoadException le = new LoadException();
			Throwable exception = le.throwLoadedException("-1500");
			// Any failure, including -1101, surfaces as the -1500 exception, so the retVal of -1
			// set here is never returned.
			exception.fillInStackTrace();
			throw (Exception)exception;
		} //end of catch

		trace.infoTraceExit("deleteUserProfile");
		return retVal;
	} //end of deleteUserProfile




	/**
	 * Returns the entered string with the characters '\', '=', '+', '<',
	 * '>', '#', ';', ',', '"' and space escaped with a backslash, so that
	 * it may be used as a DN attribute value. Null or blank input is
	 * returned unchanged.
	 */
	public String escapeDNAttr(String attr) {
		String esc = null;
		// Backslashes are escaped first so the backslashes added for the other characters are not
		// doubled. For example "a,b c" becomes "a\,b\ c".
		if (attr != null && !attr.trim().equals(""))
			esc = replaceString(replaceString(replaceString(replaceString(
					replaceString(replaceString(
							replaceString(replaceString(
									replaceString(replaceString(new String(attr), "\\", "\\\\"),
									"=", "\\="), "+", "\\+"), "<", "\\<"), ">", "\\>"), "#", "\\#"), ";",
									"\\;"), ",", "\\,"), "\"", "\\\""), " ", "\\ ");


		else
			return attr;

		return esc;

	} //end of escapeDNAttr()





   public Vector getAllARTMAAssistants() throws OperationError{
    
		trace.infoTraceEnter("getAllARTMAAssistants ");                         

		NamingEnumeration entries = null;
		String filter = "";
		Attributes assistAttrs = null;
		Attributes userAttrs = null;

        Vector assistantInfo = new Vector();

		int exceedsSizeLimit = 0;

 		try {
 	
 			// Specify the ids of the attributes to return
			SearchControls cons = new SearchControls();
			cons.setReturningAttributes(new String[] {"ciscoCCNatAdminAssistant", "ciscoatProfileOwner",
													  "ciscoatAppProfile"});

			filter="(&(objectclass="+"ciscoocUserProfile"+")("+"ciscoCCNatAdminAssistant"+"=*))";


			cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
   			int tries = 0;
   			boolean opSuccess = false;
   			// tries runs 0..MAX_TRIES, so with MAX_TRIES=3 there are at most four searches.
   			// Failure of the first reconnects at once, later failures pause first, and a failure
   			// at tries==3 only increments, which drives the check below.
   			while ((!opSuccess) && (tries <=MAX_TRIES)) {
                try {
                    if (!pageControlSupported) //use old search method
                       entries = ctx.search (DirConfigInfo.ciscoBase, filter, cons);
                    else  //use new search that supports paged control.
                       entries = searchInternalExact(DirConfigInfo.ciscoBase, filter, cons);
    			    opSuccess = true;
                } catch (javax.naming.CommunicationException e) {
        			if (tries < MAX_TRIES) {
        			   if (tries > 0)
        			      Sleep();
        			   makeConnection();
        			}
        			tries++;
                }
   			}
   			if (tries > MAX_TRIES) {
    			trace.infoTraceError("getAllARTMAManagers");
				LoadException loadException = new LoadException();
 				Throwable reThrow = loadException.throwLoadedException("Could not reconnect to server maximum" 
												+ " number of tries exceeded");
                reThrow.fillInStackTrace();
                throw rethrowUnchecked(reThrow);
   			}

			Enumeration val;
			Enumeration attrEnum;
			String adminRef="";
			String assistantDN;
			String assistantID;
			String assListString="";

			Hashtable assistantDNSet=new Hashtable();


			// Number of values read between pauses.
			int sleepStep=1000;
			// Values read so far.
			int sleepVar=0;
	
			while (entries != null && entries.hasMore()) {
                assistAttrs = ((SearchResult)entries.next()).getAttributes();
                Attribute firstAssistant = assistAttrs.get("ciscoCCNatAdminAssistant");   
				attrEnum=firstAssistant.getAll();

 				while(attrEnum.hasMoreElements()) {
					assistantID = (String) attrEnum.nextElement();
                    // Keyed by the value itself, so an assistant named by several profiles is
                    // looked up only once.
                    assistantDNSet.put( assistantID, assistantID);

				    //So we dont keep the cpu exhausted for to much time
				    sleepVar++;
					// Pauses after every 1000th value read (1000, 2000, ...), not every 1000th
					// entry.
					if(sleepVar%sleepStep == 0) {
						sleep(100);
					}
                }
            }
			attrEnum=assistantDNSet.elements();
			
			while(attrEnum.hasMoreElements()) {
				assistantDN = (String) attrEnum.nextElement();

				userAttrs = ctx.getAttributes(escapeJNDI(assistantDN));
				
				// before reading the userDir check whether the userDir is a user or not .
				if (userAttrs != null) {                
                    Attribute profileRef = userAttrs.get("ciscoatUserProfileString");
                    if (profileRef != null) {
					adminRef=(String)profileRef.get();
					// check that adminRef refers to an existing entry
					if(adminRef!=null && (assistAttrs = ctx.getAttributes(escapeJNDI(adminRef)))!=null) {

						Attribute appProfiles = assistAttrs.get("ciscoatAppProfile");
						if (appProfiles != null) {
						val = appProfiles.getAll();
		
						// find the CCN application profile
						while(val.hasMoreElements()) {
							assListString = (String) val.nextElement();
							// Needs "-CCNProfile" after position 0. If no value matches,
							// assListString keeps the last value read.
							if(assListString.indexOf("-CCNProfile") > 0)
								break;
						}

						// get the user attributes for the AdminDN
						DirUserInfo dirUserInfo=getUserAttributes(userAttrs);
						if (dirUserInfo != null) {
           					getCCNApplicationProfileDetails(assListString,dirUserInfo);
							assistantInfo.addElement(dirUserInfo);
						}
						}
					}
                    }
				}

			}


		
		} catch(SizeLimitExceededException exceedsSize) {
			//Have too many assistants into the system.
			//Set one of the fields in the assistantinfo to reflect that.		
			assistantInfo.insertElementAt(new DirUserInfo("true","true","true","true","true","true",
						"true","true"),0);	
			exceedsSizeLimit=1;	
		} 
		catch (Exception e)  {		
   			trace.infoTraceError("getAllARTMAAssistants ");                         
   			// return an exception			
   			OperationError opeErr = new OperationError(-5170,"Error");
   			throw opeErr;
    	}

		// Element 0 of the result is always a marker, with all fields "true" when the size limit
		// was hit and "false" otherwise. Real entries start at index 1.
		if (exceedsSizeLimit==0)
			assistantInfo.insertElementAt(new DirUserInfo("false","false","false","false","false",
						"false","false","false"),0);	

   		trace.infoTraceExit("getAllARTMAManagers");                         
    	return assistantInfo;
	}


	public DirContext getConnection() {
		return ctx;
	}

	
 
	private Vector getDNForUserId( Vector userIds)throws
   	Exception { 
    
		String strUserID = new String();
		String userDN = "";

		NamingEnumeration enumDirEntries = null;
		Vector userDNVector = new Vector();

		

		strUserID = new String( "" );
    
		trace.infoTraceEnter("getDNForUserId ");                         

		try {
 	
 			// Specify the ids of the attributes to return
			SearchControls cons = new SearchControls();
			cons.setReturningAttributes(new String[] {
					"ciscoatUserProfileString"
   			});

			// Create filter
			String filter = "(&(|";
		
			Enumeration val = userIds.elements();
		
			while( val.hasMoreElements()) {
			    strUserID = (String) val.nextElement();
				filter += "(" + uidAttrName + "=" + escapeFilter(strUserID) + ")" ;
			}
   			filter = filter + ")" + "(objectclass=" + DirConfigInfo.userObjectClass + "))";

			cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
    		enumDirEntries =null;
   			int tries = 0;
   			boolean opSuccess = false;
   			while ((!opSuccess) && (tries <=MAX_TRIES)) {
        			try {
        	    		enumDirEntries =
					    	ctx.search(config.getUserBase(),filter,cons);
						opSuccess = true;
    		        } catch (javax.naming.CommunicationException e) {
        			if (tries < MAX_TRIES) {
        			   if (tries > 0)
        			      Sleep();
        			   makeConnection();
        			}
        			tries++;
   	      	}
   	      }// end while
   	      if (tries > MAX_TRIES) {
    			trace.infoTraceError("getDNForUserId");


				LoadException loadException = new LoadException();
 				Throwable reThrow = loadException.throwLoadedException("Could not reconnect to server maximum" 
												+ " number of tries exceeded");
                reThrow.fillInStackTrace();
                throw rethrowUnchecked(reThrow);
   			}
			String userDN1 = new String("");		

			while(enumDirEntries!=null && enumDirEntries.hasMore()) {
			
				SearchResult searchResult = (SearchResult)enumDirEntries.next();
				if( searchResult.isRelative() ) {
					String UserName = processName( searchResult.getName() );
					// A relative name is joined to the user base with "," and no space.
					userDN = UserName + "," + config.getUserBase();
					trace.infoTrace("userDN (relative) " + userDN);
				} else {
					userDN = processName( searchResult.getName() );
					trace.infoTrace("userDN (absolute) " + userDN);
				}
				userDNVector.addElement(userDN);
			}
		}
		catch(Exception e)   {
   			trace.infoTraceError("getDNForUserId ");                         
			e.printStackTrace();
            trace.exceptionTrace(e);
            LoadException loadException = new LoadException();
            Throwable reThrow = loadException.throwLoadedException("Unable to read the User from directory");
            reThrow.fillInStackTrace();
            throw rethrowUnchecked(reThrow);
        }

       	trace.infoTraceExit("getDNForUserId ");                         
	    return userDNVector;
	}

	private  String getDNForUserId(String userId) throws
   	Exception {
   		trace.infoTraceEnter("getDNForUserId ");                         
   		// A null or blank id returns "" without searching. If several entries match, only the
   		// first DN found is returned.
   		if ((userId  == null) || (userId.trim().equals("")))
   			return "";
   		Vector vector = new Vector();
 		vector.addElement(userId);
   		Vector dnVector = getDNForUserId(vector);
   		trace.infoTraceExit("getDNForUserId ");                         
   		if (dnVector.isEmpty())
 			return "";
   		else
   			return (String)dnVector.elementAt(0);// expecting only one DN
   	}
   	
   		/**
   		 * Returns 0 as soon as any mapping gives 0. Otherwise it returns the largest result, never
   		 * below 1, so an empty array gives 1.
   		 */
   		private int minimumForUnique(String logon, String[] keyMappings) {
		int maxPos;
		int tst;

		//If no mappings then any length will do.
		maxPos=1;

		boolean changed=false;
		for(int lp=0;lp<keyMappings.length;lp++) {
			tst=uniqueChars(logon,keyMappings[lp]);
			if(tst==0) {
				return 0;
			}
			maxPos=Math.max(maxPos,tst);
		}
		
		return maxPos;
	}  

	public void resetPIN( String userId  , Vector pins ) throws Exception
	{	
		trace.infoTraceEnter("resetPIN" );

		int sz = 0;

		String oldPIN="";
		Vector vPINs = null;
		// Requires a non-null userId and exactly two PINs. Any other shape fails with code 300.
		if( ( userId != null ) &&
			( (vPINs = pins )  != null )  &&
			( sz = vPINs.size() ) == 2 ) {
			
			// the existing PIN comes first, the new one second
			oldPIN = (String)vPINs.elementAt(0);
			trace.infoTrace("Validating Existing PIN  ");
			if( !AuthenticateUserWithPin( userId , oldPIN )){
				trace.errorTrace("Existing PIN not correct"  );
				throw new OperationError( 1005 ,"Authentication Failed: Existing PIN not correct.");
			}
			String newPIN = (String)vPINs.elementAt(1);
			Hashtable hValues = new Hashtable();
			// The new PIN goes through decryptPassword before being stored. The old PIN is passed
			// to AuthenticateUserWithPin as given.
			hValues.put("PIN" ,config.decryptPassword(newPIN) );
			trace.infoTrace("Updating the pin " );
			if( updateUser( userId , null , hValues ) == -1 ){
				trace.errorTrace("Updating the PIN failed" );
				throw new OperationError( 2100 ,"Updation of password failed." ) ;
			}
		}
		else {
			trace.errorTrace("Operation not supported: parameters passed not proper." );
			throw new OperationError( 300 ,"Operation Not Supported" ) ; 
		}
		trace.infoTraceExit("resetPIN" );

	}
	public Vector getListOfEmail( String drctryId  ) throws OperationError { 
		
		trace.infoTraceEnter("getListOfEmail" );
		
		// Get the search results for all the people
		NamingEnumeration entries = null;
		String strFilter = "";
		SearchResult searchResult = null;
		Attribute attr = null;
		String strEMailID = "";
		
		Vector listOfEmail = new Vector();

		// An empty id is rejected, but null lists every entry matching baseFilter. This search is
		// not retried on CommunicationException.
		if ( drctryId != null && drctryId.equals(""))
		{
			throw new OperationError(300, "Operation not supported");
		}
		
		try
		{										
			// Specify the ids of the attributes to return
			SearchControls cons = new SearchControls();
			cons.setReturningAttributes(new String[] { "mail" });

			if ( drctryId != null && drctryId.length() > 0 )
			{
				// With baseFilter "(objectclass=person)", uid as uidAttrName and id "bob", this
				// gives "(&(objectclass=person)(uid=bob))".
				strFilter += "(&" + baseFilter;
				strFilter += "(" + uidAttrName + "=" + escapeFilter(drctryId) + ")" + ")";
			}
			else
			{
				strFilter = baseFilter; 	
				
			}

			cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
			entries = ctx.search(config.getUserBase(),strFilter, cons);

			while (entries != null && entries.hasMore()) {
                searchResult = (SearchResult)entries.next();
				if (searchResult != null)
				{
					attr = searchResult.getAttributes().get("mail");
					if (attr != null)
					{
						// Only the first mail value of each entry is collected.
						strEMailID = (String)attr.get();
						if (strEMailID != null)								
							listOfEmail.addElement(strEMailID);
					}						
				}			
              }
			entries.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
			trace.errorTrace("User Base = " 
							+ config.getUserBase() 
							+ " Filter =" 
							+ strFilter);
			trace.exceptionTrace(e);
			trace.infoTraceError( "getListOfEmail" );
				throw new OperationError( 1000 ,e.getMessage() ) ;
		}

		trace.infoTraceExit("getListOfEmail" );
		return listOfEmail;
	}
	public int minimumForUnique(final String logon, String fingerPrintName)
			throws Exception {
		String fingerPrintAttrName;
		String temp;
		String []keys;
		// The profile attribute name is the given name plus "-CCNProfile", e.g. "x" gives
		// "x-CCNProfile".
		fingerPrintAttrName=fingerPrintName+"-CCNProfile";
		temp=getMapping(logon);
		keys=getAllKeyMappings(fingerPrintAttrName );
		return minimumForUnique(temp,keys);
	}

   public NamingEnumeration searchInternalExact(String base, String filter, SearchControls cons) throws Exception{
       int pageSize = 500;
       NamingEnumeration answer = null;

       // Paging state lives in ctx1's request controls, so the whole page loop runs under this
       // per-instance lock. Two callers interleaving would send each other's cookies.
       synchronized (ctx1Flag) {
               if (ctx1 == null) {

                  trace.infoTrace("ctx1 connection is null and new connection is getting allocated");
                  // ctx1 is created on first use and kept. It is separate from ctx so that the
                  // paged-results controls never ride on ordinary searches made through ctx.
                  ctx1 = new  InitialLdapContext(env, null);
                  ctx1.setRequestControls(new Control[]{new PagedResultsControl(pageSize)});
               }

               // Collect every page until the server returns an empty cookie.
               byte[] cookie;
               answer = null;
               DirSearchObject searchObj = new DirSearchObject();
               do {
                   answer  = ctx1.search(base,filter, cons);
                   while (answer != null && answer.hasMore())
                          searchObj.appendObject(answer.next());
                   Control[] resCtls = ctx1.getResponseControls();
                   cookie = parseControls(resCtls);
                   // The cookie from the page just read goes back as a critical control, so a
                   // server that cannot honour it fails the search instead of silently returning
                   // unpaged results. The loop ends on a null or zero-length cookie, and every
                   // page is gathered into searchObj before it is returned.
                   ctx1.setRequestControls(new Control[]{new PagedResultsControl(pageSize, cookie, Control.CRITICAL)});
               } while ((cookie != null) && (cookie.length != 0));
               return searchObj;
       }
   }      


	/*	
 	 *	Authenticates the user given the username and password	
	 */
	
	public boolean AuthenticateUserWithPassword(String strUserId, 
										String strPassword)
   		throws Exception {
      
 		String 	strRet = "";
		String    userDN = "";
   		NamingEnumeration enumDirEntries = null;

   		trace.infoTraceEnter("authenticateUserNew");
         
    	try {
        
		   // The blank check runs on the password before decryption, and blank input returns false
		   // without contacting the server.
		   if ( strUserId == null || 
		        strUserId.trim().equals("") || 
		        strPassword == null		|| 
				strPassword.trim().equals("")) {
			
		        return false;
	       }
		        		
      	   strPassword= config.decryptPassword(strPassword);
         
		   // Specify the ids of the attributes to return
		   SearchControls cons = new SearchControls();
		   cons.setReturningAttributes(new String[] {
							"ciscoatUserProfileString"         
		   });

		   // Create filter
		   String filter = "(&(objectclass=" + DirConfigInfo.userObjectClass + ")" 
						 + "("+uidAttrName+"=" + escapeFilter(strUserId) + ")"
						 + ")";

    	   cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
	       enumDirEntries = null;
      	   int tries = 0;
   	       boolean opSuccess = false;
   	       while ((!opSuccess) && (tries <=MAX_TRIES)) {
     			try {
     	        	enumDirEntries =
     			   	   ctx.search(config.getUserBase(),
 									filter,cons);
     				opSuccess = true;
     			} catch (javax.naming.CommunicationException e) {
     				if (tries < MAX_TRIES) {
      				if (tries > 0)
         				Sleep();
      				   makeConnection();
        			}
     			    tries++;
   	   	   }
   	      }// end while
          if (tries > MAX_TRIES) {
         		trace.infoTraceError("authenticateUserNew");
				LoadException loadException = new LoadException();
 				Throwable reThrow = loadException.throwLoadedException("Could not reconnect to server maximum" 
												+ " number of tries exceeded");
                reThrow.fillInStackTrace();
                throw rethrowUnchecked(reThrow);
		   }

		  // Only the first matching entry is tried. No match returns false.
		  if(enumDirEntries!=null && enumDirEntries.hasMore()) {
		
		     SearchResult searchResult = 
				(SearchResult)enumDirEntries.next();
		     if( searchResult.isRelative() ) {
			String UserName = processName( searchResult.getName()) ;
			// A relative name is joined here with ", ", unlike the "," used when looking up DNs.
			userDN = UserName + ", " + config.getUserBase() ;
			trace.infoTrace("DN (relative ) " + userDN);
		     } else {
                userDN = processName(searchResult.getName());
                if (this.isLDAPURL(userDN)) {
				 trace.infoTrace("URL DN returned  "+userDN);
                 userDN = this.convertToBindDN(userDN);
				 if(userDN==null) 
					throw new OperationError(-2010,"Failed to parse dn \n");
				 else
					trace.infoTrace("Bind DN  "+userDN);
			    }
				trace.infoTrace("DN (absolute) "+userDN);
		     }
        	 trace.infoTraceExit("authenticateUserNew ");
		     return authenticate(userDN, strPassword);
		  } // end if
	}catch (Exception e) {
    		trace.infoTraceError("authenticateUserNew");
	    	e.printStackTrace();
    		trace.exceptionTrace(e);
    		LoadException loadException = new LoadException();
     		Throwable reThrow = loadException.throwLoadedException("Failed to Search for User");
            reThrow.fillInStackTrace();
     		throw rethrowUnchecked(reThrow);
    	}

	  	trace.infoTraceExit("authenticateUserNew ");
	  	return false;
	  
   }


   private String replaceString(String source,String oldString,String newString) {
		String dest = "";
		String tempString = "";
		int pos = 0, newlen = 0;
		int insertPos = 0;
		
		if (source == null)
			return dest;

		tempString = source;

		pos = tempString.indexOf(oldString,insertPos);

		// continue searching after the inserted text so it is not replaced again
		while(pos != -1)  {
			newlen = tempString.substring(0,pos).length() + newString.length() ;
			tempString = tempString.substring(0, tempString.indexOf(oldString, insertPos))
								 + newString + tempString.substring (tempString.indexOf(oldString, insertPos) + oldString.length());
			insertPos = newlen;
			pos = tempString.indexOf(oldString,insertPos);
		 }
		dest = tempString; 
	return dest;
	}

	/**
	 * Returns the names in vTemp that are absent from vHardPhoneNames, in vTemp order and keeping
	 * duplicates.
	 */
	private Vector getAddedDevices( Vector vTemp, Vector vHardPhoneNames ) {

		Vector vDevicesToFill = new Vector();
		String strPhoneName = new String();

		Enumeration eTemp = vTemp.elements();
		if( eTemp != null ) {
			while( eTemp.hasMoreElements() ) {
				strPhoneName = (String)eTemp.nextElement();
				if( !vHardPhoneNames.contains( strPhoneName ) ) {
				    vDevicesToFill.addElement( strPhoneName );
				}
			}
		}
		return vDevicesToFill;

	}
	
	
	Vector getDeviceNamesByFilter(String strFilterDeviceName) throws Exception  {

		trace.infoTraceEnter("getDeviceNamesByFilter");  
		String strFilter = "";
		String[] strReturnArray = new String[1];
	 	NamingEnumeration enumDirEntries = null;
        
		strReturnArray[0] = "cn";

		Vector vReturnValue = new Vector();
       
		try	{
			// Specify the ids of the attributes to return
			SearchControls cons = new SearchControls();
             
			// Create filter
			strFilter = "(&(objectclass=" + "ciscoCCNocDevice" + ")";
			strFilter += "(" + "cn" + "=" + escapeFilter(strFilterDeviceName) + ")"+ ")";
            
    		cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
    		enumDirEntries =null;


   			int tries = 0;
   			boolean opSuccess = false;
   			while ((!opSuccess) && (tries <=MAX_TRIES))  {
     			try  {
     			   	enumDirEntries =
					    ctx.search(DirConfigInfo.deviceBase,
					   					strFilter,cons);	
     				opSuccess = true;
     			} 
				catch (javax.naming.CommunicationException e) {
     				if (tries < MAX_TRIES)  {
      				if (tries > 0)  
         				Sleep();
    	  			   makeConnection();
        			}
     			    tries++;
   	   	   		}
   	   		}// end while
   	   		if (tries > MAX_TRIES)  {
     			trace.errorTrace("Could not connect to LDAP Server\n");
    			LoadException loadException = new LoadException();
 				// The message carries the error code as text.
 				Throwable reThrow = loadException.throwLoadedException("-1101");
                reThrow.fillInStackTrace();
                throw rethrowUnchecked(reThrow);
			}	  
	
			while(enumDirEntries!= null && enumDirEntries.hasMore())  {

				SearchResult searchResult = (SearchResult)enumDirEntries.next();			
				// Takes only the first cn value of each device entry.
				vReturnValue.addElement( searchResult.getAttributes().get("cn").get());
        	}//end inner while
			enumDirEntries.close();

	  	} catch(Exception e) {
			
			System.err.println ("Could\tnot\tcreate DirUser object .");
			e.printStackTrace();
			trace.errorTrace("DeviceBase = " + DirConfigInfo.deviceBase + " filter= " + strFilter ); 
			trace.exceptionTrace(e);
			trace.infoTraceExit("getDeviceNamesByFilter");
			LoadException loadException = new LoadException();
 			Throwable reThrow = loadException.throwLoadedException("Error: Error getting the DeviceName by Filter");
            
			reThrow.fillInStackTrace();
            throw rethrowUnchecked(reThrow);
		}
		trace.infoTraceExit("getDeviceNamesByFilter");  
		return vReturnValue;     
	}
  	public String escapeFilter(String s) {
	  
		// Null or empty input yields a single space, so the filter still parses but tests the
		// attribute against " ".
		if(s == null || s.equals("")) return " ";
	  
	  	 String s1 = new String(s);
	  	 // Backslashes must be doubled first; doing it later would double the backslashes just
	  	 // added for *, ( and ). For example, "a*b" becomes "a\*b".
	  	 s1 = replaceString(s1, "\\", "\\\\");
	  	 s1 = replaceString(s1, "*", "\\*");
	  	 s1 = replaceString(s1, "(", "\\(");
	  
	  	 s1 = replaceString(s1, ")", "\\)");
	  	 return s1;
  	} 



/**
 * Returns the photo bytes of the first entry under the user base that matches baseFilter and the
 * handle's user id. Returns null when nothing matches or that entry has no photo attribute. Any
 * failure, including running out of retries, becomes OperationError -5090.
 */
public byte[] getPhoto(UserHandle userHandle) throws OperationError
  {
    trace.infoTraceEnter("getPhoto");

    String userid = userHandle.getUserId();
    String userdn = userHandle.getUserDN();
    // Both id and DN must be present and not blank, even though only the id is used in the filter.
    if(userid == null || userdn == null)
       throw new OperationError(-5001, "Invalid UserHandle");
    if ((userid.trim().length() == 0) || (userdn.trim().length() == 0))
       throw new OperationError(-5001, "Malformed UserHandle");


    NamingEnumeration results=null;

    String filter="";
    StringBuffer filterSb = null;
    NamingEnumeration[] resultsArray = null;
    String[] filterArray= null;
    Vector combinedFilters = null;
    int combinedCount=0;
    Vector cookies = new Vector();

    try
       {
          SearchControls userSearchControls = new SearchControls();
          String retAttribs[] ={photoAttrName};
          userSearchControls.setReturningAttributes(retAttribs);



          // A limit of 0 or less leaves the SearchControls default of no count limit.
          if(DirConfigInfo.max_search_entries > 0)
             userSearchControls.setCountLimit((long)DirConfigInfo.max_search_entries);

          // The user id is escaped so that characters such as '*' or ')' are matched literally and
          // cannot change the filter.
          filter = "(&"+baseFilter+"("+uidAttrName+"="+escapeFilter(userHandle.getUserId())+"))";
          trace.infoTraceEnter("Main Filter "+filter);

          userSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);


          boolean success = false;
          int count = 0;

          // count starts at 0 and the test is <=, so the search runs up to MAX_TRIES + 1 times.
          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     if(pageControlSupported == false)
                        results = ctx.search(config.getUserBase(), filter, userSearchControls);
                     else
                        results = searchInternal(config.getUserBase(), filter, userSearchControls,cookies);

                     success =true;

                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           // The first reconnect happens at once; only later ones wait first.
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.errorTrace("Could not connect to LDAP Server\n");
               Exception jne = new LoadException().throwLoadedException("-1101");
               jne.fillInStackTrace();
               throw jne;
            }

          boolean isLastPage = false;
          // searchInternal puts a Boolean at index 0 of the cookie vector; the plain search path
          // leaves it empty.
          if( cookies.size() > 0)
             isLastPage = ((Boolean)cookies.elementAt(0)).booleanValue();





          if ((results != null)&&(results.hasMore()))
             {
                // Only the first match is read, so a duplicate user id in the directory returns
                // whichever entry the server sends first.
                SearchResult entry = (SearchResult) results.next();

                Attributes resAttribs = entry.getAttributes();

                Attribute userIdAttr = resAttribs.get(photoAttrName);

                if (userIdAttr != null)
                   {
                      return (byte[])userIdAttr.get();
                   }
             }

          results.close();

       } catch (Exception e)
       {
          trace.infoTraceError("getPhoto");
          e.printStackTrace();
          trace.exceptionTrace(e);
          throw new OperationError(-5090,
                                   "getPhoto failed ");
       }


    trace.infoTraceExit("getPhoto");
    return null;
  } //end of method




 /**
  * Deletes dn and everything below it, depth-first. Children must go before their parent because
  * the directory will not remove an entry that still has children. If an entry is already gone,
  * NameNotFoundException is logged and swallowed. Any other error is logged and rethrown.
  */
 private void recursiveDel(String dn) throws Exception
  {
    trace.infoTraceEnter("recursiveDel: DN = " +dn);

    NamingEnumeration enumchild = null;

    try
       {
          boolean success = false;
          int count = 0;
          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     enumchild = ctx.list(dn);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.errorTrace("Could not connect to LDAP Server\n");
               Exception jne = new LoadException().throwLoadedException("-1101");
               jne.fillInStackTrace();
               throw jne;
            }




          while (enumchild.hasMore())
             {
                NameClassPair nextchild = (NameClassPair) enumchild.next();

                // Builds the child DN from its escaped relative name plus the parent DN, e.g.
                // "cn=x" under "ou=a,o=b" gives "cn=x,ou=a,o=b".
                String ndnpair = escapeJNDI(processName(nextchild.getName()))+","+dn;
                recursiveDel(ndnpair);
          }

          //delete it

          trace.infoTrace("Deleting... "+dn);


          // The list loop above used these counters, so they are reset before the delete gets its
          // own full set of retries.
          success = false;
          count = 0;

          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     ctx.destroySubcontext(dn);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.errorTrace("Could not connect to LDAP Server\n");
               Exception jne = new LoadException().throwLoadedException("-1101");
               jne.fillInStackTrace();
               throw jne;
            }

          trace.infoTraceExit("recursiveDel");

    } catch (NameNotFoundException nnfe)
       {
          // already deleted;
          trace.errorTrace("NameNotFoundException: DN is" + dn);
          trace.exceptionTrace(nnfe);
       } catch (Exception e1)
       {
          trace.errorTrace("Exception: DN is" + dn);
          trace.exceptionTrace(e1);
          trace.infoTraceExit("recursiveDel");
          throw e1;
    }

  } //end of method


    /**
     * Updates a user. Expected attributes to update are passed in a
     * hash table. Delegates to updateUser.
     */
    public int updateUserNew(String oldUserInfo,String newUserInfo,Hashtable attrs) throws Exception
    {
       return updateUser(oldUserInfo,newUserInfo,attrs);
    }


/**
 * True when at least one ciscoocUserProfile under ccnBase names this user's DN in
 * ciscoCCNatAdminAssistant. A PartialResultException counts as not an assistant rather than an
 * error.
 */
public boolean isMAAssistant(UserHandle userHandle) throws OperationError
   {
     trace.infoTraceEnter("isMAAssistant");

    String userid = userHandle.getUserId();
    String userdn = userHandle.getUserDN();
    if(userid == null || userdn == null)
       throw new OperationError(-5001, "Invalid UserHandle");
    if ((userid.trim().length() == 0) || (userdn.trim().length() == 0))
       throw new OperationError(-5001, "Malformed UserHandle");


    String filter="";




    NamingEnumeration results=null;

    try
       {
          SearchControls appSearchControls = new SearchControls();

          String [] retAttrs = new String[] {"ciscoCCNatAdminAssistant"};
          appSearchControls.setReturningAttributes(retAttrs);

          // The DN is escaped, and the string is closed by the append that follows.
          String filterUid = new StringBuffer().append("(&(").append( "(").append("ciscoCCNatAdminAssistant")
          .append("=").append( escapeFilter(userHandle.getUserDN())).append(")").toString();

          filter = new StringBuffer( ).append( filterUid).append( ")(objectclass=")
          .append( "ciscoocUserProfile")
          .append( "))").toString();



          appSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
          boolean success = false;
          int count = 0;

          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     System.out.println("ccnBase = " +DirConfigInfo.ccnBase);

                     results = ctx.search(DirConfigInfo.ccnBase, filter, appSearchControls);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.infoTraceError("getApplicationProfileDN");
               Exception jne = new LoadException().throwLoadedException("Could not reconnect to server maximum number of tries exceeded");
               jne.fillInStackTrace();
               throw jne;
            }


          if ((results != null) &&(results.hasMore()))
          	  {
          	   trace.infoTraceExit("isMAAssistant true");
          	  return true;
          	  }
          	  else
          	  {
          	  trace.infoTraceExit("isMAAssistant false");
          	  return false;
          	  }



    }
    catch(PartialResultException e)
    {
    	 trace.infoTraceError("isMAManager");
         e.printStackTrace();
         trace.exceptionTrace(e);
         return false;
    }
    catch (Exception e)
     {
       trace.infoTraceError("isMAAssistant Error");
       e.printStackTrace();
       trace.exceptionTrace(e);
       throw new OperationError(-5060,
                                "isMAAssistant failed ");
     }



}




/**
 * Takes the user off the assistant list of every manager it serves, then removes its application
 * profile. Managers are updated one by one, so a failure part way leaves the earlier managers
 * already changed. Every error is reported as OperationError -5110.
 */
public void removeMAAssistant(UserHandle userHandle, String applicationID) throws OperationError
   {
    trace.infoTraceEnter("removeMAAssistant"
                         +" AssistantId "+ userHandle.getUserId()
                         +" ApplicationID "+ applicationID
                        );

         String userid = userHandle.getUserId();
         String userdn = userHandle.getUserDN();
         if(userid == null || userdn ==null)
            throw new OperationError(-5001, "Invalid UserHandle");
         if ((userid.trim().length() == 0) || (userdn.trim().length() == 0))
            throw new OperationError(-5001, "Malformed UserHandle");


    try
         {

         Vector maList = getMAManager(userHandle);
         UserHandle handle = null;
         Enumeration eList = maList.elements();

         while(eList.hasMoreElements())
         {
         handle = (UserHandle) eList.nextElement();


         Vector assVec = getMAAssistant(handle);

         UserHandle thandle = null;
         Enumeration eList1 = assVec.elements();

         while(eList1.hasMoreElements())
         {
         thandle = (UserHandle) eList1.nextElement();
         // Only the first case-insensitive id match is removed, and the list is written back even
         // when nothing matched.
         if(thandle.getUserId().equalsIgnoreCase(userHandle.getUserId()) )
           {
             assVec.removeElement(thandle);
             break;
           }
          }
         updateMAAssistant(handle,assVec);

         }


         // Check whether we can delete this profile or not


         String appDN = removeMAApplicationProfile(userHandle.getUserId(), applicationID);
         trace.infoTrace("Application Profile getting deleted "+appDN);

           // The recursive delete runs only when the profile DN, compared in lower case, contains
           // ciscoBase, "ou=ccn" and "ou=ma". This keeps the subtree delete inside those
           // containers.
           if((appDN!= null)&&(appDN.length()>2))
                {
                        String appDN1 = appDN.toLowerCase();
                        appDN1.trim();

                        if (appDN1.indexOf(DirConfigInfo.ciscoBase.toLowerCase()) >=0 )
                            {
                                    if(appDN1.indexOf("ou=ccn") >=0 )
                                    {
                                             if(appDN1.indexOf("ou="+"MA".toLowerCase()) >=0 )
                                             {
                                                        trace.infoTrace("Calling Recursive Delete ....");
                                                        recursiveDel(escapeJNDI(appDN));
                                                          trace.infoTrace("Recursive Delete sucessful....");
                                             }
                                      }
                            }

                }







         }
         catch (Exception e)
         {
         trace.infoTraceError("removeMAAssistant");
         e.printStackTrace();
         trace.exceptionTrace(e);
         throw new OperationError(-5110,
         "removeMAAssistant failed ");
         }

         trace.infoTraceExit("removeMAAssistant");



         }







/**
 * Null or blank input is returned unchanged. Otherwise attribute-value escaping is applied first
 * and JNDI name escaping second.
 */
public String escapeDN(String dn)
   {
    if((dn != null) && (!dn.trim().equals("")))
       return escapeJNDI(escapeDNAttr(new String(dn)));
    else return dn;
  }



/**
 * Returns ciscoatUserProfileString if the first matching user has it, else ciscoatUserProfile.
 * When neither is found it throws OperationError -5000. Search failures are rethrown as a
 * JNDIException.
 */
private String getUserProfileDNFromUserId(String uid) throws Exception
  {

    trace.infoTraceEnter("getUserProfileDNFromUserId ");

    NamingEnumeration results=null;
    String filter = "";
    String profileDN = "";
    String profileNonDN = null;
    String profileString=null;
    Vector ret = null;
    String element =null;

    try
       {
          SearchControls userSearchControls = new SearchControls();

          String [] retAttrs = new String[] {"ciscoatUserProfileString", "ciscoatUserProfile"};
          userSearchControls.setReturningAttributes(retAttrs);
          filter = "(&" + "(objectclass=" + DirConfigInfo.userObjectClass + ")" + "(" +uidAttrName +"=" +escapeFilter(uid) + "))";
          userSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);



          boolean success = false;
          int count = 0;

          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     results = ctx.search(config.getUserBase(), filter, userSearchControls);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.infoTraceError("getUserProfileDNFromUserId");
               Exception jne = new LoadException().throwLoadedException("Could not reconnect to server maximum number of tries exceeded");
               jne.fillInStackTrace();
               throw jne;
            }




          if ((results != null)&&(results.hasMore()))
             {
                SearchResult sr = (SearchResult)results.next();
                Attributes attributes = sr.getAttributes();

                Attribute myattrDN = attributes.get("ciscoatUserProfileString");
                Attribute myattrNonDN = attributes.get("ciscoatUserProfile");

                if (myattrDN != null)
                   profileString = (String)(myattrDN.get());

                if (myattrNonDN != null)
                   profileNonDN = (String)(myattrNonDN.get());
             }


        }
       catch (Exception e)
       {
          trace.infoTraceError("getUserProfileDNFromUserId");
          e.printStackTrace();
          trace.exceptionTrace(e);
          Exception jne =
              new LoadException().
              throwLoadedException("Unable to read the User from directory");
          jne.fillInStackTrace();
          throw jne;
    }

    trace.infoTraceExit("getUserProfileDNFromUserId");

    // The string form wins when both attributes are present.
    if (profileString != null)
        return profileString;

    else if   (profileNonDN != null)
        return profileNonDN;

    else
       throw new OperationError(-5000,"Error getting the profile\n");

  }



  /**
   * <P>get list of all UserIDs
   * @return Vector of user ids
   */

  public Vector getUserID() throws OperationError
  {
    return getUserIds(null);
  }

  public void setUserBase(String newUserBase)
  {
    config.setUserBase(newUserBase);
  }

  /**
   * <P>Get a list of telephone numbers of users.
   * <P>
   * @param managerUID Manager, this method will return phone numbers
   * of all users whose manager it is.
   * <P>Returns empty vector when no phone numbers are found.
   */

  public Vector getTelephoneNumbersForAllUsers(String managerUID) throws OperationError
  {
    trace.infoTraceEnter("getTelephoneNumbersForAllUsers");

    NamingEnumeration results = null;
    String filter = "";
    SearchControls userSearchControls = null;
    Attributes userAttribs = null;
    Attribute userAttr = null;
    NamingEnumeration ae = null;
    String utn = "";
    Attribute tempAttr = null;
    Vector  teleNumVector = new Vector();

    if(managerUID == null || managerUID.equals(""))
    	throw new OperationError(300,
  			   "Not supported");

  try
     {
         userSearchControls = new SearchControls();

         String[] retAttrs = new String[]{"telephoneNumber"};

         userSearchControls.setReturningAttributes(retAttrs);
         if(managerUID != null &&(managerUID.length() > 0))
           {
              filter = filter+"(&"+baseFilter;
              // Manager holds a DN, so the manager's user id is first resolved to its DN and then
              // escaped.
              filter = filter+"("+"Manager"+"="+escapeFilter(getDNForUserId(managerUID))+"))";
           }

        userSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        results = ctx.search(config.getUserBase(), filter, userSearchControls);
        while ((results != null) && (results.hasMore()))
           {
              SearchResult resEntry = (SearchResult) results.next();
              // Entries without attributes or without a telephone number are skipped, not added as
              // null.
              if(resEntry == null) continue;
              userAttribs = resEntry.getAttributes();
              if(userAttribs == null) continue;
              userAttr = userAttribs.get("telephoneNumber");
              if(userAttr == null) continue;
              utn = (String) userAttr.get();
              teleNumVector.addElement(utn);

        } //end of while loop
        results.close();
     }
   catch (Exception e)
    {
      e.printStackTrace();
      trace.errorTrace("User Base = "+config.getUserBase() + " Filter =" + filter);
      trace.exceptionTrace(e);
      trace.infoTraceError("getTelephoneNumbersForAllUsers");
      return teleNumVector;
    }

  trace.infoTraceExit("getTelephoneNumbersForAllUsers");
  return teleNumVector;

}

/**
   * <P>Get the managers of each of the given assistants.
   * <P> Returns a hashtable of the following form
   * <P> key      = the assistant's UserHandle
   * <P> value    = a Vector of the managers' UserHandles.
   * @param assistantIDs Vector of assistant UserHandles.
   * @return Hashtable of managers keyed on assistant.
   */
  public Hashtable getAllMAManagers(Vector assistantIDs)
      throws OperationError
  {
    trace.infoTraceEnter("getAllMAManagers");
    if (assistantIDs == null)
       {
          throw new OperationError(-5003,
                                   "Null Vector not allowed for Operation");
       }

     NamingEnumeration results=null;

     String filter="";
     Vector ret = new Vector();
     Hashtable hm = new Hashtable();

     Vector myresult = new Vector();
     String dn ="";


    try
       {
          SearchControls appSearchControls = new SearchControls();

          String [] retAttrs = new String[] {"ciscoCCNatAdminAssistant", "ciscoatProfileOwner"};
          appSearchControls.setReturningAttributes(retAttrs);


          String profileDN="";

          Enumeration assistantId;

          for (assistantId = assistantIDs.elements();
               assistantId.hasMoreElements(); )
               {

              // A fresh Vector for each assistant, so managers found for one assistant never end
              // up under another.
              myresult = new Vector();
              UserHandle userHandle = (UserHandle) assistantId.nextElement();

              String userdn = userHandle.getUserDN();

          // For each assistantId get the manager from the user profile owner
           String filterUid = new StringBuffer().append("(&(").append( "(").append("ciscoCCNatAdminAssistant")
          .append("=").append( escapeFilter(userdn)).append(")").toString();

          filter = new StringBuffer( ).append( filterUid).append( ")(objectclass=")
          .append( "ciscoocUserProfile")
          .append( "))").toString();



          appSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
          boolean success = false;
          int count = 0;

          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     results = ctx.search(DirConfigInfo.ccnBase, filter, appSearchControls);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.infoTraceError("getAllMAManagers");
               Exception jne = new LoadException().throwLoadedException("Could not reconnect to server maximum number of tries exceeded");
               jne.fillInStackTrace();
               throw jne;
            }


           dn = new String("");

           while ((results != null) &&(results.hasMore()))
             {
               SearchResult entry = (SearchResult) results.next();
               dn = processName(entry.getName());

               Attributes resAttribs = entry.getAttributes();

               Attribute profileAttr = resAttribs.get("ciscoatProfileOwner");

              if (profileAttr == null)
               {
                 trace.infoTrace("Owner attribute is not defined for User Profile " +dn);
                 continue;
               }

               // The owner is stored as a user id and turned into a DN so that each handle carries
               // both.
               String x = (String) profileAttr.get();
               String y = getDNForUserId(x);

               UserHandle handle = null;
               handle = new UserHandle(x,y);
               myresult.addElement(handle);

            } // ends while loop

              hm.put(userHandle, myresult);

        }// ends outer loop


      }
   catch ( Exception e )
      {
        trace.infoTraceError("getAllMAManagers");
        e.printStackTrace();
        trace.exceptionTrace(e);
         throw new OperationError(-5050,
                                  "getAllMAManagers failed ");
      }


    trace.infoTraceExit("getAllMAManagers ");
    return hm;

  }


/**
 * Maps a string to telephone keypad digits, ignoring case. Digits are kept as they are, and any
 * other character is dropped, e.g. "John-7" gives "56467". Empty input gives "".
 */
private String getMapping(String key)
  {
    trace.infoTraceEnter("getMapping");
    String ret = "";
    key = key.toLowerCase();
    while (key.length() > 0)
       {
          switch (key.charAt(0))
             {
                case '0':
                   ret = ret + "0";
                   break;
                case '1':
                   ret = ret + "1";
                   break;
                case '2':
                   ret = ret + "2";
                   break;
                case '3':
                   ret = ret + "3";
                   break;
                case '4':
                   ret = ret + "4";
                   break;
                case '5':
                   ret = ret + "5";
                   break;
                case '6':
                   ret = ret + "6";
                   break;
                case '7':
                   ret = ret + "7";
                   break;
                case '8':
                   ret = ret + "8";
                   break;
                case '9':
                   ret = ret + "9";
                   break;
                case 'a':
                case 'b':
                case 'c':
                   ret = ret + "2";
                   break;
                case 'd':
                case 'e':
                case 'f':
                   ret = ret + "3";
                   break;
                case 'g':
                case 'h':
                case 'i':
                   ret = ret + "4";
                   break;
                case 'j':
                case 'k':
                case 'l':
                   ret = ret + "5";
                   break;
                case 'm':
                case 'n':
                case 'o':
                   ret = ret + "6";
                   break;
                // p to s and w to z are four letters per key. Every other key takes three.
                case 'p':
                case 'q':
                case 'r':
                case 's':
                   ret = ret + "7";
                   break;
                case 't':
                case 'u':
                case 'v':
                   ret = ret + "8";
                   break;
                case 'w':
                case 'x':
                case 'y':
                case 'z':
                   ret = ret + "9";
                   break;
             } //end of switch
          key = key.substring(1);
       } //end of while

    trace.infoTraceExit("getMapping");
    return ret;
  } //end of method


	/**
	 * Works in three searches. It first finds application profiles with CTI use enabled, then user
	 * profiles that refer to them, then users that refer to those user profiles. It returns the
	 * uid values of those users.
	 */
	public Vector getListOfCTIEnabledUsers() {
		trace.infoTraceEnter("getListOfCTIEnabledUsers");
		NamingEnumeration results = null;
		String dn;
		String internalDN;
		String extension;
		String filter = "";
		NamingEnumeration internalResults = null;
		NamingEnumeration lineResults = null;
		SearchControls scls = null;
		Attributes attrs = null;
		String userName = "";
		Vector userString = new Vector();
		String str = new String();
		Vector appDNs = new Vector();
		Vector userProfileDNs = new Vector();
		Vector appProfiles = new Vector();
		Vector userIDs = new Vector();
		String searchBase = new String();
		String searchAttrs = new String();
		String retAttrs = new String();
		try {
			// Find the application profiles that have CTI use enabled
			scls = new SearchControls();
			scls.setReturningObjFlag(true);
			filter = "(&(" + "ciscoCCNatCTIUseEnabled" + "=true)";
			filter = filter + "(objectclass=" + "ciscoCCNocAppProfile" + "))";
			searchBase = "";
			scls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			results = ctx.search(DirConfigInfo.ciscoBase, filter, scls);
			
			while (results != null && results.hasMore()) {

				SearchResult si = (SearchResult) results.next();
				
				if (si.isRelative()) {
					// handle the relative name
					dn = processName(si.getName()) + ", " + DirConfigInfo.ciscoBase;
					trace.infoTrace("DN (relative ) " + dn);
				} else {
					dn = processName(si.getName());
					trace.infoTrace("DN (absolute) " + dn);

				}
				attrs = si.getAttributes();
			
				appDNs.addElement(dn);
		
				}
				
		
				results.close();
			// Get the user profiles that refer to these application profiles
		
			SearchControls scls1 = new SearchControls();

			String retAttrs1[] = { "ciscoatProfileOwner" };
			
			scls1.setReturningObjFlag(true);
			filter = "";

			// Construct the initial part of filter string
			filter = "(objectclass=" + "ciscoocUserProfile" + ")";

			String profileFilter = createSearchFilter("ciscoatAppProfile", appDNs, false);
			
			filter = "(&" + filter + profileFilter + ")";

			// Search the whole subtree
			scls1.setSearchScope(SearchControls.SUBTREE_SCOPE);
	
		
			results = ctx.search(DirConfigInfo.ciscoBase, filter, scls1);

		
			while (results != null && results.hasMore()) {

				SearchResult si = (SearchResult) results.next();

				if (si.isRelative()) {
					// handle the relative name
					dn = processName(si.getName()) + ", " + DirConfigInfo.ciscoBase;
					trace.infoTrace("DN (relative) " + dn);
				} else {
					dn = processName(si.getName());
					trace.infoTrace("DN (absolute) " + dn);
				}
			
				// The owner and the user profile DN are appended together, so index i in
				// appProfiles and userProfileDNs always refers to the same user profile. A profile
				// without ciscoatProfileOwner throws here, which ends the search through the catch
				// below.
				appProfiles.addElement((String) si.getAttributes().get("ciscoatProfileOwner").get());
				userProfileDNs.addElement(dn);
			}
			
			
			results.close();

			// Now get the users that refer to these user profiles
			SearchControls scls2 = new SearchControls();
			// Only the uid attribute is requested, since it is the only value collected from each
			// user entry.
			String userAttrs[] = { uidAttrName };
			scls2.setReturningAttributes(userAttrs);
			scls2.setReturningObjFlag(true);
			filter = "";
			// Construct the initial part of filter string
			filter = "(objectclass=" + DirConfigInfo.userObjectClass + ")";
			
			// A user matches if it refers to one of the user profiles through either the string
			// attribute or the DN attribute. The two filters are ORed below.
			String userStrFilter = createSearchFilter("ciscoatUserProfileString", userProfileDNs, appProfiles);
		
			String userAppFilter = createSearchFilter("ciscoatUserProfile", userProfileDNs, false);
			
			filter = "(&" + filter + "(|" + userStrFilter + userAppFilter + "))";
		
			
			// Search the whole subtree
			scls2.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Users are searched under the configured user base, not under the base used for the
			// profile searches.
			results = ctx.search(config.getUserBase(), filter, scls2);
			while (results != null && results.hasMore()) {

				SearchResult si = (SearchResult) results.next();
				attrs = si.getAttributes();
				Attribute a = attrs.get(uidAttrName);
				if (a != null) {
					NamingEnumeration e = a.getAll();
					while (e.hasMore()) {
						String str1 = ((String) e.next());
						userIDs.addElement(str1);
						System.out.println("Str == " + str1);
					}
				}
			}

		
			results.close();

		} catch (PartialResultException pre) {
			pre.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(pre);
			trace.infoTraceError("getListOfUsersForGroup");

		} catch (Exception e) {
			e.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(e);
			trace.infoTraceError("getListOfUsersForGroup");
			return userIDs;
		}
		trace.infoTraceExit("getListOfUsersForGroup");
		return userIDs;
	}

	
		/**
		 * Prints each device with its extensions separated by commas. A null list prints nothing.
		 */
		public static void dump(Vector deviceInfos) {
		DirTrace.traceIn("dump()");
		if (deviceInfos == null) {
			return;
		}
		String extensionInfo = "";
		for (Enumeration deviceIter = deviceInfos.elements(); deviceIter.hasMoreElements();) {
			DeviceInfo device = (DeviceInfo) deviceIter.nextElement();
			System.out.print("Device Name: " + device.getDeviceName());
			System.out.print(", Device Type: " + device.getDeviceType());
			System.out.println(", Extensions: ");
			Vector exts = device.getExtensionInfo();

			for (Enumeration extIter = exts.elements(); (extIter != null) && extIter.hasMoreElements();) {
				String ext = (String) extIter.nextElement();
				System.out.print(ext);
				// A separator is printed only between extensions, so no comma trails the last one.
				if (extIter.hasMoreElements()) {
					System.out.print(", ");
				}
			}
			System.out.println();
		}
		DirTrace.traceOut("dump()");
	}

	/**
	 * Removes the listed values from ciscoCCNatControlDevices on the user's application profile. A
	 * null or empty uid fails with -2640, a null or empty list with -2650, and a missing
	 * application profile with -1002.
	 */
	public void deleteDevice(String uid, Vector deviceList) throws Exception {
		try {
			trace.infoTraceEnter("deleteDevice");

			if ((uid == null) || (uid.length() == 0)) {
				throw new OperationError(-2640, "Null uid or zero length are not allowed \n");
			}

			if ((deviceList == null) || (deviceList.size() == 0)) {
				throw new OperationError(-2650, "Null vector or zero devices are not allowed \n");
			}

			trace.infoTraceEnter("Number of devices to be deleted " + deviceList.size());

			String dn = "";
			String applicationProfileDN = getApplicationProfileDN(uid);

			if ((applicationProfileDN == null) || (applicationProfileDN.trim().length() == 0)) {
				trace.infoTrace("Application Profile corresponding to user " + uid + " Not found\n");
				trace.infoTraceError("deleteDevice");
				Throwable t = new LoadException().throwLoadedException("-1002");
				t.fillInStackTrace();
				throw t;
			}

			try {
				// Create the modification items
				ModificationItem[] mods = new ModificationItem[1];
				// Attribute holding the devices to be removed
				Attribute mailAttr = new BasicAttribute("ciscoCCNatControlDevices");
				// Add each device to be deleted to the attribute
				String tempStr = "";

				trace.infoTrace("List of devices to be deleted ==>");
				for (Enumeration e = deviceList.elements(); e.hasMoreElements();) {
					tempStr = (String) e.nextElement();

					trace.infoTrace(" " + tempStr + " ");

					mailAttr.add(tempStr);

				}
				trace.infoTrace("End of list of devices deleted");

				// Mark the attribute values for removal
				mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, mailAttr);
				ctx.modifyAttributes(applicationProfileDN, mods);

				// The notification is sent only after the directory change succeeds. If the
				// notification throws, the devices are already removed but the caller still
				// receives the failure.
				sendNotification(uid, deviceList, DirConfigInfo.DELETE_DEVICE_NOTIFICATION, 1);

				trace.infoTrace("Deletion of devices was successful.");
			} catch (NamingException e) {
				trace.infoTraceError("deleteDevice");
				e.printStackTrace();
				trace.exceptionTrace(e);
				Throwable t = new LoadException().throwLoadedException("Unable to read the User from directory");
				t.fillInStackTrace();
				throw t;
			} catch (Exception e) {
				trace.infoTraceError("deleteDevice");
				e.printStackTrace();
				trace.exceptionTrace(e);
				Throwable t = new LoadException().throwLoadedException("Unable to read the User from directory");
				t.fillInStackTrace();
				throw t;
			}
			trace.infoTraceExit("deleteDevice");
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Fills userInfo from the user profile at userProDN and from the application profile it names.
	 * Attributes absent from the directory leave the matching userInfo fields untouched.
	 */
	private void getAssociatedDevicesBulk(String userProDN, DirUserInfo userInfo) throws Exception {
		try {
			trace.infoTraceEnter("getAssociatedDevicesBulk");

			NamingEnumeration results = null;
			NamingEnumeration appResults = null;
			String filter = "";
			String retAttrs[] = null;
			String appProfile = "";

			Attribute applicationProfileAttri = null;
			Attribute deviceAttri = null;
			Attribute extensionAttr = null;
			Attribute allDevicesAttr = null;
			String allDevicesValue = " ";
			Attribute cdrAttr = null;
			Attribute hcidAttr = null;

			Attributes attrs = null;
			Vector allDevices = new Vector();
			Vector controlDeviceNames = new Vector();
			Vector cdrVec = new Vector();
			Vector hcidVec = new Vector();
			Vector extensionInfo = new Vector();

			String devices = "";
			Vector userString = new Vector();
			String str = "";
			Attribute userPassword = null;
			String password = "";
			String il8n = "";
			byte[] pp = null;
			String CTIFlag = "";
			String pinAttrName = "userPassword";
			Attribute ciscoppAttr = null;
			Attribute localeAttr = null;

			Attribute ciscoCCNatAAPromptName = null;
			Attribute ciscoCCNatAAKeyPadMapping = null;
			Attribute ciscoCCNatAssociatedPC = null;
			Attribute ciscoCCNatIAQExtension = null;
			Attribute ciscoCCNatCTIUseEnabledAttr = null;
			Attribute ciscoCCNatAuthenticationProxyRightsAttr = null;
			Attribute ciscoCCNatDeviceProfileAttr = null;
			Attribute ciscoCCNatDefaultDeviceProfileAttr = null;
			Attribute ciscoCCNatCallParkRetrievalAttr = null;

			try {

				// First get the profile string of the user
				SearchControls retAttrs1 = new SearchControls();
				String uPAttrNames[] = { "ciscoatAppProfile", "ciscoCCNatUserLocale" };
				retAttrs1.setReturningAttributes(uPAttrNames);
				filter = "(objectclass=" + "ciscoocUserProfile" + ")";

				// The DN is escaped before any JNDI call. The escaped form is also what the error
				// trace below reports.
				userProDN = escapeJNDI(userProDN);

				// OBJECT_SCOPE reads only the named entry, so at most one result comes back and a
				// single "if" is enough.
				retAttrs1.setSearchScope(SearchControls.OBJECT_SCOPE);
				int cnt = 0;
				boolean done = false;
				// Up to MAX_TRIES + 1 searches are made. With MAX_TRIES = 3, failures at cnt 0, 1
				// and 2 reconnect, sleeping only from the second failure on. A fourth failure at
				// cnt 3 only raises cnt to 4 and ends the loop.
				while (done == false && cnt <= MAX_TRIES) {
					try {
						if (!pageControlSupported) {
							results = ctx.search(userProDN, filter, retAttrs1);
						} else {
							results = searchInternalExact(userProDN, filter, retAttrs1);
						}
						done = true;
					} catch (CommunicationException ce) {
						if (cnt < MAX_TRIES) {
							if (cnt > 0) {
								Sleep();
							}
							makeConnection();
						}
						cnt++;
					}
				}

				// cnt can exceed MAX_TRIES only when every attempt threw CommunicationException. A
				// successful search leaves cnt at most MAX_TRIES, so this branch reports total
				// connection failure as -1101.
				if (cnt > MAX_TRIES) {
					trace.errorTrace("Could not connect to LDAP Server\n");
					trace.infoTraceError("getAssociatedDevices");
					Throwable t = new LoadException().throwLoadedException("-1101");
					t.fillInStackTrace();
					throw t;
				}

				if (results != null && results.hasMore()) {

					SearchResult sr = (SearchResult) results.next();
					attrs = sr.getAttributes();

					localeAttr = attrs.get("ciscoCCNatUserLocale");
					if (localeAttr != null) {
						il8n = (String) localeAttr.get();
						userInfo.setLocale(il8n);
					}
					str = new String("");
					appProfile = "";
					Attribute appProfileAttr = attrs.get("ciscoatAppProfile");
					for (NamingEnumeration e = appProfileAttr.getAll(); e.hasMoreElements();) {
						String profileStr = (String) e.nextElement();
						trace.infoTrace("Applications Profile " + profileStr);

						// Check for "-ccnprofile" in profile
						if (profileStr.toLowerCase().indexOf("-ccnprofile") > 0) {
							appProfile = profileStr;
							trace.infoTrace("Application Profile(used) " + appProfile);
							break;
						}
					}

					if (appProfile != null) {
						// Escape the DN before using it with JNDI
						appProfile = escapeJNDI(appProfile);

						// The PIN attribute name must be chosen before attrsearch is built,
						// because the array captures pinAttrName's current value.
						if (activeDirectory) {
							pinAttrName = "ciscoCCNatPIN";
						}

						String attrsearch[] = {
							"ciscoCCNatControlDevices", "ciscoCCNatExtensions", "ciscoCCNatAllDevices", "ciscoCCNatAAPromptName",
							"ciscoCCNatAAKeyPadMapping",
							"ciscoCCNatAssociatedPC", "ciscoCCNatIAQExtension", "ciscoCCNatCTIUseEnabled",
							"ciscoCCNatAuthenticationProxyRights", "ciscoCCNatDeviceProfile",
							"ciscoCCNatDefaultDeviceProfile", "ciscoCCNatCallParkRetrieval", pinAttrName };

						SearchControls appProScls = new SearchControls();
						appProScls.setSearchScope(SearchControls.OBJECT_SCOPE);
						appProScls.setReturningAttributes(attrsearch);

						filter = "objectclass=" + "ciscoCCNocAppProfile";
						cnt = 0;
						done = false;
						// Same retry rule as the user profile search: at most four attempts, three
						// reconnects and two sleeps before giving up with -1101.
						while (done == false && cnt <= MAX_TRIES) {
							try {
								if (!pageControlSupported) {
									appResults = ctx.search(appProfile, filter, appProScls);
								} else {
									appResults = searchInternalExact(appProfile, filter, appProScls);
								}
								done = true;
							} catch (CommunicationException ce) {
								if (cnt < MAX_TRIES) {
									if (cnt > 0) {
										Sleep();
									}
									makeConnection();
								}
								cnt++;
							}
						}

						if (cnt > MAX_TRIES) {
							trace.errorTrace("Could not connect to LDAP Server\n");
							trace.infoTraceError("getAssociatedDevices");
							Throwable t = new LoadException().throwLoadedException("-1101");
							t.fillInStackTrace();
							throw t;
						}


						if (appResults != null && appResults.hasMore()) {
							sr = (SearchResult) appResults.next();
							attrs = sr.getAttributes();
							
							allDevicesAttr = attrs.get("ciscoCCNatAllDevices");
							
							deviceAttri = attrs.get("ciscoCCNatControlDevices");
							
							extensionAttr = attrs.get("ciscoCCNatExtensions");
							
							ciscoCCNatAAPromptName = attrs.get("ciscoCCNatAAPromptName");

							ciscoCCNatAAKeyPadMapping = attrs.get("ciscoCCNatAAKeyPadMapping");

							ciscoCCNatAssociatedPC = attrs.get("ciscoCCNatAssociatedPC");

							ciscoCCNatIAQExtension = attrs.get("ciscoCCNatIAQExtension");

							ciscoCCNatCTIUseEnabledAttr = attrs.get("ciscoCCNatCTIUseEnabled");


							ciscoCCNatAuthenticationProxyRightsAttr = attrs.get("ciscoCCNatAuthenticationProxyRights");


							ciscoCCNatDeviceProfileAttr = attrs.get("ciscoCCNatDeviceProfile");


							ciscoCCNatDefaultDeviceProfileAttr = attrs.get("ciscoCCNatDefaultDeviceProfile");

							if (activeDirectory == false) {

								// Outside Active Directory, a "Netscape" directory type reads
								// userPassword directly; any other type reads its ";hash-md5"
								// subtype.
								if (true == DirConfigInfo.dirType.equalsIgnoreCase("Netscape")) {

									userPassword = attrs.get("userPassword");

								} else {

									userPassword = attrs.get("userPassword" + ";hash-md5");

								}

							} else
								userPassword = attrs.get("ciscoCCNatPIN");


							if (allDevicesAttr != null)
								allDevicesValue = (String) allDevicesAttr.get();

							// allDevicesValue starts as a blank, so a missing ciscoCCNatAllDevices
							// counts as "not all devices". When all devices are allowed,
							// controlDeviceNames stays empty.
							if (allDevicesValue.equalsIgnoreCase("true")) {

								userInfo.setAllDevicesAllowed(true);

							} else {

								if (deviceAttri != null) {

									devices = "";

									NamingEnumeration e = deviceAttri.getAll();
									while ((e != null) && e.hasMore()) {

										devices = (String) e.next();

										// This check is to avoid entries with zero
										// length
										// to be added to the list of devices
										if (devices.length() > 0)
											controlDeviceNames.addElement(devices);

									}
									e.close();
								}

							}
							if (extensionAttr != null) {

								devices = "";

								NamingEnumeration e = extensionAttr.getAll();
								while ((e != null) && e.hasMore()) {

									devices = (String) e.next();
									extensionInfo.addElement(devices);

								}

								e.close();

							}

							userInfo.setControlDevices(controlDeviceNames);

							userInfo.setExtensions(extensionInfo);

							userInfo.setControlDevicesInfo(allDevices);

							if (ciscoCCNatAAPromptName != null) {

								String promptString = (String) ciscoCCNatAAPromptName.get();
								if (promptString != null) {

									userInfo.setAAPromptName(promptString);
								}

							}

							if (ciscoCCNatAAKeyPadMapping != null) {

								String keyPadMapping = (String) ciscoCCNatAAKeyPadMapping.get();
								if (keyPadMapping != null) {

									userInfo.setAAKeyPadMapping(keyPadMapping);
								}

							}

							if (ciscoCCNatAssociatedPC != null) {

								String associatedPC = (String) ciscoCCNatAssociatedPC.get();
								if (associatedPC != null) {

									userInfo.setAssociatedPC(associatedPC);
								}

							}

							if (ciscoCCNatIAQExtension != null) {

								String iaqExtension = (String) ciscoCCNatIAQExtension.get();
								if (iaqExtension != null) {

									userInfo.setIAQExtension(iaqExtension);
								}

							}

							if (ciscoCCNatCTIUseEnabledAttr != null) {

								String ctiFlag = (String) ciscoCCNatCTIUseEnabledAttr.get();
								if (ctiFlag != null) {

									userInfo.setCTIFlag(ctiFlag);
								}

							}

							// Authentication proxy rights

							if (ciscoCCNatAuthenticationProxyRightsAttr != null) {

								String rights = (String) ciscoCCNatAuthenticationProxyRightsAttr.get();
								if (rights != null) {

									userInfo.setAuthenticationProxyRights(rights);
								}

							}

							// Default device profile

							if (ciscoCCNatDefaultDeviceProfileAttr != null) {

								String ddp = (String) ciscoCCNatDefaultDeviceProfileAttr.get();
								if (ddp != null) {

									userInfo.setDefaultDeviceProfile(ddp);
								}

							}


							// Device profile - multivalued attribute

							if (ciscoCCNatDeviceProfileAttr != null) {

								devices = "";
								Vector deviceProfile = new Vector();
								NamingEnumeration e = ciscoCCNatDeviceProfileAttr.getAll();
								while ((e != null) && e.hasMore()) {

									devices = (String) e.next();
									deviceProfile.addElement(devices);

								}

								userInfo.setDeviceProfiles(deviceProfile);
								e.close();

							}

							ciscoCCNatCallParkRetrievalAttr = attrs.get("ciscoCCNatCallParkRetrieval");
							if (ciscoCCNatCallParkRetrievalAttr != null) {

								String cpr = (String) ciscoCCNatCallParkRetrievalAttr.get();
								if (cpr != null) {

									userInfo.setCallPark(cpr);
								}

							}

							// The same attribute is read two ways. Outside Active Directory it is
							// cast to byte[] and stored as the encrypted PIN; under Active
							// Directory it is cast to String and stored as the PIN.
							if (userPassword != null) {

								if (activeDirectory == false)
									userInfo.setEncryptedUserPin((byte[]) userPassword.get());

								else
									userInfo.setPIN((String) userPassword.get());

							}

							appResults.close();

						}
					}

					results.close();

				}

			} catch (Exception e) {

				trace.errorTrace("userProfile= " + userProDN + " Filter= " + filter);

				trace.exceptionTrace(e);

				trace.infoTraceError("getAssociatedDevices");

				Throwable t = new LoadException().throwLoadedException("-1200");

				t.fillInStackTrace();

				throw t;

			}

			trace.infoTraceExit("getAssociatedDevices");
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}

	}


	public boolean isManager(String userDN) throws OperationError {

		trace.infoTraceEnter("isManager");

		if (null == userDN || true == userDN.equals(""))
			throw new OperationError(300, "Operation not supported");

		NamingEnumeration answer = null;
		String userFilter = "";
		String sn = null;
		SearchResult searchResult = null;

		try {

			SearchControls searchControls = new SearchControls();
			searchControls.setReturningAttributes(new String[] { uidAttrName });

			if (userDN != null && userDN.length() > 0) {

				// With a non-empty userDN the filter is "(&" + baseFilter + "(Manager=<escaped
				// DN>))". A user counts as a manager when at least one entry names them as
				// Manager.
				userFilter += "(&" + baseFilter;
				userFilter += "(" + "Manager" + "="
						+ escapeFilter(getDNForUserId(userDN)) + "))";

			} else
				userFilter = baseFilter;

			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			answer = ctx.search(config.getUserBase(), userFilter,
					searchControls);

			// No entry points to this DN, so the user has no reports.
			if (!answer.hasMoreElements())
				return false; // --user is not a manager

			searchResult = (SearchResult) answer.next();

			if (searchResult == null)
				return false; // --could not find manager

			Attribute att = searchResult.getAttributes().get(uidAttrName);

			if (att == null)
				return false; // --there's no manager name associated

			sn = (String) att.get();
			if (sn == null)
				return false;

			answer.close();

		} catch (Exception e) {

			e.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase()
					+ " Filter =" + userFilter);
			trace.exceptionTrace(e);

			trace.infoTraceError("isManager");
			return false;
		}
		trace.infoTraceExit("isManager");
		return true;
	}

	public void addUserToGroup(String userId, String grpName) throws Exception,
			OperationError {

		trace.infoTraceEnter("addUser");
		String dn = null;
		if (grpName == null || grpName.equals("")) {
			throw new OperationError(300, "Not supported");
		}
		if (userId == null || userId.equals("")) {
			throw new OperationError(300, "Not supported");
		}

		// Only the first match counts, and its user id must equal userId ignoring case.
		Enumeration e = getUserInfo(userId, true, true).elements();
		DirUserInfo dirUserInfo = null;

		if (e == null || e.hasMoreElements() == false)
			throw new OperationError(140, "Userid doesnot exist");

		dirUserInfo = (DirUserInfo) e.nextElement();
		if (dirUserInfo.getUserId().equalsIgnoreCase(userId) == false)
			throw new OperationError(140, "Userid doesnot exist");

		String escUsDn = dirUserInfo.getLDAPEscapedDN();
		SearchResult sr = null;
		ModificationItem[] mods = null;
		NamingEnumeration answer = null;
		String grpDn = null;
		String tempGrpName = "";
		String groupFilter = "";
		boolean updated = false;
		String mmgrFilter = "";
		Attributes attrs = null;
		BasicAttribute basicAttribute = null;
		try {
			// The name is filter-escaped for searches only. The cn attribute gets the raw name,
			// and the DN uses escapeDN.
			tempGrpName = escapeFilter(grpName);
			SearchControls schCon = new SearchControls();
			schCon.setReturningAttributes(new String[] { "member" });

			groupFilter = "";

			groupFilter += "(&(objectclass=" + objectClassForGroup + ")";
			groupFilter += "(" + "cn" + "=" + tempGrpName + "))";

			String grpBase = null;
			schCon.setSearchScope(SearchControls.SUBTREE_SCOPE);
			grpBase = config.getUserBase();

			// The group is looked up under the user base first and then under
			// DirConfigInfo.groupsBase. grpBase records which base answered.
			answer = ctx.search(config.getUserBase(), groupFilter, schCon);
			if (answer == null || !(answer.hasMore())) {
				answer = ctx.search(DirConfigInfo.groupsBase, groupFilter,
						schCon);
				grpBase = DirConfigInfo.groupsBase;
			}

			if (answer != null && answer.hasMore()) {
				sr = (SearchResult) answer.next();

				// A relative name is completed with the base that produced the hit, so grpBase
				// must stay in step with whichever search succeeded.
				if (sr.isRelative()) {
					String tmpDn = processName(sr.getName());
					grpDn = tmpDn + "," + grpBase;
					trace.infoTrace("grpDN (relative) " + grpDn);

				} else {
					grpDn = processName(sr.getName());
					trace.infoTrace("grpDN (absolute) " + grpDn);
				}

				answer.close();
				// groupFilter now holds the base DN for the member check, not a filter.
				groupFilter = grpBase;
				mmgrFilter = "";
				SearchControls schCon1 = new SearchControls();
				schCon1.setReturningAttributes(new String[] { "cn" });

				// look for the group that already holds the user as member
				mmgrFilter += "(&(objectclass=" + objectClassForGroup + ")";
				// This matches only when the group already lists the user as a member. In that
				// case mods stays null and nothing is written.
				mmgrFilter += "(" + "member" + "="
						+ escapeFilter(escUsDn) + ")";
				mmgrFilter += "(" + "cn" + "=" + tempGrpName + "))";

				schCon1.setSearchScope(SearchControls.SUBTREE_SCOPE);
				try {
					answer = ctx.search(groupFilter, mmgrFilter, schCon1);

					if (answer != null && answer.hasMore()) {
						sr = (SearchResult) answer.next();

						String tempMMgrName = null;
						javax.naming.directory.Attribute att1 = sr
								.getAttributes().get("cn");
						updated = false;
						if (att1 != null) {
							for (NamingEnumeration names = att1.getAll(); names
									.hasMore();) {
								tempMMgrName = (String) names.next();
								if (tempMMgrName == null)
									break;
								else if (tempMMgrName
										.equalsIgnoreCase(grpName)) {
									updated = true;
									break;
								}
							}
							if (updated == false) // add to priv grp
							{
								basicAttribute = new BasicAttribute(
										"member", escUsDn);
								mods = new ModificationItem[1];
								mods[0] = new ModificationItem(
										DirContext.ADD_ATTRIBUTE,
										basicAttribute);
							}
						} else // add to priv grp
						{
							basicAttribute = new BasicAttribute("member",
									escUsDn);
							mods = new ModificationItem[1];
							mods[0] = new ModificationItem(
									DirContext.ADD_ATTRIBUTE,
									basicAttribute);
						}

					} else// add to priv grp
					{
						basicAttribute = new BasicAttribute("member", escUsDn);
						mods = new ModificationItem[1];
						mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
								basicAttribute);
					}

				} catch (PartialResultException pre) {
					basicAttribute = new BasicAttribute("member", escUsDn);
					mods = new ModificationItem[1];
					mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
							basicAttribute);
				}
				if (mods != null)
					ctx.modifyAttributes(escapeJNDI(grpDn), mods);

				answer.close();
			} else {
				// create it

				attrs = new BasicAttributes();
				basicAttribute = new BasicAttribute("objectclass");
				basicAttribute.add("top");
				basicAttribute.add(objectClassForGroup);
				attrs.put(basicAttribute);

				basicAttribute = new BasicAttribute("cn", grpName);
				attrs.put(basicAttribute);

				basicAttribute = new BasicAttribute("member", escUsDn);
				attrs.put(basicAttribute);

				// Only for ADS does the new group get a sAMAccountName, and it is set to the raw
				// group name.
				if (true == DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
					basicAttribute = new BasicAttribute("sAMAccountName",
							grpName);
					attrs.put(basicAttribute);
				}

				// New groups are always created under groupsBase, even though the lookup also
				// searched the user base.
				dn = "cn" + "=" + escapeDN(grpName) + ","
						+ DirConfigInfo.groupsBase;
				try {
					ctx.createSubcontext(dn, attrs);

				} catch (Exception e1) {
					trace.exceptionTrace(e1);
					System.out.println("Exception occurred \n");
					throw e1;
				}
			}

		} catch (PartialResultException pre) {
			attrs = new BasicAttributes();
			basicAttribute = new BasicAttribute("objectclass");
			basicAttribute.add("top");
			basicAttribute.add(objectClassForGroup);
			attrs.put(basicAttribute);

			basicAttribute = new BasicAttribute("cn", grpName);
			attrs.put(basicAttribute);

			basicAttribute = new BasicAttribute("member", escUsDn);
			attrs.put(basicAttribute);

			if (true == DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
				basicAttribute = new BasicAttribute("sAMAccountName", grpName);
				attrs.put(basicAttribute);
			}

			dn = "cn" + "=" + escapeDN(grpName) + ","
					+ DirConfigInfo.groupsBase;
			try {
				ctx.createSubcontext(dn, attrs);

			} catch (Exception e1) {
				trace.exceptionTrace(e1);
				System.out.println("Exception occurred \n");
				throw new OperationError(1007, e1.getMessage());
			}
		} catch (Exception e1) {
			System.err.println("Could\tnot\tupdate/add user\t<" + userId + ">.");
			e1.printStackTrace();
			trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= "
					+ DirConfigInfo.ldapURL);
			trace.exceptionTrace(e1);
			// Any other failure reaches the caller as OperationError 1007 with the original
			// message.
			throw new OperationError(1007, e1.getMessage());
		}

		trace.infoTraceExit("addUser");

	}

	public Vector getMAManager(UserHandle userHandle) throws OperationError {

		trace.infoTraceEnter("getMAManager");

		String userId = userHandle.getUserId();
		String userDN = userHandle.getUserDN();
		Enumeration allMgr = null;
		Vector maMgr = null; // return object

		if ((userId == null) || (userDN == null))
			throw new OperationError(-5001, "Invalid UserHandle");

		if ((userId.trim().length() == 0) || (userDN.trim().length() == 0))
			throw new OperationError(-5001, "Malformed UserHandle");

		// The single handle is wrapped for the bulk call. The first Vector in the returned table
		// is handed back, or null if the table is empty.
		Vector v = new Vector();

		v.addElement(userHandle);

		Hashtable allMAManagers = getAllMAManagers(v);

		if (allMAManagers == null)
			throw new OperationError(-5030, "getMAManager failed ");

		allMgr = allMAManagers.elements();

		if (allMgr.hasMoreElements()) {

			maMgr = (Vector) allMgr.nextElement();
		}

		trace.infoTraceExit("getMAManager");

		return maMgr;
	}

	/**
	 * Defaults to searching subcontainers, without wildcards.
	 */
	public java.util.Vector getUserInfoByFilterBulk(
			java.util.Hashtable filterValues) throws java.lang.Exception {
		return getUserInfoByFilterBulk(filterValues, true);

	}

	public Vector getUserInfoByFilterBulk(java.util.Hashtable filterValues,
			boolean searchSubCntr) throws java.lang.Exception {

		return getUserInfoByFilterBulk(filterValues, searchSubCntr, false);

	}

	public boolean userMidNameEnabled() {
		return config.userMidNameEnabled();
	}

	public Vector getUserInfoByFilterBulk(java.util.Hashtable filterValues,
			boolean searchSubCntr, boolean isWildCard) throws Exception {

		trace.infoTraceEnter("getUserInfoByFilterBulk");

		Vector retVal = null;
		Vector tmpList = null;
		Vector deptList = null;
		String afterRdn = "";
		String afterConj = "";
		String afterUid = "";
		String afterDept = "";
		int attrCount = 0;
		String temp = "";

		tmpList = (Vector) filterValues.get("FirstName");
		Vector lastNameList = (Vector) filterValues.get("LastName");
		Vector userIdList = (Vector) filterValues.get("UserId");
		deptList = (Vector) filterValues.get("DepartmentNumber");
		String rawFilter = null;
		rawFilter = (String) filterValues.get("RawFilter");
		// A RawFilter replaces every other key. attrCount stays 0, so the raw string is used
		// unchanged.
		if (rawFilter != null) {
			temp = rawFilter;
		} else {
			if (tmpList != null && tmpList.size() > 0) {
				afterRdn = createSearchFilter("givenName", tmpList,
						isWildCard);
				attrCount++;
			}
			if (lastNameList != null && lastNameList.size() > 0) {
				afterConj = createSearchFilter("sn", lastNameList, isWildCard);
				attrCount++;
			}
			if (userIdList != null && userIdList.size() > 0) {
				afterUid = createSearchFilter(uidAttrName, userIdList,
						isWildCard);
				attrCount++;
			}
			if (deptList != null && deptList.size() > 0) {
				// Department values are always matched exactly, whatever isWildCard says.
				afterDept = createSearchFilter(departmentAttrName, deptList,
						false);
				attrCount++;
			}
		}

		// A single criterion is used as it stands. Two or more are ANDed, e.g. FirstName and
		// LastName give "(&" + givenName part + sn part + ")". With no criteria the filter is "".
		if (1 == attrCount) {

			temp = afterRdn + afterConj + afterUid + afterDept;

		} else if (attrCount > 1) {
			temp = "(&" + afterRdn + afterConj + afterUid + afterDept + ")";
		}

		trace.infoTrace("FILTER " + temp);

		retVal = getUserInfoHelperBulk(temp, searchSubCntr);
		// An empty result becomes one placeholder entry with every field "false", so callers never
		// receive an empty Vector.
		if (retVal.size() == 0)
			retVal.addElement(new DirUserInfo("false", "false", "false",
					"false", "false", "false", "false", "false"));

		trace.infoTraceExit("getUserInfoByFilterBulk");
		return retVal;
	}


    /**
     * Brings the application profile linked to a user profile in line with MapForProfile_, or
     * creates both entries when no user profile matches. Keys Extensions, ControlDevices and
     * ListOfDeviceProfiles hold Vectors of Strings; every other key holds a String. For most
     * fields an absent key leaves the stored value untouched, while a present but blank value
     * removes it. Returns 0, or -1 when the application profile cannot be read or an entry already
     * exists. Throws -2001 for a blank DN, -1101 when the directory cannot be reached, and -1400
     * for other failures.
     */
    private int updateUserProfile(DirContext connection_, String uid_, String userProfile_, Hashtable MapForProfile_, String userProfileDN_)  throws Exception
    {
	trace.infoTraceEnter("updateUserProfile uid (" + uid_ + ")  userprofile(" + userProfile_ + ") userProfileDN(" + userProfileDN_ +")");
	NamingEnumeration userView = null;
	NamingEnumeration results = null;
	BasicAttribute profileObjectClass = null;
	BasicAttribute userNameAttribute = null;
	Attribute ownerAttribute = null;
	BasicAttribute allDevicesAttribute = null;
	Attribute controlDevicesAttribute = null;
	Attribute extensionsAttribute = null;
	Attribute iaqExtensionAttribute = null;
	Attribute aaPromptAttribute = null;
	Attribute aaKeypadAttribute = null;
	Attribute associatedPcAttribute = null;
	Attribute ctiEnabledAttribute = null;
	Attribute userLocaleAttribute = null;
	Attribute callParkAttribute = null;

	String controlDevice = null;
	String extension = null;
	Enumeration listOfControlDevices = null;
	Enumeration listOfExtensions = null;

	Attribute authProxyAttribute = null;
	Attribute deviceProfilesAttribute = null;
	Attribute defaultDeviceProfileAttribute = null;
	Attribute pinAttribute = null;
	Vector allControlDevices = new Vector();
	Vector allOldControlDevices = new Vector();
	int controlDevicesPresent = 0;
	int extensionsPresent = 0;
	int iaqPresent = 0;
	int allDevicesPresent = 0;
	int aaPromptPresent = 0;
	int associatedPcPresent = 0;
	int authProxyPresent = 0 ;
	boolean ctiEnableFlag = false;
	int deviceProfilesPresent = 0 ;
	int defaultDeviceProfilePresent = 0 ;
	int pinPresent = 0 ;
	int aaKeypadPresent = 0 ;
	int userLocalePresent = 0 ;
	int appProfileNotPresent =0;
	int callParkPresent=0;
	// The DN-escaped form is used only to build the application profile RDN. The raw uid_ goes
	// into the cn value, the traces and the notifications.
	String uid__ = escapeDN(uid_);

	int returnCode = 0 ;

	trace.infoTrace("------------------------------------------------->");
	trace.infoTrace("Attributes to be modified for profile " + MapForProfile_.size());
	// This check sits outside the try, so the -2001 error reaches the caller directly instead of
	// becoming -1400.
	if (userProfileDN_ == null || userProfileDN_.trim().length() == 0 )
		throw (new OperationError(-2001, "Profile cannot be Null or blank \n"));
	try
	{
	 	SearchControls view;

	 	view = new SearchControls();

	 	Vector controlDevices = (Vector) MapForProfile_.get("ControlDevices");
		if(controlDevices != null)
		{
			trace.infoTrace("Control Device List is non null\n");
			controlDevicesPresent = 1;
			trace.infoTrace("List of control devices\n");
			listOfControlDevices = controlDevices.elements();
			if ((listOfControlDevices != null) && (listOfControlDevices.hasMoreElements()))
			{
				controlDevicesAttribute = new BasicAttribute("ciscoCCNatControlDevices");

				while((listOfControlDevices != null) && (listOfControlDevices.hasMoreElements()))
				{
					// Elements must be Strings; any other type raises ClassCastException and ends
					// as -1400. Values are trimmed and blanks are skipped. The same trimmed values
					// go into allControlDevices for the notification diff.
					controlDevice = ((String)listOfControlDevices.nextElement()).trim();
					if (controlDevice.length() > 0)
					{
						controlDevicesAttribute.add(controlDevice);
						allControlDevices.addElement(controlDevice);
						trace.infoTrace (" " + controlDevice + "\n");
					}
				}
				// A list holding only blanks leaves no attribute while controlDevicesPresent stays
				// 1. The modify path reads that as removing the stored devices.
				if (controlDevicesAttribute.size() == 0)
					controlDevicesAttribute = null;
			}
			trace.infoTrace("End of List of control devices\n");
		}

		Vector extensions = (Vector) MapForProfile_.get("Extensions");
		if(extensions != null)
		{
			extensionsPresent = 1;
			trace.infoTrace("Extension List is non null\n");
			trace.infoTrace("List of extensions\n");
			listOfExtensions = extensions.elements();
			if ((listOfExtensions != null) && (listOfExtensions.hasMoreElements()))
			{
				extensionsAttribute = new BasicAttribute("ciscoCCNatExtensions");
				while((listOfExtensions != null) && (listOfExtensions.hasMoreElements()))
				{
					// Unlike control devices, extensions are not trimmed. Only empty strings are
					// skipped, so a value made of spaces is stored as given.
					extension = (String)listOfExtensions.nextElement();
					if (extension.length() > 0)
					{
						trace.infoTraceEnter(" " + extension + "\n");
						extensionsAttribute.add(extension);
					}
				}
				// check if extensions has atleast a single element
				if (extensionsAttribute.size() == 0)
					extensionsAttribute = null;

				trace.infoTrace("End of List of extensions\n");
			}
		}

		String iaqExtension  = (String) MapForProfile_.get("IAQExtension");
		if(iaqExtension != null)
		{
			trace.infoTrace("IAQ Extension is non null \"" + iaqExtension + "\"");
			iaqPresent = 1 ;
			iaqExtensionAttribute = new BasicAttribute("ciscoCCNatIAQExtension");

			//only add to the new iaq if it's greater than 0
			if (iaqExtension.length() > 0)
			{
				iaqExtensionAttribute = new BasicAttribute("ciscoCCNatIAQExtension");
				iaqExtensionAttribute.add(iaqExtension);
			}
			// An empty IAQExtension leaves the attribute null with iaqPresent set, so a stored IAQ
			// extension is removed. An absent key leaves it as it is.
			if (iaqExtensionAttribute.size() == 0)
				iaqExtensionAttribute = null;
		}

		String allDevicesFlag  = (String) MapForProfile_.get("AllDevices");
	 	// A missing or empty AllDevices builds no attribute. Unlike the other fields, the modify
	 	// path then removes a stored flag instead of keeping it.
	 	if(allDevicesFlag != null && allDevicesFlag.length() > 0)
	 	{
	 		trace.infoTrace("allDevicesFlag is non null \"" + allDevicesFlag + "\"");
			allDevicesPresent =1;
			allDevicesAttribute = new BasicAttribute("ciscoCCNatAllDevices",allDevicesFlag);
		}

	 	String aaPromptName  = (String) MapForProfile_.get("AAPrompt");

		if(aaPromptName != null)
		{
			trace.infoTrace("aaPromptName is non null \"" + aaPromptName + "\"");
			aaPromptPresent = 1;
			aaPromptName = aaPromptName.trim();
			if (aaPromptName.length() > 0)
			{
				aaPromptAttribute = new BasicAttribute("ciscoCCNatAAPromptName");
				aaPromptAttribute.add(aaPromptName);
			}

		}
		// Get the keypad mapping
		String aaKeypadMapping = "";

		// The keypad mapping is looked up only for a non-blank prompt. If the prompt is blank or
		// absent, or getMapping gives nothing, aaKeypadPresent stays 0 and a stored mapping is
		// left untouched.
		if (aaPromptName != null && aaPromptName.length() > 0)
		{
			aaKeypadMapping = getMapping(aaPromptName);
			if(aaKeypadMapping != null && aaKeypadMapping.length() > 0)
			{
				trace.infoTrace("aa is keypad mapping is non null \"" + aaKeypadMapping + "\"");
				aaKeypadPresent = 1;
				aaKeypadAttribute = new BasicAttribute("ciscoCCNatAAKeyPadMapping");
				aaKeypadAttribute.add(aaKeypadMapping);
			}
		}

	 	String associatedPC  = (String) MapForProfile_.get("AssociatedPC");
		if(associatedPC != null)
		{
	 		trace.infoTrace("associatedPC is non null \"" + associatedPC + "\"");
			associatedPcPresent = 1;
			associatedPC = associatedPC.trim();
			if (associatedPC.length() > 0)
			{
				associatedPcAttribute = new BasicAttribute("ciscoCCNatAssociatedPC");
				associatedPcAttribute.add(associatedPC);
			}
		}

	 	String ctiEnabledFlag  = (String) MapForProfile_.get("ctiEnabledFlag");

	 	// Only a non-empty flag counts. An absent or empty flag leaves the stored CTI value alone
	 	// on modify, and creation then falls back to DirConfigInfo.ctiUseEnabledDefaultValue.
	 	if(ctiEnabledFlag != null && ctiEnabledFlag.length() > 0)
	 	{
	 		trace.infoTrace("ctiUseEnabledFlag is non null \"" + ctiEnabledFlag + "\"");
			ctiEnableFlag = true;
			ctiEnabledAttribute = new BasicAttribute("ciscoCCNatCTIUseEnabled",ctiEnabledFlag);
		}
		else if(ctiEnabledAttribute != null && ctiEnabledAttribute.size() == 0 )
			ctiEnabledAttribute = null;

	 	String authProxyRights = (String) MapForProfile_.get("AuthenticationProxyRights");
		if(authProxyRights != null)
		{
	 		trace.infoTrace("valAuthenticationProxy Right is non null \"" + authProxyRights + "\"");
			authProxyPresent = 1;
			authProxyRights = authProxyRights.trim();
			if (authProxyRights.length() > 0)
			{
				authProxyAttribute = new BasicAttribute("ciscoCCNatAuthenticationProxyRights");
				authProxyAttribute.add(authProxyRights);
			}
		}

	 	Vector deviceProfiles = (Vector) MapForProfile_.get("ListOfDeviceProfiles");
		// Process ListOfDeviceProfiles field
		if ( deviceProfiles != null && deviceProfiles.size() > 0 )
		{
			// An empty list counts as absent here, unlike ControlDevices, so stored device
			// profiles are kept. Labels are not trimmed; only empty ones are skipped.
			deviceProfilesPresent = 1;
			trace.infoTrace(" List of Device Profiles \n");
			deviceProfilesAttribute = new BasicAttribute("ciscoCCNatDeviceProfile");
			Enumeration deviceProfilesEnum = deviceProfiles.elements();

			while ((deviceProfilesEnum != null) && (deviceProfilesEnum.hasMoreElements()))
			{
 				String deviceProfileLabel = (String) deviceProfilesEnum.nextElement();

				if (deviceProfileLabel.length() > 0)
				{
					trace.infoTrace(deviceProfileLabel + " \n");
					deviceProfilesAttribute.add(deviceProfileLabel);
					trace.infoTrace(" " + deviceProfileLabel + "\n");
				}
			}
		}

	 	String defaultDeviceProfile = (String) MapForProfile_.get("DefaultDeviceProfile");
		if(defaultDeviceProfile != null)
		{
			defaultDeviceProfilePresent=1;
			defaultDeviceProfile = defaultDeviceProfile.trim();
			if (defaultDeviceProfile.length() > 0)
			{
	 			trace.infoTrace("Device Profile \"" + defaultDeviceProfile + "\"");
				defaultDeviceProfileAttribute = new BasicAttribute("ciscoCCNatDefaultDeviceProfile" );
				defaultDeviceProfileAttribute.add(defaultDeviceProfile);
			}
		}

		String pin  = (String) MapForProfile_.get("PIN");
		/** Process PIN field  */
		if ( pin != null && pin.trim().length() > 0 )
		{
			// A PIN made only of whitespace counts as absent.
			pinPresent = 1 ;
			String tempPin = pin.trim();
			// Active Directory keeps a numeric pin, other directories a password
			if ( !activeDirectory )
			{
				// userPassword holds the UTF-8 bytes of the trimmed PIN.
				byte[] bPwd = tempPin.getBytes("UTF8");
	 			pinAttribute = new BasicAttribute( "userPassword");
				pinAttribute.add(bPwd);
			}
			else
			{
				trace.infoTrace("PIN supplied");
				try
				{
					// The PIN is parsed only to check that it is a decimal int. "1234" is kept,
					// while "12a4" and "9999999999" (beyond int range) build no PIN attribute.
					Integer dummy_int = new Integer( tempPin );
				}
				catch (NumberFormatException e)
				{
					// pin isn't numeric, so it is not stored
					trace.infoTrace("Number format exception .. Ignoring the PIN");
					tempPin = null;
				}

				if (tempPin != null)
				{
					pinAttribute = new BasicAttribute( "ciscoCCNatPIN");
					pinAttribute.add(tempPin) ;
				}
			}
		}

		String userLocale  = (String) MapForProfile_.get("UserLocale");
		if ( userLocale != null )
		{
			trace.infoTrace("User Locale value is non null \"" + userLocale + "\"");
			// An empty locale still counts as present and is passed on as an empty string.
			userLocalePresent = 1 ;
			userLocale = userLocale.trim();
		}

		String callPark = (String) MapForProfile_.get("CallPark");
		if ( callPark != null )
		{
			trace.infoTrace("Call Park value is non null \"" + callPark + "\"");
			callParkPresent = 1 ;
			callPark = callPark.trim();
			if (callPark.length()>0)
			{
				callParkAttribute = new BasicAttribute("ciscoCCNatCallParkRetrieval");
				callParkAttribute.add(callPark);
			}
		}

		// Only these three attributes are fetched, so a lookup of any other name on this result
		// returns null.
		String retAttrs[] = {"ciscoatAppProfile", "ciscoCCNatUserLocale", "ciscoatProfileOwner"};
		view.setReturningAttributes(retAttrs);
		String filter = new String();
		filter = filter + "(&(objectclass=";

		filter += "ciscoocUserProfile";

		filter += ")";
		filter += "(";
		filter += "cn";
		filter += "=";
		filter += escapeFilter(userProfile_);
		filter += "))";

		boolean ssuccess_2 = false;

		// each 'view' will show only the object and attributes indicated
		// by return attribute names set above and will search the baseDN
		// with this specific filter
		view.setSearchScope( SearchControls.SUBTREE_SCOPE);
		int session_error_2 = 0;
		// Each directory call gets MAX_TRIES + 1 attempts. After a CommunicationException the loop
		// calls makeConnection, and it calls Sleep before every reconnect except the first. With
		// MAX_TRIES at 3 that is four attempts, three reconnects and two pauses. Only
		// communication failures are retried here.
		while (!ssuccess_2 && session_error_2 <= MAX_TRIES)
		{
			try
			{
				// SEARCH
				userView = connection_.search(userProfileDN_, filter, view);
				trace.infoTrace(" userProfileDN=" + userProfileDN_ + " Filter=" + filter + " \n");
				ssuccess_2 = true ;
			}
			catch (javax.naming.CommunicationException e2)
			{
				if (session_error_2 < MAX_TRIES)
				{
					if (session_error_2 > 0)
						Sleep();

					makeConnection();
				}
				session_error_2 ++ ;
			}
			catch (javax.naming.NameNotFoundException e)
			{
				// A missing search base counts as no user profile, which leads to creating both
				// entries below.
				userView = null;
				ssuccess_2=true;
			}
		}
		// The counter passes MAX_TRIES only when every attempt failed to communicate, and in that
		// case -1101 is raised.
		if (session_error_2 > MAX_TRIES)
		{
			trace.errorTrace("Could not connect to LDAP Server\n");
			Throwable e4 =(new LoadException()).throwLoadedException("-1101");
			// This records the stack at this point rather than where throwLoadedException built
			// the throwable.
			e4.fillInStackTrace();
			throw rethrowUnchecked(e4);
		}
		// Only the first matching user profile is used.
		if (  userView !=null && userView.hasMore() )
		{
			javax.naming.directory.Attributes localeAttributes = ((SearchResult)userView.next()).getAttributes();
			// read old locale value
			userLocaleAttribute = localeAttributes.get("ciscoCCNatUserLocale");

			if ( userLocaleAttribute != null)
			{
				// Only the first stored locale value is read.
				String oldUserLocale = (String) userLocaleAttribute.get();

				if (userLocalePresent != 0)
				{
					updateUserLocale(userProfileDN_,oldUserLocale,userLocale);
				}
			}
			else if (userLocalePresent != 0)
			{
				updateUserLocale(userProfileDN_,null,userLocale);
			}

			String owner = (String) MapForProfile_.get("Owner");
			if (owner != null)
			{
				ownerAttribute = localeAttributes.get("ciscoatProfileOwner");
				if (ownerAttribute == null)
				{
					updateOwner(userProfileDN_, owner);
				}
				else
				{
					String oldOwner = (String) ownerAttribute.get();
					// The owner is rewritten only when it differs ignoring case. A stored owner
					// whose first value is null is left alone.
					if(oldOwner!=null && ! oldOwner.equalsIgnoreCase(owner))
					{
						updateOwner(userProfileDN_, owner);
					}
				}
			}

			Attribute appProfileAttribute = localeAttributes.get("ciscoatAppProfile");

			//implies that we did query on the directory and found the profile of user
			String appProfile_CN = new String("");

			// A user profile that lacks the application profile attribute has no CCN profile.
			Enumeration e = (appProfileAttribute == null) ? new Vector().elements() : appProfileAttribute.getAll();

			// find the CCN application profile among the user's application profiles
			while (e.hasMoreElements())
			{
				String value = (String) e.nextElement();
				trace.infoTrace ("Applications Profile " + value);
				// The match ignores case and must not start at index 0, and the first hit wins.
				// For example, "cn=u1-CCNProfile,..." lowercases to a hit at index 4. If nothing
				// matches, appProfile_CN stays empty and only the locale and owner are updated,
				// with result 0.
				if (value.toLowerCase().indexOf("-ccnprofile")>0)
				{
 					appProfile_CN = escapeJNDI(value);
					trace.infoTrace("Application Profile(used) " + appProfile_CN);
					break;
				}
			}

			if (appProfile_CN != null && appProfile_CN.length()>0)
			{
				String retAppUsers[] = new String[13];
				retAppUsers[0] = "ciscoCCNatAllDevices";
				retAppUsers[1] = "ciscoCCNatControlDevices";
				retAppUsers[2] = "ciscoCCNatExtensions";
				retAppUsers[3] = "ciscoCCNatAAPromptName";
				retAppUsers[4] = "ciscoCCNatAAKeyPadMapping";
				retAppUsers[5] = "ciscoCCNatAssociatedPC";
				retAppUsers[6] = "ciscoCCNatIAQExtension";
				retAppUsers[7] = "ciscoCCNatCTIUseEnabled";
				retAppUsers[8] = "ciscoCCNatAuthenticationProxyRights";
				retAppUsers[9] = "ciscoCCNatDeviceProfile";
				retAppUsers[10] = "ciscoCCNatDefaultDeviceProfile";
				retAppUsers[11] =  "ciscoCCNatCallParkRetrieval";
	 			retAppUsers[12] = "ciscoatProfileOwner";

				view.setReturningAttributes(retAppUsers);

	 			String appProfileFilter = "";
				appProfileFilter = "(objectclass=";
				appProfileFilter +="ciscoCCNocAppProfile";
				appProfileFilter +=")";

	 			// Object scope tests only the named entry against the class filter. An entry of
	 			// another class gives an empty result and takes the -1 path below.
	 			view.setSearchScope(SearchControls.OBJECT_SCOPE);
	 			int session_error_3 = 0;
				boolean ssuccess_3= false;
	 			appProfileNotPresent = 0;
	 			while (!ssuccess_3 && session_error_3 <= MAX_TRIES)
				{
					try {
						results = connection_.search(appProfile_CN, appProfileFilter, view);
						ssuccess_3 = true ;
					}
					catch (javax.naming.CommunicationException e2)
					{
						if (session_error_3 < MAX_TRIES)
						{
							if (session_error_3 > 0)
								Sleep();
							makeConnection();
						}
						session_error_3 ++ ;
					}
					catch (javax.naming.NameNotFoundException nnfe)
					{
						ssuccess_3 = true ;
						// A referenced entry that is missing is created below, named from uid_
						// under DirConfigInfo.profileBase.
						appProfileNotPresent =1 ;
					}
				}
				if (session_error_3 > MAX_TRIES)
				{
					trace.errorTrace("Could not connect to LDAP Server\n");
					Throwable e4 =(new LoadException()).throwLoadedException("-1101");
					e4.fillInStackTrace();
					throw rethrowUnchecked(e4);
				}
				if (appProfileNotPresent != 0)
				{
					// the user profile exists but its application profile is missing, so create it
					String appProfileCN = uid__ + "-CCNProfile";
					String newAttRDN = "cn" + "=" + appProfileCN;

					Attributes newUserAttributes = new BasicAttributes();
					profileObjectClass = new BasicAttribute("objectclass");
					profileObjectClass.add("top");
					profileObjectClass.add("ciscoCCNocAppProfile");
					newUserAttributes.put(profileObjectClass);
					// DN escaping applies only to the RDN; the cn value keeps uid_ as given.
					userNameAttribute = new BasicAttribute("cn", uid_ + "-CCNProfile");
					newUserAttributes.put(userNameAttribute);

					String owner1 = (String) MapForProfile_.get("Owner");
					if (owner1 != null)
					{
						ownerAttribute = new BasicAttribute("ciscoatProfileOwner", owner1);
						newUserAttributes.put(ownerAttribute);
					}

					if(controlDevicesAttribute != null)
						newUserAttributes.put(controlDevicesAttribute);
					if(extensionsAttribute != null)
						newUserAttributes.put(extensionsAttribute);
					if(allDevicesAttribute != null)
						newUserAttributes.put(allDevicesAttribute);
					if(aaPromptAttribute != null)
						newUserAttributes.put(aaPromptAttribute);
					if(aaKeypadAttribute != null)
						newUserAttributes.put(aaKeypadAttribute);
					if(associatedPcAttribute != null)
						newUserAttributes.put(associatedPcAttribute);
					if(iaqExtensionAttribute != null)
						newUserAttributes.put(iaqExtensionAttribute);
					// A newly created application profile always carries the CTI attribute, using
					// the default when no flag was passed.
					if(ctiEnabledAttribute == null)
					{
						ctiEnabledAttribute = new BasicAttribute("ciscoCCNatCTIUseEnabled",DirConfigInfo.ctiUseEnabledDefaultValue);
					}
					newUserAttributes.put(ctiEnabledAttribute);
					if(authProxyAttribute != null)
					{
						newUserAttributes.put(authProxyAttribute);
					}
					if (defaultDeviceProfileAttribute != null)
					{
						newUserAttributes.put(defaultDeviceProfileAttribute);
					}

					//create the pin
					if(pinAttribute != null)
						newUserAttributes.put(pinAttribute);

					if (deviceProfilesAttribute != null)
					{
						newUserAttributes.put(deviceProfilesAttribute);
					}
					if(callParkAttribute != null)
					{
						newUserAttributes.put(callParkAttribute);
					}

					String newUserDN = newAttRDN  + ", " + DirConfigInfo.profileBase;
					int session_error_11 = 0;
					boolean ssuccessll = false;
					// An already bound name is not caught in this loop. It reaches the outer
					// handler and the call returns -1.
					while (!ssuccessll && session_error_11 <= MAX_TRIES)
					{
						try
						{
							// CREATE
							connection_.createSubcontext(newUserDN, newUserAttributes);
							ssuccessll = true ;
						}
						catch (javax.naming.CommunicationException e1)
						{
 							if (session_error_11 < MAX_TRIES)
							{
								if (session_error_11 > 0)
									Sleep();
								makeConnection();
							}
							session_error_11 ++ ;
						}
					}
					if (session_error_11 > MAX_TRIES)
					{
						trace.errorTrace("Could not connect to LDAP Server\n");
						Throwable e4 =(new LoadException()).throwLoadedException("-1101");
						e4.fillInStackTrace();
						throw rethrowUnchecked(e4);
					}
				}
				else if (results != null && results.hasMore())
				{
					/** Only expect one entry from the search */
					trace.infoTrace("Trying to Modify existing profile ...");
					// Only the first entry of the object-scope result is read.
					Attributes attributes = ((SearchResult)results.next()).getAttributes();
					// values currently stored in the application profile
					Attribute oldControlDevicesAttribute = attributes.get("ciscoCCNatControlDevices");
					Attribute oldAllDevicesAttribute = attributes.get("ciscoCCNatAllDevices");
					Attribute oldExtensionsAttribute = attributes.get("ciscoCCNatExtensions");
					Attribute oldAaPromptAttribute = attributes.get("ciscoCCNatAAPromptName");
					Attribute oldAaKeypadAttribute = attributes.get("ciscoCCNatAAKeyPadMapping");
					Attribute oldAssociatedPcAttribute = attributes.get("ciscoCCNatAssociatedPC");
					Attribute oldIaqExtensionAttribute = attributes.get("ciscoCCNatIAQExtension");
					Attribute oldCtiEnabledAttribute = attributes.get("ciscoCCNatCTIUseEnabled");
					Attribute oldAuthProxyAttribute = attributes.get("ciscoCCNatAuthenticationProxyRights");
					Attribute oldDeviceProfilesAttribute = attributes.get("ciscoCCNatDeviceProfile");
					Attribute oldDefaultDeviceProfileAttribute = attributes.get("ciscoCCNatDefaultDeviceProfile");
					Attribute oldCallParkAttribute = attributes.get("ciscoCCNatCallParkRetrieval");

					if(oldControlDevicesAttribute != null)
					{
						//Create a vector with the list of existing control Devices
						NamingEnumeration oldControlDevEnum = oldControlDevicesAttribute.getAll();
						if (oldControlDevEnum != null)
						{
							while (oldControlDevEnum.hasMore())
							{
								allOldControlDevices.addElement((String) oldControlDevEnum.nextElement());
							}
 						}
 					}

					// one modification per attribute, minus the ones left unchanged
					int count = 13;

					// count starts at 13, one slot for each field that can change: all devices,
					// control devices, extensions, prompt, keypad mapping, associated PC, IAQ,
					// CTI, proxy rights, device profiles, default device profile, PIN and call
					// park. Each test below drops a field that will produce no modification item,
					// and the owner check may add one back. For example, a request with only
					// Extensions, sent to an application profile that stores only extensions,
					// drops twelve fields and leaves count at 1 for a single replace.
					if (((oldControlDevicesAttribute == null) && (controlDevicesAttribute == null)) || (controlDevicesPresent == 0))
					{
						count--;
						controlDevicesAttribute = null;
					}

					if (((oldExtensionsAttribute == null) && ((extensions == null) || (extensions.isEmpty()))) || (extensionsPresent == 0))
					{
						count--;
						extensionsAttribute = null;
					}

					if (((oldAaPromptAttribute == null) && ((aaPromptName == null) || (aaPromptName.length() == 0))) || (aaPromptPresent == 0))
					{
						count--;
						aaPromptAttribute = null ;
					}

					if (((oldAaKeypadAttribute == null) && ((aaKeypadMapping == null) || (aaKeypadMapping.length() == 0))) || (aaKeypadPresent == 0))
					{
						count--;
						aaKeypadAttribute = null ;
					}

					if (((oldAssociatedPcAttribute == null) && ((associatedPC == null) || (associatedPC.length() == 0))) || (associatedPcPresent == 0))
					{
						count--;
						associatedPcAttribute = null ;
					}

					if (((oldIaqExtensionAttribute == null) && ((iaqExtension == null) || (iaqExtension.length() == 0))) || (iaqPresent == 0))
					{
						count --;
						iaqExtensionAttribute = null;
					}

					if (((oldCtiEnabledAttribute == null) && ((ctiEnabledFlag == null) || (ctiEnabledFlag.length() ==0))) || !ctiEnableFlag)
					{
						count --;
						ctiEnabledAttribute = null;
						trace.infoTrace("Reduced Count by 1 for" + "ctiEnableFlag" + "ModifyFlag" + "  \n");
					}

					if (((oldAuthProxyAttribute == null) && ((authProxyRights == null) || (authProxyRights.length() ==0))) || (authProxyPresent == 0))
					{
						count --;
						authProxyAttribute = null;
					}

					if (((oldDeviceProfilesAttribute == null) && ((deviceProfiles == null) || (deviceProfiles.isEmpty()))) || (deviceProfilesPresent == 0))
					{
						count--;
						deviceProfilesAttribute = null;
					}

					if (((oldDefaultDeviceProfileAttribute == null) && ((defaultDeviceProfile == null) || (defaultDeviceProfile.length() ==0))) || (defaultDeviceProfilePresent == 0))
					{
						count --;
						defaultDeviceProfileAttribute = null;
					}

					if ( pinPresent == 0 )
					{
						count--;
					}
					if (((oldCallParkAttribute == null) && ((callPark == null) || (callPark.length() ==0))) || (callParkPresent == 0))
					{
						count --;
						oldCallParkAttribute = null;
					}

					// This mirrors the all-devices block below, which writes no item only when
					// there is neither a stored flag nor a new one.
					if((oldAllDevicesAttribute == null) && (allDevicesAttribute == null))
					{
						count--;
					}

					BasicAttribute newOwnerAttribute = null;
					String ownerName = (String) MapForProfile_.get("Owner");
					if (ownerName != null)
					{
						ownerAttribute = attributes.get("ciscoatProfileOwner");
						if (ownerAttribute == null)
						{
							newOwnerAttribute = new BasicAttribute("ciscoatProfileOwner", ownerName);
							count++;
						}
						else
						{
							String oldOwner = (String) ownerAttribute.get();
							if(oldOwner!=null && ! oldOwner.equalsIgnoreCase(ownerName))
							{
								newOwnerAttribute = new BasicAttribute("ciscoatProfileOwner", ownerName);
								count++;
							}
						}
					}

					// The array length has to equal the number of items written below, because
					// each writing branch advances i_ by exactly one.
					ModificationItem[] mods11 = new ModificationItem[count];
					// Slot 0 belongs to the all-devices item. When that block writes nothing it
					// sets i_ to -1, so the next i_++ lands on slot 0.
					int i_ = 0;

					// all devices flag
					if(allDevicesAttribute == null && oldAllDevicesAttribute != null)
					{
						//need to remove all devices attribute
						BasicAttribute allDevRemoveAttr = new BasicAttribute("ciscoCCNatAllDevices");
						// A remove item whose attribute carries no values drops every stored value
						// of that attribute.
						mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, allDevRemoveAttr);
					}
					else if(allDevicesAttribute != null && oldAllDevicesAttribute == null)
					{
						//need to add all devices
						mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, allDevicesAttribute);
					}
					else if(allDevicesAttribute != null && oldAllDevicesAttribute != null)
					{
						//need to replace all devices
						mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, allDevicesAttribute);
					}
					else
						i_=-1;

					// owner of the application profile
					if(newOwnerAttribute != null)
					{
						i_++;
						mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, newOwnerAttribute);
					}

					if(controlDevicesPresent != 0)
					{
						if((oldControlDevicesAttribute != null) && (controlDevicesAttribute != null ))
						{
							trace.infoTrace("Control Devices (Replace) ");
							i_++;
							// Replace sends the whole new list, so stored devices missing from the
							// request are dropped from the entry.
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, controlDevicesAttribute);
						 }
						// CASE when there is a not present and add one
						else if((oldControlDevicesAttribute == null) && (controlDevicesAttribute != null ))
						{
			 				trace.infoTrace("Control Devices (Add) ");
							i_++;
	 						mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, controlDevicesAttribute);
						}
						// CASE when there is one present and we remove it
						else if((oldControlDevicesAttribute != null) && (controlDevicesAttribute == null ))
						{
	 						trace.infoTrace("Control Devices (Remove) ");
							BasicAttribute allControlDevRemoveAttr = new BasicAttribute("ciscoCCNatControlDevices");
							i_++;
				 			mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, allControlDevRemoveAttr);
						}
					}

					if(extensionsPresent!=0)
					{
						if ((oldExtensionsAttribute != null) && (extensionsAttribute != null ))
						{
							trace.infoTrace("Extension (Replace) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, extensionsAttribute);
						}
						// CASE when there is a not present and add one
						else if ((oldExtensionsAttribute == null) && (extensionsAttribute != null ))
						{
							trace.infoTrace("Extension (Add) ");
 							i_++;
	 						mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, extensionsAttribute);
						}
						// CASE when there is one present and we remove it
						else if ((oldExtensionsAttribute != null) && (extensionsAttribute == null ))
						{
							trace.infoTrace("Extension (Remove) ");
							BasicAttribute extensionRemoveAttr = new BasicAttribute("ciscoCCNatExtensions");
 							i_++;
							mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, extensionRemoveAttr);
						}
					}
					if((aaPromptPresent != 0) )
					{
						if ((oldAaPromptAttribute != null) && (aaPromptAttribute != null) )
						{
							trace.infoTrace("AA prompt (Replace) ");
 							i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, aaPromptAttribute);
			 			}
						// CASE when there is a not present and add one
						else if ((oldAaPromptAttribute == null) && (aaPromptAttribute != null) )
						{
							trace.infoTrace("AA prompt (Add) ");
							i_++;
 							mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, aaPromptAttribute);
						}
						// CASE when there is one present and we remove it
						else if ((oldAaPromptAttribute != null) && (aaPromptAttribute == null) )
						{
							trace.infoTrace("AA prompt (Remove) ");
							BasicAttribute aaPromptNameRemoveAttr = new BasicAttribute("ciscoCCNatAAPromptName");
							i_++;
 							mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, aaPromptNameRemoveAttr);
						}
					}

					if((aaKeypadPresent != 0) )
					{
						if ((oldAaKeypadAttribute != null) && (aaKeypadAttribute != null) )
						{
							trace.infoTrace("AA Keypad Mapping (Replace) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, aaKeypadAttribute);
						}
						// CASE when there is a not present and add one
						else if ((oldAaKeypadAttribute == null) && (aaKeypadAttribute != null) )
						{
							trace.infoTrace("AA Keypad Mapping (Add) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, aaKeypadAttribute);
						}
						// CASE when there is one present and we remove it
						else if ((oldAaKeypadAttribute != null) && (aaKeypadAttribute == null) )
						{
							trace.infoTrace("AA Keypad Mapping (Remove) ");
							BasicAttribute aaKeypadRemoveAttr = new BasicAttribute("ciscoCCNatAAKeyPadMapping");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, aaKeypadRemoveAttr);
						 }
					}

					if((associatedPcPresent != 0))
	  				{
						if ((oldAssociatedPcAttribute != null) && (associatedPcAttribute != null) )
						{
							trace.infoTrace("Asscoiated PC (Replace) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, associatedPcAttribute);
						}
						// CASE when there is a not present and add one
						else if ((oldAssociatedPcAttribute == null) && (associatedPcAttribute != null) )
						{
							trace.infoTrace("Asscoiated PC (Add) ");
							i_++;
							 mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, associatedPcAttribute);
						}
						// CASE when there is one present and we remove it
						else if ((oldAssociatedPcAttribute != null) && (associatedPcAttribute == null) )
						{
							trace.infoTrace("Asscoiated PC (Remove) ");
							 BasicAttribute associatedPCNameRemoveAttr = new BasicAttribute("ciscoCCNatAssociatedPC");
							 i_++;
		 					 mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, associatedPCNameRemoveAttr);
						 }
		 			}

					if(iaqPresent != 0 )
					{
						if ((oldIaqExtensionAttribute != null) && (iaqExtensionAttribute != null) )
						{
							trace.infoTrace("IAQ Flag (Replace) ");
		                    i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, iaqExtensionAttribute);
						}
						// add case
						else if ((oldIaqExtensionAttribute == null) && (iaqExtensionAttribute != null) )
						{
							trace.infoTrace("IAQ Flag (Add) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, iaqExtensionAttribute);
						}
		 				// CASE when there is one present and we remove it
						else if ((oldIaqExtensionAttribute != null) && (iaqExtensionAttribute == null) )
						{
		 					trace.infoTrace("IAQ Flag (Remove) ");
							BasicAttribute iaqExtensionNameRemoveAttr = new BasicAttribute("ciscoCCNatIAQExtension");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, iaqExtensionNameRemoveAttr);
						}
					}
					trace.infoTrace("ctiEnableFlagModifyFlag " + ctiEnableFlag + " \n");
					if(ctiEnableFlag)
					{
						if ((oldCtiEnabledAttribute != null) && (ctiEnabledAttribute != null) )
						{
							trace.infoTrace("CTI Enable Flag (Replace) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ctiEnabledAttribute);
						}
						// add case
						else if ((oldCtiEnabledAttribute == null) && (ctiEnabledAttribute != null) )
						{
							trace.infoTrace("CTI Enable Flag (Add) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, ctiEnabledAttribute);
						}
		 				// CASE when there is one present and we remove it
						else if ((oldCtiEnabledAttribute != null) && (ctiEnabledAttribute == null) )
						{
							trace.infoTrace("CTI Enable Flag (Remove) ");
							BasicAttribute ctiEnabledRemoveAttr = new BasicAttribute("ciscoCCNatCTIUseEnabled");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, ctiEnabledRemoveAttr);
						}
					}

					if(authProxyPresent != 0)
					{
		 				// If there is a current value  and we pass in a value
						if ((oldAuthProxyAttribute != null) && (authProxyAttribute != null) )
						{
							trace.infoTrace("Authentication Proxy Rights (Replace) ");
							i_++;
							 mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, authProxyAttribute);
						}
						// If we pass in a value and there is no current one
						else if ((oldAuthProxyAttribute == null) && (authProxyAttribute != null) )
						{
							trace.infoTrace("Authentication Proxy Rights (ADD) ");
							i_++;
 							mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, authProxyAttribute);
						}
						// If there as current one and we pass in no value
						else if ((oldAuthProxyAttribute != null) && (authProxyAttribute == null) )
						{
							// remove the atribute
							trace.infoTrace("Authentication Proxy Rights (REMOVE) ");
		 					BasicAttribute authenticationProxyRightsRemoveAttr = new BasicAttribute("ciscoCCNatAuthenticationProxyRights");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, authenticationProxyRightsRemoveAttr);
						}
					}

					if(defaultDeviceProfilePresent != 0)
					{
						// If there is a current value  and we pass in a value
						if ((oldDefaultDeviceProfileAttribute != null) && (defaultDeviceProfileAttribute != null) )
						{
							trace.infoTrace("DeviceProfile (Replace) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, defaultDeviceProfileAttribute);
						}
						// If we pass in a value and there is no current one
						else if ((oldDefaultDeviceProfileAttribute == null) && (defaultDeviceProfileAttribute != null) )
						{
							trace.infoTrace("DeviceProfile (ADD) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, defaultDeviceProfileAttribute);
						}
						// If there as current one and we pass in no value
						else if ((oldDefaultDeviceProfileAttribute != null) && (defaultDeviceProfileAttribute == null) )
						{
							// remove the atribute
							trace.infoTrace("DeviceProfile (REMOVE) ");
		 					BasicAttribute deviceProfileRemoveAttr = new BasicAttribute("ciscoCCNatDefaultDeviceProfile");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, deviceProfileRemoveAttr);
						}
					}

					// a pin passed in always replaces the stored one
					if(pinPresent != 0)
					{
						// Replace creates the attribute when the entry has none, so the PIN needs
						// no separate add case.
						if ((pinAttribute != null))
						{
							trace.infoTrace("PIN  (Replace) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pinAttribute);
						}
					}

					if(deviceProfilesPresent != 0)
					{
						// If there is a current value  and we pass in a value
						if ((oldDeviceProfilesAttribute != null) && (deviceProfilesAttribute != null) )
						{
							trace.infoTrace("lisOfDeviceProfiles  (Replace) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, deviceProfilesAttribute);
						}
						// If we pass in a value and there is no current one
						else if ((oldDeviceProfilesAttribute == null) && (deviceProfilesAttribute != null) )
						{
							trace.infoTrace("lisOfDeviceProfiles  (ADD) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, deviceProfilesAttribute);
						}
						// If there as current one and we pass in no value
						else if ((oldDeviceProfilesAttribute != null) && (deviceProfilesAttribute == null) )
						{
							// remove the atribute
							trace.infoTrace("lisOfDeviceProfiles  (REMOVE) ");
		 					BasicAttribute deviceProfilesRemoveAttr = new BasicAttribute("ciscoCCNatDeviceProfile");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, deviceProfilesRemoveAttr);
						}
					}
					if(callParkPresent!=0)
					{
						if((oldCallParkAttribute != null) && (callParkAttribute != null ))
						{
							trace.infoTrace("Call Park (Replace) ");
							i_++;
							mods11[i_] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, callParkAttribute);
						}
						else if((oldCallParkAttribute == null) && (callParkAttribute != null ))
						{
						  trace.infoTrace("Call Park(Add) ");
						  i_++;
						  mods11[i_] = new ModificationItem(DirContext.ADD_ATTRIBUTE, callParkAttribute);
						}
						else if((oldCallParkAttribute != null) && (callParkAttribute == null ))
						{
						 trace.infoTrace("Call Park (Remove) ");
						 BasicAttribute parkRemoveAttr = new BasicAttribute("ciscoCCNatCallParkRetrieval");
						 i_++;
						 mods11[i_] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, parkRemoveAttr);
						}
					}
					int session_error_18 = 0;
					boolean ssuccess_18 = false;

					while (!ssuccess_18 && session_error_18 <= MAX_TRIES)
					{
						try
						{
							// MODIFY
							connection_.modifyAttributes(appProfile_CN, mods11);
							ssuccess_18 = true ;
						}
						catch (javax.naming.CommunicationException e1)
						{
							if (session_error_18 < MAX_TRIES)
							{
								if (session_error_18 > 0)
									Sleep();
								makeConnection();

							}
							session_error_18 ++ ;
						}
					}
					if (session_error_18 > MAX_TRIES)
					{
						trace.errorTrace("Could not connect to LDAP Server\n");
						Throwable e4 =(new LoadException()).throwLoadedException("-1101");
						e4.fillInStackTrace();
						throw rethrowUnchecked(e4);
					}
					results.close();
				}
				else
				{
					// This is reached when the referenced entry exists but fails the class filter.
					trace.infoTrace("Could\tnot\tlook up\tapplication\tprofile\tfor\tuid: \n");
					trace.infoTrace(uid_);
					returnCode = -1;
					controlDevicesPresent = 0;
				}
			}
			else controlDevicesPresent = 0; // no CCN profile, so no devices were written
			userView.close();
		}
		else
		{
			trace.infoTrace("Creating new user profile");
			// Set new attributes for the objects, and bind them.

			String appProfileCN = uid__ + "-CCNProfile";
			String newAttRDN = "cn" + "=" + appProfileCN;

			Attributes newUserAttributes = new BasicAttributes();
			profileObjectClass = new BasicAttribute("objectclass");
			profileObjectClass.add("top");
			profileObjectClass.add("ciscoCCNocAppProfile");
			newUserAttributes.put(profileObjectClass);
			userNameAttribute = new BasicAttribute("cn", uid_ + "-CCNProfile");
			newUserAttributes.put(userNameAttribute);

			String owner3 = (String) MapForProfile_.get("Owner");
			if (owner3 != null)
			{
				ownerAttribute = new BasicAttribute("ciscoatProfileOwner", owner3);
				newUserAttributes.put(ownerAttribute);
			}

			if(controlDevicesAttribute != null)
				newUserAttributes.put(controlDevicesAttribute);
			if(extensionsAttribute != null)
				newUserAttributes.put(extensionsAttribute);
			if(allDevicesAttribute != null)
				newUserAttributes.put(allDevicesAttribute);
			if(aaPromptAttribute != null)
				newUserAttributes.put(aaPromptAttribute);
			if(aaKeypadAttribute != null)
				newUserAttributes.put(aaKeypadAttribute);
			if(associatedPcAttribute != null)
				newUserAttributes.put(associatedPcAttribute);
			if(iaqExtensionAttribute != null)
				newUserAttributes.put(iaqExtensionAttribute);
			if(ctiEnabledAttribute == null)
			{
				ctiEnabledAttribute = new BasicAttribute("ciscoCCNatCTIUseEnabled",DirConfigInfo.ctiUseEnabledDefaultValue);
			}
			newUserAttributes.put(ctiEnabledAttribute);

			if(authProxyAttribute != null)
			{
				newUserAttributes.put(authProxyAttribute);
			}
			if (defaultDeviceProfileAttribute != null)
			{
				newUserAttributes.put(defaultDeviceProfileAttribute);
			}
			//create the pin
			if(pinAttribute != null)
				newUserAttributes.put(pinAttribute);

			if (deviceProfilesAttribute != null)
			{
				newUserAttributes.put(deviceProfilesAttribute);
			}
			if(callParkAttribute != null)
			{
				newUserAttributes.put(callParkAttribute);
			}

			String newUserDN = newAttRDN + ", " + DirConfigInfo.profileBase;
			int session_error_11 = 0;
			boolean ssuccessll = false;
			while (!ssuccessll && session_error_11 <= MAX_TRIES)
			{
				try
				{
					// CREATE
					connection_.createSubcontext(newUserDN, newUserAttributes);
					ssuccessll = true ;
				}
				catch (javax.naming.CommunicationException e1)
				{
					if (session_error_11 < MAX_TRIES)
					{
						if (session_error_11 > 0)
							Sleep();
						makeConnection();
					}
					session_error_11 ++ ;
				}
				catch (javax.naming.NameAlreadyBoundException nb)
				{
					// When the name is already bound, the existing entry is destroyed and the loop
					// retries the create. This does not count as a failed attempt, so the retry
					// limit covers only communication failures.
					trace.errorTrace("Application profile present..destroying the existing app profile..:\n DN is " + newUserDN);
					connection_.destroySubcontext(newUserDN);
					trace.errorTrace("Application profile destroyed.. creating new app profile..:\n DN is " + newUserDN);
				}
			}
			if (session_error_11 > MAX_TRIES)
			{
				trace.errorTrace("Could not connect to LDAP Server\n");
				Throwable e4 =(new LoadException()).throwLoadedException("-1101");
				e4.fillInStackTrace();
				throw rethrowUnchecked(e4);
			}

			// The application profile is created first, so the DN stored in the user profile
			// already names an existing entry.
			Attribute objectclass = new BasicAttribute("objectclass");
			objectclass.add("top");
			objectclass.add("ciscoocUserProfile");
			// Create a cn attribute with value UserProfileName
			BasicAttribute ppFullName1 = new BasicAttribute("cn", userProfile_);
			BasicAttribute ownerAttri = null;
			String owner13 = (String) MapForProfile_.get("Owner");
			if (owner13 != null)
				ownerAttri = new BasicAttribute("ciscoatProfileOwner",owner13);
			// This is the value the lookup above finds later by its -CCNProfile suffix.
			BasicAttribute appProfileAttribute1 = new BasicAttribute("ciscoatAppProfile","cn" + "=" + escapeDNAttr(uid_) + "-CCNProfile" + ", " + DirConfigInfo.profileBase);

			// create the attributes for the subtree to be added

			Attributes newAttributes2 = new BasicAttributes();
			newAttributes2.put(objectclass);
			newAttributes2.put(ppFullName1);
			if(ownerAttri != null)
				newAttributes2.put(ownerAttri);
			newAttributes2.put(appProfileAttribute1);

 			if(userLocale != null)
			{
				userLocaleAttribute = new BasicAttribute("ciscoCCNatUserLocale",userLocale);
				newAttributes2.put(userLocaleAttribute);
			}
			int session_error_33 = 0;
			boolean ssuccess_31 = false;
			// A user profile already present at userProfileDN_ is not caught here. It ends the
			// call with -1 through the outer handler.
			while (!ssuccess_31 && session_error_33 <= MAX_TRIES)
			{
				try
				{
					// ADD OBJECT
					connection_.createSubcontext(userProfileDN_, newAttributes2);
					ssuccess_31 = true ;
				}
				catch (javax.naming.CommunicationException e1)
				{
					if (session_error_33 < MAX_TRIES)
					{
						if (session_error_33 > 0)
							Sleep();
						makeConnection();
					}
					session_error_33 ++ ;
				}
			}
			if (session_error_33 > MAX_TRIES)
			{
				trace.errorTrace("Could not connect to LDAP Server\n");
				Throwable e4 =(new LoadException()).throwLoadedException("-1101");
				e4.fillInStackTrace();
				throw rethrowUnchecked(e4);
			}
		}

		// This runs only when ControlDevices was passed and every directory write above succeeded.
		// allOldControlDevices is filled only when an existing application profile is modified, so
		// after a create every device counts as added. Deletions are sent before additions.
		if(controlDevicesPresent != 0)
		{
			// notify about added and removed control devices
			Vector addList = getAddedDevices(allControlDevices,allOldControlDevices);

			Vector deleteList=getDeletedDevices(allControlDevices,allOldControlDevices);

			//delete the deleted devices

			sendNotification(uid_, deleteList, DirConfigInfo.DELETE_DEVICE_NOTIFICATION , 1);
			//send notifications to add the devices
			sendNotification(uid_, addList, DirConfigInfo.ADD_DEVICE_NOTIFICATION , 1);
		}
	}
	catch (javax.naming.NameAlreadyBoundException nb)
	{
		// An entry that already exists when it is created, other than the application profile case
		// handled in the create loop, ends the call with -1. This return skips the exit trace and
		// the device notifications.
		return -1;
	}
	catch(Exception e)
	{
	    // Any Exception raised inside the try reaches the caller as -1400. That includes a -1101
	    // throwable raised above, when it is an Exception. The cause is only logged.
	    trace.errorTrace("Could\tnot\tupdate/add user\tprofile\t<" + userProfile_ + ">." );
	 	trace.exceptionTrace(e);
		trace.infoTraceError("updateUserProfile");
		// The original exception is only logged; the caller sees just the -1400 throwable.
		Throwable ex = (new LoadException()).throwLoadedException("-1400");
		ex.fillInStackTrace();
		throw rethrowUnchecked(ex);
	}
	trace.infoTraceExit("updateUserProfile");
	return returnCode;
	}

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
	// The cast is erased and not checked at run time, so the throwable leaves unchanged. T is
	// inferred as RuntimeException at the call sites, so callers need no throws clause or catch.
	// Returning RuntimeException lets callers write throw rethrowUnchecked(x), so flow analysis
	// treats the call as the end of the path. This method never returns normally.
	throw (T) thrown;
    }

}
