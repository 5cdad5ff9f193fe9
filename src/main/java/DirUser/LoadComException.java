/*
 * A ClassLoader whose loadClass resolves every name only through findSystemClass. It ignores the
 * resolve flag and passes ClassNotFoundException straight back to the caller.
 */
package DirUser;

public  class LoadComException extends ClassLoader{

	public LoadComException() {
		super();
	}
    public Class loadClass(String name, boolean resolve)
          throws ClassNotFoundException {
        Class c = null;
		
            try {
                c = findSystemClass(name);
                return c;
            } catch (ClassNotFoundException e) { 
				throw e;
			}
    }



}
