/*
 * Builds an exception that carries the given message and returns it without throwing. When
 * com.ms.com.ComFailException loads, it is created through its String constructor. Otherwise, or
 * on any reflective failure, a plain Exception with the same message is created instead, and each
 * failure writes an error trace.
 */
package DirUser;

public class LoadException{
    public Exception throwLoadedException(String excMessage){
        Class excClass;
        ClassLoader cl = new LoadComException();
        Exception newExc = null;
        Class parameterType[] = new Class[1];
        Object[] object = new Object[1];
        java.lang.reflect.Constructor excConst = null;

        try{
            excClass = 
                cl.loadClass("com.ms.com.ComFailException");
            // Define Param type and call Constructor
            parameterType[0] = Class.forName("java.lang.String");
            excConst = excClass.getConstructor(parameterType);

            //Define actual param and create Object
            object[0] = new String(excMessage);
             // If the loaded class is not an Exception, the cast throws ClassCastException, and
             // the general catch handles it.
             newExc = (Exception)excConst.newInstance(object);
            
        }catch( ClassNotFoundException e)
                {
                    DirUser_2.trace.infoTraceError("java.lang.ClassNotFoundException");
                    newExc = new Exception(excMessage);
                }
        catch( java.lang.reflect.InvocationTargetException ex)
                {
                    DirUser_2.trace.infoTraceError("java.lang.reflect.InvocationTargetException");
                    newExc = new Exception(excMessage);
                }
        catch( InstantiationException inst)
                {
                    DirUser_2.trace.infoTraceError(" java.lang.InstantiationException");
                    newExc = new Exception(excMessage);
                }
        catch( Exception ex)
                {
                    DirUser_2.trace.infoTraceError("Exception");
                    newExc = new Exception(excMessage);
                }
        return newExc;
    }
}
