package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Directory operations run on the shared ctx. A CommunicationException triggers makeConnection,
 * and the operation is retried before giving up with -1101.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

	private DirContext ctx = null;
	private DirConfigInfo config;
	public static TraceModuleImpl trace;



	private String objectClassForGroup;
	private String uidAttrName;
	private String baseFilter;
	/**
	 * Every retry loop allows MAX_TRIES + 1 attempts.
	 */
	private static int MAX_TRIES = 3;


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
				ne = ((Attribute) attr).getAll();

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


}
