package DirUser;
import com.sun.jndi.ldap.ctl.PagedResultsResponseControl;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{
  /** The initial context used for communicating with the directory */
  private DirContext ctx = null;
  /** Base filter for user searches */
  private String baseFilter;
  private String uidAttrName;
  private String departmentAttrName;
  private DirConfigInfo config;
  private boolean activeDirectory = false;

  public static TraceModuleImpl trace;

  private boolean pageControlSupported = false;

  /** Maximum # of tries to reconnect to the directory server */
  private static int MAX_TRIES = 3;

  /**
   * Filter clause ANDed into manager searches to keep the system user out of
   * the search results
   */
  private static String SYSTEM_USER = "";

  private Vector vctLDAPspchars = null;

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
      throw rethrow$(thrown);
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
          Manager = removeEscDnAttr((String)attr.get());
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

}
