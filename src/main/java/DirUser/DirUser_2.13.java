package DirUser;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Answers directory lookups over a single DirContext. Only getApplicationProfileDN retries on a
 * lost connection; the other lookups report their first failure.
 */
public class DirUser_2 implements ARTInterface,          
								  ManagerAssistantDirectoryInterface
{
	private String baseFilter;
	private String uidAttrName;
	private String objectClassForGroup;
	private DirContext ctx = null;
	private DirConfigInfo config;
	// Trace object that will be used to write LDAP related 
    // information
    public static TraceModuleImpl trace;
    /**
     * Stays false until set, and while false sendNotification only logs.
     */
    private boolean notificationFlag=false;
	
	
    /**
     * Bounds the reconnect retries in getApplicationProfileDN to at most MAX_TRIES + 1 searches
     * per lookup.
     */
    private static int MAX_TRIES = 3;
	private LoadComClass myClass = null;
	private Object notificationObj = null;

	/*
		Get the DN of Application Profile based 
		on the userId
	*/
	private String getApplicationProfileDN(String UserId)	
			throws Exception
	{
		// Finds the user by id and follows its profile link. Returns the first application profile
		// whose value contains "-ccnprofile".
		try {
		String userstr = "";       
		String userDN  = "";
		NamingEnumeration result = null;
		NamingEnumeration results = null;
		Attribute UserProfile = null;
		Attribute UserProfileOld = null;
		Attribute UserProfileAttr=null;
		
		trace.infoTraceEnter("getApplicationProfileDN ");
		
		try {
			 SearchControls sCtls = new SearchControls();
			 String[] returnAttribs = { "ciscoatUserProfileString","ciscoatUserProfile" };
			 String filter = "(&(objectclass="+ DirConfigInfo.userObjectClass + ")(" + 
			 				uidAttrName +"="+escapeFilter(UserId)+"))";
			 sCtls.setReturningAttributes(returnAttribs);
			 sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE); //search complete subtree
			 int counter = 0;

			 boolean found = false;
			 
			 // Each pass makes one search, and a CommunicationException reconnects and retries.
			 // With MAX_TRIES of 3 there are at most 4 searches, 3 reconnects and 2 sleeps. The
			 // first retry reconnects at once, and no reconnect follows the last failure.
			 while ((!found) && (counter <= MAX_TRIES))
			 { 
			   try
			   {
			     results = ctx.search(config.getUserBase(), filter, sCtls);
			     found = true;
			   }
			   catch (CommunicationException exp)
			   {
			     if (counter < MAX_TRIES)
			     {
			       if (counter > 0)
			       {
			         Sleep();
				   }
			       makeConnection();
		   	     }
			     counter++;
			   }
			 }
			 // A successful search leaves counter at most MAX_TRIES, so this is reached only after
			 // every attempt failed.
			 if (counter > MAX_TRIES)
		 	{
				trace.infoTraceError(("getApplicationProfileDN"));
				Throwable JNDIErrorMessage = new LoadException().throwLoadedException(new String("Could not reconnect to server " +
								   "maximum number of tries exceeded"));
          		JNDIErrorMessage.fillInStackTrace();
				throw JNDIErrorMessage;
			 }
       		// Only the first matching user is read. Further matches for the same id are ignored.
       		if(results!=null && results.hasMore()){
        		SearchResult sr = (SearchResult)results.next();
 				Attributes attrs = sr.getAttributes();
	 			UserProfile = attrs.get("ciscoatUserProfileString");
        		UserProfileOld  = attrs.get("ciscoatUserProfile");
		 		// ciscoatUserProfileString is preferred over ciscoatUserProfile, and the entry
		 		// must carry one of them.
		 		if(UserProfile!=null )
	     			UserProfileAttr=UserProfile;
				else if(UserProfileOld!=null )	
					UserProfileAttr=UserProfileOld;
			else
			{
				System.out.println("Both userProfileAttrr and userProfileAttrOld is null " );
					 throw new OperationError(-5500, new StringBuffer("Error getting User Profile attribute\n").toString());
			}

				userDN = (String)UserProfileAttr.get();
				if (userDN != null)
				{
					// search the user profile for its application profiles
        			userDN=escapeJNDI(userDN);
				    String[] returnsAttr = { "ciscoatAppProfile" };
					 // The second search reads only the profile entry itself, and the filter
					 // checks its object class. sCtls is reused, so the returned attributes and
					 // the scope are reset first.
					 String filterStr = "(objectclass="+ "ciscoocUserProfile" + ")";
 					 sCtls.setReturningAttributes(returnsAttr);
				
 					 sCtls.setSearchScope(SearchControls.OBJECT_SCOPE); // search base
				  	 counter = 0;
				  	  found = false;
					 
 					while ((!found) && (counter <= MAX_TRIES))
			 		{ 
							   try
							   {
								 result = ctx.search(userDN, filterStr, sCtls);
								 found = true;
							   }
							   catch (CommunicationException exp)
							   {
								 if (counter < MAX_TRIES)
								 {
										if (counter > 0)
										{
										 Sleep();
									   	  }
								    makeConnection();
    	  					      }
								 counter++;
						    }
  					}
			 		if (counter > MAX_TRIES)
					{
						trace.infoTraceError(("getApplicationProfileDN"));
						Throwable JNDIErrorMessage = new LoadException().throwLoadedException(new String("Could not reconnect to server " +
								   "maximum number of tries exceeded"));
          				JNDIErrorMessage.fillInStackTrace();
						throw JNDIErrorMessage;
			 		}

				   	if(result!=null && result.hasMore()){

					  	sr = (SearchResult)result.next();
					  	attrs = sr.getAttributes();
					  	String str = "";
					  	Attribute attr = attrs.get("ciscoatAppProfile");
				    	// If the profile entry has no ciscoatAppProfile, attr is null. The
				    	// resulting NullPointerException lands in the catch below and is reported
				    	// as an unreadable user.
				    	Enumeration att = attr.getAll();
				    	while (att.hasMoreElements()) 
						{
		      				String tempStr = (String)att.nextElement();
							trace.infoTrace("Applications Profile " + tempStr);
							// Matches case-insensitively, but only when the marker is not at the
							// very start of the value. The first matching value wins. If none
							// matches, str stays empty and is still passed to escapeJNDI.
							if (tempStr.toLowerCase().indexOf("-ccnprofile") > 0) 
			    			{
							str=tempStr;
		  					trace.infoTrace("Application Profile(used) " + str);
		  					break;
			    			}  
						}
						trace.infoTraceExit("getApplicationProfileDN");
						return escapeJNDI(str);
				   	}
				}
			}
		}
		catch (Exception ex) 
		{ 
			trace.infoTraceError(("getApplicationProfileDN"));
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			Throwable JNDIErrorMessage = new LoadException().throwLoadedException(new String("Unable to read the User from directory"));
            JNDIErrorMessage.fillInStackTrace();
			throw JNDIErrorMessage;       
		}
		trace.infoTraceExit("getApplicationProfileDN");
		// Reached when no user, no profile DN value or no profile entry is found, so callers get
		// an empty string rather than an error.
		return userstr;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	public int getMaxHotelDuration()
	{
		return DirConfigInfo.valMaxHotelDuration;
	}
	private void sendNotification(String UserId,Vector deviceVector,int typeOfNotification,int typeOfMessage)
		throws	OperationError
	{
		// While notificationFlag is false, the change is only logged as a warning and the caller
		// sees no error.
		if(! notificationFlag)
		{
			trace.infoTrace("----- WARNING ---------------- WARNING ------------ WARNING \n");
			trace.infoTrace("Could not send Change Notification for userId " 
				     + UserId + " TypeOfNotification " + typeOfNotification + "  typeOfMessage= " + typeOfMessage);
			trace.infoTrace("Reason: Could not create Landerex object \n");
			return;
		}
		trace.infoTraceEnter(new String("sendNotification"));
		
		trace.infoTrace("Sending Notification for ");
		trace.infoTrace("UserId =" + UserId + " NotificationType " + typeOfNotification +"\n");
		trace.infoTrace("device Name =");
		if(deviceVector != null )
		{
			Enumeration dev = deviceVector.elements();
			while(dev.hasMoreElements())
				trace.infoTrace((String)dev.nextElement());
		}
		// The order and the boxed ints must match the parameter list of
		// LDAPUserDeviceChangeNotification, which is called by reflection.
		Object [] args = {UserId,deviceVector,new Integer(typeOfNotification),new Integer(typeOfMessage)};
		try
		{

			// Without a loaded class, the notification is dropped with only a trace line.
			if( myClass != null)
		    	myClass.LDAPUserDeviceChangeNotification.invoke(notificationObj,args);
			else
				trace.infoTraceError(("Couldnot send Notification..The object instance is null.."));
		}
	    
		catch(IllegalAccessException idex)
		{
			idex.printStackTrace();
			trace.exceptionTrace(idex);
			trace.infoTraceError(("Couldnot send Notification..IllegalAccessException"));
			throw new OperationError(50,"Unable to send notification (It might be the signatures of method are changed)");
		}
		catch(InvocationTargetException idex)
		{
			trace.infoTraceError(("java.lang.reflect.InvocationTargetException"));
			idex.printStackTrace();
			trace.exceptionTrace(idex);
			throw new OperationError(50,"Unable to send notification (Failed to invoke the method)");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			trace.exceptionTrace(ex);
			throw new OperationError(50,"Unable to send notification (General Exception)");
		}
	}
    //might throw exceptions 
	public void updateMAAssistant(UserHandle Manager,Vector Assistants)
		throws  OperationError
	{
		trace.infoTraceEnter("updateMAAssistant");
		
		String userName="";
		try
		{
			userName=Manager.getUserId();
			// Both the user id and the DN must be present and not blank, otherwise the error is
			// -5001.
			if(userName == null || Manager.getUserDN() == null)
				throw new OperationError(-5001,"Invalid UserHandle");
			if(userName.trim().length() == 0 || Manager.getUserDN().trim().length() == 0)
				throw new OperationError(-5001,"Malformed UserHandle");
			
			
			
			// A null vector is rejected, while an empty one is allowed and clears the assistants
			// below.
			if(Assistants == null)
				throw new OperationError(-5003, "Null Vector not allowed for the Operation");
		String userProfile=getUserProfileDNFromUserId(Manager.getUserId());
			
			if(userProfile == null) {
				 throw new OperationError(-5004,"updateMAAssistant failed");
			}
		
			if (userProfile.length() == 0) {
				 throw new OperationError(-5005,"updateMAAssistant failed");
			}
			int listSize =Assistants.size();
			trace.infoTraceEnter("Number of Assistants to be added " + listSize );
			Attribute atr = null;
			String st = "";
			int count = 0;
			ModificationItem[] modItems = new ModificationItem[1];
			if(listSize > 0)
			{
				int i = 0, j = 0, k = 0, remainder = 0, size = 0, times = 0;
			  
				size = Assistants.size();
				// Rounds up to whole chunks. 7 assistants with a chunk size of 3 give times 3,
				// sending 3, 3 and then the remainder 1. A chunk size of 0 throws
				// ArithmeticException here, which is reported as -5008.
				times = size/DirConfigInfo.chunkSize;
				remainder = size % DirConfigInfo.chunkSize;
				trace.infoTrace("size = " + size  );
				if( remainder > 0 )
					times = times + 1;
				trace.infoTrace("Number of Times = " + times  + " Chunk Size= " + DirConfigInfo.chunkSize);
			
				trace.infoTrace("List of assistants to be added(start) ==>");
				for (i = 0; i < times; i++)
				{
					atr = new BasicAttribute("ciscoCCNatAdminAssistant");
					k = 0;
					j = DirConfigInfo.chunkSize;

					if (i == times-1 && remainder !=0) 
					{ 
						j = remainder; 
					}

					while(k < j)
					{
						// count runs across all chunks, so it reaches size exactly when the last
						// chunk ends.
						UserHandle  landerex = (UserHandle) Assistants.elementAt(count);
						if( landerex != null)
						{
							st = landerex.getUserDN();
							atr.add(st);
							trace.infoTrace( " " + st + " " );
						}
						else
							throw new OperationError(-5006,"updateMAAssistant failed");
						k++;count++;
					}
					// Each pass sends one REPLACE_ATTRIBUTE request holding only this chunk's DNs.
					modItems[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, atr);
					ctx.modifyAttributes(escapeJNDI(userProfile), modItems);
				}
				trace.infoTrace("List of assistants to be added (end)==>");
			} else { //Attempt to clear the attribute 
			 // An empty list clears the attribute. A profile that never had it counts as done, and
			 // this early return skips the exit trace.
			 try {
					atr=new BasicAttribute("ciscoCCNatAdminAssistant");
					modItems[0]= new ModificationItem(DirContext.REMOVE_ATTRIBUTE, atr);
			  ctx.modifyAttributes(userProfile,modItems);
			  } catch (NoSuchAttributeException nsaFENew) { 
			   return;
			}
		  }  
		}
		catch(NamingException ne)
		{
			trace.infoTraceError("updateMAAssistant");
			ne.printStackTrace();  
			trace.exceptionTrace(ne);
			throw new OperationError(-5007,"updateMAAssistant failed");
			
		}
		catch(Exception ex)
		{
			trace.infoTraceError("updateMAAssistant");
			ex.printStackTrace();  
			trace.exceptionTrace(ex);
			throw new OperationError(-5008,"updateMAAssistant failed");
		}
		trace.infoTraceExit("updateMAAssistant");	
	}   
	//might throw exceptions 
	public Vector getReportingHierarchy(String userName) 
		throws OperationError
	{
		trace.infoTraceEnter("getReportingHierarchy");
		// Null or empty names are refused with 300 before any search.
		if (userName ==  null || userName.equals("")) 
		{
			throw new OperationError(300,"Not supported");
		}
		NamingEnumeration result1= null; 
		String filter="";
		Attribute fattr = null;
		Attributes attrs = null;
		SearchResult sr = null;
		String strNew = "";
		Vector supervisors=new Vector();
		String ustr=  userName;
		boolean found = false;
		try
		{
			SearchControls sCtls = new SearchControls();
			String[] returnAttribs = { "Manager", "distinguishedName" };
			sCtls.setReturningAttributes(returnAttribs);
			// Climbs the reporting chain. Each pass looks up the current user's Manager and
			// repeats with that manager's id, stopping at the first user without one. Ids are
			// collected from the nearest manager upward.
			do
			{
				found = false;
				filter="";
				if ((userName != null) && (userName.length() > 0))
				{
					filter = filter + "(&" + baseFilter ;
					filter = filter + "(" + uidAttrName +"="+ escapeFilter(ustr) + "))";
				}                    
				sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				result1 = ctx.search(config.getUserBase(), filter, sCtls);
				if( result1 == null)
					break;
				while ((result1 != null) && (result1.hasMore()))
				{
					sr = (SearchResult)result1.next();
					if (sr == null)
						break;
					attrs = sr.getAttributes();
		
					if (attrs == null)
						break;    
                
					fattr = attrs.get("Manager");
					if (fattr != null && fattr.get()!= null)
					{
						strNew = (String)fattr.get() ;
						strNew = escapeJNDI(strNew);
						ustr = getUserIdForDN(strNew);
						if(ustr != null)
							supervisors.addElement(ustr);   
						found = true;
					}
				}
				result1.close();
			}
			while( found == true);
		}
		catch( Exception ne)
		{
			ne.printStackTrace();
			trace.errorTrace("User Base = "   + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(ne);
			trace.infoTraceError("getReportingHierarchy");
		}
		trace.infoTraceExit("getReportingHierarchy");
		return supervisors;
	}
	public String getManagerId(String userName)
		throws OperationError
	{
		trace.infoTraceEnter("getManagerId");
		NamingEnumeration result1= null; 
		String filter="";
		Attribute fattr = null;
		Attributes attrs = null;
		SearchResult sr = null;
		String str = ""; 

		if (userName ==  null || userName.equals("")) 
		{
			throw new OperationError(300,"Not supported");
		}
		try
		{
			SearchControls sCtls = new SearchControls();
			String[] returnAttribs = { "Manager"};
			sCtls.setReturningAttributes(returnAttribs);

			if ((userName != null) && (userName.length() > 0))
			{
				filter = filter + "(&" + baseFilter ;
				filter = filter + "(" + uidAttrName +"="+ escapeFilter(userName) + "))";   
			}                    
			sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			result1 = ctx.search(config.getUserBase(), filter, sCtls);
			// No matching user gives an empty string. A user without a Manager, or any lookup
			// failure, gives back userName itself.
			if( result1 != null && ! result1.hasMore() )
				return "";
			// If several entries match, the manager of the last one is returned.
			while ((result1 != null) && (result1.hasMore()))
			{
				sr = (SearchResult)result1.next();
				attrs = sr.getAttributes();
                            
				fattr = attrs.get("Manager");

				if ( fattr == null)
					return userName;
				String managerDN = (String)fattr.get();	    
				if( managerDN == null)
					return userName;
				managerDN = escapeJNDI(managerDN);
				str = getUserIdForDN(managerDN);
			}
			result1.close();
		}
		catch( Exception ne)
		{
			ne.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(ne);
			trace.infoTraceError("getUserName");    
			return userName;
		}
              
		trace.infoTraceExit("getManagerId");
		if (str.equals(""))
		{
			return userName;
		}      
		else
		{
			return str;
		}
	}
	static String convertToBindDN( String DN ) 
	{
		// Null or empty input gives null.
		if( DN == null || DN.length() == 0)
			return null;
     
		String bindDN = "";
		String predn = "ldap://";
		int ind = DN.indexOf( predn );
		bindDN = DN.substring( DN.indexOf("/" ,ind + predn.length())+1 );

		if ( bindDN.endsWith("\"")) 
			bindDN = bindDN.substring(0,bindDN.length()-1);

		return bindDN;
	}
	public Vector getUserNames(String telephoneNumber) 
	throws OperationError
	{
		trace.infoTraceEnter("getUserNames");
		NamingEnumeration result1= null; 
		String filter="";
		Attribute Attr = null;
		Attributes attrs = null;
		SearchResult sr = null;
		String fName = "";
		String lName = ""; 
		Vector names = new Vector();
		if (telephoneNumber==  null || telephoneNumber.equals("")) 
		{
			throw new OperationError(300,"Operation not supported");
		}
		try
		{

			SearchControls sCtls = new SearchControls();
			String[] returnAttribs = { "givenName", "sn" };
			sCtls.setReturningAttributes(returnAttribs);
                    
			if ((telephoneNumber != null) && (telephoneNumber.length() > 0))
			{

				filter = filter + "(&" + baseFilter ;
				filter = filter + "(" + "telephoneNumber" +"="+ escapeFilter(telephoneNumber) + "))";
			}
			else
				filter = baseFilter;
                    
			sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            
            
			result1 = ctx.search(config.getUserBase(), filter, sCtls);
               
			while ((result1 != null) && (result1.hasMore()))
			{
				sr = (SearchResult)result1.next();
				if( sr == null)
					continue;
				attrs = sr.getAttributes();
				if(attrs == null)
					continue;
				Attr = attrs.get("givenName");
				if(Attr != null)
					fName = (String)Attr.get();
				Attr = attrs.get("sn");
				if(Attr != null)
					lName = (String)Attr.get();
				names.addElement(new String (fName + " " + lName) );
			}

			result1.close();

		}
		catch( Exception ne)
		{
			ne.printStackTrace();
			trace.errorTrace("User Base = " + config.getUserBase() + " Filter =" + filter);
			trace.exceptionTrace(ne);
			trace.infoTraceError("getUserNames");   
			throw new OperationError(1003,ne.getMessage());
		}
		trace.infoTraceExit("getUserNames");
	    return names;
	}

	public boolean isMemberOfGroup(String userId,String groupName)
		throws OperationError
	{
		trace.infoTraceEnter("isMemberOfGroup");
		NamingEnumeration result1= null; 
		String str = ""; 
		String grpFilter = "";
		if (groupName ==  null || groupName.equals("")) 
		{
			throw new OperationError(300,"Not supported");
		}
		if (userId ==  null || userId.equals("")) 
		{
			throw new OperationError(300,"Not supported");
		}
		
		try
		{
			SearchControls sCtls = new SearchControls();
			String[] returnAttribs = {"member"};
			sCtls.setReturningAttributes(returnAttribs);
			String filt="";
			grpFilter = grpFilter + filt + "(&(objectclass=" + objectClassForGroup + ")";  
			grpFilter = grpFilter + "(" + "cn" + "=" + escapeFilter(groupName) + "))";     
			sCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			result1 = ctx.search(config.getUserBase(), grpFilter, sCtls);
               
			// Groups are looked for under the user base first, and under groupsBase only when that
			// finds nothing.
			if ( result1 == null || (! result1.hasMore()) )
				result1 = ctx.search(DirConfigInfo.groupsBase, grpFilter, sCtls);
		
			while ((result1 != null) && (result1.hasMore()))
			{
				SearchResult sr = (SearchResult)result1.next();                      
				Attributes attrs = sr.getAttributes();                           
				Attribute	attr = attrs.get("member");
				if (attr != null)
				{
					NamingEnumeration e = attr.getAll();
					while (e.hasMore())
					{
						String strTemp;
						str = (String)e.next();
						try
						{
							// A member DN that cannot be mapped to a user id is compared as the
							// raw DN, so one stale member does not end the check.
							strTemp = getUserIdForDN(escapeJNDI(str));
						}
						catch(Exception ne)
						{
							trace.infoTrace("member Not found, or Deleted! = " + str ); 
							strTemp = str;
						}
						// The id comparison ignores case.
						if ( (strTemp != null) && (strTemp.equalsIgnoreCase(userId)) )
						{
							result1.close();
							return true;
						}
					}
				}           
			}
			result1.close();
		}
		catch (PartialResultException p)
		{
			// An incomplete result from the directory is answered as not a member rather than as
			// an error.
			return false;
		}
		catch( Exception ne )
		{
			System.err.println("Could\tnot\tupdate/add user\t<" + userId + ">."); 
			ne.printStackTrace();
			trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
			trace.exceptionTrace(ne);
			throw new OperationError(1006,ne.getMessage());
 		}
		trace.infoTraceExit("isMemberOfGroup");
		return false;
	}
}
