package DirUser;

import com.sun.jndi.ldap.ctl.PagedResultsControl;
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
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

//
// NAME: DirUser
//
// FUNCTION:
//     This file contains the implementation of the JNDI Access to the directory server
//
//

public class DirUser_2
    implements ARTInterface, ManagerAssistantDirectoryInterface
{

    private String baseFilter;
    private String uidAttrName;
    private String departmentAttrName;
    private Hashtable env;
    private DirContext ctx=null;
    private LdapContext ctx1=null;
    private  Boolean ctx1Flag = new Boolean(true);
    private DirConfigInfo config;
    public static TraceModuleImpl trace;

    /**
     * Number of reconnects after the first attempt on a lost connection, as used by the search
     * loops.
     */
    private static int MAX_TRIES = 3;
    private boolean pageControlSupported = false;
    private static String SYSTEM_USER = "";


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
        throw rethrow$(thrown);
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
            ccnUserInfo.setDeviceProfiles((Vector)devprofiles);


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
                              attrVal = ((String)tempNE1.nextElement()).toLowerCase();
                              // Both sides are lower-cased, so the prefix match ignores case.
                              // Example: appname "MA" and value "OU=MA,ou=x" give "ou=ma,ou=x",
                              // which starts with "ou=ma", so the value is dropped and returned.
                              appname = appname.toLowerCase();

                              //The values are stored in the OU=appname format
                              if(attrVal.startsWith("ou="+appname))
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

                        // When every value belongs to appname, attr is empty and the entry is not
                        // modified.
                        if(attr.size() > 0)
                        {
                            // REPLACE_ATTRIBUTE overwrites every value, so attr must carry all the
                            // values to keep. Kept values are written back in lower case.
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
        throw rethrow$(thrown);
      }

    }
}
