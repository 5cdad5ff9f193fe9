/*
 * Reads and writes typed configuration entries in an LDAP directory through JNDI, and manages
 * per-user application containers and their registration in an application profile entry. Public
 * update methods check the node name, resolve the search base with setSearchBase into the static
 * searchBase field, and pass a typed value array to updateConfigInfo, which looks the entry up by
 * objectclass and cn and then adds, replaces or removes its value attribute, or creates the entry.
 * Reads go through getConfigParam, which fills a caller's Hashtable with DirConfigParamRecord
 * objects keyed by common name. Each directory call is tried up to MAX_TRIES times, and
 * makeConnection replaces ctx after each CommunicationException. The constructor must run before
 * any other method, because it sets the static trace that every method uses.
 */
package DirUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.InvalidNameException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Holds one directory context per instance, but the search base and tracer are static, so every
 * instance shares them and the last resolved base wins.
 */
public class DirConfigParam{

  private DirConfigInfo config;
  /**
   * Environment built by makeConnection; it is kept only so a reconnect can rebuild the context
   * from the same settings.
   */
  private Hashtable env;
  /**
   * Context for every search, modify, create and destroy; makeConnection swaps it for a fresh one,
   * so the caller's context from the constructor is dropped after the first communication failure.
   */
  private DirContext ctx=null;
  /**
   * Number of attempts per directory call: with 3, the third CommunicationException leaves nTry at
   * 3, which every caller treats as "can't connect".
   */
  private static int MAX_TRIES 		= 3;
  /**
   * Minimum slot count of the arrays built for multi-valued reads, and the fixed size of the
   * valid-DN buffer in updateConfigInfoDN.
   */
  private static int MAX_MULTIVALUE_SIZE = 20;
  /**
   * Set by setSearchBase in each public update, delete and read method, and by getAppContainer,
   * then read by updateConfigInfo, deleteConfigParam and getConfigParam; it must be set before
   * updateConfigInfo runs, since that method takes no base argument.
   */
  private static String searchBase = "";

  /**
   * Negative return codes shared by the public methods; a non-negative result from an update is
   * the number of values written.
   */
  private static int COMMONNAME_ERR	= -2;
  private static int EXCEPTION_ERR      = -3;
  private static int SEARCHBASE_ERR   	= -4;
  private static int FILE_NOT_FOUND_ERR = -5;
  private static int ATTR_MISMATCH_ERR  = -6;
  private static int OUTPUTFILE_ERR     = -1;
  /**
   * Static tracer taken from DirUser_2 in the constructor; calling any method before an instance
   * exists would fail on this null field.
   */
  public static TraceModuleImpl trace;

	/**
	* Read a binary file and store it in the directory. 
	*@param CommonName is common name of the node
	*@param fileName is the path and file name of the file to be read.
	*@param searchbase is the searching base of the node on the Directory Tree
	*/
  public int updateConfigInfoBinFromFile(String CommonName, 
					   String fileName,
					   String searchbase)
       throws Exception {
    // Opens the file before anything else, so a missing file returns FILE_NOT_FOUND_ERR (-5)
    // without touching the directory; the node name is not checked here, unlike
    // updateConfigInfoBin.
    trace.infoTraceEnter("updateConfigInfoBinFromFile");
    int rc = -1;
    FileInputStream in=null;

    // check file exist or not
    try{
      in = new FileInputStream(fileName);
    }
    catch(FileNotFoundException ex){
      trace.errorTrace("Fail to open input file");
      trace.infoTraceExit("updateConfigInfoBinFromFile");
      return FILE_NOT_FOUND_ERR;
    }
    // write file into a byte array
    try{
      // The resolved base goes into the shared static field that updateConfigInfo reads; an empty
      // result means the base or its parent lookup failed.
      searchBase = setSearchBase(searchbase);
      if (searchBase.length()==0){
      	trace.infoTraceExit("updateConfigInfoBinFromFile");
      	return SEARCHBASE_ERR;
      }

     // The buffer is sized from available(), which for a regular file is its remaining length, and
     // the whole file is read in one call and stored as one binary value.
     byte binary[] = new byte[in.available()];
     in.read(binary);
     // Returns 1 when the blob is written, since a binary attribute holds a single value.
     rc = updateConfigInfo("ciscoCCNocConfigInfoBlob", 
					   "ciscoCCNatConfigInfoBlobValue",
					   CommonName,
					   null,
					   null,
					   binary);
     in.close();
    }
    catch(Exception e){
      e.printStackTrace();
      trace.exceptionTrace(e);
      trace.infoTraceError("updateConfigInfoBinFromFile");
      throw e;
    }
    trace.infoTraceExit("updateConfigInfoBinFromFile");	
    return(rc);
  }


  private void makeConnection()
    throws Exception
  {
    // Rebuilds the directory context from the static settings in DirConfigInfo with simple bind;
    // any failure here escapes to the retry loop that called it, ending that operation with the
    // exception.
    trace.infoTraceEnter("makeConnection");
    // instantiate a new directory context
    env = new Hashtable(5,0.75f);
    env.put(Context.INITIAL_CONTEXT_FACTORY,
  	    "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL,DirConfigInfo.dn );
    env.put(Context.SECURITY_CREDENTIALS, DirConfigInfo.passwd);
    env.put(Context.REFERRAL, "follow");
    env.put("java.naming.ldap.attributes.binary", "ciscoCCNatConfigInfoBlobValue");

    try{
      ctx = new InitialDirContext(env);
    }
    catch(Exception e){
      e.printStackTrace();
      trace.exceptionTrace(e);
      trace.infoTraceError("makeConnection");
      throw e;
    }

    trace.infoTraceExit("makeConnection");
  }


  private boolean checkNodename(String str)
  {
    // Accepts any name with at least one non-blank character; null and blank names are traced and
    // rejected, and callers turn false into COMMONNAME_ERR or null.
    boolean ret=true;

    if (str== null){
    	ret = false;	
    	trace.errorTrace("node name can't be null");
    }
    else
    	if (str.trim().length()==0){
    		ret = false;
    		trace.errorTrace("node name can't be empty");
    	}
    return (ret);
  }

	/**
	 * Escapes the characters that have a special meaning in an LDAP search filter.
	 */
  private static String escapeFilterValue(String value)
  {
    // Escapes by the LDAP filter rules so a value can't change the filter's structure: for example
    // "a*(b)" becomes "a\2a\28b\29". A null value stays null, which callers then concatenate as
    // the text "null".
    if (value == null)
    	return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++){
    	char c = value.charAt(i);
    	switch (c){
    		case '\\': sb.append("\\5c"); break;
    		case '*':  sb.append("\\2a"); break;
    		case '(':  sb.append("\\28"); break;
    		case ')':  sb.append("\\29"); break;
    		case '\0': sb.append("\\00"); break;
    		default:   sb.append(c);
    	}
    }
    return sb.toString();
  }

	/**
	 * Builds a search filter matching the value of a single RDN such as "ou=name".
	 */
  private static String rdnFilter(String rdn)
    throws InvalidNameException
  {
    // Parses one RDN, which unescapes its value, then escapes that value for a filter: "ou=Sales"
    // gives "(ou=Sales)" and "ou=a\,b" gives "(ou=a,b)". Malformed input throws
    // InvalidNameException.
    Rdn r = new Rdn(rdn.trim());
    return "("+r.getType()+"="+escapeFilterValue(String.valueOf(r.getValue()))+")";
  }

	/**
	* Dir client constructor
	*@param ctx is the context obtained from Dir client
	*/
  public DirConfigParam(DirContext ctx)
  throws Exception
  {
    // Uses the caller's context as is; it is only replaced when a CommunicationException triggers
    // makeConnection.
    this.ctx = ctx;
    Object binary = ctx.getEnvironment().get("java.naming.ldap.attributes.binary");
    // Appends the blob attribute to any binary attribute names already set, separated by a space,
    // so existing binary settings are kept and blob reads come back as byte[].
    ctx.addToEnvironment("java.naming.ldap.attributes.binary", (binary == null ? "" : binary + " ") + "ciscoCCNatConfigInfoBlobValue");

    // Assigns the shared static tracer, so constructing a second instance resets it for all
    // instances.
    trace = DirUser_2.trace;
  }

  private int updateConfigInfo(String objectclass,
					 String attr,
					 String CommonName,
					 String value[],
					 Integer value1[],
					 byte value2[])
   throws Exception
  { 
    // Shared writer: searches one level below the static searchBase for an entry of the given
    // objectclass with that cn. If found, it adds, replaces or removes the single value attribute;
    // if not, it creates the entry. Only one of value, value1 or value2 is used, chosen by the
    // attribute name. It returns the number of values written, 0 when nothing was written or the
    // attribute was removed, or EXCEPTION_ERR after MAX_TRIES failed attempts.
    trace.infoTraceEnter("updateConfigInfo");
    String searchString="";
    Attributes attrs=null;
    NamingEnumeration results = null;
    BasicAttributes basicAttrs=null;
    String noderdn="";
    int rc=-1;
    Attribute attrs1=null;
    Attribute Attr1=null;
    Attribute Attr=null;

    try
    {
  	    SearchControls constraints = new SearchControls();
  	    String[] attrID = new String[1];
  	    attrID[0] = attr;
        constraints.setReturningAttributes(attrID);
  	    // The filter needs both objectclass and cn, so an entry with this cn but another type
  	    // isn't found here, and the later create then targets the same DN.
  	    searchString="(&(objectclass="+objectclass+")";
  	    searchString=searchString+"("+"cn"+"="+escapeFilterValue(CommonName)+"))";
        // One-level scope: only direct children of the search base are matched.
        constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        boolean okDone=false;
  	    int nTry=0;

  	    // Retries only on CommunicationException, reconnecting each time; any other exception
  	    // leaves the loop through the outer catch and is rethrown.
  	    while ((okDone==false)  && (nTry<MAX_TRIES))
  	    {
      	  try{
          	results = ctx.search(searchBase, searchString,constraints);
          	okDone=true;
  		}
  	   	catch(CommunicationException e)
  	      {
  	          makeConnection();
  	          nTry++;
  	      }
  	  }
      // nTry below MAX_TRIES means the search succeeded, since a success stops the loop before the
      // count reaches the limit.
      if (nTry< MAX_TRIES)
      {
        	// Only the first result is used; the search asked only for this attribute, so Attr1 is
        	// the stored value or null when absent.
        	if ((results != null) && (results.hasMore())) {
    		//
    		// node exists, just update the attribute
    		// and create if not exist
    		//
        	SearchResult sr = (SearchResult) results.next();
        	attrs = sr.getAttributes();
        	ModificationItem[] mods = new ModificationItem[1];
        	Attr1=attrs.get(attr);
        	// The three string-typed attributes share one path, so CES, CIS and DN values are all
        	// stored as plain strings.
        	if ((attr.compareTo("ciscoCCNatConfigInfoCISValueMulti")==0) ||
        	    (attr.compareTo("ciscoCCNatConfigInfoCESValueMulti")==0) ||
        	    (attr.compareTo("ciscoCCNatConfigInfoDNValue")==0))
                {
    			if (value != null) 
    			{
    				Attr = new BasicAttribute(attr);
    
        				int size_value = 0;
        				int ii = 0;
        				// Null and empty strings are skipped: {"a", "", null, "b"} yields an
        				// attribute with two values and a result of 2.
        				size_value = Array.getLength(value);
    				for (ii=0; ii < size_value; ii++){
    					String ss = "";
    					
    					ss = value[ii];
    					if ((ss !=null) && (ss.length()>0))
    						Attr.add(ss);
    				}    	
    				// An array with no usable strings counts as no value, which turns into a
    				// remove below if the attribute already exists.
    				if ( Attr.size() == 0) Attr = null;
          		}
    		}
    		else if (attr.compareTo("ciscoCCNatConfigInfoIntValueMulti")==0)
    		{
          		if (value1 != null)
          		{ 
    				Attr = new BasicAttribute(attr);
        				int size_value1 = 0;
    				size_value1 = Array.getLength(value1);
        				for (int ii=0; ii < size_value1; ii++){
    					String ss = "";
    					// Each Integer is stored in its toString form, such as 42 as "42", and
    					// null elements are skipped.
    					if (value1[ii] != null) {
    						ss = value1[ii].toString();
    						if (ss.length()>0)
    							Attr.add(ss);
    					}
    				} 			 					 	
    				if ( Attr.size() == 0) Attr = null;
          		}
    		}
    		else if (attr.compareTo("ciscoCCNatConfigInfoBlobValue")==0)
    		{
          		if (value2 != null)
          		{ 
    				// The whole byte array becomes one value, so the size is 1 even for an empty
    				// array.
    				Attr = new BasicAttribute(attr,value2);
    				if ( Attr.size() == 0) Attr = null;
          		}
    		}
    		// Chooses the operation from old and new state: both present replaces, new only adds,
    		// old only removes the whole attribute, and neither returns 0 without any write.
    		if ((Attr1!=null) && (Attr != null))
    			mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,Attr);
        	else
        	    if ((Attr1 == null)&& (Attr != null))
        		mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,Attr);
        	    else
        		if ((Attr1 != null) && (Attr == null)){
        			Attr = new BasicAttribute(attr);
	    				mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,Attr);
        		} else {
        			// Closed here because this path returns before the close at the end of the
        			// method.
        			results.close();
        			rc = 0;
        			trace.infoTraceExit("updateConfigInfo");
        			return rc;
        		}
        	    // The DN is built from the trimmed, DN-escaped name, while the filter used the
        	    // name as given, so surrounding blanks matter for the search but not for the
        	    // write.
        	    noderdn = "cn"+"="+Rdn.escapeValue(CommonName.trim())+", "+searchBase;
        	    nTry=0;
        	    okDone=false;
        	    while ((okDone==false)  && (nTry<MAX_TRIES))
        	    {
          		try{
          	    		ctx.modifyAttributes(noderdn, mods);
    	    		okDone=true;
          		}
         		catch(CommunicationException e)
       	        {
          		    makeConnection();
          		    nTry++;
        	    }
        	}
        	// On success the result is the count of values written, or 0 when the attribute was
        	// removed.
        	if (nTry< MAX_TRIES)
        	{
          		if (Attr != null)
        		rc = Attr.size();
          		else
        		rc=0;
        	}
        	else  // can't modify attributes
                {
                    results.close();
                    trace.errorTrace("Can't connect to directory");
                    trace.infoTraceExit("UpdateConfigInfo");
                    return EXCEPTION_ERR; 
                }
              }
              else { // node is not found
    	  	// A new entry gets objectclass top plus the given class and its cn, built with the
    	  	// same value filtering as the update path.
    	  	attrs1 = new BasicAttribute("objectclass");
    	  	attrs1.add("top");
    	  	attrs1.add(objectclass);
    	  	Attr = null;
    	 	// The cn attribute keeps the untrimmed name, while the DN uses the trimmed one.
    	 	Attr1 =  new BasicAttribute("cn", CommonName);
    			if ((attr.compareTo("ciscoCCNatConfigInfoCISValueMulti")==0) ||
    			    (attr.compareTo("ciscoCCNatConfigInfoCESValueMulti")==0) ||
    			    (attr.compareTo("ciscoCCNatConfigInfoDNValue")==0))
    			{
    			if (value != null) 
    			{
    				Attr = new BasicAttribute(attr);
    				int size_value = 0;
    				int ii = 0;
    				size_value = Array.getLength(value);
    				for (ii=0; ii < size_value; ii++){
    					String ss = "";
    					
    					ss = value[ii];
    					if ((ss !=null) && (ss.length()>0))
    						Attr.add(ss);
    				} 
    				if ( Attr.size() == 0) Attr = null;
    			}
    			}
    			else if (attr.compareTo("ciscoCCNatConfigInfoIntValueMulti")==0)
    			{
          		if (value1 != null)
          		{ 
          			Attr = new BasicAttribute(attr);
        				int size_value1 = 0;
           				size_value1 = Array.getLength(value1);
        				for (int ii=0; ii < size_value1; ii++){
    			 
    					String ss = "";
    					if (value1[ii] != null){
    						ss = value1[ii].toString();
    						if (ss.length()>0)
    							Attr.add(ss);
    					}
    				} 			 
    				if ( Attr.size() == 0) Attr = null;
          		}
    			}
    			else if (attr.compareTo("ciscoCCNatConfigInfoBlobValue")==0)
    			{
          			if (value2 != null)
          			{ 
    				Attr = new BasicAttribute(attr,value2);
    					if ( Attr.size() == 0) Attr = null;
          			}
    			}
    			// The value attribute is added only when there is something to store, so empty
    			// input creates an entry with only objectclass and cn.
    			basicAttrs = new BasicAttributes();
    			basicAttrs.put(attrs1);
   			basicAttrs.put(Attr1);
    			if( Attr != null) 
    			{
    				basicAttrs.put(Attr);
    			}



    			// Same DN form as the update path: "cn=<escaped trimmed name>, " followed by the
    			// search base.
    			noderdn = "cn"+"="+Rdn.escapeValue(CommonName.trim())+", "+searchBase;
    			nTry=0;
    			okDone=false;
    			while ((okDone==false)  && (nTry<MAX_TRIES))
    			{
    				try{
    					ctx.createSubcontext(noderdn, basicAttrs);
					okDone=true;
    				}
    				catch(CommunicationException e)
    				{
    					makeConnection();
    					nTry++;
    				}
     			}
    			// Returns the count of values stored in the new entry, or 0 for an entry created
    			// without a value.
    			if (nTry< MAX_TRIES)
    			{
    				if (Attr != null)
           				rc =  Attr.size();
					else
   						rc = 0;
    			}
    			else // can't create attrs
                	{
                		results.close();
    					trace.errorTrace("Can't connect to directory");
    					trace.infoTraceExit("UpdateConfigInfo");
    		        	return EXCEPTION_ERR; 
                	}
            }
        }
        else // can't search the directory
        {
            trace.errorTrace("Can't connect to directory");
            trace.infoTraceExit("UpdateConfigInfo");
            return EXCEPTION_ERR;
        }
        // Reached only after a successful search, so results is set here.
        results.close();
    }
    catch(Exception e){
      e.printStackTrace();
      trace.exceptionTrace(e);
      trace.infoTraceError("updateConfigInfo");
      throw e;
    }

    trace.infoTraceExit("updateConfigInfo");	
    return(rc);
  }

	/**
	* Create an app container in Directory if needed and register it in the
	* application profile. Output is a complete DN of a container.
	*@param applicationName is case sensitive name of Application
	*@param userName is user who start this application
	*@param containerName is where the user want the feature to be saved. 
	*                     containerName is not case-sensitive
	*                     containerName is null or empty, the user's
	* 		      application container is returned 
	*/
    public String updateAppContainer(String applicationName,
			                         String userName,
			                         String containerName) throws Exception {
		
		trace.infoTraceEnter("updateAppContainer");
		String appContainer = "";
		String request="";
		NamingEnumeration results = null;
		int rc = -1;
		String containername1 = "";
		Attributes attrs=null;
		Attribute Attr=null;
		Attribute Attr1=null;
		
		// All user containers live under ou=user_info below the base DN from DirConfigInfo.
		String containerBase = "ou=user_info, ou=CCN,"+ DirConfigInfo.ciscoBase;
		
		if ((applicationName != null) && (userName != null)){
			applicationName = applicationName.trim();
			userName = userName.trim();
			if ((applicationName.length()==0) || (userName.length()==0)){
				trace.errorTrace("user or application names can't be empty");
				trace.infoTraceExit("updateAppContainer");
				return null;
			} else { // write container to appinfo's ciscoAtProfile
				try {
					
					// Creates the chain from the top down, since each addContainer call needs its
					// parent: base, ou=CCN, ou=user_info, ou=<app>_info, then ou=<user>.
					// addContainer returns 0 for both "exists" and "created", so any other result
					// stops with null.
					String tempstr = DirConfigInfo.ciscoBase;
					rc = addContainer(tempstr);
					
					if (rc != 0){
						trace.errorTrace("Fail to add container '"+tempstr+"'");
						trace.infoTraceExit("updateAppContainer");
						return null;
					}
					
					tempstr = "ou=CCN,"+DirConfigInfo.ciscoBase;
					rc = addContainer(tempstr);
					
					if (rc != 0){
						trace.errorTrace("Fail to add container '"+tempstr+"'");
						trace.infoTraceExit("updateAppContainer");
						return null;
					}
					
					tempstr = containerBase;
					rc = addContainer(tempstr);
					
					if (rc != 0){
						trace.errorTrace("Fail to add container '"+tempstr+"'");
						trace.infoTraceExit("updateAppContainer");
						return null;
					}
					
					// The application and user names are DN-escaped as RDN values, so "a,b"
					// becomes "a\,b" and stays a single RDN.
					tempstr = "ou="+Rdn.escapeValue(applicationName+"_info")+","+containerBase;
					rc = addContainer(tempstr);
					
					if (rc != 0){
						trace.errorTrace("Fail to add container '"+tempstr+"'");
						trace.infoTraceExit("updateAppContainer");
						return null;
					}
					
					tempstr = "ou="+Rdn.escapeValue(userName)+",ou="+Rdn.escapeValue(applicationName+"_info")+","+containerBase;
					rc = addContainer(tempstr);
					
					if (rc != 0){
						trace.errorTrace("Fail to add container '"+tempstr+"'");
						trace.infoTraceExit("updateAppContainer");
						return null;
					}
				} 
				catch(Exception e){
					e.printStackTrace();
					trace.exceptionTrace(e);
					trace.infoTraceError("updateAppContainer");
					return null;
				}  
				// Resulting DN, for app "mail" and user "bob": "ou=bob,ou=mail_info,ou=user_info,
				// ou=CCN," followed by the base DN.
				appContainer = "ou="+Rdn.escapeValue(userName)+",ou="+Rdn.escapeValue(applicationName+"_info")+","+containerBase;
				// Replaced below by an array sized from the stored values, so the profile can hold
				// more than MAX_MULTIVALUE_SIZE containers.
				String p1N[]=new String[MAX_MULTIVALUE_SIZE];
				try{
					boolean okDone=false;
					int nTry=0;
					SearchControls constraints = new SearchControls();
					String[] attrID = new String[1];
					attrID[0] = "ciscoatAppProfile";
					constraints.setReturningAttributes(attrID);
                    // The profile entry is found by cn "<app>-profile" directly under ou=profiles;
                    // if it is missing, the method returns null.
                    request = "("+"cn"+"="+escapeFilterValue(applicationName)+"-profile)";
					String profileBase = "ou=profiles,ou=CCN,"+ DirConfigInfo.ciscoBase;
					constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
					while ((okDone==false)  && (nTry<MAX_TRIES))
					{
						try{
							results = ctx.search(profileBase, request,constraints);
							okDone=true;
						 }
						catch(CommunicationException e)
						{
							makeConnection();
							nTry++;
						}
					}
					if (nTry>= MAX_TRIES)
					{
						trace.errorTrace("Can't connect to directory");
						trace.infoTraceExit("UpdateAppContainer");
						return null;
					}
			 		// A missing profile is an error, and the containers already created above are
			 		// left in place.
			 		if ((results == null) || (!results.hasMore()))
			 		{ // Fail to find the application profile
						trace.errorTrace("Can't find " + applicationName+"-profile");
						trace.infoTraceExit("UpdateAppContainer");
						return null; 
					}
					SearchResult sr = (SearchResult) results.next();
					attrs = sr.getAttributes();
					ModificationItem[] mods = new ModificationItem[1];
					Attr1=attrs.get("ciscoatAppProfile");
					if (Attr1 != null)
					{
					boolean containerFound=false;
					// One spare slot is reserved for the new container, so with 3 stored values
					// the array has 4 slots.
					p1N = new String[Attr1.size() + 1];
					NamingEnumeration p = Attr1.getAll();
					int pos = 0;
					String containername;
					// Stored and new DNs are compared after removing blanks and tabs and ignoring
					// case, so "OU=bob, ou=mail_info" matches "ou=bob,ou=mail_info".
					containername = trimDN((appContainer.trim()));
					while ((p != null) && p.hasMore())
					{
						containername1 = (String)p.next();
						// The loop stops at the first match; values read before it are copied, but
						// the copy is used only when there is no match.
						if (trimDN((containername1.trim())).equalsIgnoreCase(containername))
						{
							containerFound=true;
							break;
						}
						else
							p1N[pos]=containername1; 
							pos++;
						
					}
					// The REPLACE rewrites the whole attribute with every value kept, as stored,
					// plus the new container.
					if (!containerFound){
					//
					// need to add the application container into application info
					//
						p1N[pos] = appContainer;
						// The REPLACE writes slots 0..pos, so with 2 stored values the new
						// container becomes the third.
						Attr = new BasicAttribute("ciscoatAppProfile");
						for (int i=0; i<=pos; i++){
							Attr.add(p1N[i]);
						}
						mods[0] = new ModificationItem(
						DirContext.REPLACE_ATTRIBUTE, Attr);
						
					}
					p.close();
					}
					else {
					 	// A profile without the attribute gets it added with the new container as
					 	// its only value.
					 	p1N[0] = appContainer;
					 	Attr = new BasicAttribute("ciscoatAppProfile");
					 	Attr.add(p1N[0]);
					 	mods[0] = new ModificationItem(
						DirContext.ADD_ATTRIBUTE, Attr);
					}
					results.close();
					// Attr stays null when the container was already registered, so no write
					// happens in that case.
					if (Attr != null){
						//
						// need to update directory for the container add to the profile
						// since the container doesn't exist
						//
						String noderdn = "cn"+"="+Rdn.escapeValue(applicationName+"-profile")+", ou=profiles,ou=CCN," +
										DirConfigInfo.ciscoBase;
						nTry=0;
						okDone=false;
						while ((okDone==false)  && (nTry<MAX_TRIES))
						{
							try{
								ctx.modifyAttributes(noderdn, mods);
								okDone=true;
							}
							catch(CommunicationException e)
							{
								makeConnection();
								nTry++;
							}
						}
						if (nTry>= MAX_TRIES)  // can't modify attributes
						{
							trace.errorTrace("Can't connect to directory");
							trace.infoTraceExit("UpdateAppContainer");
							return null; 
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
					trace.exceptionTrace(e);
					trace.infoTraceError("updateConfigInfo");
					return null;
				}
			}
		} else {
			trace.errorTrace("user or application names can't be null");
			trace.infoTraceExit("updateAppContainer");
			return null;
		}
		
		// The base container DN is rebuilt and returned as is when no sub-container is requested.
		appContainer = ("ou="+Rdn.escapeValue(userName)+",ou="+Rdn.escapeValue(applicationName+"_info")+","+containerBase).trim();
		try{
			if (containerName==null){
				trace.infoTraceExit("updateAppContainer");
				return appContainer;
			}
			else{
				containerName = containerName.trim();
				if (containerName.length()==0){
					trace.infoTraceExit("updateAppContainer");
					return appContainer;
				}
			}


      int p;
      String s1, s2;
      int ii;

      // Splits the requested path at each comma into at most 10 pieces, without trimming; more
      // pieces, or a piece shorter than 3 characters, throw and end in null.
      p = containerName.indexOf(",");
      ii = 0;

      s2 = containerName;
      // For "ou=a,ou=b" the pieces are "ou=a" and "ou=b" with ii = 1.
      String[] tmpStr = new String[10];
      
      while(p>0){

        s1 = s2.substring(0, p);        
        tmpStr[ii] = s1;
        s2 = s2.substring(p+1);
        ii++;
        p=s2.indexOf(",");
      }

      tmpStr[ii] = s2;

      // add the containers from the outermost one inwards
      for (int i=ii; i>=0; i--){
        // Walks from the last piece to the first, prepending each one, so "ou=a,ou=b" creates
        // "ou=b,<base>" and then "ou=a,ou=b,<base>", which is returned.
        s2 = tmpStr[i];
        
        // Each piece must start with "ou=" in any case; a piece like " ou=b" from "ou=a, ou=b"
        // fails because of the leading space.
        if (s2.substring(0, 3).equalsIgnoreCase("ou=")){
          appContainer=s2+","+appContainer;
          rc = addContainer(appContainer);
          
          if (rc != 0){
            trace.errorTrace("Fail to add container '"+appContainer+"'");
            trace.infoTraceExit("updateAppContainer");
            return null;
          }
        }
        else{
            trace.errorTrace("COntainer has to be 'ou='");
            trace.infoTraceExit("updateAppContainer");
            return null;
        }
      }
		}
		catch(Exception e){
			e.printStackTrace();
			trace.exceptionTrace(e);
			trace.infoTraceError("updateAppContainer");
			return null;
        }


        trace.infoTraceExit("getAppContainer");
        return(appContainer);
	}

	/**
	 * This routine find a search base. If it can be found, routine returns
	 * the search base name, otherwise it returns an empty string.
	 *@param str is a searchbase
	 */
	private String setSearchBase(String str)
	    throws Exception
	{
		int p;
		String s1,s2, s3;
		boolean okDone=false;
		int nTry=0;
		NamingEnumeration results = null;

		// A null or blank argument selects ou=systemProfile under ou=CCN below the base DN.
		if (str == null)
			s3 = "ou=systemProfile, ou=CCN,"+DirConfigInfo.ciscoBase;
		else{
			s1 = str.trim();
			if (s1.length()==0)
				s3 = "ou=systemProfile, ou=CCN,"+DirConfigInfo.ciscoBase;
			else
				s3 = s1;
		}
		//
		// check that the container exists in its parent
		//
        try {
			SearchControls constraints = new SearchControls();
			constraints.setReturningAttributes(null);
	 	
			// Only the first comma is used: "ou=x,ou=y,o=z" is split into the RDN "ou=x" and the
			// parent "ou=y,o=z".
			p = s3.indexOf(",");
			// A value without a comma is accepted only when it equals the base DN, which is
			// returned without a lookup; any other single-RDN value gives an empty string.
			if ((p<=0) && (s3.compareTo(DirConfigInfo.ciscoBase)!=0)) {
				trace.errorTrace("search base is not found");
				return("");
			}
			if (p<0)
				return(s3);

			s1 = s3.substring(0,p);
			s2 = s3.substring(p+1);
			// The existence check searches the parent for a direct child whose RDN value matches,
			// so the base resolves only if its own entry exists.
			String request=rdnFilter(s1);
			constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);

			nTry=0;
			okDone=false;
			while ((okDone==false)  && (nTry<MAX_TRIES))
			{
				try{
					results = ctx.search(s2, request,constraints);
					okDone=true;
				}
				catch(CommunicationException e)
					{
						makeConnection();
						nTry++;
				}
			}
			if (nTry>= MAX_TRIES)  // can't connect to directory
			{
				trace.errorTrace("search base is not found");
				return("");
      }
			// An empty result means the entry for s3 doesn't exist, and the caller receives "" to
			// signal SEARCHBASE_ERR.
			if ((results == null) || (!results.hasMore())) {
				// can't find the entry for s3
				//
				trace.errorTrace("search base error");
				return("");

			}
			results.close();
        } catch(Exception ne){
			trace.errorTrace("search base error");
			return("");
        }
    return(s3);
  }

	/**
	*Get a string attribute from a Directory entry. CES and CIS will use this 
	*routine.
	*@param nodeName is the name of the node
	*@param searchbase is the searching base in Directory Tree
	*/
    public String[] getStringValue(String nodeName, String searchbase)
    throws Exception
    {

		// Reads the CES or CIS strings of one node through getConfigParam; null comes back for an
		// invalid name, no matching entry, or a type mismatch.
		trace.infoTraceEnter("getStringValue");
        int rc = -1;
        Hashtable ht = new Hashtable();
        String type = "";

        DirConfigParamRecord dcpr = null;
        String value[] = null;

        try 
        {
            // check valid node name
            if (checkNodename(nodeName) == false)	
            {
    			trace.infoTraceExit("getStringValue");	
                return(null);
            }

			// With a non-empty name, getConfigParam stores every match under that same key, so the
			// table has at most one entry, the last match read.
			rc = getConfigParam (nodeName, searchbase, ht);
			if (rc >= 0){
				Enumeration keys = ht.keys();
				// An empty table, such as when the search base fails and rc is negative, leaves
				// value null.
				if (keys.hasMoreElements()){
 					String key = (String)keys.nextElement();
					dcpr = (DirConfigParamRecord) ht.get(key);
					type = dcpr.getType();
					// Only CES and CIS entries qualify here; an Int, DN or Blob entry with this
					// name is a mismatch and gives null.
					if (( type.compareTo("ciscoCCNatConfigInfoCESValueMulti") ==0) ||
				    		(type.compareTo("ciscoCCNatConfigInfoCISValueMulti")==0)){
						String p[] = new String[MAX_MULTIVALUE_SIZE];
						p = dcpr.getStringValue();
						value = p; 
					}
					else {
						trace.errorTrace(type);
						trace.errorTrace("Attribute mismatch");	
		        		trace.infoTraceExit("getStringValue");	
    			       	return null;
					}
				}	
			}
        } 
        catch(Exception e) { 
                e.printStackTrace();
    			trace.exceptionTrace(e);
    			trace.infoTraceError("getStringValue");	
                throw e; 
        }
		trace.infoTraceExit("getStringValue");	
        return(value);
    }

	/**
	*Get a DN string attribute from a Directory entry. 
	*@param nodeName is the name of the node
	*@param searchbase is the searching base in Directory Tree
	*/
    public String[] getDNValue(String nodeName, String searchbase)
    throws Exception
    {

		// Same lookup as getStringValue, but only a DN-typed entry is accepted; its values are
		// returned as stored.
		trace.infoTraceEnter("getDNValue");
        int rc = -1;
        Hashtable ht = new Hashtable();
        String type = "";

        DirConfigParamRecord dcpr = null;
        String value[] = null;

        try 
        {
            // check valid node name
            if (checkNodename(nodeName) == false)	
            {
    			trace.infoTraceExit("getDNValue");	
                return(null);
            }

			rc = getConfigParam (nodeName, searchbase, ht);
			// A negative rc, whether SEARCHBASE_ERR, EXCEPTION_ERR or -1 for no entry, leaves the
			// result null.
			if (rc >= 0){
				Enumeration keys = ht.keys();
				if (keys.hasMoreElements()){
 					String key = (String)keys.nextElement();
					dcpr = (DirConfigParamRecord) ht.get(key);
					type = dcpr.getType();
					if ( type.compareTo("ciscoCCNatConfigInfoDNValue") ==0){
						String p[];
						p = dcpr.getStringValue();
						value = p; 
					}
					else {
						trace.errorTrace(type);
						trace.errorTrace("Attribute mismatch");	
		        		trace.infoTraceExit("getDNValue");	
    			       	return null;
					}
				}	
			}
        } 
        catch(Exception e) { 
                e.printStackTrace();
    			trace.exceptionTrace(e);
    			trace.infoTraceError("getDNValue");	
                throw e; 
        }
		trace.infoTraceExit("getDNValue");	
        return(value);
    }

		/**
		*Get a binary DirAttribute from a Directory entry with a
		* given common name
		*@param nodeName is the name of the node
		*@param searchbase is the searching base in Directory Tree
		*/
    	public byte[] getBinaryValue(String nodeName, String searchbase)
    	throws Exception
    	{

			// Same lookup as the other getters, returning the blob of a Blob-typed entry; an empty
			// stored blob comes back as null, since getConfigParam stores null for it.
			trace.infoTraceEnter("getBinaryValue");
        	int rc = -1;
        	Hashtable ht = new Hashtable();
        	String type = "";

        	DirConfigParamRecord dcpr = null;
        	byte value[] = null;

        	try 
        	{
            		// check valid node name
            		if (checkNodename(nodeName) == false)	
            		{
    					trace.infoTraceExit("getBinaryValue");	
                		return(null);
            		}

					rc = getConfigParam (nodeName, searchbase, ht);
					if (rc >= 0){
						Enumeration keys = ht.keys();
						if (keys.hasMoreElements()){
 							String key = (String)keys.nextElement();
							dcpr = (DirConfigParamRecord) ht.get(key);
							type = dcpr.getType();
							if ( type.compareTo("ciscoCCNatConfigInfoBlobValue") ==0){
								byte[] p;

								p = dcpr.getBinaryValue();
								value = p; 
							} else {
								trace.errorTrace(type);
								trace.errorTrace("Attribute mismatch");	
		        				trace.infoTraceExit("getBinaryValue");	
    			       			return null;
							}
						}	
					}
        	} 
        	catch(Exception e) { 
                e.printStackTrace();
    			trace.exceptionTrace(e);
    			trace.infoTraceError("getBinaryValue");	
                throw e; 
        	}
			trace.infoTraceExit("getBinaryValue");	
        	return(value);
    	}


	/**
	*update integer value in configuration  
	*@param nodeName is the common name of the node with the value
	*@param value 	 is an integer value.
	*@param searchbase is the searching base of the node on the Directory Tree
	*@return the number of values written on success; -2 indicates
	*        that the common name is null or empty, -4 indicates
	*   	 that the search base is not found, -3 indicates that the
	*        directory can't be reached
	*/

   public int updateConfigInfoInt(String nodeName, Integer[] value, String searchbase)
       throws Exception {
    	// Writes an Integer array as the integer value attribute of node nodeName; returns the
    	// count of values written or a negative code from the documented set.
    	int rc=-1;

    	trace.infoTraceEnter("updateConfigInfoInt");	

    	try {
    	    if (checkNodename(nodeName)==false){	
    			trace.infoTraceExit("updateConfigInfoInt");
    	        return COMMONNAME_ERR;
    	    }
    		// Must come before updateConfigInfo, which reads the static searchBase this sets.
    		searchBase = setSearchBase(searchbase);
    		if (searchBase.length()==0){
    			trace.infoTraceExit("updateConfigInfoInt");	
    			return (SEARCHBASE_ERR);
    		}
    		// The integers go in the second value slot; the string and byte slots stay null.
    		rc = updateConfigInfo("ciscoCCNocConfigInfoInt", 
						  "ciscoCCNatConfigInfoIntValueMulti",
						  nodeName, 
				          null,
						  value,
						  null);
    	}
    	catch (Exception e) { 
    		e.printStackTrace();
    		trace.exceptionTrace(e);
    		trace.infoTraceError("updateConfigInfoInt");	
       		throw e; 
    	}

    	trace.infoTraceExit("updateConfigInfoInt");	
    	return(rc);
   	}

	/**
 	* Delete a common named node within the search base.
     *@param nodeName is the common name of the node
 	*@param searchbase is the searching base of the node on the Directory Tree
 	*@return integer indicate the performance of deleting. 0 indicate the  
	*		 success, < 0  failure
	*/
	public int deleteConfigParam(String nodeName, String searchbase)
		throws Exception
	{
    	// Removes the entry with the given cn under the resolved base, whatever its type; returns
    	// 0 when deleted and -1 when no such entry exists.
    	trace.infoTraceEnter("deleteConfigParam");	
        NamingEnumeration results = null;
        String searchString = "";
        int rc = -1;
    	if (checkNodename(nodeName) == false)	
    	{
    		trace.infoTraceExit("deleteConfigParam");
    		return(COMMONNAME_ERR);
    	}
    	// Called outside the try block, so an exception from it propagates without the error trace
    	// used below.
    	searchBase = setSearchBase(searchbase);
    	
    	if (searchBase.length()==0){ 
    		trace.infoTraceExit("deleteConfigParam");
    		return (SEARCHBASE_ERR);
    	}

    	try {
			SearchControls constraints = new SearchControls();
			constraints.setReturningAttributes(null);
			
			// Unlike updateConfigInfo, the filter checks only cn, so any entry type with this name
			// is deleted.
			searchString=searchString+"("+"cn"+"="+escapeFilterValue(nodeName)+")";
			constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		
			boolean okDone=false;
			int nTry=0;

			while ((okDone==false)  && (nTry<MAX_TRIES))
			{
				try{
					results = ctx.search(searchBase, searchString,
															 constraints);
					okDone=true;
				 }
				catch(CommunicationException e)
				{
					makeConnection();
					nTry++;
				}
			}
			if (nTry< MAX_TRIES)
			{
				if ((results != null) && (results.hasMore())){
					// The delete itself isn't retried on a communication failure; an exception
					// from it is traced and rethrown.
					ctx.destroySubcontext("cn"+"="+Rdn.escapeValue(nodeName.trim())+", "+searchBase);
                    rc = 0;
				}
			}
			else {
				trace.errorTrace("Fail to conenct to directory");
				trace.infoTraceExit("deleteConfigParam");
    			return EXCEPTION_ERR; 
			}
            results.close();
		}
		catch (Exception e){
		   	e.printStackTrace();
			trace.exceptionTrace(e);
			trace.infoTraceError("deleteConfigParam");	
  	    	throw e;
		}

		trace.infoTraceExit("deleteConfigParam");	
		return(rc); 
	}

	/**
	*update a binary configuration  
	*@param nodeName is the common name of the node with the value
	*@param blob 	 is an array of bytes to be saved.
	*@param searchbase is the searching base of the node on the Directory Tree
	*@return integer indicate the performance of doing the operation
	*/
   public int updateConfigInfoBin(String nodeName, byte[] blob, String searchbase)
       throws Exception {
    	// Stores a byte array as the single blob value of node nodeName; returns 1 when written, 0
    	// if there was no change, or a negative code.
    	int rc=-1;

    	trace.infoTraceEnter("updateConfigInfoBin");	

    	try {
    	    if (checkNodename(nodeName)==false){	
    			trace.infoTraceExit("updateConfigInfoBin");
    	        return COMMONNAME_ERR;
    	    }
    		searchBase = setSearchBase(searchbase);
    		if (searchBase.length()==0){
    			trace.infoTraceExit("updateConfigInfoBin");	
    			return (SEARCHBASE_ERR);
    		}
    		// Only the byte slot is passed, so the entry is created with objectclass Blob if
    		// missing.
    		rc = updateConfigInfo("ciscoCCNocConfigInfoBlob", 
						  "ciscoCCNatConfigInfoBlobValue",
						  nodeName, 
				          null,
						  null,
						  blob);
    	}
    	catch (Exception e) { 
    		e.printStackTrace();
    		trace.exceptionTrace(e);
    		trace.infoTraceError("updateConfigInfoBin");	
       		throw e; 
    	}

    	trace.infoTraceExit("updateConfigInfoBin");	
    	return(rc);
   	}

	/**
	* Write a binary DirAttribute to a file
	*/
    public int exportBinaryFile(String nodeName, String searchbase, String fileName)
       throws Exception {
    	// Looks up the node's blob and writes it to fileName; returns 0 on success or when the
    	// node is missing, -1 for an invalid name or a non-blob entry, and OUTPUTFILE_ERR when the
    	// file can't be opened.
    	trace.infoTraceEnter("exportBinaryFile");
    	int rc=-1;
    	Hashtable ht = new Hashtable();
    	String type = "";
    	DirConfigParamRecord dcpr = null;
    	FileOutputStream out=null;
    	File outputFile=null;

		try {
    		// A null fileName throws here and returns OUTPUTFILE_ERR.
    		outputFile = new File(fileName);
    	}
    	catch(Exception ex){
    		trace.errorTrace("Fail to open output file");
    		trace.infoTraceExit("exportBinaryFile");
    		return OUTPUTFILE_ERR;
    	}
		try {
    		// The file is created or truncated before the node lookup, so a missing node or failed
    		// lookup leaves an empty file.
    		out = new FileOutputStream(outputFile);
    	}
    	catch(FileNotFoundException ex){
      		trace.errorTrace("Fail to open output file");
      		trace.infoTraceExit("exportBinaryFile");
      		return OUTPUTFILE_ERR;
        }

    	try 
    	{
			// check valid node name
	    	if (checkNodename(nodeName) == false)	
    		{
    			trace.infoTraceExit("exportBinaryFile");	
                return(rc);
            }

			// The same single-entry table as in the getters; an empty table skips the write, and
			// the method still returns 0.
			rc = getConfigParam (nodeName, searchbase, ht);
			if (rc >= 0){
				Enumeration keys = ht.keys();
				if (keys.hasMoreElements()){
 					String key = (String)keys.nextElement();
					dcpr = (DirConfigParamRecord) ht.get(key);
					type = dcpr.getType();
					if ( type.compareTo("ciscoCCNatConfigInfoBlobValue") ==0){
						byte[] p;

						p = dcpr.getBinaryValue();
						// A blob that was empty in the directory comes back as null from the
						// record.
						out.write(p);	
					} else {
						trace.errorTrace(type);
						trace.errorTrace("Attribute mismatch");	
		        		trace.infoTraceExit("exportBinaryFile");
    			       	return -1;
					}
				}	
			}
			out.close();
        } 
        catch(Exception e){ 
            e.printStackTrace();
    		trace.exceptionTrace(e);
    		trace.infoTraceError("exportBinaryFile");	
            throw e; 
        }
		trace.infoTraceExit("exportBinaryFile");	
    	// A mismatch or invalid name returns earlier without closing the stream.
    	return(0);
    }

	/**
	 * This function remove white spaces from DN
	 */
 	private String trimDN(String dn){
 		// Removes every space and tab in a DN, not just leading and trailing ones, so "ou=A, ou=B"
 		// becomes "ou=A,ou=B"; null or blank gives "".
 		String ss;
 	 	String s1;
 	 	int i = 0;
 	 	int jj = 0;

 	 	if (dn == null)
 	 		return("");
 	 	ss = dn.trim();
 	 	if (ss.length() == 0)
 	 		return("");
 	 	// Fixed buffers of 256 characters hold the DN and its compacted copy.
 	 	char[] dnbuff = new char[256];
 	 	char[] cobuff = new char[256];

 	 	ss.getChars(0,ss.length(),dnbuff, 0);
 	 	// Copies only characters that are not blanks or tabs; i counts the kept ones.
 	 	for (jj =0, i = 0; jj < ss.length(); jj++){
 			if ((dnbuff[jj] != ' ') && (dnbuff[jj] != '\t'))
 				cobuff[i++]=dnbuff[jj];
 	 	}
 	
 	 	// Unused slots hold '\0', which trim() removes because it strips every character up to the
 	 	// space, so only the compacted text is left.
 	 	s1 = (new String(cobuff)).trim();
 	 	return(s1);
	}

	private int addContainer(String containerName)
		throws Exception
	{
		// Makes sure one organizational unit exists: it looks for the leftmost RDN under its
		// parent and creates it when absent. It returns 0 for existing or created, -1 for a
		// single-RDN name other than the base DN, and EXCEPTION_ERR for connection failures or any
		// other exception, which is traced and not rethrown.
		trace.infoTraceEnter("addContainer");
		String cn = "";
		String pcn = "";
		String request="";
		NamingEnumeration results = null;
		
    		int rc = -1;
		int error = EXCEPTION_ERR;
		
    		try {
			SearchControls constraints = new SearchControls();
			constraints.setReturningAttributes(null);

			// the cisco base itself is never added
			
			if (containerName.compareTo(DirConfigInfo.ciscoBase) == 0){
				// The base DN is treated as already present and returns 0 without a search.
				trace.errorTrace("Container is cisco base");
				trace.infoTraceExit("addContainer");	
				return 0;
			}
			int  n;
			// LdapName counts RDNs from the right, so the leftmost RDN sits at index size-1: for
			// "ou=x,ou=y,o=z", n is 2, getRdn(2) is "ou=x", and getPrefix(2) is the parent
			// "ou=y,o=z".
			LdapName name = new LdapName(containerName);
				n = name.size() - 1;
			if (n<=0){
				trace.errorTrace("Container error");
				trace.infoTraceExit("addContainer");	
				return -1;
			}
				// A name with one RDN has n 0 and is rejected above, because it has no parent to
				// search.
				Rdn rdn = name.getRdn(n);
				cn = rdn.toString();
				pcn = name.getPrefix(n).toString();

			// try to find the container first
			
			request=rdnFilter(cn);
			constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			
			boolean okDone=false;
			int nTry=0;

			while ((okDone==false)  && (nTry<MAX_TRIES))
			{
				try{
					results = ctx.search(pcn, request,constraints);
					okDone=true;
				 }
				catch(CommunicationException e)
				{
					makeConnection();
					nTry++;
				}
			}
			if (nTry< MAX_TRIES)
			{
				// A match means the container already exists, and that counts as success.
				if ((results != null) && results.hasMore())
				{
					results.close();
					trace.errorTrace("Container exist");
					trace.infoTraceExit("addContainer");	
					return 0;
				}
			else
			{
				results.close();
				
				// need to add
				//
				Attribute attrObjectClass = new BasicAttribute("objectclass");
				// New containers are organizational units, with ou set to the RDN's unescaped
				// value whatever the RDN's type.
				attrObjectClass.add("top");
				attrObjectClass.add("OrganizationalUnit");
				
				String att1V = String.valueOf(rdn.getValue());
				BasicAttribute attr1 = new BasicAttribute("ou",att1V);
				
				BasicAttributes attrs1 = new BasicAttributes();
				attrs1.put(attrObjectClass);
				attrs1.put(attr1);
				String noderdn = containerName;
				nTry=0;
				okDone=false;
				while ((okDone==false)  && (nTry<MAX_TRIES))
				{
					try{
						// Creates the entry at the full given DN, so the parent must already
						// exist, which is why updateAppContainer creates from the top down.
						ctx.createSubcontext(noderdn, attrs1);
						okDone=true;
					 }
					catch(CommunicationException e)
					{
						makeConnection();
						nTry++;
					}
				}
				if (nTry< MAX_TRIES)
				{
					rc = 0;
				}
				else
				{
					trace.errorTrace("Can't connect to directory");
					trace.infoTraceExit("addContainer");	
	    			return error; 
				}
			}
		}
		else
		 	{
				trace.errorTrace("Can't connect to directory");
				trace.infoTraceError("addContainer");	
		 		return error;
		 	}
		}
		catch(Exception e){
		 	e.printStackTrace();
			trace.exceptionTrace(e);
			trace.infoTraceError("addContainer");	     	
			return error;
        	}  
	 	trace.infoTraceExit("addContainer");
	 	return rc;
	}
			
	  
	/**
	* Get an app container from Directory. Output is a complete DN of
	* a container.
	*@param applicationName is case sensitive name of Application
	*@param userName is user who start this application
	*@param containerName is where the user want the feature to be saved. 
	*                     containerName is not case-sensitive
	*                     containerName is null or empty, the user's
	* 		      application container is looked up 
	*/
    public String getAppContainer(String applicationName,
				  String userName,
				  String containerName)
       throws Exception {
        // Builds the expected container DN and reports it only if the entry exists, without
        // creating anything. It returns the DN when found and null for bad names, a missing entry,
        // failed connections or any exception.
        trace.infoTraceEnter("getAppContainer");
		String cn = "";
		String pcn = "";
		String request="";
		NamingEnumeration results = null;
		String appContainer = "";
 	String containerBase = "ou=user_info, ou=CCN,"+ DirConfigInfo.ciscoBase;

 	if ((applicationName != null) && (userName != null)){
		applicationName = applicationName.trim();
 		userName = userName.trim();
		if ((applicationName.length()==0) || (userName.length()==0)){
			trace.errorTrace("user or application names can't be empty");
			trace.infoTraceExit("getAppContainer");
 			return null;
 		}
 	} else {
 		trace.errorTrace("user or application names can't be null");
 		trace.infoTraceExit("getAppContainer");
 		return null;
     }

	// Null or blank containerName gives the user's own application container; otherwise
	// containerName is put in front unescaped, so it must already be a DN fragment such as
	// "ou=a,ou=b".
	if (containerName == null)
		appContainer = "ou="+Rdn.escapeValue(userName)+",ou="+Rdn.escapeValue(applicationName+"_info")+","+containerBase;
	else
	{
		containerName = containerName.trim();
		if (containerName.length()==0)
			appContainer = "ou="+Rdn.escapeValue(userName)+",ou="+Rdn.escapeValue(applicationName+"_info")+","+containerBase;
		else
			appContainer = containerName+",ou="+Rdn.escapeValue(userName)+",ou="+Rdn.escapeValue(applicationName+"_info")+","+containerBase;
	}		
	String[] attr2 = new String[1];
	attr2[0]="objectclass";
	int n1; 
       try{
       	SearchControls constraints = new SearchControls();
       	constraints.setReturningAttributes(attr2);
 	
	// Splits off the leftmost RDN as the search filter and the rest as the parent to search.
	LdapName appName = new LdapName(appContainer);
	n1 = appName.size() - 1;

	if (n1< 1) {
		trace.errorTrace("Container error");
		trace.infoTraceExit("getAppContainer");
		return null;
	}

	cn = appName.getRdn(n1).toString();
	pcn = appName.getPrefix(n1).toString();
	// The shared static search base is set to the parent here, which changes the base for later
	// calls from any instance.
	searchBase = pcn;	
	
	// Only objectclass is asked for, since the search checks existence and the values aren't used.
	request=rdnFilter(cn);
	constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
 	
	int nTry=0;
	boolean okDone=false;
	
           while ((okDone==false)  && (nTry<MAX_TRIES))
	{
		try{
			results = ctx.search(pcn, request,constraints);
			okDone=true;
		}
		catch(CommunicationException e)
		{
			makeConnection();
			nTry++;
		 }
      }
      if (nTry< MAX_TRIES)
      {
	      // Any match under the parent counts as found, and the DN as built, not as stored, is
	      // returned.
	      if ((results != null) && results.hasMore())
		 {
		 	// node found
		 	results.close();
		 	trace.infoTraceExit("getAppContainer");
		 	return appContainer;
		 }
		 else
		 {
			trace.errorTrace("container not found");
			trace.infoTraceExit("getAppContainer");	
			return null;
		 }
	}
	else
	{
		trace.errorTrace("Can't connect to directory");
		trace.infoTraceExit("getAppContainer");	
		return null;
	}
       }
       catch(Exception e){
           e.printStackTrace();
    	   trace.exceptionTrace(e);
    	   trace.infoTraceError("getAppContainer");	
           return null;
        }  
       }
	

	/**
	* Get an int attribute from Directory
	*@param nodeName is common name of the object set in Directory Tree
	*@param searchbase is the searching base in Directory Tree
	*@return an array if integer
	*/
    public Integer[] getIntegerValue(String nodeName, String searchbase)
    throws Exception
    {

		// Reads an integer-typed node's values through getConfigParam; the array has at least
		// MAX_MULTIVALUE_SIZE slots with nulls after the stored values.
		trace.infoTraceEnter("getIntegerValue");
        int rc = -1;
        Hashtable ht = new Hashtable();
        String type = "";

        DirConfigParamRecord dcpr = null;
        Integer value[] = null;

        try 
        {
            // check valid node name
            if (checkNodename(nodeName) == false)	
            {
    			trace.infoTraceExit("getIntegerValue");
                return(null);
            }

			rc = getConfigParam (nodeName, searchbase, ht);
			
			if (rc >= 0){
				Enumeration keys = ht.keys();
				if (keys.hasMoreElements()){
 					String key = (String)keys.nextElement();
					dcpr = (DirConfigParamRecord) ht.get(key);
					type = dcpr.getType();
					// Only the Int type qualifies; values were parsed with Integer.decode when
					// read.
					if ( type.compareTo("ciscoCCNatConfigInfoIntValueMulti") ==0){
							Integer p[] = new Integer[MAX_MULTIVALUE_SIZE];
							p = dcpr.getIntegerValue();
						value = p; 
					}
					else {
						trace.errorTrace(type);
						trace.errorTrace("Attribute mismatch");	
		        		trace.infoTraceExit("getIntegerValue");	
    			       	return null;
					}
				}	
			}
        } 
        catch(Exception e) { 
                e.printStackTrace();
    			trace.exceptionTrace(e);
    			trace.infoTraceError("getIntegerValue");	
                throw e; 
        }
		trace.infoTraceExit("getIntegerValue");	
        return(value);
    }

	/**
	 * Get config parameters for any nodename
	 */
    public int getConfigParam(String NodeName,
	  			                       String searchbase, 
			                           Hashtable    ht)
    throws Exception{
        // Searches one level under the resolved base for entries of the five config types,
        // optionally narrowed to one cn, and puts a DirConfigParamRecord for each entry with a
        // value into ht. The return is the count of entries stored, -1 when none, SEARCHBASE_ERR
        // or EXCEPTION_ERR.
        trace.infoTraceEnter("getConfigParam");
        String searchString="";
        NamingEnumeration results = null;
        Attribute Attr=null;
        Attribute Attr1=null;
        boolean okDone=false;
        int rc=-1,nTry=0;
    	String nodename1;
    	String objectclass;
    	String attr = null;
		String[] tmpList = new String[MAX_MULTIVALUE_SIZE];
		Integer[] tmpInt = new Integer[MAX_MULTIVALUE_SIZE];
    	byte[] tmpBlob = null;
		String ss="";

    	// A bad base returns before ht.clear(), so the caller's table keeps its old contents in
    	// that case.
    	searchBase = setSearchBase(searchbase);
    	if (searchBase.length()==0){
        		trace.infoTraceExit("getConfigParam");
        		return (SEARCHBASE_ERR);
    	}
    	ht.clear();

    	try{
   	      SearchControls constraints = new SearchControls();
   	  	  constraints.setReturningAttributes(null);
  		  // The base filter matches any of the five config objectclasses, such as
  		  // (|(objectclass=...Int)...(objectclass=...Blob)).
  		  searchString="(|";
  		  searchString=searchString+"(objectclass="+"ciscoCCNocConfigInfoInt"+")";
  		  searchString=searchString+"(objectclass="+"ciscoCCNocConfigInfoCIS"+")";
		  searchString=searchString+"(objectclass="+"ciscoCCNocConfigInfoCES"+")";
  		  searchString=searchString+"(objectclass="+"ciscoCCNocConfigInfoDN"+")";
  		  searchString=searchString+"(objectclass="+"ciscoCCNocConfigInfoBlob"+")";
          searchString=searchString+")";

          // A non-blank name is trimmed and added as a cn condition; a null or blank name lists
          // all config entries under the base.
          if (NodeName != null){
          	NodeName = NodeName.trim();
          	if (NodeName.length()!=0)
          		searchString = "(&"+searchString+"("+"cn"+"="+escapeFilterValue(NodeName)+"))";
          }

    	  constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);

          nTry=0;
          okDone=false;
		  while ((okDone==false)  && (nTry<MAX_TRIES))
		  {
			try{
				results = ctx.search(searchBase, searchString,
						 			 constraints);
				okDone=true;
			}
			catch(CommunicationException e)
			{
				makeConnection();
				nTry++;
			}
	      }
          if (nTry<MAX_TRIES)
          {
    		// Records are keyed by node name, so a second match with the same key replaces the
    		// first in ht while rc still counts both.
    		while ((results != null) && results.hasMore())
    		{
    	    	SearchResult sr = (SearchResult) results.next();
    	    	Attributes attrs1= sr.getAttributes();
    			// The first recognized objectClass value picks the value attribute; "top" and
    			// other unknown values are skipped.
    			Attr = attrs1.get("objectClass");
    			objectclass="";
    			if (Attr != null)
    			{
    				NamingEnumeration ne = Attr.getAll();
    				// get objectclass 
    				while ((ne!= null) && ne.hasMore()){
    					objectclass= (String)ne.next();
						if (objectclass == null || objectclass.length()<=0)
							continue;
						attr = "";
    		    	    if (objectclass.compareTo("ciscoCCNocConfigInfoInt")==0)
    	    				attr = "ciscoCCNatConfigInfoIntValueMulti";
    		    	    else if (objectclass.compareTo("ciscoCCNocConfigInfoCIS")==0)
    		    	    	attr = "ciscoCCNatConfigInfoCISValueMulti";
    		    	    else if (objectclass.compareTo("ciscoCCNocConfigInfoCES")==0)
    		    	    	attr = "ciscoCCNatConfigInfoCESValueMulti";
    		    	    else if (objectclass.compareTo("ciscoCCNocConfigInfoDN")==0)
    		    	    	attr = "ciscoCCNatConfigInfoDNValue";
    		    	    else if (objectclass.compareTo("ciscoCCNocConfigInfoBlob")==0)
    		    	    	attr = "ciscoCCNatConfigInfoBlobValue";
						else continue;
	
    					if ((attr != null && attr.length()>0)) 
    						break;
    			    }
					ne.close();
    	 	    	// With a name given, every result is keyed by that name; otherwise the first
    	 	    	// cn value is the key and entries without a usable cn are skipped.
    	 	    	if (attr != null && attr.length()>0){
						if (NodeName != null && NodeName.length()!=0)
							nodename1=NodeName;
						else{
    	 	    			Attr1= attrs1.get("cn");
    	 	    			if (Attr1 != null){
    		 	     			ne = Attr1.getAll();
    		 	    			if ((ne != null) && ne.hasMore()){
    	   	 	    			nodename1= (String)ne.next();
    		 	    				if ((nodename1==null) || (nodename1.length()<=0))
    		 	    					continue;
   								} else {
									ne.close();
									continue;
								}
    					    }
							else continue;
						}
						ne.close();
    					ne = null;
						// Entries without their type's value attribute are skipped and not
						// counted.
						Attr= attrs1.get(attr);
    			    	if (Attr != null)
    			    	{
    		    			if ((attr.compareTo("ciscoCCNatConfigInfoCISValueMulti")==0) ||
    		    			    (attr.compareTo("ciscoCCNatConfigInfoCESValueMulti")==0) ||
    		    			    (attr.compareTo("ciscoCCNatConfigInfoDNValue")==0)){
								int nCount = 0; 
								// Room for every value and at least MAX_MULTIVALUE_SIZE slots, so
								// 25 stored values get 25 slots and 3 get 20; empty strings are
								// dropped, so the filled slots come first.
								tmpList = new String[Math.max(MAX_MULTIVALUE_SIZE, Attr.size())];
    		    				NamingEnumeration p1 = Attr.getAll();
	    						for (nCount=0; p1 != null && p1.hasMore();){
        							ss = (String)p1.next();
									if (ss.length()>0){
										tmpList[nCount]  = ss;
										nCount++;
									}
    		    				}  
    		    				// tmpList is made for each entry, with room for all its values and
    		    				// at least MAX_MULTIVALUE_SIZE slots; slots past the values just read
    		    				// are null.
    		    				for (int i2 = nCount; i2 < MAX_MULTIVALUE_SIZE; i2++)
    		    					tmpList[i2] = null;
		    					p1.close();
         						p1 = null;
								nCount=0;
								rc++;
								ht.put(nodename1,
								new DirConfigParamRecord(attr, tmpList, null, null));
	        		    	} else if (attr.compareTo("ciscoCCNatConfigInfoIntValueMulti")==0){
								int nCount = 0;
								// Sized like the string array; each value is parsed with
								// Integer.decode, so "0x10" becomes 16 and "010" becomes 8, while
								// non-numeric text throws and is rethrown.
								tmpInt = new Integer[Math.max(MAX_MULTIVALUE_SIZE, Attr.size())];
    	    		    		NamingEnumeration ne1 = Attr.getAll();
								for (nCount=0; ne1 != null && ne1.hasMore();){
	    		        			ss = (String)ne1.next();
									if (ss.length()>0){
										tmpInt[nCount] = Integer.decode(ss);
										nCount++;
									}
    				    		}  
							for (int i2 = nCount; i2 < MAX_MULTIVALUE_SIZE; i2++)
								tmpInt[i2] = null;
							nCount=0;
			    			ne1.close();
         					ne1 = null;
    	    	 			rc++;
								ht.put(nodename1,
							new DirConfigParamRecord(attr, null , tmpInt, null));
    	    				}
    	    				else if (attr.compareTo("ciscoCCNatConfigInfoBlobValue")==0){
    	    					// Only the first value is read, and the binary environment setting
    	    					// makes it a byte[]; an empty blob is stored as null.
    	    					NamingEnumeration ne1 = Attr.getAll();
    	    					tmpBlob = null;
								if ((ne1 != null) &&(ne1.hasMore())){
			    	    			byte[] blob = (byte[])ne1.next(); 
									if (blob.length>0)
										tmpBlob = blob;
    								ne1.close();
								}
								ne1 = null;
			    	    		rc++;
								ht.put(nodename1,
							new DirConfigParamRecord(attr, null, null, tmpBlob));
    						}
    					}
    				}
    			}
    		}
    		results.close();
       }
          else
          { // can't search the directory
              trace.errorTrace("Fail to conenct to directory");
              trace.infoTraceExit("getConfigParam");
              return EXCEPTION_ERR;
          }
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		trace.exceptionTrace(e);
    		trace.infoTraceError("getConfigParam");	
       		throw e; 
    	} 	
		trace.infoTraceExit("getConfigParam");
		// rc counts from -1, so the number of entries found is rc+1
		return (rc >= 0 ? rc + 1 : rc);
    }

	/**
	*Update a string attribute in a Directory entry. CES and CIS use this 
	*routine.
	*@param nodeName is the name of the node
	*@param value is the string attribute to be updated
	*@param searchbase is the searching base in Directory Tree
	*/
    public int updateConfigInfoCES(String nodeName, String[] value, String searchbase)
       throws Exception {
    // Writes CES strings for node nodeName; returns the count of non-empty strings written, 0 when
    // the attribute was removed or unchanged, or a negative code.
    int rc=-1;

    trace.infoTraceEnter("updateConfigInfoCES");	

    try {
        if (checkNodename(nodeName)==false){
	    trace.infoTraceExit("updateConfigInfoCES");	
            return COMMONNAME_ERR;
        }
		searchBase = setSearchBase(searchbase);
		if (searchBase.length()==0){
			trace.infoTraceExit("updateConfigInfoCES");	
			return (SEARCHBASE_ERR);
		}
		// The string slot is used, and null or empty elements of value are dropped by
		// updateConfigInfo.
		rc = updateConfigInfo("ciscoCCNocConfigInfoCES", 
					  "ciscoCCNatConfigInfoCESValueMulti",
					  nodeName, 
			          value,
					  null,
					  null);
	}
	catch (Exception e) { 
		e.printStackTrace();
		trace.exceptionTrace(e);
		trace.infoTraceError("updateConfigInfoCES");	
   		throw e; 
	}

	trace.infoTraceExit("updateConfigInfoCES");	
	return(rc);
  }

	/**
	*Update a string attribute in a Directory entry. CES and CIS use this 
	*routine.
	*@param nodeName is the name of the node
	*@param value is the string attribute to be updated
	*@param searchbase is the searching base in Directory Tree
	*/
    public int updateConfigInfoCIS(String nodeName, String[] value, String searchbase)
       throws Exception {
    // Same flow as updateConfigInfoCES, but writes the CIS type and attribute.
    int rc=-1;

    trace.infoTraceEnter("updateConfigInfoCIS");	

    try {
        if (checkNodename(nodeName)==false){
	    trace.infoTraceExit("updateConfigInfoCIS");	
            return COMMONNAME_ERR;
        }
		searchBase = setSearchBase(searchbase);
		if (searchBase.length()==0){
			trace.infoTraceExit("updateConfigInfoCIS");	
			return (SEARCHBASE_ERR);
		}
		rc = updateConfigInfo("ciscoCCNocConfigInfoCIS", 
					  "ciscoCCNatConfigInfoCISValueMulti",
					  nodeName, 
			          value,
					  null,
					  null);
	}
	catch (Exception e) { 
		e.printStackTrace();
		trace.exceptionTrace(e);
		trace.infoTraceError("updateConfigInfoCIS");	
   		throw e; 
	}

	trace.infoTraceExit("updateConfigInfoCIS");	
	return(rc);
  }

	/**
	*Update a DN string attribute in a Directory entry. 
	*@param nodeName is the name of the node
	*@param value is the string attribute to be updated
	*@param searchbase is the searching base in Directory Tree
	*/
    public int updateConfigInfoDN(String nodeName, String[] value, String searchbase)
       throws Exception {
		// Keeps only the DNs in value that exist in the directory, then writes them as the node's
		// DN attribute. It returns the count written, -1 for a null array, or the usual negative
		// codes.
		trace.infoTraceEnter("updateConfigInfoDN");
		int rc=-1;
		NamingEnumeration results=null;
		String value1[] = new String[MAX_MULTIVALUE_SIZE];
		String request="";

		try {
			// The search base is checked before the node name here, the reverse of the other
			// update methods.
			searchBase = setSearchBase(searchbase);
			if (searchBase.length()==0){
				trace.infoTraceExit("updateConfigInfoDN");	
				return (SEARCHBASE_ERR);
			}
			if (checkNodename(nodeName)==false){	
				trace.infoTraceExit("updateConfigInfoDN");
				return COMMONNAME_ERR;
		}

		// A null array is refused, but an array with no valid DNs gets through and removes an
		// existing attribute.
		if (value == null) {
			trace.errorTrace("DN value can't be empty.");
			trace.infoTraceExit("updateConfigInfoDN");
			return rc;
		} else {
			SearchControls constraints = new SearchControls();
			constraints.setReturningAttributes(null);

			// check if each DN exists
			//
			int ii; 

			// Results fill value1 in input order; it has MAX_MULTIVALUE_SIZE slots, so more than
			// 20 existing DNs overflow it and the exception is rethrown.
			int nn = Array.getLength(value);
			int jj = 0;
			int dnpos = 0;
			String cn=null;
			String pcn=null;

			for ( ii = 0; ii < nn; ii++){
				cn = null;
				pcn = null;
				if (value[ii] != null){
					String str0 = value[ii].trim();
					if (str0.length() > 0){
						// Entries without a comma after the first character are dropped without a
						// lookup: "ou=a,o=b" is checked, while "ou=a" and ",x" are not.
						jj = str0.indexOf(",");
						if (jj > 0){
							cn = str0.substring(0,jj);
							pcn = str0.substring(jj+1);
							// try to find if the DN exist
							constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
							boolean okDone=false;
							int nTry=0;
							while ((okDone==false)  && (nTry<MAX_TRIES))
							{
								try{
									// Built inside the try so that a malformed RDN is caught by
									// the generic handler below and not thrown out of the method.
									request=rdnFilter(cn);
									results = ctx.search(pcn, request,constraints);
									okDone=true;
								}
								catch(CommunicationException e)
								{
									makeConnection();
									nTry++;
								}
								catch(Exception ne){
									// -1 marks a failed entry without a communication fault; it
									// passes the nTry < MAX_TRIES test and is then skipped by the
									// nTry != -1 check.
									nTry = -1;
									
									break;
								}
							}
							if (nTry< MAX_TRIES)
							{
								if (nTry != -1 && results != null && results.hasMore()){
									results.close();
									// Existing DNs are kept trimmed but otherwise as given, for
									// example " ou=a,o=b " is stored as "ou=a,o=b".
									value1[dnpos] = str0;
									dnpos++;
								}
							} else
								// can't connect to Directory server
								{
									trace.errorTrace("Fail to conenct to directory");
									trace.infoTraceExit("updateConfigInfoDN");
                            		return EXCEPTION_ERR;
								}
						}
					}
				}
			}
			// The unused null slots of value1 are dropped by updateConfigInfo, so only verified
			// DNs are written.
			rc = updateConfigInfo("ciscoCCNocConfigInfoDN", 
								"ciscoCCNatConfigInfoDNValue", 
								nodeName, 
								value1, 
								null, 
								null);
		}
	}
	catch (Exception e) { 
		e.printStackTrace();
		trace.exceptionTrace(e);
		trace.infoTraceError("updateConfigInfoDN");	
   		throw e; 
	}

	trace.infoTraceExit("updateConfigInfoDN");	
	return(rc);
	}

}
