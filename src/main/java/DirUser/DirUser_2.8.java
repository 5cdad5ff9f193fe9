package DirUser;
import java.util.Enumeration;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{
    private String baseFilter;
    private String uidAttrName;
    private String departmentAttrName;
    private DirContext ctx = null;
    private DirConfigInfo config;
    static public TraceModuleImpl trace;
    static private int MAX_TRIES = 3;
    private boolean pageControlSupported = false;
    private static String SYSTEM_USER = "";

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

			ldapFilter = new StringBuffer().append("(&").append(vName).append(baseFilter).append(SYSTEM_USER).append(")").toString();
            trace.infoTraceEnter(new StringBuffer("Main Filter ").append(ldapFilter).toString());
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
				    userLDAPDN = new StringBuffer().append(removeEscDnAttr(name)).append(", ").append(config.getUserBase()).toString();
				    to = new StringBuffer().append(name).append(", ").append(config.getUserBase()).toString();
				    trace.infoTrace(new StringBuffer().append("DN (relative) ").append(userLDAPDN).toString());
				}/* end 'if' - is relative */
                else
				{/* start 'else' - is not relative */
					to = processName(sr.getName());
				    userLDAPDN = removeEscDnAttr(to);
				    trace.infoTrace(new StringBuffer().append("DN (absolute) ").append(userLDAPDN).toString());
				}/* end 'else' - is not relative */
                Attributes attrs = sr.getAttributes();
                Attribute attr = attrs.get(this.uidAttrName);

                if(attr != null)
                {
                   uid = (String)attr.get();

                   if(uid != null)
                   {
                      trace.infoTrace(new StringBuffer().append("UID =").append(uid).append("\n").toString());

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
						    trace.infoTrace(new StringBuffer().append("getting Manager attribute ").append(manager).toString());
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

                         trace.infoTrace(new StringBuffer().append("UID =").append(uid).append("\n").toString());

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
        trace.errorTrace(new StringBuffer().append("User Base = ").append(config.getUserBase()).append(" Filter =").append(ldapFilter).toString());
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
		  throw rethrow$(undeclared);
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
		ldapFilter = new StringBuffer().append("(objectclass=").append("ciscoocUserProfile").append(")").toString();
						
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
				Enumeration eAttrs = attrsval.get("ciscoatAppProfile").getAll();
				while (eAttrs.hasMoreElements())
				{
					cn = (String)eAttrs.nextElement();
					trace.infoTrace(new StringBuffer().append("Applications Profile ").append(cn).toString());
					if (cn.toLowerCase().indexOf("-ccnprofile") > 0)
					{
						appProfile = cn;
						trace.infoTrace(new StringBuffer().append("Application Profile(used) ").append(appProfile).toString());
						break;
					}
				}
				if (appProfile != null)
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
					ldapFilter = new StringBuffer().append("objectclass=").append("ciscoCCNocAppProfile").toString();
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
		trace.errorTrace(new StringBuffer().append("userProfile= ").append(userprofile).append(" Filter= ").append(ldapFilter).toString());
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
		throw rethrow$(undeclared);
	}
	}/* end getAssociatedDevices() */
}
