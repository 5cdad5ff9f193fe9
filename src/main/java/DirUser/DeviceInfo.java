/*
 * Holds one device's name, type, id, model, description and a growable list of extension strings.
 * The constructor sets id and model to empty strings and creates the list, while description stays
 * null until setDeviceDescription is called.
 */
package DirUser;

import java.util.Vector;

public class DeviceInfo
{
    private String deviceName;
    private String deviceType;
    private String deviceId;
    private String deviceModel;
    private String description;
    private Vector extensionInfo;
    public void addExtension(String strExtInfo)
    {
        extensionInfo.addElement(strExtInfo);
    }
    public DeviceInfo(String name, String type)
    {
        deviceName = name;
        deviceId = "";
        deviceType = type;
        extensionInfo = new Vector();
	deviceModel = new String("");
    }
    public String getDeviceName()
    {
        return deviceName;
    }
    public String getDeviceType()
    {
        return deviceType;
    }
    void setDeviceModel(String str)
    {
        deviceModel = str;
    }
    public String getDeviceModel()
    {
        return deviceModel;
    }
    public String getDeviceId()
    {
        return deviceId;
    }
    public void setDeviceId(String id)
    {
        deviceId = id;
    }
    /**
     * Returns the list object itself, so additions made through addExtension and clearing by
     * resetExtensionInfo show up in any reference a caller already holds.
     */
    public Vector getExtensionInfo()
    {
        return extensionInfo;
    }
    public void resetExtensionInfo()
    {
        extensionInfo.removeAllElements();
    }
    void setDeviceDescription(String desc)
    {
        description = desc;
    }
    public String getDeviceDescription()
    {
        return description;
    }

}
