/*
 * Collects shared string constants: directory attribute names, object class names, keys for a
 * parameter table and one DN fragment. Each value is only a string, so a misspelled value is not
 * caught at compile time.
 */
package DirUser;

public class DirSchema
{
	// Directory attributes that are used by the code.
	public static final String atUserBase = "ciscoCCNatUserBase";
	/**
	 * Each constant holds the exact attribute name as a string.
	 */
	public static final String atUserCreationBase = "ciscoCCNatUserCreationBase";
    	public static final String atProfileBase = "ciscoCCNatProfileBase";
    	public static final String atDeviceBase = "ciscoCCNatDeviceBase";
	public static final String atExtensionBase = "ciscoCCNatExtensionBase";
	public static final String atDeviceExtensionBase = "ciscoCCNatDeviceExtensionBase";
    	public static final String atUserObjectClass = "ciscoCCNatUserObjectClass";
    	public static final String atUserObjectClassHierarchy = "ciscoCCNatUserObjectClassHierarchy";
    	public static final String atNamingAttribute = "ciscoCCNatNamingAttribute";
    	public static final String atMapping = "ciscoCCNatMapping";
	/**
	 * The value ends in Base, though the constant name does not.
	 */
	public static final String atDeviceModel = "ciscoCCNatDeviceModelBase";
	/**
	 * Unlike most values here, this one carries no prefix; groupOfNames entries, named by
	 * ocGroupOfNames below, hold their members in it.
	 */
	public static final String atMember = "member";

	/**
	 * This group mixes prefixed attribute names with standard person attributes such as cn, sn,
	 * givenName, mail and telephoneNumber.
	 */
	public static final String atAAKeyPadMapping = "ciscoCCNatAAKeyPadMapping";
	public static final String atAAPromptName = "ciscoCCNatAAPromptName";
	public static final String atAllDevices = "ciscoCCNatAllDevices";
    public static final String atAssociatedPC = "ciscoCCNatAssociatedPC";
	public static final String atAppProfile = "ciscoatAppProfile";
	public static final String atCn = "cn";
	public static final String atControlDevices = "ciscoCCNatControlDevices";
	public static final String atCurrentLocation = "ciscoCCNatCurrentLocation";
	public static final String atDeviceName = "ciscoatDeviceName";
	public static final String atGivenName = "givenName";
	public static final String atExtensions = "ciscoCCNatExtensions";
	public static final String atDescription = "ciscoCCNatDescription";
	/**
	 * Shares its value with atDeviceProfiles below, so either constant names the same attribute.
	 */
	public static final String atDeviceProfile = "ciscoCCNatDeviceProfile";
	public static final String atEmail = "mail";
	public static final String atMiddleName = "middleName";
	public static final String atPartitionId = "ciscoCCNatPartitionId";
	public static final String atProfileOwner = "ciscoatProfileOwner";
	public static final String atSamAccountName= "sAMAccountName";
	public static final String atSn = "sn";
	public static final String atTelephoneNumber = "telephoneNumber";
	public static final String atType = "ciscoCCNatType";
	/**
	 * atPIN below holds the same value, userPassword, so a PIN and a password go to one attribute.
	 */
	public static final String atUserPassword = "userPassword";
    	/**
    	 * atUserProfileOld and atUserProfile name different attributes; mappingUtil's own
    	 * atUserProfile holds the value kept here as atUserProfileOld.
    	 */
    	public static final String atUserProfileOld = "ciscoatUserProfile";
    	public static final String atUserProfile = "ciscoatUserProfileString";
	/**
	 * LDAP compares attribute names without regard to case, so the capital M does not change which
	 * attribute the server matches.
	 */
	public static final String atManager = "Manager";
	public static final String atDepartmentNumber="departmentNumber";
	/**
	 * Paired with atDepartmentNumber under a second attribute name.
	 */
	public static final String atDepartmentNumberAD="department";
	public static final String atMaxSearchResults="ciscoCCNatMaxSearchResults";
	public static final String atIAQExtensions="ciscoCCNatIAQExtension";
	public static final String atIAQFlag="ciscoCCNatIAQFlag";
	public static final String atCTIUseEnabled="ciscoCCNatCTIUseEnabled";
	public static final String atCTIUseEnabledDefaultValue="ciscoCCNatCTIUseEnabledDefaultValue";
	public static final String atAAInstalled="ciscoCCNatAAInstalled";
	public static final String atSoftPhoneInstalled="ciscoCCNatSoftPhoneInstalled";
    	public static final String atASRInstalled="ciscoCCNatASRInstalled";
	public static final String atHotellingInstalled = "ciscoCCNatHotellingInstalled";
	public static final String atListOfURL = "labeledURI";
	public static final String atMultiDevHotellingAllowed = "ciscoCCNatMultiDevHotellingAllowed";
	public static final String atMultiDevHotellingAutologout = "ciscoCCNatMultiDevHotellingAutologout";
	public static final String atMaxHotelDuration = "ciscoCCNatMaxHotelDuration";
	public static final String atAuthenticationProxyRights = "ciscoCCNatAuthenticationProxyRights";
	/**
	 * Same value as atDeviceProfile above.
	 */
	public static final String atDeviceProfiles = "ciscoCCNatDeviceProfile";
	public static final String atDefaultDeviceProfile = "ciscoCCNatDefaultDeviceProfile";
	public static final String atPINLength = "ciscoCCNatPINLength";
	/**
	 * Same value as atUserPassword.
	 */
	public static final String atPIN = "userPassword";
	public static final String atUserAccountControl = "userAccountControl";
	public static final String atUserSearchAttr = "ciscoCCNatUserSearchAttr";
	public static final String atPasswordLength = "ciscoCCNatPasswordLength";
	public static final String atChunkSize = "ciscoCCNatChunkSize";
	public static final String atUserLocale = "ciscoCCNatUserLocale";
	public static final String atCallPark = "ciscoCCNatCallParkRetrieval";
	public static final String atAdminAssistant = "ciscoCCNatAdminAssistant";
	public static final String atUserPhoto = "jpegPhoto";
	/**
	 * Paired with atUserPhoto under a second attribute name.
	 */
	public static final String atUserPhotoAD = "thumbnailPhoto";
	
	/**
	 * Five attribute names for configuration values, each matched by an object class below (Int,
	 * CIS, CES, Bin, DN); both members of the Bin pair spell it Blob in their values.
	 */
	public static final String atConfigInfoIntValue = "ciscoCCNatConfigInfoIntValueMulti";
	public static final String atConfigInfoCISValue = "ciscoCCNatConfigInfoCISValueMulti";
	public static final String atConfigInfoCESValue = "ciscoCCNatConfigInfoCESValueMulti";
	public static final String atConfigInfoBinValue = "ciscoCCNatConfigInfoBlobValue";
	public static final String atConfigInfoDNValue = "ciscoCCNatConfigInfoDNValue";
	// Directory object classes that are used by the code.
	public static final String ocTop = "top";
	/**
	 * dcdPerson breaks the oc naming pattern but sits among the object classes; ocGroupOfNames and
	 * ocGroup below give two separate group classes.
	 */
	public static final String ocUser = "ciscoocUser";
	public static final String dcdPerson = "dcdPerson";
	public static final String ocUserProfile = "ciscoocUserProfile";
	public static final String ocDevice = "ciscoCCNocDevice";
	public static final String ocExtension = "ciscoCCNocExtension";
	public static final String ocAppProfile = "ciscoCCNocAppProfile";
	public static final String ocPerson = "person";
	public static final String ocOrganizationalPerson = "organizationalPerson";
	public static final String ocSystemProfile = "ciscoCCNocSystemProfile";
	public static final String ocDeviceModel = "ciscoCCNocDeviceModel";
	public static final String ocGroupOfNames = "groupOfNames";
	public static final String ocGroup = "group";
	public static final String ocHotellingProfile = "ciscoCCNocHotellingProfile";
	public static final String ocConfigInfoInt = "ciscoCCNocConfigInfoInt";
	public static final String ocConfigInfoCIS = "ciscoCCNocConfigInfoCIS";
	public static final String ocConfigInfoCES = "ciscoCCNocConfigInfoCES";
	public static final String ocConfigInfoBin = "ciscoCCNocConfigInfoBlob";
	public static final String ocConfigInfoDN = "ciscoCCNocConfigInfoDN";
// ctifw is a key in ldap params table 
	public static final String ctiFrameWork = "ctifw";
	/**
	 * These are plain keys, not attribute names: pinKey is PIN, while the attribute constant atPIN
	 * holds userPassword.
	 */
	public static final String authenticationProxyRightsKey = "AuthenticationProxyRights";
	public static final String listOfDeviceProfilesKey = "ListOfDeviceProfiles";
	public static final String defaultDeviceProfileKey = "DefaultDeviceProfile";
	public static final String pinKey = "PIN";
	public static final String userLocaleKey = "UserLocale";
	public static final String callParkKey = "CallPark";
	public static final String ManagerAssistantAppName = "MA";

	/**
	 * Ends with a comma and a space, so a base DN can be appended directly to form a full DN.
	 */
	public static final String RDN_FOR_SYSTEM_PROFILE = "ou=systemProfile, ou=CCN, ";
	
	/**
	 * An attribute name, though it lacks the at prefix; its value extends the value of
	 * atUserSearchAttr.
	 */
	public static final String userSearchAttrRestrictedChars = "ciscoCCNatUserSearchAttrRestrictedChars"; 
	public static final String atSpokenName = "ciscoCCNatSpokenName";
	/**
	 * The last three constants are keys like the ones above, not attribute names.
	 */
	public static final String encryptedPinKey = "EncryptedPIN";
	public static final String userPasswordEncryptedKey = "EncryptedUserPassword";
	public static final String userPasswordKey = "UserPassword";
}
