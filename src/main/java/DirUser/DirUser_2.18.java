package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.NamingEnumeration;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DirUser_2 implements ARTInterface,
		ManagerAssistantDirectoryInterface {

	private String baseFilter;

	private String uidAttrName;

	private String objectClassForGroup;

	private String departmentAttrName;

	private DirContext ctx = null;

	private DirConfigInfo config;

	public static TraceModuleImpl trace;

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

}
