/*
 * Holds static trace settings behind empty method bodies, so every trace call produces no output.
 * setLevel is the only method that changes state, replacing tracelevel, which starts at 100.
 */
package DirUser;

import java.io.BufferedWriter;
import java.util.Vector;

public class DirTrace
{
    static BufferedWriter out;
    static boolean init = false;
    static int tracelevel = 100;
    static int stacklevel = 0;
    static boolean traceFlag=false;

    public DirTrace()
    {
    }

    static void close()
    {
    }

    static void open()
    {
    }

    static void traceException(Exception e)
    {
    }

    static void traceOut(String str)
    {
    }
	
    static void traceIn (String str)
    {
    }

    static void traceStr(String str)
    {
    }

    static void setLevel(int level)
    {
	tracelevel = level;
    }

    static void traceVectorOfStrings(Vector vec)
    {
    }

    private static void trace(String str)
    {
    }
}
