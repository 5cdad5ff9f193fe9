package DirUser;

import com.sun.jndi.ldap.ctl.PagedResultsControl;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Directory lookups for users, assistants, devices and PINs over ctx. Each search retries
 * CommunicationException by reconnecting up to MAX_TRIES times before giving up.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface   {

   private  String baseFilter; 
   private  String uidAttrName;
	
   private  Hashtable env;
   private DirContext ctx = null;
   private LdapContext ctx1 = null;
   private Boolean ctx1Flag = new Boolean(true);
   private DirConfigInfo config;

    public static TraceModuleImpl trace;
	/**
	 * Retries after the first attempt, so a failing search is tried MAX_TRIES+1 times.
	 */
	private static int MAX_TRIES=3; 
    private boolean pageControlSupported = false;



   public Vector getAllARTMAAssistants() throws OperationError{
    
		trace.infoTraceEnter("getAllARTMAAssistants ");                         

		NamingEnumeration entries = null;
		String filter = "";
		Attributes assistAttrs = null;
		Attributes userAttrs = null;

        Vector assistantInfo = new Vector();

		int exceedsSizeLimit = 0;

 		try {
 	
 			// Specify the ids of the attributes to return
			SearchControls cons = new SearchControls();
			cons.setReturningAttributes(new String[] {"ciscoCCNatAdminAssistant", "ciscoatProfileOwner",
													  "ciscoatAppProfile"});

			filter="(&(objectclass="+"ciscoocUserProfile"+")("+"ciscoCCNatAdminAssistant"+"=*))";


			cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
   			int tries = 0;
   			boolean opSuccess = false;
   			// tries runs 0..MAX_TRIES, so with MAX_TRIES=3 there are at most four searches.
   			// Failure of the first reconnects at once, later failures pause first, and a failure
   			// at tries==3 only increments, which drives the check below.
   			while ((!opSuccess) && (tries <=MAX_TRIES)) {
                try {
                    if (!pageControlSupported) //use old search method
                       entries = ctx.search (DirConfigInfo.ciscoBase, filter, cons);
                    else  //use new search that supports paged control.
                       entries = searchInternalExact(DirConfigInfo.ciscoBase, filter, cons);
    			    opSuccess = true;
                } catch (javax.naming.CommunicationException e) {
        			if (tries < MAX_TRIES) {
        			   if (tries > 0)
        			      Sleep();
        			   makeConnection();
        			}
        			tries++;
                }
   			}
   			if (tries > MAX_TRIES) {
    			trace.infoTraceError("getAllARTMAManagers");
				LoadException loadException = new LoadException();
 				Throwable reThrow = loadException.throwLoadedException("Could not reconnect to server maximum" 
												+ " number of tries exceeded");
                reThrow.fillInStackTrace();
                throw rethrow$(reThrow);
   			}

			Enumeration val;
			Enumeration attrEnum;
			String adminRef="";
			String assistantDN;
			String assistantID;
			String assListString="";

			Hashtable assistantDNSet=new Hashtable();


			// Number of values read between pauses.
			int sleepStep=1000;
			// Values read so far.
			int sleepVar=0;
	
			while (entries != null && entries.hasMore()) {
                assistAttrs = ((SearchResult)entries.next()).getAttributes();
                Attribute firstAssistant = assistAttrs.get("ciscoCCNatAdminAssistant");   
				attrEnum=firstAssistant.getAll();

 				while(attrEnum.hasMoreElements()) {
					assistantID = (String) attrEnum.nextElement();
                    // Keyed by the value itself, so an assistant named by several profiles is
                    // looked up only once.
                    assistantDNSet.put( assistantID, assistantID);

				    //So we dont keep the cpu exhausted for to much time
				    sleepVar++;
					// Pauses after every 1000th value read (1000, 2000, ...), not every 1000th
					// entry.
					if(sleepVar%sleepStep == 0) {
						sleep(100);
					}
                }
            }
			attrEnum=assistantDNSet.elements();
			
			while(attrEnum.hasMoreElements()) {
				assistantDN = (String) attrEnum.nextElement();

				userAttrs = ctx.getAttributes(escapeJNDI(assistantDN));
				
				// before reading the userDir check whether the userDir is a user or not .
				if (userAttrs != null) {                
                    Attribute profileRef = userAttrs.get("ciscoatUserProfileString");
                    if (profileRef != null) {
					adminRef=(String)profileRef.get();
					// check that adminRef refers to an existing entry
					if(adminRef!=null && ctx.getAttributes(escapeJNDI(adminRef))!=null) {

						Attribute appProfiles = assistAttrs.get("ciscoatAppProfile");
						if (appProfiles != null) {
						val = appProfiles.getAll();
		
						// find the CCN application profile
						while(val.hasMoreElements()) {
							assListString = (String) val.nextElement();
							// Needs "-CCNProfile" after position 0. If no value matches,
							// assListString keeps the last value read.
							if(assListString.indexOf("-CCNProfile") > 0)
								break;
						}

						// get the user attributes for the AdminDN
						DirUserInfo dirUserInfo=getUserAttributes(userAttrs);
						if (dirUserInfo != null) {
           					getCCNApplicationProfileDetails(assListString,dirUserInfo);
							assistantInfo.addElement(dirUserInfo);
						}
						}
					}
                    }
				}

			}


		
		} catch(SizeLimitExceededException exceedsSize) {
			//Have too many assistants into the system.
			//Set one of the fields in the assistantinfo to reflect that.		
			assistantInfo.insertElementAt(new DirUserInfo("true","true","true","true","true","true",
						"true","true"),0);	
			exceedsSizeLimit=1;	
		} 
		catch (Exception e)  {		
   			trace.infoTraceError("getAllARTMAAssistants ");                         
   			// return an exception			
   			OperationError opeErr = new OperationError(-5170,"Error");
   			throw opeErr;
    	}

		// Element 0 of the result is always a marker, with all fields "true" when the size limit
		// was hit and "false" otherwise. Real entries start at index 1.
		if (exceedsSizeLimit==0)
			assistantInfo.insertElementAt(new DirUserInfo("false","false","false","false","false",
						"false","false","false"),0);	

   		trace.infoTraceExit("getAllARTMAManagers");                         
    	return assistantInfo;
	}


	public DirContext getConnection() {
		return ctx;
	}

	
 
	private Vector getDNForUserId( Vector userIds)throws
   	Exception { 
    
		String strUserID = new String();
		String userDN = "";

		NamingEnumeration enumDirEntries = null;
		Vector userDNVector = new Vector();

		

		strUserID = new String( "" );
    
		trace.infoTraceEnter("getDNForUserId ");                         

		try {
 	
 			// Specify the ids of the attributes to return
			SearchControls cons = new SearchControls();
			cons.setReturningAttributes(new String[] {
					"ciscoatUserProfileString"
   			});

			// Create filter
			String filter = "(&(|";
		
			Enumeration val = userIds.elements();
		
			while( val.hasMoreElements()) {
			    strUserID = (String) val.nextElement();
				filter += "(" + uidAttrName + "=" + escapeFilter(strUserID) + ")" ;
			}
   			filter = filter + ")" + "(objectclass=" + DirConfigInfo.userObjectClass + "))";

			cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
    		enumDirEntries =null;
   			int tries = 0;
   			boolean opSuccess = false;
   			while ((!opSuccess) && (tries <=MAX_TRIES)) {
        			try {
        	    		enumDirEntries =
					    	ctx.search(config.getUserBase(),filter,cons);
						opSuccess = true;
    		        } catch (javax.naming.CommunicationException e) {
        			if (tries < MAX_TRIES) {
        			   if (tries > 0)
        			      Sleep();
        			   makeConnection();
        			}
        			tries++;
   	      	}
   	      }// end while
   	      if (tries > MAX_TRIES) {
    			trace.infoTraceError("getDNForUserId");


				LoadException loadException = new LoadException();
 				Throwable reThrow = loadException.throwLoadedException("Could not reconnect to server maximum" 
												+ " number of tries exceeded");
                reThrow.fillInStackTrace();
                throw rethrow$(reThrow);
   			}
			String userDN1 = new String("");		

			while(enumDirEntries!=null && enumDirEntries.hasMore()) {
			
				SearchResult searchResult = (SearchResult)enumDirEntries.next();
				if( searchResult.isRelative() ) {
					String UserName = processName( searchResult.getName() );
					// A relative name is joined to the user base with "," and no space.
					userDN = UserName + "," + config.getUserBase();
					trace.infoTrace("userDN (relative) " + userDN);
				} else {
					userDN = processName( searchResult.getName() );
					trace.infoTrace("userDN (absolute) " + userDN);
				}
				userDNVector.addElement(userDN);
			}
		}
		catch(Exception e)   {
   			trace.infoTraceError("getDNForUserId ");                         
			e.printStackTrace();
            trace.exceptionTrace(e);
            LoadException loadException = new LoadException();
            Throwable reThrow = loadException.throwLoadedException("Unable to read the User from directory");
            reThrow.fillInStackTrace();
            throw rethrow$(reThrow);
        }

       	trace.infoTraceExit("getDNForUserId ");                         
	    return userDNVector;
	}

	private  String getDNForUserId(String userId) throws
   	Exception {
   		trace.infoTraceEnter("getDNForUserId ");                         
   		// A null or blank id returns "" without searching. If several entries match, only the
   		// first DN found is returned.
   		if ((userId  == null) || (userId.trim().equals("")))
   			return "";
   		Vector vector = new Vector();
 		vector.addElement(userId);
   		Vector dnVector = getDNForUserId(vector);
   		trace.infoTraceExit("getDNForUserId ");                         
   		if (dnVector.isEmpty())
 			return "";
   		else
   			return (String)dnVector.elementAt(0);// expecting only one DN
   	}
   	
   		/**
   		 * Returns 0 as soon as any mapping gives 0. Otherwise it returns the largest result, never
   		 * below 1, so an empty array gives 1.
   		 */
   		private int minimumForUnique(String logon, String[] keyMappings) {
		int maxPos;
		int tst;

		//If no mappings then any length will do.
		maxPos=1;

		boolean changed=false;
		for(int lp=0;lp<keyMappings.length;lp++) {
			tst=uniqueChars(logon,keyMappings[lp]);
			if(tst==0) {
				return 0;
			}
			maxPos=Math.max(maxPos,tst);
		}
		
		return maxPos;
	}  

	public void resetPIN( String userId  , Vector pins ) throws Exception
	{	
		trace.infoTraceEnter("resetPIN" );

		int sz = 0;

		String oldPIN="";
		Vector vPINs = null;
		// Requires a non-null userId and exactly two PINs. Any other shape fails with code 300.
		if( ( userId != null ) &&
			( (vPINs = pins )  != null )  &&
			( sz = vPINs.size() ) == 2 ) {
			
			// the existing PIN comes first, the new one second
			oldPIN = (String)vPINs.elementAt(0);
			trace.infoTrace("Validating Existing PIN  ");
			if( !AuthenticateUserWithPin( userId , oldPIN )){
				trace.errorTrace("Existing PIN not correct"  );
				throw new OperationError( 1005 ,"Authentication Failed: Existing PIN not correct.");
			}
			String newPIN = (String)vPINs.elementAt(1);
			Hashtable hValues = new Hashtable();
			// The new PIN goes through decryptPassword before being stored. The old PIN is passed
			// to AuthenticateUserWithPin as given.
			hValues.put("PIN" ,config.decryptPassword(newPIN) );
			trace.infoTrace("Updating the pin " );
			if( updateUser( userId , null , hValues ) == -1 ){
				trace.errorTrace("Updating the PIN failed" );
				throw new OperationError( 2100 ,"Updation of password failed." ) ;
			}
		}
		else {
			trace.errorTrace("Operation not supported: parameters passed not proper." );
			throw new OperationError( 300 ,"Operation Not Supported" ) ; 
		}
		trace.infoTraceExit("resetPIN" );

	}
	public Vector getListOfEmail( String drctryId  ) throws OperationError { 
		
		trace.infoTraceEnter("getListOfEmail" );
		
		// Get the search results for all the people
		NamingEnumeration entries = null;
		String strFilter = "";
		SearchResult searchResult = null;
		Attribute attr = null;
		String strEMailID = "";
		
		Vector listOfEmail = new Vector();

		// An empty id is rejected, but null lists every entry matching baseFilter. This search is
		// not retried on CommunicationException.
		if ( drctryId != null && drctryId.equals(""))
		{
			throw new OperationError(300, "Operation not supported");
		}
		
		try
		{										
			// Specify the ids of the attributes to return
			SearchControls cons = new SearchControls();
			cons.setReturningAttributes(new String[] { "mail" });

			if ( drctryId != null && drctryId.length() > 0 )
			{
				// With baseFilter "(objectclass=person)", uid as uidAttrName and id "bob", this
				// gives "(&(objectclass=person)(uid=bob))".
				strFilter += "(&" + baseFilter;
				strFilter += "(" + uidAttrName + "=" + escapeFilter(drctryId) + ")" + ")";
			}
			else
			{
				strFilter = baseFilter; 	
				
			}

			cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
			entries = ctx.search(config.getUserBase(),strFilter, cons);

			while (entries != null && entries.hasMore()) {
                searchResult = (SearchResult)entries.next();
				if (searchResult != null)
				{
					attr = searchResult.getAttributes().get("mail");
					if (attr != null)
					{
						// Only the first mail value of each entry is collected.
						strEMailID = (String)attr.get();
						if (strEMailID != null)								
							listOfEmail.addElement(strEMailID);
					}						
				}			
              }
			entries.close();

		}
		catch(Exception e)
		{
			e.printStackTrace();
			trace.errorTrace("User Base = " 
							+ config.getUserBase() 
							+ " Filter =" 
							+ strFilter);
			trace.exceptionTrace(e);
			trace.infoTraceError( "getListOfEmail" );
				throw new OperationError( 1000 ,e.getMessage() ) ;
		}

		trace.infoTraceExit("getListOfEmail" );
		return listOfEmail;
	}
	public int minimumForUnique(final String logon, String fingerPrintName)
			throws Exception {
		String fingerPrintAttrName;
		String temp;
		String []keys;
		// The profile attribute name is the given name plus "-CCNProfile", e.g. "x" gives
		// "x-CCNProfile".
		fingerPrintAttrName=fingerPrintName+"-CCNProfile";
		temp=getMapping(logon);
		keys=getAllKeyMappings(fingerPrintAttrName );
		return minimumForUnique(temp,keys);
	}

   public NamingEnumeration searchInternalExact(String base, String filter, SearchControls cons) throws Exception{
       int pageSize = 500;
       NamingEnumeration answer = null;

       // Paging state lives in ctx1's request controls, so the whole page loop runs under this
       // per-instance lock. Two callers interleaving would send each other's cookies.
       synchronized (ctx1Flag) {
               if (ctx1 == null) {

                  trace.infoTrace("ctx1 connection is null and new connection is getting allocated");
                  // ctx1 is created on first use and kept. It is separate from ctx so that the
                  // paged-results controls never ride on ordinary searches made through ctx.
                  ctx1 = new  InitialLdapContext(env, null);
                  ctx1.setRequestControls(new Control[]{new PagedResultsControl(pageSize)});
               }

               // Collect every page until the server returns an empty cookie.
               byte[] cookie;
               answer = null;
               DirSearchObject searchObj = new DirSearchObject();
               do {
                   answer  = ctx1.search(base,filter, cons);
                   while (answer != null && answer.hasMore())
                          searchObj.appendObject(answer.next());
                   Control[] resCtls = ctx1.getResponseControls();
                   cookie = parseControls(resCtls);
                   // The cookie from the page just read goes back as a critical control, so a
                   // server that cannot honour it fails the search instead of silently returning
                   // unpaged results. The loop ends on a null or zero-length cookie, and every
                   // page is gathered into searchObj before it is returned.
                   ctx1.setRequestControls(new Control[]{new PagedResultsControl(pageSize, cookie, Control.CRITICAL)});
               } while ((cookie != null) && (cookie.length != 0));
               return searchObj;
       }
   }      


	/*	
 	 *	Authenticates the user given the username and password	
	 */
	
	public boolean AuthenticateUserWithPassword(String strUserId, 
										String strPassword)
   		throws Exception {
      
 		String 	strRet = "";
		String    userDN = "";
   		NamingEnumeration enumDirEntries = null;

   		trace.infoTraceEnter("authenticateUserNew");
         
    	try {
        
		   // The blank check runs on the password before decryption, and blank input returns false
		   // without contacting the server.
		   if ( strUserId == null || 
		        strUserId.trim().equals("") || 
		        strPassword == null		|| 
				strPassword.trim().equals("")) {
			
		        return false;
	       }
		        		
      	   strPassword= config.decryptPassword(strPassword);
         
		   // Specify the ids of the attributes to return
		   SearchControls cons = new SearchControls();
		   cons.setReturningAttributes(new String[] {
							"ciscoatUserProfileString"         
		   });

		   // Create filter
		   String filter = "(&(objectclass=" + DirConfigInfo.userObjectClass + ")" 
						 + "("+uidAttrName+"=" + escapeFilter(strUserId) + ")"
						 + ")";

    	   cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
	       enumDirEntries = null;
      	   int tries = 0;
   	       boolean opSuccess = false;
   	       while ((!opSuccess) && (tries <=MAX_TRIES)) {
     			try {
     	        	enumDirEntries =
     			   	   ctx.search(config.getUserBase(),
 									filter,cons);
     				opSuccess = true;
     			} catch (javax.naming.CommunicationException e) {
     				if (tries < MAX_TRIES) {
      				if (tries > 0)
         				Sleep();
      				   makeConnection();
        			}
     			    tries++;
   	   	   }
   	      }// end while
          if (tries > MAX_TRIES) {
         		trace.infoTraceError("authenticateUserNew");
				LoadException loadException = new LoadException();
 				Throwable reThrow = loadException.throwLoadedException("Could not reconnect to server maximum" 
												+ " number of tries exceeded");
                reThrow.fillInStackTrace();
                throw rethrow$(reThrow);
		   }

		  // Only the first matching entry is tried. No match returns false.
		  if(enumDirEntries!=null && enumDirEntries.hasMore()) {
		
		     SearchResult searchResult = 
				(SearchResult)enumDirEntries.next();
		     if( searchResult.isRelative() ) {
			String UserName = processName( searchResult.getName()) ;
			// A relative name is joined here with ", ", unlike the "," used when looking up DNs.
			userDN = UserName + ", " + config.getUserBase() ;
			trace.infoTrace("DN (relative ) " + userDN);
		     } else {
                userDN = processName(searchResult.getName());
                if (this.isLDAPURL(userDN)) {
				 trace.infoTrace("URL DN returned  "+userDN);
                 userDN = this.convertToBindDN(userDN);
				 if(userDN==null) 
					throw new OperationError(-2010,"Failed to parse dn \n");
				 else
					trace.infoTrace("Bind DN  "+userDN);
			    }
				trace.infoTrace("DN (absolute) "+userDN);
		     }
        	 trace.infoTraceExit("authenticateUserNew ");
		     return authenticate(userDN, strPassword);
		  } // end if
	}catch (Exception e) {
    		trace.infoTraceError("authenticateUserNew");
	    	e.printStackTrace();
    		trace.exceptionTrace(e);
    		LoadException loadException = new LoadException();
     		Throwable reThrow = loadException.throwLoadedException("Failed to Search for User");
            reThrow.fillInStackTrace();
     		throw rethrow$(reThrow);
    	}

	  	trace.infoTraceExit("authenticateUserNew ");
	  	return false;
	  
   }


   private String replaceString(String source,String oldString,String newString) {
		String dest = "";
		String tempString = "";
		int pos = 0, newlen = 0;
		int insertPos = 0;
		
		if (source == null)
			return dest;

		tempString = source;

		pos = tempString.indexOf(oldString,insertPos);

		// continue searching after the inserted text so it is not replaced again
		while(pos != -1)  {
			newlen = tempString.substring(0,pos).length() + newString.length() ;
			tempString = tempString.substring(0, tempString.indexOf(oldString, insertPos))
								 + newString + tempString.substring (tempString.indexOf(oldString, insertPos) + oldString.length());
			insertPos = newlen;
			pos = tempString.indexOf(oldString,insertPos);
		 }
		dest = tempString; 
	return dest;
	}

	/**
	 * Returns the names in vTemp that are absent from vHardPhoneNames, in vTemp order and keeping
	 * duplicates.
	 */
	private Vector getAddedDevices( Vector vTemp, Vector vHardPhoneNames ) {

		Vector vDevicesToFill = new Vector();
		String strPhoneName = new String();

		Enumeration eTemp = vTemp.elements();
		if( eTemp != null ) {
			while( eTemp.hasMoreElements() ) {
				strPhoneName = (String)eTemp.nextElement();
				if( !vHardPhoneNames.contains( strPhoneName ) ) {
				    vDevicesToFill.addElement( strPhoneName );
				}
			}
		}
		return vDevicesToFill;

	}
	
	
	Vector getDeviceNamesByFilter(String strFilterDeviceName) throws Exception  {

		trace.infoTraceEnter("getDeviceNamesByFilter");  
		String strFilter = "";
		String[] strReturnArray = new String[1];
	 	NamingEnumeration enumDirEntries = null;
        
		strReturnArray[0] = "cn";

		Vector vReturnValue = new Vector();
       
		try	{
			// Specify the ids of the attributes to return
			SearchControls cons = new SearchControls();
             
			// Create filter
			strFilter = "(&(objectclass=" + "ciscoCCNocDevice" + ")";
			strFilter += "(" + "cn" + "=" + escapeFilter(strFilterDeviceName) + ")"+ ")";
            
    		cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
    		enumDirEntries =null;


   			int tries = 0;
   			boolean opSuccess = false;
   			while ((!opSuccess) && (tries <=MAX_TRIES))  {
     			try  {
     			   	enumDirEntries =
					    ctx.search(DirConfigInfo.deviceBase,
					   					strFilter,cons);	
     				opSuccess = true;
     			} 
				catch (javax.naming.CommunicationException e) {
     				if (tries < MAX_TRIES)  {
      				if (tries > 0)  
         				Sleep();
    	  			   makeConnection();
        			}
     			    tries++;
   	   	   		}
   	   		}// end while
   	   		if (tries > MAX_TRIES)  {
     			trace.errorTrace("Could not connect to LDAP Server\n");
    			LoadException loadException = new LoadException();
 				// The message carries the error code as text.
 				Throwable reThrow = loadException.throwLoadedException("-1101");
                reThrow.fillInStackTrace();
                throw rethrow$(reThrow);
			}	  
	
			while(enumDirEntries!= null && enumDirEntries.hasMore())  {

				SearchResult searchResult = (SearchResult)enumDirEntries.next();			
				// Takes only the first cn value of each device entry.
				vReturnValue.addElement( searchResult.getAttributes().get("cn").get());
        	}//end inner while
			enumDirEntries.close();

	  	} catch(Exception e) {
			
			System.err.println ("Could\tnot\tcreate DirUser object .");
			e.printStackTrace();
			trace.errorTrace("DeviceBase = " + DirConfigInfo.deviceBase + " filter= " + strFilter ); 
			trace.exceptionTrace(e);
			trace.infoTraceExit("getDeviceNamesByFilter");
			LoadException loadException = new LoadException();
 			Throwable reThrow = loadException.throwLoadedException("Error: Error getting the DeviceName by Filter");
            
			reThrow.fillInStackTrace();
            throw rethrow$(reThrow);
		}
		trace.infoTraceExit("getDeviceNamesByFilter");  
		return vReturnValue;     
	}
  	public String escapeFilter(String s) {
	  
		// Null or empty input yields a single space, so the filter still parses but tests the
		// attribute against " ".
		if(s == null || s.equals("")) return " ";
	  
	  	 String s1 = new String(s);
	  	 // Backslashes must be doubled first; doing it later would double the backslashes just
	  	 // added for *, ( and ). For example, "a*b" becomes "a\*b".
	  	 s1 = replaceString(s1, "\\", "\\\\");
	  	 s1 = replaceString(s1, "*", "\\*");
	  	 s1 = replaceString(s1, "(", "\\(");
	  
	  	 s1 = replaceString(s1, ")", "\\)");
	  	 return s1;
  	} 

}
