package DirUser;

/**
 * Read-only user record. Unlike DirUserInfo, it keeps only the CN of the manager DN and holds a
 * Vector of telephone numbers.
 */
public class DirUserInformation {
    private String userId;
    private String userPassword;
    private String firstName;
    private String middleName;
    private String lastName;
    private java.util.Vector telephoneNumber;
    private String departmentNumber;
    private String manager;
    private String email;

    public String getFirstName(){
        return firstName;
    }

    DirUserInformation(String userId, String password, String firstName, String middleName, String lastName, java.util.Vector phone, String deptNumber, String managerDN, String email){
        
        this.userId = userId;
        this.userPassword = password;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        telephoneNumber = phone;
        departmentNumber = deptNumber;
        // A DN without "CN=" is kept whole. A null DN throws NullPointerException.
        manager = getManager(managerDN, ",");
        this.email = email;
    }

    public String getUserId(){
        return userId;
    }
    public String getUserPassword(){
        return userPassword;
    }

    // Extracts the CN value from a DN, up to the given delimiter.
    private static String getManager(String managerDN, String token) {
        // The "CN=" search ignores case but the delimiter search does not. "cn=Boss,ou=Sales" with
        // "," gives "Boss"; with no delimiter found, the rest of the string is returned. A delimiter
        // escaped with a backslash belongs to the name, and the name is returned unescaped.
        String managerName = new String();

        int index = managerDN.toUpperCase().indexOf("CN=");

        if (index != -1){
            int beginning = index;
            int end;

            end = managerDN.indexOf(token, beginning);
            while (end > 0 && managerDN.charAt(end - 1) == '\\')
                end = managerDN.indexOf(token, end + 1);
            if(end == -1) {
                managerName = managerDN.substring(beginning + 3);
            } else {
               managerName=managerDN.substring(beginning + 3, end);
            }
            managerName = (String) javax.naming.ldap.Rdn.unescapeValue(managerName);
        } else {
            managerName=managerDN;
        }

        return managerName;
    }
    public java.util.Vector getTelephoneNumber(){
        return telephoneNumber;
    }
    public String getManager(){ return manager; }
    public String getMiddleName(){ return middleName; }
    public String getLastName(){ return lastName; }
    public String getDepartmentNumber(){ return departmentNumber; }

    public String getEmail(){
        return email;
    }
    public String getCommonName(){
        // A null name part is rendered as the text null.
        return (firstName + ' ' + lastName);
    }
}
