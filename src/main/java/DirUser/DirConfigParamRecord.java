/*
 * Stores one configuration attribute as a type name plus optional string, integer and byte arrays.
 * The constructor copies each non-null array element by element into a new array and leaves each
 * absent kind null, so a getter returns null for any kind that was not given.
 */
package DirUser;

import java.lang.reflect.Array;

public class DirConfigParamRecord 
{
    private String            attributeType = "";
    private String[]          sValue;
    private Integer[]         iValue;
    private byte[]            bValue;
    public DirConfigParamRecord(String type, String[] strVal, Integer[] intVal, 
	byte[] byteVal) throws Exception
    { 
	try
	{
	    int i;
	    // A null type makes new String throw NullPointerException, which the catch below rethrows
	    // unchanged.
	    attributeType = new String(type);
	    if(strVal != null)
	    {
    		int size = Array.getLength(strVal);
		this.sValue = new String[size];
		for(i =0; i< size; i++)
		   this.sValue[i] = strVal[i]; 
	    }
	    else
	    {
		this.sValue = null;
	    }
	    if(intVal != null)
	    {
    		int size = Array.getLength(intVal);
		this.iValue = new Integer[size];
		for(i =0; i< size; i++)
		   this.iValue[i] = intVal[i]; 
	    }
	    else
	    {
		this.iValue = null;
	    }
	    if(byteVal != null)
	    {
    		int size = Array.getLength(byteVal);
		this.bValue = new byte[size];
		for(i =0; i< size; i++)
		   this.bValue[i] = byteVal[i]; 
	    }
	    else
	    {
		this.bValue = null;
	    }
	}
	catch(Exception e)
	{
	    throw e;
	}
    }

    /**
     * Hands back the stored array, not a copy, so a caller that writes into it changes this
     * record.
     */
    public String[] getStringValue()
    {
	return sValue;
    }
    public byte[] getBinaryValue()
    {
	return bValue;
    }
    public String getType()
    {
	return attributeType;
    }
    public Integer[] getIntegerValue()
    {
	return iValue;
    }
}
