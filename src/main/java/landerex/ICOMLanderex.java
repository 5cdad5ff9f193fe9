/*
 * Defines the COM interface, identified by its iid constant, that COMLanderex implements. Each
 * declaration is a call into the COM object: the Get methods returning String fetch a value from
 * the COM side, and the rest pass their arguments across and return nothing. The declarations
 * carry no Java behavior, so their names, parameter types and return types form the contract with
 * the native implementation. ICOMLanderexDefault extends this interface and restates every method,
 * so any change here must be repeated there and in COMLanderex.
 */
package landerex;

import com.ms.com.IUnknown;
import com.ms.com.SafeArray;
import com.ms.com._Guid;

/**
 * COM interface implemented by COMLanderex. Any change to a method here needs the same change to the
 * matching native method there.
 */
public interface ICOMLanderex extends IUnknown {
    /** @com.iid 456C801D-A1C1-11D3-BDF7-00108302EAD1 */
    public static final _Guid iid = new _Guid(0x456c801d,(short) 0xa1c1,(short) 0x11d3,(byte) 0xbd,(byte) 0xf7,(byte) 0x0,(byte) 0x10,(byte) 0x83,(byte) 0x2,(byte) 0xea,(byte) 0xd1);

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
