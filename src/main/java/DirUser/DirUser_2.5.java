package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Directory-side user profile maintenance. It writes a user profile entry and the application
 * profile entry that it points to through ciscoatAppProfile.
 */
public class DirUser_2
implements ARTInterface, ManagerAssistantDirectoryInterface
{
    /**
     * When true, encrypted PINs are rejected and plain PINs go to ciscoCCNatPIN, which must be
     * numeric. When false, PINs go to userPassword.
     */
    private boolean               activeDirectory = false;
    public static TraceModuleImpl trace;

    /**
     * Every retry loop below allows MAX_TRIES + 1 attempts, so 4 with the value 3. The first
     * CommunicationException reconnects at once. The second and third sleep before reconnecting.
     * The fourth ends the loop with the counter at 4, which is then reported as error -1101.
     */
    private static int MAX_TRIES = 3;
    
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
                
                NamingEnumeration iter1 = val.getAll();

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
		    if(((valPrevControlDevices == null) && ((vecAttrTmp == null) || (vecAttrTmp.isEmpty()))) || controlDeviceModifyFlag == false)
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
			}
		    }
                }
                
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

            // Runs for both update and create. On create, or when no devices were stored, every
            // new device counts as added.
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
          throw rethrow$(undeclared);
      }
    }
}
