package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class DirUser_2 implements ARTInterface, 
ManagerAssistantDirectoryInterface
{
 private DirContext ctx=null;
 private LdapContext ctx1=null; 
  private String baseFilter;
  private String uidAttrName;
  private String departmentAttrName;
  private Hashtable env;
  private DirConfigInfo config;
  public static TraceModuleImpl trace;
  /**
   * The retry loops below make up to MAX_TRIES+1 calls.
   */
  private static int MAX_TRIES=3; 
  private Vector vctJNDIspchars=null;
  private int currURLIndex,ldapURLIndex;
  private int NumOfURLs;


     private  void delCCNProfileReferrals(String _strRemoveUserDN) throws Exception  
    {
     try
     {

      trace.infoTraceEnter("delCCNProfileReferrals");
      Attributes objAttribs=null;
      Attribute objUserObjectClass=null;
      NamingEnumeration objNamingEnum =null;
      String[] attrIDs = {"ciscoCCNatSpokenName" };
      String strAttrValue="";		

      int attemptCount=0, TRY_AGAIN= 0;
      // Allows MAX_TRIES+1 calls. With MAX_TRIES 3, the first failure reconnects at once, the
      // second and third sleep and then reconnect, and the fourth only counts, leaving
      // attemptCount at 4. Only CommunicationException is retried; any other exception leaves the
      // method.
      while (TRY_AGAIN== 0  && attemptCount <= MAX_TRIES)
      { 
        try
        {
         	objAttribs= ctx.getAttributes(_strRemoveUserDN,attrIDs);
         	TRY_AGAIN= 1; 
        }
        catch(CommunicationException communicationException)		
		{
		   if(attemptCount < MAX_TRIES)
		   {
			//Retry at once the first time, wait before each later attempt
			if (attemptCount > 0) Sleep();
			makeConnection();
		   }
		   attemptCount++;
		}
      }
     
	// attemptCount exceeds MAX_TRIES only when every call failed; the caller then gets load
	// exception -1101.
	if (attemptCount > MAX_TRIES)
	{   
	  trace.errorTrace("Could not connect to LDAP Server\n");
	  Throwable throwable = (new LoadException()).throwLoadedException("-1101");
	  throwable.fillInStackTrace();
	  throw throwable;
	}
	
//Remove every entry referenced by the spoken name attribute

	if (objAttribs != null)
	  objUserObjectClass= objAttribs.get("ciscoCCNatSpokenName");

	if (objUserObjectClass != null)
  	  objNamingEnum=objUserObjectClass.getAll();


	while( objNamingEnum != null && objNamingEnum.hasMore() )
           {
	    strAttrValue= (String) objNamingEnum.next();

	    // Blank values are skipped. Each other value is JNDI-escaped before being used as the name
	    // to delete.
	    if(strAttrValue != null && ! strAttrValue.trim().equals(""))
	    	 recursiveDel(escapeJNDI(strAttrValue));

	   }

	 trace.infoTraceExit("delCCNProfileReferrals");

     }
     catch(Throwable thrown)
     {
      throw rethrow$(thrown);
     }
}

//Forces the directory configuration to be read again

public void refreshDirConfig()
{
	// configRead is a static field of DirConfigInfo, so clearing it is seen through every
	// instance.
	DirConfigInfo.configRead=false;
}


private void updateOwner(String userDN,String newOwner) throws Exception
    {
/*
	If the new owner is empty the replacement is skipped.
*/
	  try
	  {
		   trace.infoTraceEnter("updateOwner");

		   trace.infoTrace("UpdateOwner " + userDN + 
			"   New Owner \"" + newOwner+"\"");

		   int attemptCount=0, TRY_AGAIN= 0;

		   ModificationItem[] mods = null;

		   // An empty owner leaves the entry untouched and returns without the exit trace. A null
		   // owner fails here and is passed on through rethrow$.
		   if(newOwner.length() >0)
		   {
				   Attribute newAttrOwner= 
				   new BasicAttribute("ciscoatProfileOwner",newOwner);

				   mods = new ModificationItem[1];
				   // REPLACE drops every existing owner value and keeps only newOwner.
				   mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, newAttrOwner);

				   // Same retry scheme as in delCCNProfileReferrals: up to MAX_TRIES+1 calls, then
				   // -1101.
				   while (TRY_AGAIN== 0  && attemptCount <= MAX_TRIES)
				   { 
					try
					{
					   ctx.modifyAttributes(userDN, mods);
					   TRY_AGAIN= 1; 
				    }
				    catch(CommunicationException communicationException)		
					{
					   if(attemptCount < MAX_TRIES)
					   {
							//Retry at once the first time, wait before each later attempt
							if (attemptCount > 0) Sleep();
							makeConnection();
					   }
					   attemptCount++;
					}
				   }

				if (attemptCount > MAX_TRIES)
				{   
				  trace.errorTrace("Could not connect to LDAP Server\n");
				  Throwable throwable = (new LoadException()).throwLoadedException("-1101");
				  throwable.fillInStackTrace();
				  throw throwable;
				}

				trace.infoTraceExit("updateOwner");

		   }
	  }
	  catch(Throwable thrown)
	  {
		   throw rethrow$(thrown);
	  }
    }
/* 
	Builds the filter for a profile search, allowing the wildcard char (*).
       Vector names : List that could contain either a
             firstname or lastname or both.
	String attrname    : Either 'sn', 'givenName' or the uid attribute.
       boolean bisPartialSrchCriteria : true for a substring
             (*value*) match, false for an exact match.
*/

	private String createSearchFilter(String attrname,Vector names,boolean bisPartialSrchCriteria)
	{
		trace.infoTraceEnter("createSearchFilter");
        Enumeration enum_names= null;
        String  filter=""; 
        String line="";

		// names must hold at least one element; an empty Vector makes firstElement throw
		// NoSuchElementException. With names [Ann, Lee] on sn and a partial match, the result,
		// escaping aside, is (|(sn=*Ann*)(sn=*Lee*)).
		if ( names.size( ) > 1 )
		{
            filter = "(|";
            enum_names=names.elements();
            while ((enum_names != null) && (enum_names.hasMoreElements()))
            {
				if(bisPartialSrchCriteria)
	                 filter+=("("+attrname+"="+"*"+escapeFilterPartial((String) enum_names.nextElement())+"*)");
				else
	                 filter+=("("+attrname+"="+escapeFilterPartial((String) enum_names.nextElement())+")");
            }
            line = filter+")";
         }
        else
         {
            String strSearchCriteria = (String) names.firstElement();
            int nlength= strSearchCriteria.length();
			// A single empty name gives a presence filter that matches every entry having
			// attrname.
			if(nlength == 0)
				line = "("+attrname+"=*)";
			else if(bisPartialSrchCriteria)
			{
	             line = "("+attrname+"="+
				"*"+escapeFilterPartial(strSearchCriteria)+"*)";
			}
			else
			{
	             line = "("+attrname+"="+escapeFilterPartial(strSearchCriteria)+")";
			}
          }
		  trace.infoTraceExit("createSearchFilter");
          return line;
	}

 
public Vector getARTMAAssistants(Hashtable searchCriteria) throws OperationError
{
	trace.infoTraceEnter("getARTMAAssistants ");
	Vector theUsers = null;
	try{
		// The first result is added without the isMAAssistant check; every later one is added only
		// if it passes. Any Exception becomes OperationError -5130.
		boolean firstTime= true;// the first entry is kept without the assistant check
		theUsers = new Vector();
		for(Enumeration e=getUserInfoByFilter(searchCriteria).elements();
			e.hasMoreElements(); ){
			DirUserInfo temp=(DirUserInfo)e.nextElement();
			if(firstTime) {
				theUsers.addElement(temp);
				firstTime = false;
			}
			else{
				if(isMAAssistant(new UserHandle(temp.getUserId(),temp.getLDAPEscapedDN()))) {
					theUsers.addElement(temp);
				}
			}
		}
		trace.infoTraceExit("getARTMAAssistants");
	}catch(Exception exp){
		trace.infoTraceError("getARTMAAssistants");
		exp.printStackTrace();
		trace.exceptionTrace(exp);
		throw new OperationError(-5130,
			"Failed (getARTMAAssistants)");
	}
	return theUsers;
}

/*
	Create the search criteria filter for a telestration query.
	For every name an AND term is built that matches attrname
	against the name and cn or the uid attribute against the
	corresponding telestration key:
	(&(attrname=XYZ1)(|(cn=KEY1)(uid=KEY1)))(&(attrname=XYZ2)(|(cn=KEY2)(uid=KEY2)))
        Vector names: List that could contain a telestration name with the
                      first and last name fields as a consolidated string.
    	Vector telKeys: The telestration key for each name.
	A single empty name matches any value of attrname.
*/

private String createSearchFilter(String attrname,Vector names,Vector telKeys){
	trace.infoTraceEnter("createSearchFilter");
	Enumeration enum_names= null;
	Enumeration enum_telKeys= null;
	String  filter=""; 
	if ( names.size( ) > 1 )
	{
		enum_names=names.elements();
		// telKeys is walked in step with names and needs at least as many elements, or nextElement
		// throws NoSuchElementException.
		enum_telKeys=telKeys.elements();
		while ((enum_names != null) && (enum_names.hasMoreElements())){
		   String strCurrentTelKey=escapeFilter((String) enum_telKeys.nextElement());
		   //Append one AND term per name
	  	   filter+=("(&("+attrname+"="+escapeFilterPartial(dnSearchString((String) enum_names.nextElement()))+")");

		   filter+=    ("(|("+"cn"+"="+strCurrentTelKey+")"+
				     "("+uidAttrName+"="+strCurrentTelKey+")"+
				")"+")");
		 }// end of while
	}
	else
	{
		//You are here if the vector has only 1 element.
		String strSearchCriteria = (String) names.firstElement();
		// telKeys.firstElement is read before the empty check, so telKeys must be non-empty even
		// when the name is empty and the key goes unused.
		String strTempTelKey= escapeFilter((String) telKeys.firstElement());
		int nlength= strSearchCriteria.length();
		if(nlength == 0)
			filter = "("+attrname+"=*)";
		else
		{
			 filter=("(&("+attrname+"="+escapeFilterPartial(dnSearchString(strSearchCriteria))+")");
			 filter+=    ("(|("+"cn"+"="+strTempTelKey+")"+
				     "("+uidAttrName+"="+strTempTelKey+")"+
				")"+")"); 
		}//else
	}
 	trace.infoTraceExit("createSearchFilter");
 	return filter;
}

/*
	Get the textual descriptions of all devices whose description
	matches strDesc. Returns a Vector of textual descriptions.
	The filter is formed as
	"(&(objectclass=ciscoCCNocDevice)(ciscoCCNatDescription=xyz))".
*/

Vector getDeviceDescByFilter(String strDesc)	throws Exception
{
 try
 {
          trace.infoTraceEnter("getDeviceNamesByFilter");
	 String strFilterOne="(objectclass="+"ciscoCCNocDevice"+")";
 	 String line="";
         Object cctValue=null;
 	 Vector returnValues=new Vector();
	 NamingEnumeration outerEnum =null;
	 int attemptCount=0;
	 int TRY_AGAIN=0;

	 SearchControls ctls = new SearchControls();
	 String strDevFilter="";
	 line= "(&"+strFilterOne;
	 strDevFilter = (line) + ("("+"ciscoCCNatDescription"+"="+
                                                escapeFilter(strDesc)+
                                                ")"+")");
	 try {	        
	    	ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

                  // Same retry scheme as in delCCNProfileReferrals.
                  while (TRY_AGAIN== 0  && attemptCount <= MAX_TRIES)
                   {
                      try{

                         outerEnum = ctx.search(DirConfigInfo.deviceBase ,strDevFilter, ctls);
				TRY_AGAIN= 1; 
                         }// end of try
                         catch(CommunicationException communicationException)
                           {
                           if(attemptCount < MAX_TRIES)
                           {
                                //Retry at once the first time, wait before each later attempt
                                if (attemptCount > 0) Sleep();
                                makeConnection();
                           }
                           attemptCount++;
                        }//end of catch

                   }// endof while

		if (attemptCount > MAX_TRIES)
		{   
		  trace.errorTrace("Could not connect to LDAP Server\n");
		  Throwable throwable = (new LoadException()).throwLoadedException("-1101");
		  throwable.fillInStackTrace();
		  throw throwable;
                }


        	// Every result must carry ciscoCCNatDescription. A missing one fails the whole call,
        	// which the catch below reports as load exception -1900.
        	while (outerEnum != null && outerEnum.hasMore())
         	{
			// Get the device attributes
			SearchResult answer = (SearchResult) outerEnum.next();
			Attributes matchAttrs = answer.getAttributes();
	                javax.naming.directory.Attribute cctTel = matchAttrs.get("ciscoCCNatDescription");
					  cctValue = cctTel.get( );
			returnValues.addElement(cctValue);
                 }// end of while
               outerEnum.close();
	  }
	  catch (Exception e)
	  {
	   System.err.println("Could\tnot\tcreate DirUser object .");
	   e.printStackTrace( );
	   trace.errorTrace(
		"DeviceBase = "+DirConfigInfo.deviceBase+
		" filter= " + strDevFilter);
	   trace.exceptionTrace(e);
	  trace.infoTraceExit("getDeviceNamesByFilter");
                  
         Throwable throwable = (new LoadException( )).throwLoadedException("-1900");
         throwable.fillInStackTrace( );
         throw throwable;
}

 
trace.infoTraceExit("getDeviceNamesByFilter");
 return returnValues;
 }
 catch(Throwable thrown)
 {
  throw rethrow$(thrown);
 }

}  //end of the method

public Vector getUserInfoBySimpleFilter(Vector searchKeys, 
Vector valuesVctr) throws Exception
{
	return getUserInfoBySimpleFilter(searchKeys,valuesVctr,true,false);
}

public Vector getUserInfoBySimpleFilter(Vector searchKeys, 
Vector valuesVctr, boolean helperFlag) throws Exception
{
	return getUserInfoBySimpleFilter(searchKeys,valuesVctr,helperFlag,false);
}

/* 
	Builds a filter from the search keys (FirstName, LastName, UserId)
	and the values to match, and returns the matching users.
	bCreateCriteria : true for a substring (*value*) match of
		the values, false for an exact match.
*/


public Vector getUserInfoBySimpleFilter(Vector searchKeys, 
Vector valuesVctr, boolean helperFlag,boolean bCreateCriteria) throws Exception
{
	trace.infoTraceEnter("getUserInfoBySimpleFilter");
	String tempFilter ="";
	String firstNameAlias="FirstName";
	String lastNameAlias="LastName"; 
	String AliasID="UserId";
	Enumeration searchKeysEnum=searchKeys.elements();
	String lastNameFilter="";
	String firstNameFilter="";
	String userIDFilter="";
	int count=0;
	boolean bIsPartial=bCreateCriteria;
	// Keys compare case-insensitively, and unknown keys are ignored. Every matching key is built
	// from the same values. A key given twice replaces its own filter but still adds to count, so
	// [FirstName, firstname] yields (|X) with one term.
	while ((searchKeysEnum != null) && (searchKeysEnum.hasMoreElements()))
	{

                  String strTemp=(String) searchKeysEnum.nextElement();

                  if (firstNameAlias.equalsIgnoreCase(strTemp))
                  {
				firstNameFilter=createSearchFilter("givenName",
			                                valuesVctr,bIsPartial);
				count++;
                   }
                  if (lastNameAlias.equalsIgnoreCase(strTemp))
                  {
				lastNameFilter=createSearchFilter("sn",
			                            valuesVctr,bIsPartial);
			      count++;
 	       }
                  if (AliasID.equalsIgnoreCase(strTemp))
                  {
		         userIDFilter=createSearchFilter(uidAttrName,
			                                 valuesVctr,bIsPartial);
			   	 count++;
        	}    
        }
   
	// With no known key, tempFilter stays empty and is still passed to getUserInfoHelper.
	if(1 == count)
	{
		tempFilter+=firstNameFilter+lastNameFilter+userIDFilter;
	}
	else if(count > 1)
	{
		tempFilter="(|"+firstNameFilter+lastNameFilter+userIDFilter+")";
	}

	Vector users = getUserInfoHelper(tempFilter,helperFlag);
	trace.infoTraceExit("getUserInfoBySimpleFilter");
	// Callers always get a Vector, empty rather than null.
	if(users == null) users = new Vector();
	return users;
}



/**
 * Create a DirUserInfo object from user attributes
*/

private DirUserInfo getUserAttributes(Attributes attributes) throws OperationError
{
		trace.infoTraceEnter("getUserAttributes ");
		DirUserInfo dirUserInfo=null;
        try
		{        
	               // uid and cn are required. A missing one makes get() throw
	               // NullPointerException, which the catch turns into OperationError -5150. The
	               // other attributes default to "".
	               String uid=(String)attributes.get(uidAttrName).get();
	               trace.infoTrace("UID ="+uid+"\n");
			  
		      // DirUserInfo receives an empty DN from this method.
		      String userDN= "";

			// a missing cn is an error
			String cn=(String)attributes.get("cn").get();
    			String firstName ="";
               javax.naming.directory.Attribute cctAlias=attributes.get("givenName");
               if (cctAlias!= null) firstName = (String)cctAlias.get( );

			String middleName ="";
               cctAlias=attributes.get("middleName");
               if (cctAlias!= null) middleName = (String)cctAlias.get( );

			String lastName ="";
               cctAlias = attributes.get("sn");
               if (cctAlias != null) lastName = (String)cctAlias.get( );

			String TelNum ="";
                 javax.naming.directory.Attribute cctTel = attributes.get("telephoneNumber");
                 if (cctTel != null) TelNum = (String)cctTel.get( );

			Attribute temp=attributes.get(departmentAttrName);
			String dept ="";
              if(temp != null)  dept=(String)(temp.get( ));

			String manager = "";
			temp=attributes.get("Manager");
               if(temp != null){  
				 String managerDN=(String)(temp.get( ));
		            trace.infoTrace("getting Manager attribute "+managerDN);
                           try {
				// A failed manager lookup is traced and leaves manager empty instead of failing
				// the whole user.
				manager = getNameFromManagerDN(escapeJNDI(managerDN));
                          } catch (Exception e){
				trace.infoTrace("Exception getting the manager dn");
				manager = "";
			 }
               }
			dirUserInfo= new DirUserInfo(uid,userDN,
				  firstName, middleName, lastName, TelNum, dept, manager);
		}
		catch (Exception e)
		{
			trace.infoTraceError("getUserAttributes ");
			throw new OperationError(-5150,
			"getUserAttributes");
		}
		trace.infoTraceExit("getUserAttributes ");
		return dirUserInfo;
}


public String remEscJNDI(String strJNDI)
{
    // null and blank input are returned unchanged.
    if(strJNDI== null || strJNDI.trim().equals("")) return strJNDI;
    String strRet= new String ("");
    int ctr= 0,nLen= strJNDI.length();
    // Scans adjacent pairs. A backslash followed by a listed special char becomes that char alone,
    // and both are consumed. For example, with ',' in vctJNDIspchars, a\,b becomes a,b.
    for(ctr=0; ctr < nLen -1; ctr++)
    {
        char cEsc= strJNDI.charAt(ctr);
        char cNext= strJNDI.charAt(ctr+1);
        if(cEsc == '\\' && vctJNDIspchars.contains(new Character(cNext)))
        {
	    strRet+=cNext;
	    ctr++;
        }
        else
	   strRet+=cEsc;
    }
 
    // ctr ends at nLen-1 only when the last char was not consumed as the second of a pair, so it
    // is appended here. This also covers one-char input, where the loop never runs.
    if (ctr == nLen -1) strRet+= strJNDI.substring(nLen -1);

    return strRet;
}

  /**
   * Picks a URL from DirConfigInfo.ldapURLS and binds ctx to it. currURLIndex is the URL ctx is
   * bound to (-1 after a failed round), and ldapURLIndex is the next one to try. With three URLs
   * and ctx on index 0, a call skips 0 and tries 1, then tries 2 if 1 fails.
   */
  private synchronized void makeConnection() throws Exception
    {
    trace.infoTrace("Inside MakeConenction");
    trace.infoTrace("currURLIndex :" + currURLIndex);
    trace.infoTrace("ldapURLIndex :" + ldapURLIndex);


    //Skip the index whose connection is failing
    //After a full round over all URLs, return without connecting
    if ((currURLIndex == ldapURLIndex) && (NumOfURLs > 1 ))
    {
      // Reached when ctx is bound to the URL that would be tried next, so that URL is skipped. If
      // it was the last URL, the round ends here with ctx unchanged, and the caller's next attempt
      // reuses the old context.
      trace.infoTrace("Skipping the Index "+ ldapURLIndex);
      ++ldapURLIndex;
      if (ldapURLIndex >= NumOfURLs)
      {
        ldapURLIndex = 0;
        currURLIndex = -1;
        return;
       }
     }
    else if ((currURLIndex == ldapURLIndex) && (NumOfURLs == 1 ))
    {
      //Wait before reconnecting to the only server
      Sleep();
    }

    String ldapURL = (String) DirConfigInfo.ldapURLS.elementAt(ldapURLIndex);
    // A fresh environment is built per attempt, so PROVIDER_URL always holds the URL just picked.
    env = new Hashtable(5, 0.75f);//Sets initial capacity to 5; Load factor = 0.75

    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL,ldapURL);

    // Use Simple Security
    env.put(Context.SECURITY_AUTHENTICATION, "simple");

    // Specify User and password
    env.put(Context.SECURITY_PRINCIPAL, DirConfigInfo.dn);
    env.put(Context.SECURITY_CREDENTIALS, DirConfigInfo.passwd);

    env.put(Context.REFERRAL, "follow");
    // The JNDI LDAP provider returns attributes listed here as byte[] instead of String.
    env.put("java.naming.ldap.attributes.binary", "userPassword"+";hash-md5");
    
    try {
      ctx = new InitialDirContext(env);

      // After a success the next candidate goes back to index 0, so the next failure starts
      // scanning from the first URL, skipping the bound one.
      currURLIndex = ldapURLIndex;
      ldapURLIndex = 0;

      trace.infoTrace("*********************\n DIRUSER CONNECTED TO "+
			ldapURL+"\n**************************");

    }
    catch(javax.naming.CommunicationException exp)
    {
      trace.errorTrace("DN= "+DirConfigInfo.dn+" URL= "+ldapURL);
      trace.exceptionTrace(exp);
      trace.infoTraceError("DirUser");
      // Only CommunicationException moves on to the next URL. Each failure recurses once, so the
      // depth is at most the number of URLs. After the last URL both indices are reset and ctx
      // keeps its previous value, because the assignment never happened.
      ldapURLIndex++;
      if (ldapURLIndex >= NumOfURLs)
      {
         ldapURLIndex = 0;
         currURLIndex = -1;
         trace.infoTrace("One interation over. ldapURLIndex :"+ ldapURLIndex+" currURLIndex: "+currURLIndex);
       }
      else makeConnection();
    }
    if (ctx1 != null)
    { //close the context
      ctx1.close();
      ctx1 = null;
     }
     trace.infoTrace("Returning. ldapURLIndex :"+ ldapURLIndex+" currURLIndex: "+currURLIndex);

    }

/**
 * Create a UserHandle object from the userId.
*/


public UserHandle getUserHandleFromUserId(String userId) throws OperationError
{
		String userDN="";
		UserHandle uh = null;
		if(userId==null || userId.trim().equals("")) {
			throw new OperationError(-5201, 
				"UserId is empty");
		}
		try{
			userDN= getDNForUserId(userId);
			if(userDN==null || userDN.trim().equals("")) {
				throw new OperationError(-5202, 
					"UserId doesn't exist");
			}
			uh=new UserHandle(userId,userDN);
		}catch (OperationError oe) {
			throw oe;
		}catch (Exception e) {
			throw new OperationError(-5203, 
				"getUserHandleFromUserId");
		}
	return uh;
}

/* 
   CLASS UTILITY METHODS
*/

public String getLDAPURL() { 
	return DirConfigInfo.ldapURL;
}

public void sleep(int millis) throws InterruptedException { 
	Thread.sleep(millis); 
}

//Returns the UserIds of users whose first name (and last name, if
//given after a space) match searchText; all users if it is empty
public Vector getUserIds(String searchText) throws OperationError
{
    trace.infoTraceEnter("getUserIds");
    String filter="";
    String fName="";
    String lName="";
    int index=-1;
    Vector searchUserIds = new Vector();
    if (searchText!=null && searchText.length()>0) 
    {
      // Split at the first space: "Ann Van Lee" gives first name Ann and last name "Van Lee".
      index=searchText.indexOf(' ');
      if (index!=-1) 
      {
         fName=searchText.substring(0,index);
         lName=searchText.substring(index+1);
       } else
      {
         fName=searchText;
       }
    }
    try
    {
			SearchControls catsCtl;
			NamingEnumeration outerEnum1=null;
			catsCtl = new SearchControls();
			//Only the uid attribute is returned
			String[] returningAttrs = new String[1];
			returningAttrs[0] = uidAttrName;
			catsCtl.setReturningAttributes(returningAttrs);
			if (searchText!=null && searchText.length()>0) 
			{
			  // baseFilter is spliced into an AND, so it must be a single parenthesized filter.
			  // For example, Ann Lee gives (&<baseFilter>(givenName=Ann)(sn=Lee)), escaping aside.
			  filter += "(&" + baseFilter;
			  if (lName.equals(""))
                           filter += "("+ "givenName" + "=" + escapeFilter(fName) + "))";
		          else 
                           filter += "("+ "givenName" + "=" + escapeFilter(fName) + ")" 
                             + "("+ "sn" + "=" + escapeFilter(lName) + "))";
			} else
			{
			  filter=baseFilter;
			}
			catsCtl.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // This search is neither retried nor reconnected. Any failure becomes OperationError
            // 1004 carrying the exception's message.
            outerEnum1 = ctx.search(config.getUserBase(), filter, catsCtl);
			while (outerEnum1 != null && outerEnum1.hasMore())
			{
                                SearchResult answer = (SearchResult) outerEnum1.next();
			    if(answer != null)
			    {
                                  Attributes matchAttrs = answer.getAttributes();
				  if( matchAttrs != null)
				  {
                                     Attribute mail = matchAttrs.get(uidAttrName);
				     if(mail != null)
				     {
                                       searchUserIds.addElement((String)mail.get());
				     }
			          }
			    }
			}
			outerEnum1.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
			trace.errorTrace("User Base = "+config.getUserBase()+ " Filter ="+filter);
			trace.exceptionTrace(e);
                                                          
trace.infoTraceError("getUserIds");

	        throw new OperationError(1004,e.getMessage());
        }

trace.infoTraceExit("getUserIds");
return searchUserIds;
}


}
