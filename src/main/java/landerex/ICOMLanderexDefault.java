/*
 * Restates every method of ICOMLanderex under a second interface ID, held in its own iid constant,
 * which hides the parent's field of the same name. Because the signatures match exactly, each
 * declaration here is the same method as its parent's. A class implementing this interface
 * therefore needs only one body per method to satisfy both interfaces. Adding, removing or
 * retyping a method means editing this interface, ICOMLanderex and COMLanderex together, since a
 * mismatch leaves an implementing class with an unimplemented method.
 */
package landerex;

import com.ms.com.SafeArray;
import com.ms.com._Guid;

/**
 * Redeclares every ICOMLanderex method under its own interface ID. Signatures must stay identical to
 * ICOMLanderex so that one implementation satisfies both interfaces.
 */
public interface ICOMLanderexDefault extends ICOMLanderex {
    /** @com.iid 00020400-0000-0000-C000-000000000046 */
    public static final _Guid iid = new _Guid(0x20400,(short) 0x0,(short) 0x0,(byte) 0xc0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x46);

    public void GetInstallFile(String file, SafeArray dir) ;

    public void MoveCDRs() ;

    public void NumPlanDNChanged(String pattern, String dn, String partition, int pos) ;

    public void RegionMatrixSignal(int action, String region, String region2, int bandwidth) ;

    public void ReadTraceConfig() ;

    public void DoMultiDeviceReset(int alarm, String name) ;

    public void GetGlassHouseDSN(String[] name) ;

    public String GetLdapDirType() ;

    public String GetLdapLdapUrl() ;

    public String GetLdapCtrlDevices() ;

    public void ResetDevice(String name, String devprotocol, int flag, int action) ;

    public void RegionNameChange(String oldname, String newname) ;

    public void DBChangeNotificationLocation(int tablename, String key, int key1, int table_version) ;

    public void LDAPUserDeviceChangeNotification(String userId, String devices, int notificationType, int messageType) ;

    public void ResetGlassHouse() ;

    public void RegionDeleted(String file) ;

    public String GetLdapCiscoBase() ;

    public String GetLdapMgrPw() ;

    public String GetLdapMgrDn() ;

    public void RouteListSignal(int alarm, String name) ;

    public void DBChangeNotificationProcessConfig(int tablename, String key, String key1, int table_version) ;

    public void RouteGroupSignal(int alarm, String name) ;

    public String GetLdapDirAccess() ;

    public void DBChangeNotification(String tablename, String key, int table_version) ;

}
