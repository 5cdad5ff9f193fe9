/*
 * Creates the notification object reflectively and resolves its sendNotification method for
 * callers. retLanderexClass first checks that com.ms.com.IUnknown can be loaded, then loads and
 * instantiates DirUserNotification.DirUserNotification through its no-argument constructor. It
 * then stores sendNotification(String, Vector, Integer, Integer) in the public field and returns
 * the instance, which callers invoke that method on. Every step is traced.
 */
package DirUser;

public class LoadComClass{


    /**
     * Set by retLanderexClass to sendNotification(String, Vector, Integer, Integer). It stays null
     * until that call gets this far.
     */
    public java.lang.reflect.Method LDAPUserDeviceChangeNotification = null;

    public Object retLanderexClass() throws OperationError {
		LoadComException loader = new LoadComException();
		Class landerexClass = null;
        Class parameterType[] = new Class[1]; 
        java.lang.reflect.Constructor landerexConst;
        Object[] object; 
		Object notificationObj = null;
		
        object = new Object[0];

        try {
            landerexClass = loader.loadClass("com.ms.com.IUnknown");
            DirUser_2.trace.infoTrace("com.ms.com.IUnknown....FOUND ");

            landerexClass = 
                loader.loadClass("DirUserNotification.DirUserNotification");
            DirUser_2.trace.infoTrace("DirUserNotification.DirUserNotification....FOUND ");

            // A null parameter-type array selects the public no-argument constructor, and the
            // empty object array supplies its arguments.
            landerexConst = landerexClass.getConstructor(null);
            DirUser_2.trace.infoTrace("get constructor successful....");

            notificationObj = landerexConst.newInstance(object);
            DirUser_2.trace.infoTrace("Constructor object created .....");

            landerexClass = Class.forName("DirUserNotification.DirUserNotification"); 
            DirUser_2.trace.infoTrace("Class.forName (DirUserNotification.DirUserNotification) ... successful");
             
            parameterType = new Class[4];
            parameterType[0] = Class.forName("java.lang.String");
            parameterType[1] = Class.forName("java.util.Vector");
			parameterType[2] = Class.forName("java.lang.Integer");
            parameterType[3] = Class.forName("java.lang.Integer");
            LDAPUserDeviceChangeNotification = landerexClass.getMethod("sendNotification", parameterType);
            DirUser_2.trace.infoTrace(" landerexClass.getMethod (sendNotification, parameters)... successful");

        } catch( ClassNotFoundException e) {
            DirUser_2.trace.exceptionTrace(e);
            DirUser_2.trace.infoTraceError("java.lang.ClassNotFoundException");
            // A missing class at any lookup becomes error code 51, after the exception is traced.
            throw new OperationError(51,"Error creating class for notification\n");
        } catch(Exception ex) {
            DirUser_2.trace.exceptionTrace(ex);
            DirUser_2.trace.infoTraceError("General Exception");
            // Any other failure becomes code 52, such as a missing constructor or method, or a
            // constructor that throws. When this happens before the method lookup, the public
            // field is left null.
            throw new OperationError(52,"Error general exception in creating the class\n");
        }

        return notificationObj;
    }

}
