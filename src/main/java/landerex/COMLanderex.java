/*
 * Gives Java a class whose instances stand for one COM class, identified by the clsid constant. No
 * method has a Java body; each is declared native and mirrors, one for one, a declaration in
 * ICOMLanderex. Calls pass Java strings, ints, a String array and a SafeArray across to the COM
 * side. The methods that return String hand back a value produced there, and the void ones return
 * nothing to Java. Because ICOMLanderexDefault restates the same signatures, adding, renaming or
 * retyping any method here means making the same change in both interfaces, or the class no longer
 * compiles against them.
 */
package landerex;

import com.ms.com.IUnknown;
import com.ms.com.NoAutoScripting;
import com.ms.com.SafeArray;
import com.ms.com._Guid;

/**
 * Java binding for a COM class. Every method is native and runs in the COM object identified by
 * clsid, not in Java. Signatures must match ICOMLanderex, which this class implements.
 */
public class COMLanderex implements IUnknown, NoAutoScripting, ICOMLanderex {
    /** @com.guid 456C801C-A1C1-11D3-BDF7-00108302EAD1 */
    public static final _Guid clsid = new _Guid(0x456c801c,(short) 0xa1c1,(short) 0x11d3,(byte) 0xbd,(byte) 0xf7,(byte) 0x0,(byte) 0x10,(byte) 0x83,(byte) 0x2,(byte) 0xea,(byte) 0xd1);

    public native void GetInstallFile(String file, SafeArray dir) ;

    public native void MoveCDRs() ;

    public native void NumPlanDNChanged(String pattern, String dn, String partition, int pos) ;

    public native void RegionMatrixSignal(int action, String region, String region2, int bandwidth) ;

    public native void ReadTraceConfig() ;

    public native void DoMultiDeviceReset(int alarm, String name) ;

    public native void GetGlassHouseDSN(String[] name) ;

    public native String GetLdapDirType() ;

    public native String GetLdapLdapUrl() ;

    public native String GetLdapCtrlDevices() ;

    public native void ResetDevice(String name, String devprotocol, int flag, int action) ;

    public native void RegionNameChange(String oldname, String newname) ;

    public native void DBChangeNotificationLocation(int tablename, String key, int key1, int table_version) ;

    public native void LDAPUserDeviceChangeNotification(String userId, String devices, int notificationType, int messageType) ;

    public native void ResetGlassHouse() ;

    public native void RegionDeleted(String file) ;

    public native String GetLdapCiscoBase() ;

    public native String GetLdapMgrPw() ;

    public native String GetLdapMgrDn() ;

    public native void RouteListSignal(int alarm, String name) ;

    public native void DBChangeNotificationProcessConfig(int tablename, String key, String key1, int table_version) ;

    public native void RouteGroupSignal(int alarm, String name) ;

    public native String GetLdapDirAccess() ;

    public native void DBChangeNotification(String tablename, String key, int table_version) ;

}
