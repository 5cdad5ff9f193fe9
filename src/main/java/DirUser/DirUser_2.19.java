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
 * Writes user profiles and their linked application profiles through JNDI. Every directory call is
 * retried on communication failure, reconnecting in between.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface
{
    /**
     * Selects the PIN format. false writes UTF-8 bytes to userPassword; true writes a numeric PIN
     * attribute and drops PINs that are not numeric.
     */
    private boolean activeDirectory = false;

    /**
     * Retry bound: each directory call gets MAX_TRIES + 1 attempts before -1101 is raised.
     */
    private static int MAX_TRIES = 3;

    /**
     * This must be set before updateUserProfile runs, because the method dereferences it on entry
     * without a null check.
     */
    public static TraceModuleImpl trace ;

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

			// getAll runs without a null check, so a user profile that lacks the application
			// profile attribute fails here and ends as -1400.
			NamingEnumeration e = appProfileAttribute.getAll();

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
					if (((oldControlDevicesAttribute == null) && ((controlDevices == null) || (controlDevices.isEmpty()))) || (controlDevicesPresent == 0))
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
				}
			}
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
