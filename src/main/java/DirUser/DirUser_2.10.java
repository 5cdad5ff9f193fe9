package DirUser;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DirUser_2 implements ARTInterface, ManagerAssistantDirectoryInterface {
    private DirContext ctx = null;
    private String baseFilter;
    private String uidAttrName;
    private DirConfigInfo config;
    public static TraceModuleImpl trace;
    private static int MAX_TRIES = 3;

    public boolean validateUser(String userid, String password) throws OperationError
    {
        // the loaded error is a Throwable; it is rethrown without being declared
        try {
            trace.infoTraceEnter("validateUser");
            NamingEnumeration answer = null; //objects for the search results
            String id = "";
            id = new String();
            String filter;
            SearchControls controls;

            // Blank input fails at once. In LDAP, a simple bind with an empty password counts as
            // unauthenticated, so it must never reach the bind below.
            if (userid == null || userid.trim().equals("")
                    || password == null || password.trim().equals(""))
            //Let the main environment know no one is here.
            {
                return false;
            }
            try {
                String[] ret; //set the search constraints
                controls = new SearchControls();
                ret = new String[1];
                ret[0] = "distinguishedName";
                controls.setReturningAttributes(ret);
// create the filterexpression
                filter = id + "(&" + baseFilter;
                // The user id is escaped before it goes into the filter. For example,
                // "(objectClass=person)", "uid" and "jo" give "(&(objectClass=person)(uid=jo))".
                filter = filter + "(" + uidAttrName + "=" + escapeFilter(userid) + "))";
// do the search type 2 - subtree
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                boolean haveresult = false;
                int nAttempts = 0;
                // Up to MAX_TRIES + 1 searches are made. With MAX_TRIES = 3, the attempts are 0 to
                // 3. A reconnect comes before attempts 1, 2 and 3, and a sleep only before 2 and
                // 3.
                while (!haveresult && (nAttempts <= MAX_TRIES)) {
                    try {
                        answer = ctx.search(config.getUserBase(), filter, controls);
                        haveresult = true;
                    } catch (CommunicationException exp) {
                        if (nAttempts < MAX_TRIES) {
                            if (nAttempts > 0) {
                                Sleep();
                            }
                            makeConnection();
                        }
                        nAttempts++;
                    }
                }
                // The count exceeds MAX_TRIES only when every attempt hit a
                // CommunicationException. Any other naming error leaves the loop and is mapped to
                // error 1000 below.
                if (nAttempts > MAX_TRIES) {
                    trace.errorTrace("Could not connect to LDAP Server\n");
                    LoadException le = new LoadException();
                    Throwable err = le.throwLoadedException("-1101");
                    // This resets the stack trace to this point, so it points here and not into
                    // the loader.
                    err.fillInStackTrace();
                    throw err;
                }

                // If several entries match, the DN of the last one is used.
                while (answer != null && answer.hasMore()) {
                    SearchResult sr = (SearchResult) answer.next();
                    //Set the base dn
                    if (sr == null) break;
                    sr.getAttributes();
// lets take the DN
                    if (sr.isRelative()) {
//Handle scoped DNs
                        String temp = sr.getName();
                        temp = processName(temp);
                        // A relative name only resolves when joined to the user base that was
                        // searched.
                        id = temp + ", " + config.getUserBase();
                        trace.infoTrace("DN (relative) " + id);
                    } else {
//If it's a fully-qualified DN(for globally-scoped DIT)
                        id = processName(sr.getName());
                        if (isLDAPURL(id)) {
//Handle urlDNs per the examples in the RFC.
                            trace.infoTrace("URL DN returned  " + id);
                            // A null result means the URL could not be parsed, which ends with
                            // error -2010.
                            id = convertToBindDN(id);
                            if (id == null) throw new OperationError(-2010,
                                    "Failed to parse dn \n");
                            trace.infoTrace("Bind DN  " + id);
                        }
                        trace.infoTrace("DN (absolute) " + id);
                    }
                } //we automatically take the last in the list since we only ask for one dn.

// Close our NamingEnumeration object
                if (answer != null && !id.equals("")) {
                    answer.close();
                } else {
                    if (answer != null) answer.close();
                    return false;
                }
// Set up the environment for creating the initial context
                Hashtable env = new Hashtable(5, 0.75f);
                env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
// Specify host and port to use for directory service
                env.put(Context.PROVIDER_URL, DirConfigInfo.ldapURL);
// authenticate
                env.put(Context.SECURITY_AUTHENTICATION, "simple");
// Specify the identity to use for the connection
                env.put(Context.SECURITY_PRINCIPAL, id);
// Specify the password to use for the identity
                env.put(Context.SECURITY_CREDENTIALS, password);
// Follow referrals(if returned by searches or whatever)
                env.put(Context.REFERRAL, "follow");
                // Building the context performs the bind with the found DN and the password. It is
                // closed at once because only the bind outcome matters.
                DirContext cc = new InitialDirContext(env);
//If authentication failed, an AuthenticationException will be thrown.
                cc.close();
            } catch (AuthenticationException ae) {
//Simply means we didn't authenticate for some reason.
                return false;
            } catch (Exception e) {
                // Errors other than a failed bind become OperationError 1000 and are not reported
                // as false.
                trace.exceptionTrace(e);
                throw new OperationError(1000, e.getMessage());
            }
//If we got here, we authenticated properly.
            trace.infoTraceExit("validateUser");
            return true;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}
