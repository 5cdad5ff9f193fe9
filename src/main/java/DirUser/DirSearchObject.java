/*
 * Gives a JNDI NamingEnumeration over a Vector used as a queue: appendObject adds at the tail,
 * next and nextElement remove and return the head, and close empties it.
 */
package DirUser;

import java.util.Vector;

public class DirSearchObject implements javax.naming.NamingEnumeration
{
    Vector  items = new Vector();
    public void close() throws javax.naming.NamingException 
    {
	items.removeAllElements();
    }
    public Object nextElement() 
    {
	// On an empty queue firstElement throws NoSuchElementException, so callers check hasMore
	// first.
	Object o = items.firstElement();
	items.removeElementAt(0);
	return o;
    }
    public boolean hasMoreElements() 
    {
	if(items.isEmpty())
	    return false;
	return true;
    }
    public boolean hasMore() throws javax.naming.NamingException {
	return hasMoreElements();
    }
    public Object next() throws javax.naming.NamingException 
    {
	return nextElement();
    }
    public void appendObject(Object o)
    {
	items.addElement(o);
    }
}
