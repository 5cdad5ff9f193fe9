/*
 * Loads directory connection settings once per process into static fields, then uses them to
 * connect to LDAP and read the system profile entry. The constructor first reads the settings from
 * a registry key through reflection. If the registry classes cannot be loaded or a reflected call
 * fails, it reads them through readFromIni instead. It then binds using the list in ldapURLS,
 * retrying through makeConnection, searches one level under the system profile entry and copies
 * its attributes into the statics. decryptPassword turns the stored hex text into the bind
 * password, and configRead makes later instances skip all of this and share the loaded values.
 */
package DirUser;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

class DirConfigInfo 
{

    // logging
    static String logFile = "Dir";
    
    // ini file path
    private static final String iniFile = "/system32/ccn/" + "ccndir.ini" ;


    // registry key paths.
    private static final String CISCO_BASE_REGISTRY = "Software\\Cisco Systems, Inc.\\Directory Configuration";

    // registry key names
    private static final String LDAP_URL = "LDAPURL" ;
    private static final String LDAP_DN = "MGRDN" ;
    private static final String LDAP_PASSWD = "MGRPW" ;
    private static final String CISCO_BASE = "CISCOBASE" ;
    private static final String DIR_TYPE = "DIRTYPE" ;
    private static final String DIR_ACCESS = "DIRACCESS" ;

    /**
     * These classes are loaded by reflection, so when they cannot be found the constructor falls
     * back to readFromIni instead of failing outright.
     */
    private static final String REGISTRY_CLASS_NAME = "com.ms.wfc.app.Registry" ;
    private static final String REGISTRY_KEY_CLASS_NAME = "com.ms.wfc.app.RegistryKey" ;

    private static final String CLUSTER_BASE = "CLUSTERBASE";

    /**
     * The value is read as text and parsed into retryDelay as milliseconds.
     */
    private static final String CONN_RETRY_DELAY = "RETRYDELAY" ;

    // encryption key for password
    private static final String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER" ;


    // RDN of the system profile entry holding the configuration
    private static final String RDN_FOR_SYSTEM_PROFILE = "ou=systemProfile, ou=CCN, " ;

	static final String INITIAL_CONTEXT = "com.sun.jndi.ldap.LdapCtxFactory";

	/**
	 * Rebuilt by every makeConnection attempt, so the constructor's retry loop always binds with
	 * the URL chosen last.
	 */
	private Hashtable env;
	private DirContext ctx = null;

	/**
	 * Holds the URL of the most recent connection attempt.
	 */
	static String ldapURL = null ;
	static String dn = "cn=Directory Manager, o=cisco.com";
	/**
	 * After reading, this holds the decrypted password used as the bind credential, and
	 * encryptedpasswd holds the text as stored.
	 */
	static String passwd ="PASSWORD_PLACEHOLDER" ;
        static String encryptedpasswd = "" ;
	static String ciscoBase =  "o=cisco.com";
	static String dirType = "Default" ;
	static String dirAccess = "true";
	private static String userBase = "ou=Users, o=cisco.com";
	static String userCreationBase = "ou=Users, o=cisco.com";
	static String profileBase = "ou=profiles, ou=CCN, o=cisco.com";
	static String deviceBase = "ou=devices, ou=CCN, o=cisco.com";
	static String extensionBase = "ou=extensions, ou=CCN, o=cisco.com";
	static String deviceExtensionBase = "ou=device2extensions, ou=CCN, o=cisco.com";
	static String deviceModelbase = "ou=device2model, ou=CCN, o=cisco.com";
	static String userObjectClass = "inetOrgPerson";
	static String clusterBase = "";
	static String userObjectClassHierarchy = null;
	static String namingAttr = "cn";
	static String mapping = null;
	static String userSearchAttr =  null;
	/**
	 * Replaced from the profile entry; a missing, empty or non-positive value leaves or restores
	 * 250.
	 */
	static int chunkSize = 250;

	static boolean midnameFlag = false;
	static boolean dirAccessFlag = false;
	/**
	 * Set only after the profile search completes, so a failed constructor leaves it false and the
	 * next instance reads and connects again.
	 */
	static boolean configRead = false;
	static int max_search_entries = 500;

        static boolean IAQFlag = false;

	static String ctiUseEnabledDefaultValue = null; // default for the extension's cti enabled setting

	static boolean valAAInstalled = true; 
	static boolean valSoftPhoneInstalled = true;
	static boolean valASRInstalled = true;
	static boolean valHotellingInstalled = true;
	static boolean valMultiDevHotellingAllowed =  true;
	static boolean valMultiDevHotellingAutologout = true;
	static int valMaxHotelDuration = 0;
	static Vector urlList = null;
	static int valPINLength = 0;
	static int valPasswordLength = 4;

	/**
	 * Computed at class load from the default ciscoBase, and recomputed once the configured
	 * ciscoBase is read.
	 */
	static String ccnBase = "ou=CCN, " + ciscoBase;

	// notification types
	static int ADD_DEVICE_NOTIFICATION = 1 ;
	static int DELETE_DEVICE_NOTIFICATION = 2 ;
	static int DELETE_USER_NOTIFICATION = 3 ;
	static String SEP_FOR_NOTIFICATION = new String(";") ;
	static int MAX_STR_LENGTH_FOR_NOTIFICATION = 1024 ;

	static int MAX_SIZE_OF_NAME = 31;
	static int MAX_USERS = 50;
        static  String userSearchAttrRestrictedChars = "";	
	/**
	 * Milliseconds passed to Thread.sleep between reconnect attempts.
	 */
	static long retryDelay = 5000;
	/**
	 * Static list of LDAP URLs in failover order, shared by all instances.
	 */
	static Vector ldapURLS = new Vector();
	/**
	 * ldapURLIndex is the next index to try; currURLIndex is the index of the last successful
	 * bind, or -1 after a full pass over the list failed.
	 */
	private int ldapURLIndex = 0;
	private int NumOfURLs = 0;
	private boolean operationFlag = false;
	/**
	 * The constructor's loop allows MAX_TRIES + 1 bind attempts.
	 */
	private int MAX_TRIES = 3;
	int currURLIndex = -1;
	private boolean bSingleURL = false;
	
	static String groupsBase = null;

	/**
	 * Per-instance override of the static userBase, returned by getUserBase when not null.
	 */
	private String customUserBase = null;
	/* makes the connection using the next URL in the list */
	synchronized void makeConnection() throws Exception  {

            
	    // Tries the URLs in order from ldapURLIndex, skipping the one last connected, and recurses
	    // on each CommunicationException until one binds or the list runs out. Other exceptions
	    // propagate to the caller.
	    DirUser_2.trace.infoTrace("Inside MakeConenction of DirConfigInfo");
	  
          // For example, with 3 URLs and currURLIndex = ldapURLIndex = 0, it skips to index 1. If
          // that binds, currURLIndex becomes 1 and ldapURLIndex 0, so the next call tries index 0.
          if (currURLIndex == ldapURLIndex && NumOfURLs > 1) {
             DirUser_2.trace.infoTrace("Skipping the Index " + ldapURLIndex) ;
             ldapURLIndex++;
             // Skipping walked past the end, so the pass ends without any attempt and ctx is left
             // as it was.
             if ( ldapURLIndex >= NumOfURLs) {
                ldapURLIndex = 0;
                currURLIndex = -1;
                return ;
                }
          }      
           else if (currURLIndex == ldapURLIndex && NumOfURLs == 1) {
             Sleep();
           }  
          ldapURL = (String)ldapURLS.elementAt(ldapURLIndex)  ; 
          System.out.println("Inside MakeConenction: url: "+ldapURL+" index : "+ldapURLIndex);
          env = new Hashtable(5, 0.75f);

          env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT);
          env.put(Context.PROVIDER_URL, ldapURL);
          env.put(Context.SECURITY_AUTHENTICATION, "simple");
          env.put(Context.SECURITY_PRINCIPAL, dn);
          env.put(Context.SECURITY_CREDENTIALS, passwd);
          env.put(Context.REFERRAL, "follow");

          try {	 
      	       ctx = new InitialDirContext(env);
               // Recording the index lets the next call skip this server, and resetting
               // ldapURLIndex makes the next failover start again from the top of the list.
               currURLIndex = ldapURLIndex ;
      	       ldapURLIndex = 0 ;

          } catch (javax.naming.CommunicationException e) {
	         DirUser_2.trace.infoTrace("Inside MakeConenction: Exception thrown");
             DirUser_2.trace.errorTrace("DN= " + dn + " URL= " + ldapURL) ;
             DirUser_2.trace.exceptionTrace(e);
             DirUser_2.trace.infoTraceError("DirUser");
             // Advances to the next URL and recurses. The recursion depth is bounded by the number
             // of URLs.
             ldapURLIndex++;
             if (  ldapURLIndex >= NumOfURLs) {
                // all URLs tried; the caller retries
                currURLIndex = -1;
                ldapURLIndex = 0 ;
                DirUser_2.trace.infoTrace("One interation over. ldapURLIndex :"+ldapURLIndex + " currURLIndex: "+currURLIndex) ;
             } 
             else 
                makeConnection();
          }
         DirUser_2.trace.infoTrace("Returning. ldapURLIndex :"+ldapURLIndex + " currURLIndex: "+currURLIndex) ;

  }


       
  /**
   * Reflects the directory-access setting; only the text "true", in any case, makes it true.
   */
  public boolean userModEnabled () {
	return dirAccessFlag;
  }
    
/**
 * Reads the configuration only while configRead is false. Registry read errors other than class,
 * instantiation or invocation failures surface as load exception -1001. Bind and search failures
 * surface as -1002.
 */
public DirConfigInfo() throws Exception {


	Object valueHolder = null;
	int index = 0;
	int num = 0;
	boolean flag = false;

	// Counted even when configuration is already loaded, so makeConnection works on instances that
	// skip reading.
	NumOfURLs = ldapURLS.size();
 	if(configRead == false) {

	
	// LoadComException is used as the class loader for the registry class.
	ClassLoader dirLoader = new LoadComException();
	Class registryClass;
	Class registryKeyClass;
	Class[] classes1 = new Class[1];

	Method registryKeyGetValue;
	Method RegistryKeyGetSubKey;

	Object instanceRegistry;
	Object instanceRegistryKey;

	Object obj ;

	try {

	try {


		registryClass = dirLoader.loadClass(REGISTRY_CLASS_NAME);

	
		// The registry root is taken from the static LOCAL_MACHINE field, read through an instance
		// of the registry class.
		Field regLocalMachine = registryClass.getDeclaredField("LOCAL_MACHINE");
		instanceRegistry = registryClass.newInstance();
		obj = regLocalMachine.get(instanceRegistry);

		// The key class is loaded with Class.forName rather than dirLoader, so a missing class
		// here also leads to readFromIni.
		registryKeyClass = Class.forName(REGISTRY_KEY_CLASS_NAME);

		classes1[0] = Class.forName("java.lang.String");
		RegistryKeyGetSubKey = registryKeyClass.getMethod(
			"getSubKey", classes1); 

		Object[] str = new Object[1];
		str[0] = CISCO_BASE_REGISTRY;

		// Opens the configuration subkey under the local-machine root; later getValue calls read
		// named values from it.
		instanceRegistryKey = RegistryKeyGetSubKey.invoke(obj,str);

	
		registryKeyGetValue = instanceRegistryKey.getClass().getDeclaredMethod(
								"getValue",classes1);


		str[0] = LDAP_URL;
		try {
		      // First treats the URL value as a string array. If the cast or read fails, the catch
		      // below reads it again as one string.
		      valueHolder = registryKeyGetValue.invoke(instanceRegistryKey,str);
		      String[] ldapurlarr = (String[] ) valueHolder;
		      num = ldapurlarr.length;
		      // Copies every element; the loop only ends after reading one past the end throws and
		      // sets flag.
		      while ((flag  == false) || (index < num)) {
				try {
				  ldapURLS.addElement(ldapurlarr[index]);
				  index++;
				}
				  catch (ArrayIndexOutOfBoundsException iobe) {
				    flag = true;
				   }
			  }
		    }
        	    catch(Exception e) { 
		  	       // The single string is split on ';' by populateURLs. If this second read also
		  	       // fails, the exception leaves through the outer catches.
		  	       valueHolder = registryKeyGetValue.invoke(instanceRegistryKey, str);
			 ldapURL = (String) valueHolder;
		      	 ldapURLS = populateURLs(ldapURL);
    		    }

		str[0] = LDAP_DN;
		valueHolder = registryKeyGetValue.invoke(instanceRegistryKey, str);
		dn = (String) valueHolder;
		str[0] = LDAP_PASSWD;
		valueHolder = registryKeyGetValue.invoke(instanceRegistryKey, str);
		passwd = (String) valueHolder;
                encryptedpasswd  =  passwd ;
		// encryptedpasswd keeps the stored form, and passwd is replaced by the decrypted text used
		// for binding.
		passwd = decryptPassword(passwd);	
		str[0] = CISCO_BASE;
		valueHolder = registryKeyGetValue.invoke(instanceRegistryKey, str);
		ciscoBase = (String) valueHolder;
		str[0] = CLUSTER_BASE;
 		valueHolder = registryKeyGetValue.invoke(instanceRegistryKey, str);
                clusterBase = (String)valueHolder;

		str[0] = DIR_TYPE;
		valueHolder = registryKeyGetValue.invoke(instanceRegistryKey, str);
		dirType = (String) valueHolder;

		str[0] = CONN_RETRY_DELAY;
		valueHolder = registryKeyGetValue.invoke(instanceRegistryKey, str);

		// A missing or non-numeric delay leaves retryDelay at its previous value, 5000 ms by
		// default.
		if(valueHolder != null) {

		try {
		    retryDelay = Long.parseLong((String)valueHolder);
		   }
		   catch (NumberFormatException numformatexp ) {
		   	DirUser_2.trace.errorTrace("RETRYDELAY not proper. Number Formaty Exception thrown.. Using the default value of 5 seconds");
		   }
		  }
	      else {
		  		DirUser_2.trace.infoTrace(" RETRYDELAY not set. using the default value of 5 seconds");
      	   }

		str[0] = DIR_ACCESS;
		valueHolder = registryKeyGetValue.invoke(instanceRegistryKey, str);
		dirAccess = (String) valueHolder;
		// Boolean parsing yields true only for "true", ignoring case; null or any other text gives
		// false.
		dirAccessFlag = (new Boolean(dirAccess)).booleanValue();

		// Only a directory type of "ADS", ignoring case, enables middle names. A null type throws
		// here and ends as load exception -1001.
		if (!dirType.equalsIgnoreCase("ADS")) {
			midnameFlag = false;
		} else {
			midnameFlag = true;
		}
		// The CCN and Groups bases are recomputed so they follow the configured ciscoBase.
		ccnBase = "ou=CCN, " + ciscoBase;
		groupsBase = "ou=Groups, " + ciscoBase;
	}
	


	catch (ClassNotFoundException classnotfoundexp) {
		// The registry class is unavailable, so the same settings come from the INI-backed reader.
		readFromIni();
	}
	catch (InvocationTargetException invtargetexp) {
		// A reflected registry call threw, for example when reading a value failed, so the INI
		// path is used instead.
		readFromIni();
	}
	catch (InstantiationException instantexp) {
		// The registry class could not be instantiated, so the INI path is used instead.
		readFromIni();
	}
	catch (Exception exception) {
		// Any other failure while reading the registry is logged and rethrown as load exception
		// -1001.
		DirUser_2.trace.exceptionTrace(exception);
		LoadException e = new LoadException();
		throw e.throwLoadedException("-1001");
	}


      // Recounted because reading may have added URLs to or replaced the list.
      NumOfURLs = ldapURLS.size();
      System.out.println("The number of URLS: " + NumOfURLs) ;
      currURLIndex = 0;
      // Binding starts with the first URL. An empty list throws here and ends as load exception
      // -1002.
      ldapURL = (String) ldapURLS.elementAt(0);
      System.out.println("Conenction Details :\n ldapURL: " + ldapURL);
	  
      env = new Hashtable(5, 0.75f);

      env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT);
      env.put(Context.PROVIDER_URL, ldapURL);
      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      env.put(Context.SECURITY_PRINCIPAL, dn);
      env.put(Context.SECURITY_CREDENTIALS, passwd);
      env.put(Context.REFERRAL, "follow");



      try {
        int j = 0;
        operationFlag = false;

        // Makes up to four attempts. Each failure before the last calls makeConnection, which
        // rebuilds env for another URL, and the waits come before the second and third failovers.
        while (operationFlag == false && j <= MAX_TRIES)
        { 
            try {
                ctx = new InitialDirContext(env);
                operationFlag = true;

            } catch (javax.naming.CommunicationException e) {
               DirUser_2.trace.errorTrace("Communication Exception with  :\n ldapURL: " + ldapURL);
               DirUser_2.trace.errorTrace("Calling Make Connection");
               // No wait before the first failover; on the final failure nothing is called, so j
               // passes MAX_TRIES.
               if ( j < MAX_TRIES) {
                  if ( j > 0)
                    Sleep();
                  makeConnection();
                }
               j++;
            }
          
        } // while loop ends

           // Reached only after every attempt failed.
           if ( j> MAX_TRIES) {
              DirUser_2.trace.errorTrace("Could not connect to LDAP Server\n");
              DirUser_2.trace.infoTraceError("DirConfigInfo-Constructor");
              LoadException ex1 = new LoadException();
              Exception ex2 = ex1.throwLoadedException("-1101");
              ex2.fillInStackTrace();
              throw ex2;
           }

        } catch (Exception e) {
                // Any exception in this block, including the -1101 one above, reaches this catch
                // and leaves as load exception -1002.
                DirUser_2.trace.exceptionTrace(e);
        	LoadException y = new LoadException();
        	Exception z = y.throwLoadedException("-1002");
		throw z;
        }
      
        

	SearchControls searchcont = new SearchControls();

	// Limits the search to the attributes read below, one per index from 0 to 26.
	String[] attrlist = new String[27];
	attrlist[0] = "ciscoCCNatUserBase";
	attrlist[1] = "ciscoCCNatProfileBase";
	attrlist[2] = "ciscoCCNatDeviceBase";
	attrlist[3] = "ciscoCCNatExtensionBase";
	attrlist[4] = "ciscoCCNatDeviceExtensionBase";
	attrlist[5] = "ciscoCCNatUserObjectClass";
	attrlist[6] = "ciscoCCNatUserObjectClassHierarchy";
	attrlist[7] = "ciscoCCNatNamingAttribute";
	attrlist[8] = "ciscoCCNatMapping";
	attrlist[9] = "ciscoCCNatDeviceModelBase";
	attrlist[10] = "ciscoCCNatMaxSearchResults";
        attrlist[11] = "ciscoCCNatIAQFlag";
	attrlist[12] = "ciscoCCNatCTIUseEnabledDefaultValue";
	attrlist[13] = "ciscoCCNatAAInstalled";
	attrlist[14] = "ciscoCCNatSoftPhoneInstalled";
	attrlist[15] = "ciscoCCNatASRInstalled";
	attrlist[16] = "ciscoCCNatHotellingInstalled";
	attrlist[17] = "labeledURI";
	attrlist[18] = "ciscoCCNatMultiDevHotellingAllowed";
	attrlist[19] = "ciscoCCNatMultiDevHotellingAutologout";
	attrlist[20] = "ciscoCCNatMaxHotelDuration";
	attrlist[21] = "ciscoCCNatPINLength";
	attrlist[22] = "ciscoCCNatUserSearchAttr";
	attrlist[23] = "ciscoCCNatPasswordLength";
	attrlist[24] = "ciscoCCNatChunkSize";
	attrlist[25] = "ciscoCCNatUserSearchAttrRestrictedChars";
	attrlist[26] = "ciscoCCNatUserCreationBase";


	searchcont.setReturningAttributes(attrlist);

	// Matches system profile entries directly under the search base only, not deeper ones.
	String filter = "(objectclass=" + "ciscoCCNocSystemProfile" + ")";
	searchcont.setSearchScope(SearchControls.ONELEVEL_SCOPE);

	NamingEnumeration results = null;
	try {

		// For example, with ciscoBase "o=example" the search base is "ou=systemProfile, ou=CCN,
		// o=example".
		results = ctx.search(RDN_FOR_SYSTEM_PROFILE + ciscoBase, filter, searchcont);

		// Each matching entry overwrites the statics, so with several entries the last one wins.
		// Settings that fall back to defaults are reset by every entry.
		while ((results != null) && (results.hasMore())) {
			SearchResult sr = (SearchResult) results.next();
			Attributes resultAttrs = sr.getAttributes();
			Attribute val = resultAttrs.get("ciscoCCNatUserBase");

			// The user base is taken as a complete DN and is not joined with ciscoBase.
			if (val != null) 
				userBase = (String) val.get();

			// Find out the adapter specific user creation base.  If not found just default to
			// the user ldap search base. This will be two different names to allow migration ability
			Attribute userCreationRoot = resultAttrs.get("ciscoCCNatUserCreationBase");

			if (userCreationRoot != null)
				userCreationBase = (String) userCreationRoot.get();
			else
				userCreationBase = userBase;

			Attribute valProfile = resultAttrs.get("ciscoCCNatProfileBase");

			// The profile base is relative. For example, "ou=profiles" with clusterBase "ou=c1"
			// and ciscoBase "o=example" gives "ou=profiles, ou=c1 , o=example", and without a
			// cluster base "ou=profiles, o=example".
			if (valProfile != null) {
                            if (( clusterBase != null ) && (!clusterBase.equals("")))
				profileBase = ((String)valProfile.get()) + ", " + clusterBase + " , " + ciscoBase ;
			    else
				profileBase = ((String) valProfile.get()) + ", " + ciscoBase;
                        }
			Attribute valDevice = resultAttrs.get("ciscoCCNatDeviceBase");

			if (valDevice != null) {
				// Device, extension, device-extension and device-model bases are relative and are
				// joined with ciscoBase.
				deviceBase = ((String) valDevice.get()) + ", " + ciscoBase;
			}

			Attribute valExtension = resultAttrs.get("ciscoCCNatExtensionBase");

			if (valExtension != null) {
				extensionBase = ((String) valExtension.get()) + ", " + ciscoBase;
			}

			Attribute valDeviceExtension = resultAttrs.get("ciscoCCNatDeviceExtensionBase");

			if (valDeviceExtension != null) {
				deviceExtensionBase = ((String) valDeviceExtension.get()) + ", " + ciscoBase;
			}

			Attribute valUserObjectClass = resultAttrs.get("ciscoCCNatUserObjectClass");

			if (valUserObjectClass != null) {
				userObjectClass = (String) valUserObjectClass.get();
			}

			Attribute valUserObjectClassHierarchy = resultAttrs.get("ciscoCCNatUserObjectClassHierarchy");

			if (valUserObjectClassHierarchy != null) {
				userObjectClassHierarchy = (String) valUserObjectClassHierarchy.get();
			}
			Attribute valNamingAttr = resultAttrs.get("ciscoCCNatNamingAttribute");

			if (valNamingAttr != null) {
				namingAttr = (String) valNamingAttr.get();
			}

			Attribute valMapping = resultAttrs.get("ciscoCCNatMapping");

			if (valMapping != null) {
				mapping = (String) valMapping.get();
			}

			Attribute valDeviceModel = resultAttrs.get("ciscoCCNatDeviceModelBase");

			if (valDeviceModel != null) {
				deviceModelbase = ((String) valDeviceModel.get()) + ", " + ciscoBase;
			}

			Attribute valMaxSearch = resultAttrs.get("ciscoCCNatMaxSearchResults");

			if (valMaxSearch != null) {
				// A non-numeric value throws NumberFormatException, which ends the constructor
				// with load exception -1002.
				max_search_entries = (new Integer((String) valMaxSearch.get())).intValue();
			}

			// IAQ flag
                        Attribute valIAQFlag = resultAttrs.get("ciscoCCNatIAQFlag");

			if (valIAQFlag != null) {
				IAQFlag = (new Boolean((String) valIAQFlag.get())).booleanValue();
			}
			
			
			// CTI Use Enabled Default Value
                        Attribute valCtiUseEnabledDefaultValue = resultAttrs.get("ciscoCCNatCTIUseEnabledDefaultValue");

			if (valCtiUseEnabledDefaultValue != null) {
				// The CTI default stays text and becomes "false" when the attribute is absent.
				ctiUseEnabledDefaultValue = new String((String) valCtiUseEnabledDefaultValue.get());
			}
			else
				ctiUseEnabledDefaultValue = new String("false");

			// Every Adapter has associated a flag which determines if the corresponding service
			// is installed on the Adapter. 
			
			//AA 
			Attribute valAAInstalledSpecific = resultAttrs.get("ciscoCCNatAAInstalled");
			// Unlike the true field initializers, an absent flag attribute sets the service to not
			// installed.
			if (valAAInstalledSpecific != null) {
			    valAAInstalled = (new Boolean((String) valAAInstalledSpecific.get())).booleanValue() ;
			}
			else
			    valAAInstalled = false ;


			// SoftPhone
			Attribute valSoftPhoneInstalledSpecific = resultAttrs.get("ciscoCCNatSoftPhoneInstalled");
			if (valSoftPhoneInstalledSpecific != null) {
			    valSoftPhoneInstalled = (new Boolean((String) valSoftPhoneInstalledSpecific.get())).booleanValue() ;
			}
			else
			    valSoftPhoneInstalled = false ;


			// ASR
			Attribute vASRInstalledSpecific = resultAttrs.get("ciscoCCNatASRInstalled");
			if (vASRInstalledSpecific != null) {
			    valASRInstalled = (new Boolean((String) vASRInstalledSpecific.get())).booleanValue() ;
			}
			else
			    valASRInstalled = false ;


			// Hotelling
			Attribute vHotellingInstalledSpecific = resultAttrs.get("ciscoCCNatHotellingInstalled");
			if (vHotellingInstalledSpecific != null) {
			    valHotellingInstalled = (new Boolean((String) vHotellingInstalledSpecific.get())).booleanValue() ;
			}
			else
			    valHotellingInstalled = false ;

			// URL list
			urlList = new Vector();
			Attribute vPostPhoneUrlListSpecific = resultAttrs.get("labeledURI");
			if (vPostPhoneUrlListSpecific != null) {
			Enumeration nattr = vPostPhoneUrlListSpecific.getAll();
			while(nattr.hasMoreElements()) {
				urlList.addElement( nattr.nextElement());
			}
			}

			// MULTIPLE HOTELLING
			// Hotel Listing allows multiple Hotel agents or not
			Attribute vMultiDevHotellingAllowed = resultAttrs.get("ciscoCCNatMultiDevHotellingAllowed");
			if (vMultiDevHotellingAllowed != null) {
			    valMultiDevHotellingAllowed = (new Boolean((String) vMultiDevHotellingAllowed.get())).booleanValue() ;
			}
			else
			    valMultiDevHotellingAllowed = false ;

			// Auto logout for multiple device hotelling
			Attribute vMultiDevHotellingAutologout = resultAttrs.get("ciscoCCNatMultiDevHotellingAutologout");
			if (vMultiDevHotellingAutologout != null) {
			    valMultiDevHotellingAutologout = (new Boolean((String) vMultiDevHotellingAutologout.get())).booleanValue() ;
			}
			else
			    valMultiDevHotellingAutologout = false ;

			// Max Hotel Duration
			Attribute vMaxHotelDuration = resultAttrs.get("ciscoCCNatMaxHotelDuration");
			if (vMaxHotelDuration != null) {
			    valMaxHotelDuration = (new Integer((String) vMaxHotelDuration.get())).intValue() ;
			}
			else
			    valMaxHotelDuration = 0 ;

			// PIN Length
			Attribute vPINLength = resultAttrs.get("ciscoCCNatPINLength");
			if (vPINLength != null) {
			    valPINLength = (new Integer((String) vPINLength.get())).intValue() ;
			}
			else
			    valPINLength = 0 ;

			// User search attribute
			Attribute vUserSearchAttr = resultAttrs.get("ciscoCCNatUserSearchAttr");
			// An absent or null value clears the search attribute to null.
			if (vUserSearchAttr != null) {
			    String temp = (String) vUserSearchAttr.get();
			    if ( temp != null) {
			        userSearchAttr = new String(temp) ;
			    }
			    else {
			        userSearchAttr = null;
			    } 
			}
			else {
			    userSearchAttr = null;
			}

			// Password Length
			Attribute vPasswordLength = resultAttrs.get("ciscoCCNatPasswordLength");
			// An absent or null value means a password length of 4. Non-numeric text ends as load
			// exception -1002.
			if (vPasswordLength != null) {
			    String temp = (String) vPasswordLength.get();
			    if (temp != null) {
				valPasswordLength = (new Integer(temp)).intValue() ;
			    }
			    else {
				valPasswordLength = 4 ;
			    }
			}
			else {
			    valPasswordLength = 4;
			}

			// Chunk Size
			Attribute vChunkSize = resultAttrs.get("ciscoCCNatChunkSize");
			if (vChunkSize != null) {
			    String temp = (String) vChunkSize.get();
			    if (temp != null) {
				chunkSize = (new Integer(temp)).intValue() ;
			    }
			    else {
				chunkSize = 250 ;
			    }
			}
			else {
			    chunkSize = 250 ;
			}
			// If the number specified is not proper then use default
			if ( chunkSize <= 0)
			    chunkSize = 250 ;



			// Restricted characters for the user search attribute
			Attribute vUserSearchAttrRestrictedChars = resultAttrs.get("ciscoCCNatUserSearchAttrRestrictedChars");
			// When the attribute is absent, the previous value is kept; a null value becomes the
			// empty string.
			if (vUserSearchAttrRestrictedChars != null) {
			    userSearchAttrRestrictedChars = (String) vUserSearchAttrRestrictedChars.get();
			    if(userSearchAttrRestrictedChars == null) 
				userSearchAttrRestrictedChars = "";
			}

		} // while loop
		// The bind is closed once the profile is read, so the constructed instance holds no open
		// connection.
		results.close();
		ctx.close();
		// Marks the statics as loaded, so later constructors skip reading and binding.
		configRead = true;
	}
	catch (Exception exception) {
        	DirUser_2.trace.exceptionTrace(exception);
        	LoadException y = new LoadException();
        	Exception z = y.throwLoadedException("-1002");
		throw z;
	}

	}
	catch (Exception exception) {
        	// Failures outside the inner handlers, such as an empty URL list, also end as load
        	// exception -1002.
        	DirUser_2.trace.exceptionTrace(exception);
        	LoadException y = new LoadException();
        	Exception z = y.throwLoadedException("-1002");
		throw z;
	}
  }
}

 /**
  * Waits retryDelay milliseconds between reconnect attempts; an interrupt ends the wait early and
  * is only logged.
  */
 private void Sleep()
 {
         try { // sleep for sometime
             Thread.sleep(retryDelay);
         } catch ( InterruptedException ie)
         {
            DirUser_2.trace.infoTrace(" After Sleep: Interrupted Exception thrown") ;
         }
 }

 /**
  * Overrides the user base for this instance only; passing null makes getUserBase return the
  * shared userBase again.
  */
 protected void setUserBase(String cUserBase)
 {
	customUserBase = cUserBase;
 }
		
/**
 * Reads the same settings through DirUser.GenConfigSettings.getValue(section, key), all from the
 * "ldap" section. The cluster base is not read here and keeps its value. Any failure becomes
 * OperationError 1003.
 */
private void readFromIni() throws Exception {

	String valueHolder = null;

	ClassLoader loader = new LoadComException();

	Class cls ;
	Class[] classes2 = new Class[2];
        Method getValue;
	Object genSettings ;

	try {

		cls = loader.loadClass("DirUser.GenConfigSettings");

		classes2[0] = Class.forName("java.lang.String");
		classes2[1] = Class.forName("java.lang.String");

		getValue = cls.getDeclaredMethod("getValue", classes2);

		genSettings = cls.newInstance();
		Object[] str = new Object[2];
		str[0] = "ldap";
		str[1] = "ldapURL";
		valueHolder = (String) getValue.invoke(genSettings, str);
		ldapURL = valueHolder;

		// A missing URL leaves ldapURLS unchanged.
		if (valueHolder != null) {
			ldapURLS = populateURLs(valueHolder);
		}

		str[0] = "ldap";
		str[1] = "dn";
		valueHolder = (String) getValue.invoke(genSettings, str);
		dn = valueHolder;

		str[0] = "ldap";
		str[1] = "passwd";
		valueHolder = (String) getValue.invoke(genSettings, str);
		passwd = valueHolder;
		encryptedpasswd = passwd;
		passwd = decryptPassword(passwd);

		str[0] = "ldap";
		str[1] = "ciscoBase";
		valueHolder = (String) getValue.invoke(genSettings, str);
		ciscoBase = valueHolder;

		// Derived bases are recomputed right after ciscoBase so they follow the configured value.
		ccnBase = "ou=CCN, " + ciscoBase;
		groupsBase = "ou=Groups, " + ciscoBase;

		str[0] = "ldap";
		str[1] = "dirType";
		valueHolder = (String) getValue.invoke(genSettings, str);
		dirType = valueHolder;
		
		str[0] = "ldap";
		str[1] = "RETRYDELAY";
		valueHolder = (String) getValue.invoke(genSettings, str);
		if(valueHolder != null) {
		   try {
		       retryDelay = Long.parseLong(valueHolder);
		    } catch (NumberFormatException numformatexp ) {
			DirUser_2.trace.errorTrace("RETRYDELAY not proper. Number Formaty Exception thrown.. Using the default value of 5 seconds");
		    }
		   }
		   else {
		   	DirUser_2.trace.infoTrace(" RETRYDELAY not set. using the default value of 5 seconds");
		   }

		str[0] = "ldap";
		str[1] = "dirAccess";
		valueHolder = (String) getValue.invoke(genSettings, str);
		dirAccess = valueHolder ;
		dirAccessFlag = (new Boolean(dirAccess)).booleanValue();

		// Same rule as the registry path: only "ADS", ignoring case, enables middle names, and a
		// null type throws.
		if (!dirType.equalsIgnoreCase("ADS")) {
			midnameFlag = false;
		} else {
			midnameFlag = true;
		} 


		// Printed only after every value was read without error.
		System.out.println("Error loading the Registry class .. reading from INI \n");

	} catch (Exception e) {
	      DirUser_2.trace.exceptionTrace(e);
	      // Any read, parse or reflection failure here, including a null directory type, is
	      // reported as OperationError 1003.
	      throw new OperationError(1003, "Error: Reading the configuration file\n");
	}

}	

  
  /**
   * Returns the per-instance override when set, else the user base read from the profile entry.
   */
  protected String getUserBase() {
      if (customUserBase == null) return userBase;
      return customUserBase;
  }

  public boolean userMidNameEnabled () {
    	return midnameFlag;
  }
  
  /**
   * Splits on ';' and trims each token. For example, "hostA; hostB" gives ["hostA", "hostB"], and
   * "hostA;" gives ["hostA", ""]. An empty string gives [""], and a null argument throws.
   */
  private Vector populateURLs ( String str) {
     
    Vector strVec = new Vector(); 
    int index = 1 ;
    String SUBSTR = ";";
    DirUser_2.trace.infoTrace("Inside populateURLS");
    while (index > 0) {
	DirUser_2.trace.infoTrace("URL: "+str);
        index = str.indexOf(SUBSTR) ;
	DirUser_2.trace.infoTrace("Index: "+index);
        // Only a separator after position 0 splits, so text starting with ';' is kept as one final
        // token.
        if ( index > 0){
           String substr = str.substring(0, index) ;
	   DirUser_2.trace.infoTrace("Token: "+substr);
           strVec.addElement(substr.trim());
   	   str = str.substring(index + 1) ;
        } 
        else { //final substr
	   DirUser_2.trace.infoTrace("Final Token : "+str);
           strVec.addElement(str.trim());
        }
    }
    DirUser_2.trace.infoTrace("Returning : "+strVec);
    return strVec; 
 }

 /**
  * Decodes the text as two-character hex pairs and XORs each decoded byte with the key byte at the
  * same position modulo the key length. The result is built one char per byte.
  */
 String decryptPassword(String ciphertext) throws Exception {

    String decrypted_text = "";
    // A null argument throws here, outside the try, so it propagates as a plain
    // NullPointerException.
    byte[] ciphertxt = ciphertext.getBytes();
    int[] hex_text  = new int[ciphertxt.length];
    byte[] encryption_key = encryptionKey.getBytes();

    // The buffer holds 80 chars, so longer input fails in getChars and ends as load exception
    // -1003.
    char[] temp = new char[80];
    ciphertext.getChars(0, ciphertxt.length, temp, 0);

    try {
        int count = 0;
        // Each pass consumes two characters; with an odd length, the last character is not
        // decoded. For example, "4142" yields the bytes 0x41 and 0x42.
        for (int i=0; i < ciphertxt.length - 1; i++) {
             i++ ; 
             String substr = new String(temp, i-1, 2);

             Integer intobj = Integer.valueOf(substr, 16);
             hex_text[count++] = intobj.intValue();
        } 
         char[] xorstr = new char[count];
         int length = encryption_key.length;
         for ( int i = 0;  i < count; i++) {
              // With a 3-byte key, bytes 0, 1, 2 and 3 use key positions 0, 1, 2 and 0.
              int kloc = i % length;
              xorstr[i] = (char) (hex_text[i] ^ (int)encryption_key[kloc]);
         }
         decrypted_text = new String(xorstr);
    } catch ( Throwable t) {
         t.printStackTrace();
	 LoadException y = new LoadException();
         Exception z = y.throwLoadedException("-1003");
	 throw z;
    }

    return decrypted_text;
 }

}
