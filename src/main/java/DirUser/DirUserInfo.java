/*
 * Holds one directory user's attributes as a mutable record. The constructor sets the identity,
 * name, phone, department and manager fields, and setters fill in the device, extension, profile,
 * locale and flag fields. Boolean flags arrive as strings and are parsed with Boolean's rules. The
 * encrypted password and PIN are kept as raw bytes and move in and out as lowercase hex text, two
 * characters per byte. getUserHandle pairs the user id with the escaped DN when one is set, and
 * with the plain DN otherwise.
 */
package DirUser;

import java.util.Vector;

public class DirUserInfo {

    private String userId = new String("");
    private String userPassword;
    private String aaKeyPadMapping;
    private String aaPromptName;
    private String associatedPC;
    private String firstName;
    private String middleName;
    private String lastName;
    private String telephoneNumber;
    private String departmentNumber;
    private String manager;
    private String userProfile;
    private boolean allDevicesAllowed;
    private Vector controlDevices;
    private Vector controlDevicesInfo;
    private Vector extensions;
    private String IAQExtension;
    private boolean ctiFlag;
    private boolean authenticationProxyRights;
    /**
     * getDefaultDeviceProfile returns this only while it also appears in deviceProfiles.
     */
    private String defaultDeviceProfile = "";
    /**
     * Stays null until setDeviceProfiles; while null, getDefaultDeviceProfile returns "".
     */
    private java.util.Vector deviceProfiles = null;
    private String PIN = new String("");
    private String dn = new String("");
    private String locale;
    private boolean callPark;
    /**
     * Null means no escaped DN was set, so getUserHandle falls back to dn.
     */
    private String  escDN = null;

    /**
     * Null until a setter runs; the matching hex getter then returns null.
     */
    private byte encryptedPassword[];
    private byte encryptedPIN[];

    public void setCallPark(String callPark1){
        // Boolean parsing gives true only for "true" in any letter case, so null, "yes" or "1" all
        // give false.
        callPark = (new Boolean(callPark1)).booleanValue();
    }

    public boolean getCallPark(){
        return callPark;
    }

    /**
     * Concatenates two hex digits per byte, in array order: {0x0A, (byte)0xFF} gives "0aff". A
     * null array gives null and an empty one gives "".
     */
    private String convertToHexString(byte b[]){
        String hexStr = "";
        if(b == null)
            return null;
        for(int i = 0; i < b.length; i++)
            hexStr = hexStr + byteToHex(b[i]);

        return hexStr;
    }

    public void setAAKeyPadMapping(String str){
        aaKeyPadMapping = str;
    }

    public void setIAQExtension(String str){
        IAQExtension = str;
    }

    public String getIAQExtension(){
        return IAQExtension;
    }

    public String getAssociatedPC(){
        return associatedPC;
    }

    public void setAssociatedPC(String str){
        associatedPC = str;
    }

    /**
     * Writes the 16-bit char as its high byte and then its low byte, four hex digits in all: 'A'
     * (0x0041) gives "0041".
     */
    private String charToHex(char c){
        String result = new String(byteToHex((byte)(c >>> 8)));
        result += byteToHex((byte)(c & 0xff));
        return result;
    }

    public String getUserProfile(){
        return userProfile;
    }

    public String getLDAPEscapedDN(){
        return escDN;
    }

    // Extracts the CN value from a DN, up to the given delimiter.
    private static String getManager(String managerDN, String token) {
        String managerName = new String();

        // "CN=" is found case-insensitively on an upper-cased copy, but the delimiter is searched
        // case-sensitively in the original. For "cn=Boss,ou=Sales" with ",", the result is "Boss".
        // With no delimiter the rest of the string is returned, and with no "CN=" the whole input
        // is returned.
        int index = managerDN.toUpperCase().indexOf("CN=");

        if (index != -1){
            int beginning = index;
            int end;

            end = managerDN.indexOf(token, beginning);
            if(end == -1) {
                managerName = managerDN.substring(beginning + 3);
            } else {
               managerName=managerDN.substring(beginning + 3, end);
            }
        } else {
            managerName=managerDN;
        }

        return managerName;
    }

    public String getTelephoneNumber(){
        return telephoneNumber;
    }

    public String getManager() {
        return manager;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }


    public void setLDAPEscapedDN(String dn){
        // new String(dn) throws NullPointerException when dn is null.
        escDN = new String(dn);
    }

    public void setUserProfile(String str){
        userProfile = str;
    }

    public void setDeviceProfiles(java.util.Vector list){
        deviceProfiles = list;
    }

    public java.util.Vector getDeviceProfiles(){
        return deviceProfiles;
    }

    /**
     * Decodes hex text pair by pair: "0aff" gives {0x0A, (byte)0xFF}. The cast keeps the low 8
     * bits, so "ff" (255) becomes -1. With an odd length the last character is dropped: "abc"
     * yields one byte, from "ab". Non-hex pairs throw NumberFormatException, and the input must
     * fit the 1024-char buffer.
     */
    public static byte[] getEncryptedUserPasswordByte(String encryptedPw){

        byte destinationArray[], sourceArray[];
        char sourC[] = new char[1024];
        int numberOfChars;
        sourceArray = encryptedPw.getBytes();
        numberOfChars = sourceArray.length;   // assumes one byte per char
        encryptedPw.getChars(0,numberOfChars,sourC,0);
        destinationArray = new byte[numberOfChars/2];

        int j = 0;
        String hex;
        // i moves two places per byte, once inside the substring call and once at the end of the
        // body.
        for(int i = 0; i < numberOfChars- 1; j++){
            hex = new String(sourC,i++,2);
            destinationArray[j] = (byte)Integer.parseInt(hex,16);
            i++;
        }
        return destinationArray;
    }

    /**
     * PIN text uses the same hex-pair decoding as the password.
     */
    public static byte[] getEncryptedUserPINByte(String encryptedPin){

        return getEncryptedUserPasswordByte(encryptedPin);
    }

    public String getEncryptedUserPin(){
        return convertToHexString(encryptedPIN);
    }

    public void setEncryptedUserPin(byte encryptedPin[]){
        encryptedPIN = encryptedPin;
    }


    public void setAllDevicesAllowed(boolean allDevicesAllowed){
        this.allDevicesAllowed = allDevicesAllowed;
    }

    public void setDefaultDeviceProfile(String profile){
        defaultDeviceProfile = profile;
    }

    public String getDefaultDeviceProfile(){
        // The match ignores case but returns the stored spelling, not the list's. A null list or
        // no match gives "". List elements must be Strings or the cast throws.
        if(deviceProfiles == null)
            return "";
        for(java.util.Enumeration enums1 = deviceProfiles.elements(); enums1.hasMoreElements();)
            if(((String)enums1.nextElement()).equalsIgnoreCase(defaultDeviceProfile))
                return defaultDeviceProfile;
        return "";
    }

    public java.util.Vector getControlDevices(){
        return controlDevices;
    }

    public void setControlDevices(java.util.Vector controlDevices){
        this.controlDevices = controlDevices;
    }

    public void setAuthenticationProxyRights(String proxyRights){
        authenticationProxyRights = (new Boolean(proxyRights)).booleanValue();
    }

    public boolean getAuthenticationProxyRights(){
        return authenticationProxyRights;
    }

    /**
     * The manager DN is stored as given, not reduced to its CN. controlDevicesInfo and
     * deviceProfiles stay null, while controlDevices and extensions start as empty Vectors.
     */
    public DirUserInfo(String userId, String password, String firstName, String middleName, String lastName, String phoneNumber, String deptNumber, String managerDN){
        
        this.userId = userId;
        this.userPassword = password;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        telephoneNumber = phoneNumber;
        departmentNumber = deptNumber;
        associatedPC = "";
        allDevicesAllowed = false;
        manager = managerDN;
        controlDevices = new java.util.Vector();
        extensions = new java.util.Vector();
        // The CTI flag's starting value comes from the configuration default, parsed by Boolean's
        // string rules.
        ctiFlag = (new Boolean(DirConfigInfo.ctiUseEnabledDefaultValue)).booleanValue();
        locale = "";
        callPark = false;
    }

    public boolean areAllDevicesAllowed(){
        return allDevicesAllowed;
    }

    /**
     * The mask after the shift undoes the byte's sign extension: (byte)0xA3 >> 4 is -6, and & 0xf
     * makes it 10, giving 'a'. The whole byte gives "a3".
     */
    private String byteToHex(byte c){
        char digits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
            'a', 'b', 'c', 'd', 'e', 'f'
        };
        char buf[] = new char[2];
        int hibyte = (c >> 4) & 0xf;
        int lowbyte = c & 15;
        buf[0] = digits[hibyte];
        buf[1] = digits[lowbyte];
        return new String(buf);
    }

    public void setLocale(String userLocale){
        locale = userLocale;
    }

    public String getUserId(){
        return userId;
    }

    public String getLocale(){
        return locale;
    }

    public String getAAPromptName(){
        return aaPromptName;
    }

    public String getDistinguishedName(){
        return dn;
    }

    public void setDistinguishedName(String dn){
        this.dn = new String(dn);
    }

    public void setAAPromptName(String promptName){
        aaPromptName = promptName;
    }

    /**
     * Prefers the escaped DN whenever one has been set.
     */
    public UserHandle getUserHandle(){
        if(getLDAPEscapedDN() == null)
            return new UserHandle(getUserId(), getDistinguishedName());
        else
            return new UserHandle(getUserId(), getLDAPEscapedDN());
    }

    public String getUserPassword(){
        return userPassword;
    }

    public String getEncryptedUserPassword(){
        return convertToHexString(encryptedPassword);
    }

    /**
     * Decodes the same way as getEncryptedUserPasswordByte but stores the bytes in the field. i
     * advances twice per pair, in the substring call and in the loop header, so an odd trailing
     * character is ignored.
     */
    public void setEncryptedUserPassword(String encryptedPw){

        byte sourceArray[];
        char sourC[] = new char[1024];
        int numberOfChars;
        sourceArray = encryptedPw.getBytes();
        numberOfChars = sourceArray.length;   // assumes one byte per char
        encryptedPw.getChars(0, numberOfChars, sourC, 0);
        encryptedPassword = new byte[numberOfChars / 2];

        int j = 0;
        String hex;
        for(int i = 0; i < numberOfChars -1; i++){
            hex = new String(sourC,i++,2);
            encryptedPassword[j] = 
                (byte)Integer.parseInt(hex,16);
            j++;
        }
    }

    public void setEncryptedUserPassword(byte encryptedPw[]){
        encryptedPassword = encryptedPw;
    }

    public java.util.Vector getExtensions(){
        return extensions;
    }

    public void setExtensions(java.util.Vector extns){
        extensions = extns;
    }

    public String getDepartmentNumber(){
        return departmentNumber;
    }

    public void setPIN(String PINStr){
        PIN = PINStr;
    }

    public String getPIN(){
        return PIN;
    }

    public void setCTIFlag(String CTIFlag){
        ctiFlag = (new Boolean(CTIFlag)).booleanValue();
    }

    public boolean getCTIFlag(){
        return ctiFlag;
    }

    public java.util.Vector getControlDevicesInfo(){
        return controlDevicesInfo;
    }

    public void setControlDevicesInfo(java.util.Vector deviceInfo){
        controlDevicesInfo = deviceInfo;
    }

    public String getFirstName(){
        return firstName;
    }


}
