package DirUser;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Directory-backed user access that binds to the configured LDAP server when constructed, retrying
 * on communication failures, and picks attribute names for either Active Directory ("ADS") or
 * other LDAP directories.
 */
public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {

    private DirContext ctx = null;
    private DirConfigInfo config;
    private String baseFilter = null;
    private String objectClassForGroup = null;
    private String departmentAttrName = null;
    private String uidAttrName = null;
    private String photoAttrName = null;

    private Hashtable env = null;
    private boolean activeDirectory = false;
    /**
     * Shared by all instances and created by the first constructor that finds it null.
     */
    public static TraceModuleImpl trace = null;

    private boolean notificationFlag = false;

    private static int MAX_TRIES = 3;
    private LoadComClass myClass = null;
    private Object notificationObj = null;

    private boolean pageControlSupported = false;
    private static String SYSTEM_USER = "";

    private Vector vctLDAPspchars = null;
    private Vector vctJNDIspchars = null;

    /**
     * The URL index starts at -1, meaning no URL has been used yet. The constructor copies it from
     * config after each bind attempt.
     */
    private int ldapURLIndex = 0; //index for the URL
    private int currURLIndex = -1; //index of last used URL
    private int NumOfURLs = 0; //Number of URLs in vector

    public DirUser_2() throws Exception {
        try {
            int tries = 0;
            boolean connectionSuccess = false;

            if (trace == null)
                trace = new TraceModuleImpl();

            trace.infoTraceEnter("DirUser");

            ldapURLIndex = 0; //initialize to first entry
            currURLIndex = -1; //initialize the currURLIndex

            config = new DirConfigInfo();
            NumOfURLs = DirConfigInfo.ldapURLS.size();

            env = new Hashtable(5, 0.75f);
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, DirConfigInfo.dn);
            env.put(Context.SECURITY_CREDENTIALS, DirConfigInfo.passwd);
            // LDAP referrals are chased automatically rather than raised as referral exceptions.
            env.put(Context.REFERRAL, "follow");
            // Makes JNDI return this attribute as a byte array instead of a String.
            env.put("java.naming.ldap.attributes.binary", "userPassword;hash-md5");
            try {

                // establish connection to the ldap server, retrying on communication failure
                while (!connectionSuccess && tries <= MAX_TRIES) {
                    // The URL is read again on every pass so each attempt uses whatever
                    // DirConfigInfo.ldapURL holds at that moment. currURLIndex then records which
                    // configured entry that was.
                    env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
                    currURLIndex = config.currURLIndex;
                    try {
                        this.ctx = new InitialDirContext(env);

                        connectionSuccess = true;
                        trace.infoTrace("*********************\n DIRUSER CONNECTED TO " + DirConfigInfo.ldapURL + "\n**************************");
                    }
                    catch (CommunicationException ce) {
                        // There is no pause before the first retry, only before later ones. After
                        // the last failure nothing is reconnected because the loop is about to
                        // end.
                        if (tries < MAX_TRIES) {
                            if (tries > 0)
                                Sleep();

                            config.makeConnection();
                        }

                        tries++;
                    }

                }

                // The loop allows MAX_TRIES + 1 attempts, so with MAX_TRIES = 3 that is four
                // binds. Reconnecting happens only after the first three failures. Reaching this
                // line means every attempt failed, which is reported as the -1100 loaded
                // exception.
                if (tries > MAX_TRIES) {
                    trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
                    LoadException ce = new LoadException();
                    Throwable myExp = ce.throwLoadedException("-1100");
                    myExp.fillInStackTrace();
                    throw myExp;
                }

                // check whether the server supports the paged results control
                System.out.println("The URL used for connection is " + DirConfigInfo.ldapURL);
                System.out.println("The index is " + currURLIndex);
                Attributes myTestAttrs = null;
                myTestAttrs = ctx.getAttributes(DirConfigInfo.ldapURL, new String[] { "supportedcontrol" });
                Attribute testControl = myTestAttrs.get("supportedcontrol");
                Enumeration enumAttr = testControl.getAll();
                while (enumAttr.hasMoreElements()) {
                    String myOID = (String) enumAttr.nextElement();
                    // This is the OID of the LDAP simple paged results control. Seeing it among
                    // the server's supported controls switches getAllUserInfo to searchInternal.
                    if (myOID.equalsIgnoreCase("1.2.840.113556.1.4.319")) {
                        trace.infoTrace("The Paged Control is available & will be used");
                        pageControlSupported = true;
                    }

                }
            }

            catch (Exception e) {
                e.printStackTrace();
                trace.errorTrace("DN= " + DirConfigInfo.dn + " URL= " + DirConfigInfo.ldapURL);
                trace.exceptionTrace(e);
                trace.infoTraceError("DirUser");
                LoadException ce = new LoadException();
                Throwable myExp = ce.throwLoadedException("-1100");
                myExp.fillInStackTrace();
                throw myExp;
            }

            // A failure to build the notification object is not fatal. Both Error and Exception
            // only clear notificationFlag and the constructor carries on.
            try {
                myClass = new LoadComClass();
                notificationObj = myClass.retLanderexClass();
                notificationFlag = true;
            } catch (Error e1) {
                trace.errorTrace("----Warning------------Warning--------------Warning---");
                trace.errorTrace("Unable to create object for sending the notification \n");
                trace.errorTrace("----Warning------------Warning--------------Warning---");
                trace.infoTraceError("DirUser");
                notificationFlag = false;
            }

            catch (Exception e1) {
                e1.printStackTrace();
                trace.errorTrace("Unable to create object for sending the notification \n");
                trace.exceptionTrace(e1);
                trace.infoTraceError("DirUser");
                notificationFlag = false;
            }

            // For example, a userObjectClass of "person" gives "(objectclass=person)".
            baseFilter = "(objectclass=" + DirConfigInfo.userObjectClass + ")";

            if (DirConfigInfo.dirType.equalsIgnoreCase("ADS")) {
                objectClassForGroup = "group";
                departmentAttrName = "department";
                activeDirectory = true;
                photoAttrName = "thumbnailPhoto";// user photo attribute in Active Directory
            } else {
                departmentAttrName = "departmentNumber";
                objectClassForGroup = "groupOfNames";
                activeDirectory = false;
                photoAttrName = "jpegPhoto";

            }

            // With no configured search attribute, users are keyed by "mail" on non-ADS
            // directories and by "sAMAccountName" on Active Directory.
            if (DirConfigInfo.userSearchAttr == null) {

                if (!(DirConfigInfo.dirType.equalsIgnoreCase("ADS")))
                    uidAttrName = "mail";
                else
                    uidAttrName = "sAMAccountName";
            } else
                uidAttrName = DirConfigInfo.userSearchAttr;

            // This excludes entries whose Description is either of the two values. The field is
            // static, so every instance shares the same string.
            SYSTEM_USER = "(!(|(Description=ciscoPABUser)(Description=ciscoPrivateUser)))";

            trace.infoTrace("Search Attribute getting used is " + uidAttrName);

            //LDAP special Chars
            // (special character defined in LDAPv3 string representation
            // of distinguished names section : RFC2253)
            vctLDAPspchars = new Vector(10);
            vctLDAPspchars.addElement(new Character('\\'));
            vctLDAPspchars.addElement(new Character('+'));
            vctLDAPspchars.addElement(new Character('='));
            vctLDAPspchars.addElement(new Character(' '));
            vctLDAPspchars.addElement(new Character(','));
            vctLDAPspchars.addElement(new Character(';'));
            vctLDAPspchars.addElement(new Character('#'));
            vctLDAPspchars.addElement(new Character('<'));
            vctLDAPspchars.addElement(new Character('>'));
            vctLDAPspchars.addElement(new Character('\"'));
            //JNDI special Chars
            vctJNDIspchars = new Vector(4);
            vctJNDIspchars.addElement(new Character('\\'));
            vctJNDIspchars.addElement(new Character('/'));
            vctJNDIspchars.addElement(new Character('\''));
            vctJNDIspchars.addElement(new Character('\"'));

            trace.infoTraceExit("DirUser");
        } catch (Throwable undeclared$) {
            // Every throwable, including the Throwable built by throwLoadedException, leaves
            // through rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    public Hashtable createHashtable() {
        return (new java.util.Hashtable());
    }

    public void resetPassword(String pUserName, Vector pPassword) throws Exception {
        String existingPassword = null;
        String newPassword = null;

        // pPassword must hold exactly two entries: the current password at index 0 and the new,
        // encrypted password at index 1. Anything else is rejected with code 300.
        if ((pUserName == null) || (pPassword == null) || (pPassword.size() != 2)) {
            trace.errorTrace("Operation not supported: parameters passed not proper.");
            OperationError opErr = new OperationError(300, "Operation Not Supported.");
            throw opErr; //throwing OperationError Exception
        }

        existingPassword = (String) pPassword.elementAt(0);
        trace.infoTrace("Validating Existing Password  ");

        // The current password is checked before anything is written, so a wrong password never
        // reaches updateUser.
        if (!AuthenticateUserWithPassword(pUserName, existingPassword)) {
            trace.errorTrace("Existing pwd not correct");
            // throwing OperationError
            OperationError opErr = new OperationError(1004, "Authentication Failed: Existing passsword not correct.");
            throw opErr;
        }

        // the new password arrives encrypted
        newPassword = (String) pPassword.elementAt(1);
        newPassword = config.decryptPassword(newPassword);

        trace.infoTrace("Updating the password ");

        // A -1 result from updateUser means the write failed, which is reported as code 2100.
        if (this.updateUser(pUserName, newPassword, null) == -1) {
            trace.errorTrace("Updating the Password failed");
            // throwing OperationError
            OperationError opErr = new OperationError(2100, "Updation of password failed.");
            throw opErr;
        }
        trace.infoTraceExit("resetPassword");
    }

    public Vector getAllUserInfo() throws Exception
    {
        try {
            trace.infoTraceEnter("getAllUserInfo");

            NamingEnumeration users = null;

            String lastName = "";
            String firstName = "";
            String userId = "";
            String commonName = "";
            String extension = "";
            String manager = "";
            String Department = "";
            Object recUserInfoObj = null;
            Vector vctUserInfo = new Vector();
            int sizeLimitFlag = 0;
            Vector cookie = new Vector();
            boolean exceedDsSizeLimit = false;

            try {
                SearchControls constraints = new SearchControls();
                String[] attrIDs = new String[10];
                attrIDs[0] = uidAttrName;
                attrIDs[1] = "cn";
                attrIDs[2] = "givenName";
                attrIDs[3] = "middleName";
                attrIDs[4] = "sn";
                attrIDs[5] = "telephoneNumber";
                attrIDs[6] = "Manager";
                attrIDs[7] = "ciscoatUserProfileString";
                attrIDs[8] = departmentAttrName;
                attrIDs[9] = "ciscoatUserProfile";
                constraints.setReturningAttributes(attrIDs);

                // A limit of 0 or less leaves the SearchControls default, which places no count
                // limit on the search.
                if (DirConfigInfo.max_search_entries > 0) {
                    constraints.setCountLimit(DirConfigInfo.max_search_entries);
                }

                // all non-system users of the configured object class
                String filter = "(&" + SYSTEM_USER;

                filter += baseFilter + ")";

                constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

                int tries = 0;
                boolean connectionSuccess = false;
                // retry the search on directory connection failures
                while (!connectionSuccess && tries <= MAX_TRIES) {
                    try {
                        if (!pageControlSupported)
                        {
                            users = ctx.search(config.getUserBase(), filter, constraints);
                        } else {
                            users = searchInternal(config.getUserBase(), filter, constraints, cookie);
                        }

                        connectionSuccess = true;
                    } catch (CommunicationException ce) {
                        if (tries < MAX_TRIES) {
                            if (tries > 0)
                                Sleep();

                            makeConnection();
                        }

                        tries++;
                    }
                }
                if (tries > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    LoadException ce = new LoadException();
                    Throwable myExp = ce.throwLoadedException("-1101");
                    myExp.fillInStackTrace();
                    throw myExp;
                }
                // the paged search reports in the first element whether the size limit was exceeded
                if (cookie.size() > 0) {
                    Boolean exceededSizeAttr = (Boolean) cookie.elementAt(0);
                    exceedDsSizeLimit = exceededSizeAttr.booleanValue();
                }
                try {
                    while ((!(sizeLimitFlag != 0)) && (users != null) && (users.hasMore())) {
                        SearchResult sr = (SearchResult) users.next();

                        Attributes attrs1 = sr.getAttributes();

                        recUserInfoObj = null;

                        Attribute userAttr = attrs1.get(uidAttrName);

                        // Entries without the user id attribute or a cn are left out of the
                        // result.
                        if (userAttr == null)
                            continue;

                        // Only the first value of a multi-valued attribute is used.
                        userId = (String) userAttr.get();

                        Attribute cn = attrs1.get("cn");
                        if (cn == null)
                            continue;
                        commonName = (String) cn.get();

                        firstName = "";
                        Attribute firstname = attrs1.get("givenName");
                        if (firstname != null) {
                            firstName = (String) firstname.get();
                        }
                        String middleName = "";
                        Attribute middleAttr = attrs1.get("middleName");
                        if (middleAttr != null) {
                            middleName = (String) middleAttr.get();
                        }

                        lastName = "";
                        Attribute surname = attrs1.get("sn");
                        if (surname != null)
                            lastName = (String) surname.get();

                        extension = "";
                        Attribute numberAttr = attrs1.get("telephoneNumber");

                        if (numberAttr != null)
                            extension = (String) numberAttr.get();

                        Department = "";
                        Attribute i_DepartmentNum = attrs1.get(departmentAttrName);

                        if (i_DepartmentNum != null)
                            Department = (String) i_DepartmentNum.get();

                        manager = "";
                        Attribute managerAttr = attrs1.get("Manager");

                        if ((managerAttr != null)) {
                            String managerDN = (String) managerAttr.get();
                            trace.infoTrace("getting Manager attribute " + managerDN);
                            try {
                                // The manager DN is JNDI-escaped before the lookup. Any failure
                                // there leaves the manager empty instead of dropping the user.
                                manager = getNameFromManagerDN(this.escapeJNDI(managerDN));
                            } catch (Exception e) {
                                trace.infoTrace("Exception getting the manager dn");
                                manager = "";
                            }
                        }

                        DirUserInfo i_dirUserInfo = new DirUserInfo(userId, "", firstName, middleName, lastName, extension, Department, manager);
                        // User Profile
                        Attribute profileAttr = attrs1.get("ciscoatUserProfileString");
                        Attribute userProfile = attrs1.get("ciscoatUserProfile");
                        // ciscoatUserProfileString takes precedence, and ciscoatUserProfile is
                        // used only when the former is absent.
                        if (profileAttr != null) {
                            i_dirUserInfo.setUserProfile(removeEscDnAttr((String) profileAttr.get()));
                        } else if (userProfile != null) {
                            i_dirUserInfo.setUserProfile(removeEscDnAttr((String) userProfile.get()));
                        }
                        vctUserInfo.addElement(i_dirUserInfo);
                    }
                } catch (SizeLimitExceededException ee) {
                    // Index 0 of the returned vector holds a marker record. All fields are "true"
                    // when a limit was exceeded and "false" otherwise, and real users follow it.
                    recUserInfoObj = new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true");
                    vctUserInfo.insertElementAt(recUserInfoObj, 0);
                    sizeLimitFlag = 1;
                }

                if (exceedDsSizeLimit != false) {
                    recUserInfoObj = new DirUserInfo("true", "true", "true", "true", "true", "true", "true", "true");
                    vctUserInfo.insertElementAt(recUserInfoObj, 0);
                    sizeLimitFlag = 1;
                }
                if (sizeLimitFlag == 0) {
                    recUserInfoObj = new DirUserInfo("false", "false", "false", "false", "false", "false", "false", "false");
                    vctUserInfo.insertElementAt(recUserInfoObj, 0);
                }
                users.close();
            } catch (Exception e) {
                trace.exceptionTrace(e);
                LoadException ce = new LoadException();
                Throwable myExp;

                System.out.println("Throwing Com Fail Exception \n");
                myExp = ce.throwLoadedException("-2900");
                myExp.fillInStackTrace();
                throw myExp;
            }
            trace.infoTraceExit("getAllUserInfo");
            if (vctUserInfo == null)
                return new Vector();
            else
                return vctUserInfo;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
