package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NoPermissionException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface  {

    private DirContext ctx = null;
    private DirConfigInfo config;

    private Hashtable deviceTableByName = null;
    public static TraceModuleImpl trace;
    /**
     * This is the number of reconnects per search. Each search is attempted MAX_TRIES + 1 times.
     */
    private static int MAX_TRIES=3;
    private  boolean pageControlSupported= false;
    private static String SYSTEM_USER ="";

	private String baseFilter;
	private String uidAttrName;
	private String objectClassForGroup;
	private String departmentAttrName;
	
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
        throw rethrow$(thrown);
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
            deviceInfo = ((DeviceInfo)(((Vector)deviceTableByName.get(device_name)).firstElement()));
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
        throw rethrow$(thrown);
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
    		throw rethrow$(thrown);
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


      
}
