package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

 /**
  * Directory operations over a JNDI DirContext. Most lookups wrap the call in the same retry loop,
  * bounded by MAX_TRIES, that repeats only on CommunicationException; other naming errors leave
  * the loop at once.
  */
 public class DirUser_2 implements ARTInterface,
ManagerAssistantDirectoryInterface 
{

    private String baseFilter,uidAttrName,photoAttrName;

    private DirContext ctx = null;
    private DirConfigInfo config;
    

    public static TraceModuleImpl trace;
    /**
     * Bounds the retry loops. With 3 a call is tried up to 4 times, makeConnection runs after each
     * of the first 3 failures, and Sleep runs before the 2nd and 3rd of those. A 4th failure
     * leaves count at 4, so the count > MAX_TRIES check throws.
     */
    private static int MAX_TRIES = 3;
    /**
     * When true, getPhoto searches through searchInternal with a cookie vector instead of
     * ctx.search.
     */
    private boolean pageControlSupported = false;


/**
 * Returns the photo bytes of the first entry under the user base that matches baseFilter and the
 * handle's user id. Returns null when nothing matches or that entry has no photo attribute. Any
 * failure, including running out of retries, becomes OperationError -5090.
 */
public byte[] getPhoto(UserHandle userHandle) throws OperationError
  {
    trace.infoTraceEnter("getPhoto");

    String userid = userHandle.getUserId();
    String userdn = userHandle.getUserDN();
    // Both id and DN must be present and not blank, even though only the id is used in the filter.
    if(userid == null || userdn == null)
       throw new OperationError(-5001, "Invalid UserHandle");
    if ((userid.trim().length() == 0) || (userdn.trim().length() == 0))
       throw new OperationError(-5001, "Malformed UserHandle");


    NamingEnumeration results=null;

    String filter="";
    StringBuffer filterSb = null;
    NamingEnumeration[] resultsArray = null;
    String[] filterArray= null;
    Vector combinedFilters = null;
    int combinedCount=0;
    Vector cookies = new Vector();

    try
       {
          SearchControls userSearchControls = new SearchControls();
          String retAttribs[] ={photoAttrName};
          userSearchControls.setReturningAttributes(retAttribs);



          // A limit of 0 or less leaves the SearchControls default of no count limit.
          if(DirConfigInfo.max_search_entries > 0)
             userSearchControls.setCountLimit((long)DirConfigInfo.max_search_entries);

          // The user id is escaped so that characters such as '*' or ')' are matched literally and
          // cannot change the filter.
          filter = "(&"+baseFilter+"("+uidAttrName+"="+escapeFilter(userHandle.getUserId())+"))";
          trace.infoTraceEnter("Main Filter "+filter);

          userSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);


          boolean success = false;
          int count = 0;

          // count starts at 0 and the test is <=, so the search runs up to MAX_TRIES + 1 times.
          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     if(pageControlSupported == false)
                        results = ctx.search(config.getUserBase(), filter, userSearchControls);
                     else
                        results = searchInternal(config.getUserBase(), filter, userSearchControls,cookies);

                     success =true;

                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           // The first reconnect happens at once; only later ones wait first.
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.errorTrace("Could not connect to LDAP Server\n");
               JNDIException jne = new LoadException().throwLoadedException("-1101");
               jne.fillInStackTrace();
               throw jne;
            }

          boolean isLastPage = false;
          // searchInternal puts a Boolean at index 0 of the cookie vector; the plain search path
          // leaves it empty.
          if( cookies.size() > 0)
             isLastPage = ((Boolean)cookies.elementAt(0)).booleanValue();





          if ((results != null)&&(results.hasMore()))
             {
                // Only the first match is read, so a duplicate user id in the directory returns
                // whichever entry the server sends first.
                SearchResult entry = (SearchResult) results.next();

                Attributes resAttribs = entry.getAttributes();

                Attribute userIdAttr = resAttribs.get(photoAttrName);

                if (userIdAttr != null)
                   {
                      return (byte[])userIdAttr.get();
                   }
             }

          results.close();

       } catch (Exception e)
       {
          trace.infoTraceError("getPhoto");
          e.printStackTrace();
          trace.exceptionTrace(e);
          throw new OperationError(-5090,
                                   "getPhoto failed ");
       }


    trace.infoTraceExit("getPhoto");
    return null;
  } //end of method




 /**
  * Deletes dn and everything below it, depth-first. Children must go before their parent because
  * the directory will not remove an entry that still has children. If an entry is already gone,
  * NameNotFoundException is logged and swallowed. Any other error is logged and rethrown.
  */
 private void recursiveDel(String dn) throws Exception
  {
    trace.infoTraceEnter("recursiveDel: DN = " +dn);

    NamingEnumeration enumchild = null;

    try
       {
          boolean success = false;
          int count = 0;
          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     enumchild = ctx.list(dn);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.errorTrace("Could not connect to LDAP Server\n");
               JNDIException jne = new LoadException().throwLoadedException("-1101");
               jne.fillInStackTrace();
               throw jne;
            }




          while (enumchild.hasMore())
             {
                NameClassPair nextchild = (NameClassPair) enumchild.next();

                // Builds the child DN from its escaped relative name plus the parent DN, e.g.
                // "cn=x" under "ou=a,o=b" gives "cn=x,ou=a,o=b".
                String ndnpair = escapeJNDI(processName(nextchild.getName()))+","+dn;
                recursiveDel(ndnpair);
          }

          //delete it

          trace.infoTrace("Deleting... "+dn);


          // The list loop above used these counters, so they are reset before the delete gets its
          // own full set of retries.
          success = false;
          count = 0;

          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     ctx.destroySubcontext(dn);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.errorTrace("Could not connect to LDAP Server\n");
               JNDIException jne = new LoadException().throwLoadedException("-1101");
               jne.fillInStackTrace();
               throw jne;
            }

          trace.infoTraceExit("recursiveDel");

    } catch (NameNotFoundException nnfe)
       {
          // already deleted;
          trace.errorTrace("NameNotFoundException: DN is" + dn);
          trace.exceptionTrace(nnfe);
       } catch (Exception e1)
       {
          trace.errorTrace("Exception: DN is" + dn);
          trace.exceptionTrace(e1);
          trace.infoTraceExit("recursiveDel");
          throw e1;
    }

  } //end of method


    /**
     * Updates a user. Expected attributes to update are passed in a
     * hash table. Delegates to updateUser.
     */
    public int updateUserNew(String oldUserInfo,String newUserInfo,Hashtable attrs) throws Exception
    {
       return updateUser(oldUserInfo,newUserInfo,attrs);
    }


/**
 * True when at least one ciscoocUserProfile under ccnBase names this user's DN in
 * ciscoCCNatAdminAssistant. A PartialResultException counts as not an assistant rather than an
 * error.
 */
public boolean isMAAssistant(UserHandle userHandle) throws OperationError
   {
     trace.infoTraceEnter("isMAAssistant");

    String userid = userHandle.getUserId();
    String userdn = userHandle.getUserDN();
    if(userid == null || userdn == null)
       throw new OperationError(-5001, "Invalid UserHandle");
    if ((userid.trim().length() == 0) || (userdn.trim().length() == 0))
       throw new OperationError(-5001, "Malformed UserHandle");


    String filter="";




    NamingEnumeration results=null;

    try
       {
          SearchControls appSearchControls = new SearchControls();

          String [] retAttrs = new String[] {"ciscoCCNatAdminAssistant"};
          appSearchControls.setReturningAttributes(retAttrs);

          // The DN is escaped, and the string is closed by the append that follows.
          String filterUid = new StringBuffer().append("(&(").append( "(").append("ciscoCCNatAdminAssistant")
          .append("=").append( escapeFilter(userHandle.getUserDN())).append(")").toString();

          filter = new StringBuffer( ).append( filterUid).append( ")(objectclass=")
          .append( "ciscoocUserProfile")
          .append( "))").toString();



          appSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
          boolean success = false;
          int count = 0;

          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     System.out.println("ccnBase = " +DirConfigInfo.ccnBase);

                     results = ctx.search(DirConfigInfo.ccnBase, filter, appSearchControls);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.infoTraceError("getApplicationProfileDN");
               JNDIException jne = new LoadException().throwLoadedException("Could not reconnect to server maximum number of tries exceeded");
               jne.fillInStackTrace();
               throw jne;
            }


          if ((results != null) &&(results.hasMore()))
          	  {
          	   trace.infoTraceExit("isMAAssistant true");
          	  return true;
          	  }
          	  else
          	  {
          	  trace.infoTraceExit("isMAAssistant false");
          	  return false;
          	  }



    }
    catch(PartialResultException e)
    {
    	 trace.infoTraceError("isMAManager");
         e.printStackTrace();
         trace.exceptionTrace(e);
         return false;
    }
    catch (Exception e)
     {
       trace.infoTraceError("isMAAssistant Error");
       e.printStackTrace();
       trace.exceptionTrace(e);
       throw new OperationError(-5060,
                                "isMAAssistant failed ");
     }



}




/**
 * Takes the user off the assistant list of every manager it serves, then removes its application
 * profile. Managers are updated one by one, so a failure part way leaves the earlier managers
 * already changed. Every error is reported as OperationError -5110.
 */
public void removeMAAssistant(UserHandle userHandle, String applicationID) throws OperationError
   {
    trace.infoTraceEnter("removeMAAssistant"
                         +" AssistantId "+ userHandle.getUserId()
                         +" ApplicationID "+ applicationID
                        );

         String userid = userHandle.getUserId();
         String userdn = userHandle.getUserDN();
         if(userid == null || userdn ==null)
            throw new OperationError(-5001, "Invalid UserHandle");
         if ((userid.trim().length() == 0) || (userdn.trim().length() == 0))
            throw new OperationError(-5001, "Malformed UserHandle");


    try
         {

         Vector maList = getMAManager(userHandle);
         UserHandle handle = null;
         Enumeration eList = maList.elements();

         while(eList.hasMoreElements())
         {
         handle = (UserHandle) eList.nextElement();


         Vector assVec = getMAAssistant(handle);

         UserHandle thandle = null;
         Enumeration eList1 = assVec.elements();

         while(eList1.hasMoreElements())
         {
         thandle = (UserHandle) eList1.nextElement();
         // Only the first case-insensitive id match is removed, and the list is written back even
         // when nothing matched.
         if(thandle.getUserId().equalsIgnoreCase(userHandle.getUserId()) )
           {
             assVec.removeElement(thandle);
             break;
           }
          }
         updateMAAssistant(handle,assVec);

         }


         // Check whether we can delete this profile or not


         String appDN = removeMAApplicationProfile(userHandle.getUserId(), applicationID);
         trace.infoTrace("Application Profile getting deleted "+appDN);

           // The recursive delete runs only when the profile DN, compared in lower case, contains
           // ciscoBase, "ou=ccn" and "ou=ma". This keeps the subtree delete inside those
           // containers.
           if((appDN!= null)&&(appDN.length()>2))
                {
                        String appDN1 = appDN.toLowerCase();
                        appDN1.trim();

                        if (appDN1.indexOf(DirConfigInfo.ciscoBase.toLowerCase()) >=0 )
                            {
                                    if(appDN1.indexOf("ou=ccn") >=0 )
                                    {
                                             if(appDN1.indexOf("ou="+"MA".toLowerCase()) >=0 )
                                             {
                                                        trace.infoTrace("Calling Recursive Delete ....");
                                                        recursiveDel(escapeJNDI(appDN));
                                                          trace.infoTrace("Recursive Delete sucessful....");
                                             }
                                      }
                            }

                }







         }
         catch (Exception e)
         {
         trace.infoTraceError("removeMAAssistant");
         e.printStackTrace();
         trace.exceptionTrace(e);
         throw new OperationError(-5110,
         "removeMAAssistant failed ");
         }

         trace.infoTraceExit("removeMAAssistant");



         }







/**
 * Null or blank input is returned unchanged. Otherwise attribute-value escaping is applied first
 * and JNDI name escaping second.
 */
public String escapeDN(String dn)
   {
    if((dn != null) && (!dn.trim().equals("")))
       return escapeJNDI(escapeDNAttr(new String(dn)));
    else return dn;
  }



/**
 * Returns ciscoatUserProfileString if the first matching user has it, else ciscoatUserProfile.
 * When neither is found it throws OperationError -5000. Search failures are rethrown as a
 * JNDIException.
 */
private String getUserProfileDNFromUserId(String uid) throws Exception
  {

    trace.infoTraceEnter("getUserProfileDNFromUserId ");

    NamingEnumeration results=null;
    String filter = "";
    String profileDN = "";
    String profileNonDN = null;
    String profileString=null;
    Vector ret = null;
    String element =null;

    try
       {
          SearchControls userSearchControls = new SearchControls();

          String [] retAttrs = new String[] {"ciscoatUserProfileString"};
          userSearchControls.setReturningAttributes(retAttrs);
          filter = "(&" + "(objectclass=" + DirConfigInfo.userObjectClass + ")" + "(" +uidAttrName +"=" +escapeFilter(uid) + "))";
          userSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);



          boolean success = false;
          int count = 0;

          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     results = ctx.search(config.getUserBase(), filter, userSearchControls);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.infoTraceError("getUserProfileDNFromUserId");
               JNDIException jne = new LoadException().throwLoadedException("Could not reconnect to server maximum number of tries exceeded");
               jne.fillInStackTrace();
               throw jne;
            }




          if ((results != null)&&(results.hasMore()))
             {
                SearchResult sr = (SearchResult)results.next();
                Attributes attributes = sr.getAttributes();

                Attribute myattrDN = attributes.get("ciscoatUserProfileString");
                Attribute myattrNonDN = attributes.get("ciscoatUserProfile");

                if (myattrDN != null)
                   profileString = (String)(myattrDN.get());

                if (myattrNonDN != null)
                   profileNonDN = (String)(myattrNonDN.get());
             }


        }
       catch (Exception e)
       {
          trace.infoTraceError("getUserProfileDNFromUserId");
          e.printStackTrace();
          trace.exceptionTrace(e);
          JNDIException jne =
              new LoadException().
              throwLoadedException("Unable to read the User from directory");
          jne.fillInStackTrace();
          throw jne;
    }

    trace.infoTraceExit("getUserProfileDNFromUserId");

    // The string form wins when both attributes are present.
    if (profileString != null)
        return profileString;

    else if   (profileNonDN != null)
        return profileNonDN;

    else
       throw new OperationError(-5000,"Error getting the profile\n");

  }



  /**
   * <P>get list of all UserIDs
   * @return Vector of user ids
   */

  public Vector getUserID() throws OperationError
  {
    return getUserIds(null);
  }

  public void setUserBase(String newUserBase)
  {
    config.setUserBase(newUserBase);
  }

  /**
   * <P>Get a list of telephone numbers of users.
   * <P>
   * @param managerUID Manager, this method will return phone numbers
   * of all users whose manager it is.
   * <P>Returns empty vector when no phone numbers are found.
   */

  public Vector getTelephoneNumbersForAllUsers(String managerUID) throws OperationError
  {
    trace.infoTraceEnter("getTelephoneNumbersForAllUsers");

    NamingEnumeration results = null;
    String filter = "";
    SearchControls userSearchControls = null;
    Attributes userAttribs = null;
    Attribute userAttr = null;
    NamingEnumeration ae = null;
    String utn = "";
    Attribute tempAttr = null;
    Vector  teleNumVector = new Vector();

    if(managerUID == null || managerUID.equals(""))
    	throw new OperationError(300,
  			   "Not supported");

  try
     {
         userSearchControls = new SearchControls();

         String[] retAttrs = new String[]{"telephoneNumber"};

         userSearchControls.setReturningAttributes(retAttrs);
         if(managerUID != null &&(managerUID.length() > 0))
           {
              filter = filter+"(&"+baseFilter;
              // Manager holds a DN, so the manager's user id is first resolved to its DN and then
              // escaped.
              filter = filter+"("+"Manager"+"="+escapeFilter(getDNForUserId(managerUID))+"))";
           }

        userSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        results = ctx.search(config.getUserBase(), filter, userSearchControls);
        while ((results != null) && (results.hasMore()))
           {
              SearchResult resEntry = (SearchResult) results.next();
              // Entries without attributes or without a telephone number are skipped, not added as
              // null.
              if(resEntry == null) continue;
              userAttribs = resEntry.getAttributes();
              if(userAttribs == null) continue;
              userAttr = userAttribs.get("telephoneNumber");
              if(userAttr == null) continue;
              utn = (String) userAttr.get();
              teleNumVector.addElement(utn);

        } //end of while loop
        results.close();
     }
   catch (Exception e)
    {
      e.printStackTrace();
      trace.errorTrace("User Base = "+config.getUserBase() + " Filter =" + filter);
      trace.exceptionTrace(e);
      trace.infoTraceError("getTelephoneNumbersForAllUsers");
      return teleNumVector;
    }

  trace.infoTraceExit("getTelephoneNumbersForAllUsers");
  return teleNumVector;

}

/**
   * <P>Get the managers of each of the given assistants.
   * <P> Returns a hashtable of the following form
   * <P> key      = the assistant's UserHandle
   * <P> value    = a Vector of the managers' UserHandles.
   * @param assistantIDs Vector of assistant UserHandles.
   * @return Hashtable of managers keyed on assistant.
   */
  public Hashtable getAllMAManagers(Vector assistantIDs)
      throws OperationError
  {
    trace.infoTraceEnter("getAllMAManagers");
    if (assistantIDs == null)
       {
          throw new OperationError(-5003,
                                   "Null Vector not allowed for Operation");
       }

     NamingEnumeration results=null;

     String filter="";
     Vector ret = new Vector();
     Hashtable hm = new Hashtable();

     Vector myresult = new Vector();
     String dn ="";


    try
       {
          SearchControls appSearchControls = new SearchControls();

          String [] retAttrs = new String[] {"ciscoCCNatAdminAssistant", "ciscoatProfileOwner"};
          appSearchControls.setReturningAttributes(retAttrs);


          String profileDN="";

          Enumeration assistantId;

          for (assistantId = assistantIDs.elements();
               assistantId.hasMoreElements(); )
               {

              // A fresh Vector for each assistant, so managers found for one assistant never end
              // up under another.
              myresult = new Vector();
              UserHandle userHandle = (UserHandle) assistantId.nextElement();

              String userdn = userHandle.getUserDN();

          // For each assistantId get the manager from the user profile owner
           String filterUid = new StringBuffer().append("(&(").append( "(").append("ciscoCCNatAdminAssistant")
          .append("=").append( escapeFilter(userdn)).append(")").toString();

          filter = new StringBuffer( ).append( filterUid).append( ")(objectclass=")
          .append( "ciscoocUserProfile")
          .append( "))").toString();



          appSearchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
          boolean success = false;
          int count = 0;

          while(!success && count <= MAX_TRIES)
            {

               try
                  {
                     results = ctx.search(DirConfigInfo.ccnBase, filter, appSearchControls);
                     success =true;
                  }
               catch (CommunicationException e)
                  {
                     if(count < MAX_TRIES)
                        {
                           if(count > 0) Sleep();
                           makeConnection();
                        }
                     count++;
                  }

            }
          if(count>MAX_TRIES)
            {
               trace.infoTraceError("getAllMAManagers");
               JNDIException jne = new LoadException().throwLoadedException("Could not reconnect to server maximum number of tries exceeded");
               jne.fillInStackTrace();
               throw jne;
            }


           dn = new String("");

           while ((results != null) &&(results.hasMore()))
             {
               SearchResult entry = (SearchResult) results.next();
               dn = processName(entry.getName());

               Attributes resAttribs = entry.getAttributes();

               Attribute profileAttr = resAttribs.get("ciscoatProfileOwner");

              if (profileAttr == null)
               {
                 trace.infoTrace("Owner attribute is not defined for User Profile " +dn);
                 continue;
               }

               // The owner is stored as a user id and turned into a DN so that each handle carries
               // both.
               String x = (String) profileAttr.get();
               String y = getDNForUserId(x);

               UserHandle handle = null;
               handle = new UserHandle(x,y);
               myresult.addElement(handle);

            } // ends while loop

              hm.put(userHandle, myresult);

        }// ends outer loop


      }
   catch ( Exception e )
      {
        trace.infoTraceError("getAllMAManagers");
        e.printStackTrace();
        trace.exceptionTrace(e);
         throw new OperationError(-5050,
                                  "getAllMAManagers failed ");
      }


    trace.infoTraceExit("getAllMAManagers ");
    return hm;

  }


/**
 * Maps a string to telephone keypad digits, ignoring case. Digits are kept as they are, and any
 * other character is dropped, e.g. "John-7" gives "56467". Empty input gives "".
 */
private String getMapping(String key)
  {
    trace.infoTraceEnter("getMapping");
    String ret = "";
    key = key.toLowerCase();
    while (key.length() > 0)
       {
          switch (key.charAt(0))
             {
                case '0':
                   ret = ret + "0";
                   break;
                case '1':
                   ret = ret + "1";
                   break;
                case '2':
                   ret = ret + "2";
                   break;
                case '3':
                   ret = ret + "3";
                   break;
                case '4':
                   ret = ret + "4";
                   break;
                case '5':
                   ret = ret + "5";
                   break;
                case '6':
                   ret = ret + "6";
                   break;
                case '7':
                   ret = ret + "7";
                   break;
                case '8':
                   ret = ret + "8";
                   break;
                case '9':
                   ret = ret + "9";
                   break;
                case 'a':
                case 'b':
                case 'c':
                   ret = ret + "2";
                   break;
                case 'd':
                case 'e':
                case 'f':
                   ret = ret + "3";
                   break;
                case 'g':
                case 'h':
                case 'i':
                   ret = ret + "4";
                   break;
                case 'j':
                case 'k':
                case 'l':
                   ret = ret + "5";
                   break;
                case 'm':
                case 'n':
                case 'o':
                   ret = ret + "6";
                   break;
                // p to s and w to z are four letters per key. Every other key takes three.
                case 'p':
                case 'q':
                case 'r':
                case 's':
                   ret = ret + "7";
                   break;
                case 't':
                case 'u':
                case 'v':
                   ret = ret + "8";
                   break;
                case 'w':
                case 'x':
                case 'y':
                case 'z':
                   ret = ret + "9";
                   break;
             } //end of switch
          key = key.substring(1);
       } //end of while

    trace.infoTraceExit("getMapping");
    return ret;
  } //end of method

}
