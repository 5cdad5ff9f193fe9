/*
 * Pairs an extension number with a device name and a partition id. After construction only the
 * device name can change.
 */
package DirUser;

public class ExtensionInfo {
    private String extensionNum;
    private String deviceName;
	private String partitionId;

	public String getPartitionId() {
		return partitionId;
	}
    public ExtensionInfo(String extension, String deviceName , String partitionId){
        extensionNum = extension;
        this.deviceName = deviceName;
		this.partitionId = partitionId;
    }
    public String getDeviceName(){
        return deviceName;
    }
    public void setDeviceName(String name){
        deviceName = name;
    }
    public String getExtensionNumber(){
        return extensionNum;
    }
}
