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

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {
	private String baseFilter;
	private String uidAttrName;
	private String departmentAttrName;
	private DirContext ctx = null;
	private DirConfigInfo config;
	private boolean activeDirectory = false;
	public static TraceModuleImpl trace;
	private static int MAX_TRIES = 3;
	private static String SYSTEM_USER = "";

//		This routine updates or adds a user in the LDAP server. It considers all the attributes 
//		and stores them accordingly.
//		
// ----------------------------------------------------------------------------------//

public int updateUserBulk( String userId, Hashtable aUserDialInfo ) throws Exception{
	try {
	trace.infoTraceEnter("updateUserBulk") ;
	Attributes entryAttrs = null ;
	NamingEnumeration answer = null;
	Hashtable newAttrs = null;
	String password = null ;

	byte[] passwordArray = null;

	String pDN = "";
	Vector modifylist = new Vector();
	Vector modifyListProfile = new Vector();

	int ret = 0;

	boolean y1 = false;
	boolean y2 = false;
	boolean y3 = false;
	boolean bUpdateProfile = false;
	String profileAttrNew = "";
	BasicAttribute b = null ;
	BasicAttribute modQuotaItem = null;
	BasicAttribute pwAttr = null;
	BasicAttribute ba3 = null;
	BasicAttribute ba8 = null;
	BasicAttribute ba4 = null;
	BasicAttribute ba5 = null;
	BasicAttribute ba6 = null;
	BasicAttribute mAttribute = null;
	BasicAttribute accountControlAttr = null;

	try { 

		String quoteFilter = escapeDN(userId) ;

		SearchControls ctls1 = new SearchControls();

		String theDeviceListAttributes[] = {"ciscoatUserProfileString","givenName", "middleName","sn", "telephoneNumber", "Manager", departmentAttrName, "ciscoatUserProfile", "userPassword" } ;
		ctls1.setReturningAttributes(theDeviceListAttributes) ;

			String deviceSearchFilter = "(&" + SYSTEM_USER ;
			deviceSearchFilter += "(|(cn=" + escapeFilter(userId) + ")";
			deviceSearchFilter += "(" + uidAttrName + "=" + escapeFilter(userId) + "))";
			deviceSearchFilter +=  baseFilter + ")";
		ctls1.setSearchScope(SearchControls.SUBTREE_SCOPE);

		int tries = 0;
			boolean connectToServer = false;
			while (!connectToServer && (tries <= MAX_TRIES)){
			
				try {
					answer=ctx.search(config.getUserBase(), deviceSearchFilter, ctls1) ;
						connectToServer=true;	
				}
				catch ( CommunicationException e ){
					if (tries < MAX_TRIES){
						if (tries > 0 )
							Sleep();
						makeConnection();
					}
					tries++;
				}
			}
		
			if (tries > MAX_TRIES){
				trace.errorTrace ("Could not connect to LDAP Server\n");

						Throwable updateFaultExceptionClass =
					new LoadException().throwLoadedException ("-1101");
				updateFaultExceptionClass.fillInStackTrace ();
				throw (updateFaultExceptionClass);
			}

			boolean bEmptyAdd = (aUserDialInfo == null ) ;
			if (!bEmptyAdd){
				bEmptyAdd = aUserDialInfo.isEmpty() ;
			}

			if (false == bEmptyAdd) {
	    		trace.infoTrace("Number of elements to be changed =" + aUserDialInfo.size()) ;

			String strAllDevices = "AllDevices" ;
			 String strControlDevices = "ControlDevices" ;

			String strlist = "Extensions" ;

			 String strUMBoxPrompt ="AAPrompt" ;

			 String strAssistantPC ="AssociatedPC";
			String strAssistantName ="Manager" ;

			 String strAssistantDN ="IAQExtension" ;
			String strCtiEnabledFlag= "ctiEnabledFlag";
				
			String strUserLocale = "UserLocale";

			String allDeviceValue = (String) aUserDialInfo.get(strAllDevices) ;
			
			 Vector EM_DeviceList= (Vector) aUserDialInfo.get(strControlDevices) ;

			java.util.Vector usrDeviceList = (java.util.Vector) aUserDialInfo.get(strlist) ;

			String umBoxPromptValue = (String) aUserDialInfo.get(strUMBoxPrompt) ;

			String assistantPCValue = (String) aUserDialInfo.get(strAssistantPC) ;

			String assistantNameValue = (String) aUserDialInfo.get(strAssistantName) ;

		String assistantDNValue =(String)aUserDialInfo.get(strAssistantDN);

		String ctiEnabledFlagValue =(String)aUserDialInfo.get(strCtiEnabledFlag);

			String strEncryptedUserPassword = "EncryptedUserPassword" ;
			String strUserPassword = "UserPassword" ;
			
			String securePassword = (String) aUserDialInfo.get(strEncryptedUserPassword) ;
			
			if (securePassword == null) {

			password = (String) aUserDialInfo.get(strUserPassword) ;
				
			} else {
		
				passwordArray = DirUserInfo.getEncryptedUserPasswordByte(securePassword) ;
			}
		
			trace.infoTrace("Manager ="+assistantNameValue);

			String strAuthenticationProxyRights = "AuthenticationProxyRights" ;
			String strListOfDeviceProfiles = "ListOfDeviceProfiles" ;
			String strDefaultDeviceProfile = "DefaultDeviceProfile" ;
			String strEncryptedPIN = "EncryptedPIN" ;
			String strPIN = "PIN" ;
			
			String authenticationProxyRightsValue = (String) aUserDialInfo.get(strAuthenticationProxyRights) ;
			
			Vector listOfDeviceProfilesValue = (Vector) aUserDialInfo.get(strListOfDeviceProfiles) ;

			String defaultDeviceProfileValue = (String) aUserDialInfo.get(strDefaultDeviceProfile) ;

			String encryptedPINValue = (String) aUserDialInfo.get(strEncryptedPIN) ;

			String pinValue = (String) aUserDialInfo.get(strPIN) ;

			String userLocale = (String) aUserDialInfo.get(strUserLocale) ;

			String strCallPark = "CallPark" ;
			String callPark = (String) aUserDialInfo.get(strCallPark) ;

			 newAttrs = new Hashtable() ;
			 
			 if ( null != allDeviceValue ) {
			 newAttrs.put ( strAllDevices, allDeviceValue );
			 }
			 if ( null != EM_DeviceList ) {
			 newAttrs.put ( strControlDevices, EM_DeviceList );
			 }
			 if ( null != usrDeviceList ) {
			 newAttrs.put ( strlist, usrDeviceList );
			 }
 if ( null != assistantDNValue ) {
	 newAttrs.put ( strAssistantDN, assistantDNValue );
 }
			 if ( null != umBoxPromptValue ) {
			 newAttrs.put ( strUMBoxPrompt, umBoxPromptValue );
			 }
			 if ( null != assistantPCValue ) {
			 newAttrs.put ( strAssistantPC, assistantPCValue );
			 }
			 if ( null != ctiEnabledFlagValue ) {
				 newAttrs.put ( strCtiEnabledFlag, ctiEnabledFlagValue );
			 }

			if (null != callPark) {
				newAttrs.put(strCallPark, callPark);
			}
			if (null != authenticationProxyRightsValue) {
				newAttrs.put(strAuthenticationProxyRights, authenticationProxyRightsValue);
			}
			if (listOfDeviceProfilesValue != null) {
				trace.infoTrace(" List of are non NULL \n");
				newAttrs.put(strListOfDeviceProfiles, listOfDeviceProfilesValue);
			}
			else 
				trace.infoTrace(" List of Device Profiles is NULL \n");

			if (null != defaultDeviceProfileValue) {
				newAttrs.put(strDefaultDeviceProfile, defaultDeviceProfileValue);
			}

			if (null != encryptedPINValue) {
				newAttrs.put(strEncryptedPIN, encryptedPINValue);
			} else {
				if (null != pinValue) 
					newAttrs.put(strPIN, pinValue);
			}

			if (null != userLocale) {
				newAttrs.put(strUserLocale, userLocale);
			}
			}

			if ( (newAttrs != null) && !newAttrs.isEmpty() ) {
				bUpdateProfile = true;
			}

					if ( (answer != null) && answer.hasMore() ){

				    trace.infoTrace(" The User Found ===============>");
					SearchResult sr = (SearchResult)answer.nextElement();
					 entryAttrs = sr.getAttributes();
					 
				 if ( bUpdateProfile ) {
					 
						 Attribute pfValueOld = entryAttrs.get("ciscoatUserProfileString");
					  Attribute pfStringOld = entryAttrs.get("ciscoatUserProfile");
					  
					  if ( (pfValueOld != null) && ( pfStringOld != null )) {					

					  String old1 = (String)pfValueOld.get();
					  int i1 = old1.indexOf('='); 
					  int j1= old1.toLowerCase().indexOf( DirConfigInfo.profileBase.substring(0,DirConfigInfo.profileBase.indexOf(",")).toLowerCase() ) ;

					  profileAttrNew = old1.substring(0,i1+1) + escapeJNDI(old1.substring(i1+1 ,j1)) + old1.substring(j1);

					  String s = old1.substring(i1+1 ,j1).trim();
					
					  pDN = removeEscDnAttr(s.substring(0,s.length()-1));
					 
					 trace.infoTrace( "Profile Attribute Old & New exist ");
					  }
					  else if ( (pfValueOld != null) && ( pfStringOld == null )){
					
					 String old1 = (String)pfValueOld.get();
					 int i1 = old1.indexOf('='); 

					  int j1= old1.toLowerCase().indexOf( DirConfigInfo.profileBase.substring(0,DirConfigInfo.profileBase.indexOf(",")).toLowerCase() ) ;
					  
					  profileAttrNew = old1.substring(0,i1+1) + escapeJNDI(old1.substring(i1+1 ,j1)) + old1.substring(j1);
					  
					  String s = old1.substring(i1+1 ,j1).trim(); 
					  
					  pDN = removeEscDnAttr(s.substring(0,s.length()-1));					
					
					  trace.infoTrace( "Profile Attribute New exist ");
					  modQuotaItem = new BasicAttribute ("ciscoatUserProfile",profileAttrNew) ;
					  modifyListProfile.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, modQuotaItem ) ) ;
					  
					 }
					 else if ( (pfValueOld == null ) && (pfStringOld != null) ){
					 String old1 = (String)pfStringOld.get();
					 int i1 = old1.indexOf('='); 

					  int j1= old1.toLowerCase().indexOf( DirConfigInfo.profileBase.substring(0,DirConfigInfo.profileBase.indexOf(",")).toLowerCase() ) ;

					  profileAttrNew = old1.substring(0,i1+1) + escapeJNDI(old1.substring(i1+1 ,j1)) + old1.substring(j1);

					  String s = old1.substring(i1+1 ,j1).trim(); 
					  
					  pDN = removeEscDnAttr(s.substring(0,s.length()-1));
					 
					  modQuotaItem = new BasicAttribute ("ciscoatUserProfileString",profileAttrNew) ;
					  modifylist.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, modQuotaItem ) ) ;
					 
					  trace.infoTrace( "Profile Attribute Old exist ");
					   
					  }
					  else if ( (pfValueOld == null ) && ( pfStringOld == null ) ) {
						
						pDN  = userId + "-profile";
					
					  profileAttrNew = "cn" + "=" + escapeDNAttr(pDN) + ", "  + DirConfigInfo.profileBase  ;
					
					  trace.infoTrace( "Profile Attribute Old & New doesnot exist ");
					
					  modQuotaItem = new BasicAttribute ("ciscoatUserProfileString",profileAttrNew) ;
					
					  modifylist.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, modQuotaItem ) ) ;
					  modQuotaItem = new BasicAttribute ("ciscoatUserProfile",profileAttrNew) ;
					  modifyListProfile.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, modQuotaItem ) ) ;

					  if (!DirConfigInfo.dirType.equalsIgnoreCase(
					  "ADS")) {
					  String obValue = "ciscoocUser";
					  BasicAttribute objAttr = new BasicAttribute ("objectclass", obValue) ;
					  modifylist.addElement ( new ModificationItem (DirContext.ADD_ATTRIBUTE, objAttr ) ) ;

					  if (true == DirConfigInfo.dirType.equalsIgnoreCase("Default")) {

						objAttr = new BasicAttribute("objectclass", "dcdPerson");
						modifylist.addElement( new ModificationItem(DirContext.ADD_ATTRIBUTE, objAttr) ) ;
						}
		
					  }
					  
					 }
				  
					newAttrs.put("Owner",userId);	 
				    updateUserProfileBulk(ctx, userId, pDN, newAttrs, profileAttrNew );
				 }

					  if (DirConfigInfo.dirAccessFlag)
					   {
					  if (!bEmptyAdd) {
					  // copy the elements
				
					String firstName = (String)aUserDialInfo.get("FirstName") ;

		String mname = (String) aUserDialInfo.get("MiddleName");
				trace.infoTrace(" Middle Name ="+ mname);
				
			String lastName = (String)aUserDialInfo.get("LastName");

		String tAttrStr = "TelephoneNumber" ;
		String telephoneNumber = (String) aUserDialInfo.get(tAttrStr);

				trace.infoTrace(" telephoneNumber =\"" + telephoneNumber +"\"");
		if (telephoneNumber != null) {
		
			y1 = true ;

		}

		 tAttrStr = "DepartmentNumber" ;

		String departmentNumber = (String) aUserDialInfo.get(tAttrStr);

				trace.infoTrace(" departmentNumber =\"" + departmentNumber +"\"");
		if (departmentNumber != null) {
		
		  trace.infoTrace(" Department Number ="+departmentNumber);

		y2 = true ;

		}

			tAttrStr = "Manager" ;
		String manager = (String) aUserDialInfo.get(tAttrStr) ;

				trace.infoTrace(" Manager =\"" + manager +"\"");
		if (manager != null) {
		
			  trace.infoTrace(" Manager Available ="+manager);

					y3 = true ;

		}

				 if ( (firstName!= null) && (firstName.length() !=0)  ) {
						 b = new BasicAttribute("givenName",firstName);	
					 		modifylist.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, b) );
					}

				if ( DirConfigInfo.dirType.equalsIgnoreCase("ADS") ) {
	
					if (mname != null) {
						trace.infoTrace( "Active Directory Middle name Found =" + mname);
						Attribute mid = entryAttrs.get("middleName");

						if ( (mid != null) && ( mname.length() > 0 ) ) {
							
							b= new BasicAttribute("middleName", mname) ;					
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE , b ) ) ;

						} else if ( (mid != null) && ( mname.length() == 0 ) ) {
							
							b= new BasicAttribute("middleName") ;					
							modifylist.addElement(new ModificationItem (DirContext.REMOVE_ATTRIBUTE , b ) ) ;
						} else if ( (mid == null) && ( mname.length() > 0 ) ) {

							b= new BasicAttribute("middleName", mname) ;					
							modifylist.addElement(new ModificationItem (DirContext.ADD_ATTRIBUTE , b ) ) ;

						}
					}
				}

				if ( (lastName != null) && ( lastName.length() !=0 ) ) {
				trace.infoTrace("Last Name Found ="+ lastName);

						b = new BasicAttribute("sn", lastName);
						modifylist.addElement(new ModificationItem(DirContext.REPLACE_ATTRIBUTE,b));
						}

				if (y1) {
					Attribute telep = entryAttrs.get("telephoneNumber");

						if ( (telephoneNumber!= null) ) {

						if ( (telep != null) && (telephoneNumber.length() > 0) ) {
						  trace.infoTrace( "Telephone Number(Replace) ="+ telephoneNumber);

							b = new BasicAttribute("telephoneNumber",telephoneNumber) ;					
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE , b ) ) ;

							} else if ( (telep != null) && (telephoneNumber.length() == 0 )) {
				trace.infoTrace( "Telephone Number(Remove) ");

							b= new BasicAttribute("telephoneNumber") ;
							modifylist.addElement(new ModificationItem (DirContext.REMOVE_ATTRIBUTE , b ) ) ;
							} else if  ( ( telep == null) && (telephoneNumber.length() > 0)) {
							  trace.infoTrace( "Telephone Number(ADD) ="+ telephoneNumber);

				b= new BasicAttribute("telephoneNumber", telephoneNumber) ;
					modifylist.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,b));

							}
						}
				}

				if (y3) {

						if ( (manager!= null)  ) {
										trace.infoTrace("Manger = " + manager);								
										String mgr ;
										if (manager.trim().length() != 0 ) {
								Enumeration user_list = (getUserInfo(manager, true, true)).elements() ;
								if ( user_list.hasMoreElements() ){
									DirUserInfo dirUserInfo = (DirUserInfo)user_list.nextElement();
									mgr = dirUserInfo.getLDAPEscapedDN() ; 
								}
								else{
									mgr = "" ;
									trace.infoTrace("Manager Dn not found ..\n");
								}
									trace.infoTrace("MangerDN =  " + mgr);
							}	
							else {
							mgr = "";	 }				
						
							if ( ( mgr.equalsIgnoreCase("") ) ) {
									trace.infoTrace("Manager (REMOVE) ");
								
									b = new BasicAttribute("Manager") ;
								 modifylist.addElement(new ModificationItem (DirContext.REMOVE_ATTRIBUTE , b ) ) ;			
								}
							else {
							Attribute mangerAttr = entryAttrs.get("Manager");
							if ( (mangerAttr != null) ) {
							  	trace.infoTrace( "Manager (REPLACE) "+ mgr);

							b    = new BasicAttribute("Manager", mgr) ;
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE , b ) ) ;			
							}
							else if (  manager.length() > 0) {
								 trace.infoTrace( "Manager (ADD) "+ mgr);
								
 								b = new BasicAttribute("Manager", mgr) ;
 								modifylist.addElement(new ModificationItem (DirContext.ADD_ATTRIBUTE , b ) ) ;			

								}
							}
					}
				}

							if (y2) {

							  Attribute dept = entryAttrs.get(departmentAttrName);

							if ( (dept != null) && (departmentNumber!=null) && (departmentNumber.length() > 0) ) {
							 trace.infoTrace("departmentNumber (REPLACE) "+ departmentAttrName + " "+  departmentNumber);
							b = new BasicAttribute(departmentAttrName,departmentNumber) ;					
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE , b ) ) ;
							}
							else if ( (dept != null) && ((departmentNumber == null) || (departmentNumber.length() == 0) )){
							 trace.infoTrace( "departmentNumber (REMOVE) "+ departmentAttrName + " "+ departmentNumber);
							
							b= new BasicAttribute(departmentAttrName) ;
							modifylist.addElement( new ModificationItem (DirContext.REMOVE_ATTRIBUTE , b ) ) ;
						}
							 else if ( (dept == null) && (departmentNumber!=null) && (departmentNumber.length() > 0)) {
							  trace.infoTrace( "departmentNumber (ADD) "+ departmentAttrName+ " "+  departmentNumber);
							
							b = new BasicAttribute(departmentAttrName,departmentNumber);
							modifylist.addElement(new ModificationItem(DirContext.ADD_ATTRIBUTE,b));

					}

				}
					  }
					
					if ( ! activeDirectory ) {
						if ( ( passwordArray != null ) && ( passwordArray.length > 0) ) {

						if( true == DirConfigInfo.dirType.equalsIgnoreCase("Default") ) {

								String passwordHashMD5 = "userPassword" + ";hash-md5";
					b = new BasicAttribute( passwordHashMD5,passwordArray);				
							modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE, b) );
						} else {
		b = new BasicAttribute("userPassword",passwordArray);				

			modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE, b) );
						}
			} else if ( (password != null) && (password.length() > 0 ) ) {

							b = new BasicAttribute("userPassword",password);				

		modifylist.addElement(new ModificationItem (DirContext.REPLACE_ATTRIBUTE, b) );

					}
					}
				}

					int ii=0;
				 	int si = modifylist.size();

					ModificationItem [] modList = new ModificationItem[ si ] ;
				
					Enumeration chelist = modifylist.elements();

				trace.infoTrace("Number of items for Modification "+ si);	
				while (  (chelist != null) && chelist.hasMoreElements() ) {

						modList[ii ++] =(ModificationItem) chelist.nextElement() ;
							}

					int iii=0;
					ModificationItem [] modListProfile = new ModificationItem[ modifyListProfile.size() ] ;
					Enumeration chelistProfile = modifyListProfile.elements();
				
					while (  (chelistProfile != null) && chelistProfile.hasMoreElements() ) {

						modListProfile[iii ++] =(ModificationItem) chelistProfile.nextElement() ;
							}
							
				String newDN = "";
				if ( true == sr.isRelative() ) {
					String process_name;

					 process_name = processName(sr.getName());

		newDN =  escapeJNDI(process_name) + ", " +  config.getUserBase() ;

				trace.infoTrace( "DN (relative) " + newDN );	
				}
				else {

				newDN =	processName(sr.getName());

	trace.infoTrace( "DN (absolute) " + newDN );	

					newDN = convertToBindDN(newDN);

						trace.infoTrace( "DN (Bind) " + newDN );

				}

	tries = 0;
						connectToServer = false;
						while (!connectToServer && (tries <= MAX_TRIES)){
						
							try {
								ctx.modifyAttributes(newDN , modList ) ;
								connectToServer=true;	
							}
							catch ( CommunicationException e ){
								if (tries < MAX_TRIES){
									if (tries > 0 )
										Sleep();
									makeConnection();
								}
								tries++;
							}
						}
					
						if (tries > MAX_TRIES){
							trace.errorTrace ("Could not connect to LDAP Server\n");
	
									Throwable updateFaultExceptionClass =
								new LoadException().throwLoadedException ("-1101");
							updateFaultExceptionClass.fillInStackTrace ();
							throw (updateFaultExceptionClass);
						}
				
				try {
				ctx.modifyAttributes( newDN, modListProfile );
				}
				catch ( Exception exception ) {

			trace.exceptionTrace(exception);
			trace.infoTraceError("updateUser");

					}

					answer.close() ;

				}
					else { 
							if (!DirConfigInfo.dirAccessFlag) {
				Throwable updateFaultExceptionClass =
					new LoadException().throwLoadedException ("-2000");
				updateFaultExceptionClass.fillInStackTrace ();
				throw (updateFaultExceptionClass);
							} else {
					 // we need to add the user
					 	trace.infoTrace("Adding a new User "); 

					// add user
									
				 Attribute objclass = new BasicAttribute("objectclass") ;
	
				objclass.add("top") ;

					String ocv = DirConfigInfo.userObjectClass;
				
				objclass.add(ocv);
							
				// add the names
					String fname = (String) aUserDialInfo.get("FirstName");
				String mname = (String) aUserDialInfo.get("MiddleName");

					String lname =  (String) aUserDialInfo.get("LastName");

					 	String deptnum =  (String) aUserDialInfo.get("DepartmentNumber");

				 	String telnum =  (String) aUserDialInfo.get("TelephoneNumber");
	
				String u =  userId; 
					
					String mgr =  (String) aUserDialInfo.get("Manager");

						String prof = userId +"-profile" ;

				trace.infoTrace("USERPROFILE "+prof);	 

					String profb = "cn" + "=" + quoteFilter + "-profile" +", " + DirConfigInfo.profileBase;
					newAttrs.put("Owner",userId);

		int p = updateUserProfileBulk( ctx,  userId, prof , newAttrs, profb );
		
		Hashtable tUserAttributes = new Hashtable ();

		if ( p == 0 ) {

					String tName = "cn";
		BasicAttribute ba1 = new BasicAttribute(tName,u);

		tUserAttributes.put(tName.toLowerCase(),"");

					tName = "mail";
		BasicAttribute ba2 = new BasicAttribute(tName,userId);					
		tUserAttributes.put(tName.toLowerCase(),"");
					
		if (!activeDirectory) {

							String tPassword = "userPassword" ;
		
						if ( ( passwordArray != null ) && ( passwordArray.length > 0 ) ) {

						if( true == DirConfigInfo.dirType.equalsIgnoreCase("Default") ) {

								String passwordHashMD5 = tPassword + ";hash-md5";
							pwAttr = new BasicAttribute( passwordHashMD5 ,passwordArray);
						} else {

							pwAttr = new BasicAttribute(tPassword,passwordArray);
						}
		} else if ( (password != null) && (password.length() > 0 ) ) {

							pwAttr = new BasicAttribute(tPassword,password);
			
		}
						
					}
					tName = "userPassword";
					tUserAttributes.put(tName.toLowerCase(),"");

		if ( (fname!= null) && (fname.length() !=0)  ) {
				tName = "givenName"; 
					ba3= new BasicAttribute(tName,fname) ;

						}
						tName = "givenName";

		tUserAttributes.put(tName.toLowerCase(),"");

		if ( (mname!= null) && (mname.length() >0)  ) {
				tName = "middleName"; 
					ba8= new BasicAttribute(tName,mname) ;

						}
						tName = "middleName";

		tUserAttributes.put(tName.toLowerCase(),"");
							 if ( (lname!= null)&& (lname.length() !=0) ) {
					tName = "sn" ;
					ba4 = new BasicAttribute(tName,lname) ;
						}
						 if ( (telnum!= null) && (telnum.length() > 0) ) {
					tName = "telephoneNumber" ;
					ba5= new BasicAttribute(tName,telnum) ;
						}
					tName = "telephoneNumber";

		tUserAttributes.put(tName.toLowerCase(),"");

						 if ( (deptnum!= null) && (deptnum.length() > 0) ) {
						
		ba6 = new BasicAttribute(departmentAttrName,deptnum) ;
						}	
						tName = departmentAttrName;
		tUserAttributes.put(tName.toLowerCase(),"");

						 if ( (mgr!= null) && (mgr.length() >0)  ) {

							String mgrDN ;
							mgrDN = getDNForUserId( mgr );

							if ((mgrDN!= null) && (!mgrDN.equals(""))) {
							mAttribute = new BasicAttribute("Manager",mgrDN) ;
							
							}
						}

String prof1 = "cn" + "=" + escapeDNAttr(userId) + "-profile" +", " + DirConfigInfo.profileBase;
		tUserAttributes.put("Manager".toLowerCase(), "");
						BasicAttribute ba9 = new BasicAttribute ("ciscoatUserProfileString",prof1) ;
							
		tUserAttributes.put("ciscoatUserProfileString".toLowerCase(), "");

							if (!DirConfigInfo.dirType.equalsIgnoreCase("ADS") ) {

							if( true == DirConfigInfo.dirType.equalsIgnoreCase("Default") ) {
							objclass.add("person") ;
	objclass.add("organizationalPerson");
							}

							objclass.add("ciscoocUser") ;

							if( true == DirConfigInfo.dirType.equalsIgnoreCase("Default") ) {
							objclass.add("dcdPerson") ;
							}
	}
					// Active Directory account control

					if ( activeDirectory ) {

						accountControlAttr = new BasicAttribute("userAccountControl", "544");
					}

					Attributes entry = new BasicAttributes();
					
					entry.put(objclass) ;
				
					entry.put(ba1) ;
					entry.put(ba2) ;
					if ( ! activeDirectory ) {
						if (pwAttr != null) {
					entry.put(pwAttr) ;

			}
		} else {
			entry.put( accountControlAttr );
		}
					entry.put(ba3) ;
						
		if ( (DirConfigInfo.dirType.equalsIgnoreCase("ADS")) && (ba8 != null) ) {
				entry.put(ba8) ;
				} 

		entry.put(ba4) ;
				if (ba5 != null) {
				entry.put(ba5) ;
			}
				if (ba6 != null) {

				entry.put(ba6) ;
				}
				if (mAttribute != null) {
								entry.put(mAttribute) ;
							
			}
					entry.put(ba9);

			if ( DirConfigInfo.dirType.equalsIgnoreCase("ADS") ) {

					BasicAttribute samAccName= new BasicAttribute("sAMAccountName", userId);
				entry.put(samAccName);

					tUserAttributes.put("sAMAccountName".toLowerCase(), "");
			}

			if (!tUserAttributes.contains ( uidAttrName.toLowerCase() ) ) {
				entry.put(new BasicAttribute(uidAttrName, userId));
			}
		
			String newDN = "cn" + "=" + quoteFilter + "," + config.getUserBase() ; 
	tries = 0;
						connectToServer = false;
						while (!connectToServer && (tries <= MAX_TRIES)){
						
							try {

					ctx.createSubcontext(newDN,entry);
								connectToServer=true;	
							}
							catch ( CommunicationException e ){
								if (tries < MAX_TRIES){
									if (tries > 0 )
										Sleep();
									makeConnection();
								}
								tries++;
							}
						}
					
						if (tries > MAX_TRIES){
							trace.errorTrace ("Could not connect to LDAP Server\n");
	
									Throwable updateFaultExceptionClass =
								new LoadException().throwLoadedException ("-1101");
							updateFaultExceptionClass.fillInStackTrace ();
							throw (updateFaultExceptionClass);
						}

						String profd = "cn" + "=" + escapeDNAttr(prof) + ", " + DirConfigInfo.profileBase;
						BasicAttribute aprof = new BasicAttribute ("ciscoatUserProfile",profd) ;
	
ModificationItem[] moditem=null;
						moditem = new ModificationItem[1]; 
						moditem[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,aprof);
						try {
						ctx.modifyAttributes(newDN , moditem );
						}
			catch ( Exception exception ) {

				trace.exceptionTrace( exception );
				trace.infoTraceError( "updateUser" );
					}
												
				trace.infoTrace("Added a new User "+  newDN +".");
		}
		else {
		ret = -1;
				trace.infoTrace("Error code received from updateUserProfile rc=" + p);
		}
						}
				}

	}	catch (Exception e) {

			System.err.println ("Could\tnot\tupdate/add user\t<" + userId + ">.");
			e.printStackTrace();
			trace.errorTrace("DN= "+DirConfigInfo.dn+" URL= "+DirConfigInfo.ldapURL);
			trace.exceptionTrace (e);	
			trace.infoTraceError ("updateUser");
			Throwable updateFaultExceptionClass =
				new LoadException().throwLoadedException ("-2100");
			updateFaultExceptionClass.fillInStackTrace ();
			throw (updateFaultExceptionClass);
		}

		trace.infoTraceExit ("updateUserBulk");

		return ret ;
	} catch (Throwable undeclared$) {
		throw rethrow$(undeclared$);
	}

}

}
