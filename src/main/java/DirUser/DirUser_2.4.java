package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Directory access over a JNDI DirContext for user, device and group entries. Searches go through
 * ctx, and makeConnection is called after communication failures.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

	private String baseFilter;
	private String uidAttrName;
	private String objectClassForGroup;
	private String departmentAttrName;

	/**
	 * directory context
	 */
	private DirContext ctx = null;

	/**
	 * configuration
	 */
	private DirConfigInfo config;

	public static TraceModuleImpl trace;
	/**
	 * Retry loops make MAX_TRIES + 1 attempts in all.
	 */
	private static int MAX_TRIES = 3;

	private boolean pageControlSupported = false;

	private static String SYSTEM_USER = "";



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
			throw rethrow$(finExcep);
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
			throw rethrow$(finExcep);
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
				// the last member cannot be removed, so the whole group goes
				if (count > 1) {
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
}
