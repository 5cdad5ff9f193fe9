package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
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
 * Reads, updates and creates user entries and their linked profile entries through one shared
 * DirContext, which makeConnection rebuilds after communication failures.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {
	private String baseFilter;
	private String uidAttrName;
	private String departmentAttrName;
	private DirContext ctx = null;
	private DirConfigInfo config;
	private boolean activeDirectory = false;
	public static TraceModuleImpl trace;
	/**
	 * Number of reconnects allowed; each retry loop makes up to MAX_TRIES + 1 calls.
	 */
	private static int MAX_TRIES = 3;
    //-----------------------------------------------------------
    //  Extra filter term added to every user search
	//-----------------------------------------------------------
    private static String SYSTEM_USER = "";
	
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
		Hashtable mp = null;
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
								modLst.addElement(new ModificationItem(DirContext.REMOVE_ATTRIBUTE,manager_name)); 
							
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

					if(mhtAttrs.contains(uidAttrName.toLowerCase()) == false) { matts.put(new BasicAttribute(uidAttrName,userName)); }
							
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
			// Every exception reaching here, including malformed profile values and unretried
			// naming errors, is logged and rethrown as load error -2100.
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
			throw rethrow$(throwable);
		}
	}
}
