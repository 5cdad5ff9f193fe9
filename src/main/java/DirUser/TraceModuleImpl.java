/*
 * Routes this module's diagnostic output through the tracing library. A static initializer builds
 * a single log-file writer. Each instance registers itself with the trace manager, installs that
 * writer and declares four sub-facilities. It then creates one unconditional error trace, plus
 * conditional warning, info and per-sub-facility debug traces. Callers log through thin wrapper
 * methods that forward to the matching trace object, and error output is flushed to the log file
 * at once. The static writer array and the static call-depth counter are shared by every instance,
 * and message lookup reads a static Properties table with a fallback text for missing keys.
 */
package DirUser;

import com.cisco.services.tracing.ConditionalTrace;
import com.cisco.services.tracing.LogFileTraceWriter;
import com.cisco.services.tracing.Trace;
import com.cisco.services.tracing.TraceManager;
import com.cisco.services.tracing.TraceManagerFactory;
import com.cisco.services.tracing.TraceModule;
import com.cisco.services.tracing.TraceWriter;
import com.cisco.services.tracing.TraceWriterManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * <pre>
 * TraceModuleImpl Class
 *
 * Implementation of TraceModule.
 *
 * </pre>
 */
final public class TraceModuleImpl implements TraceModule {

    /**
     * Sub-facility names registered in the constructor and then passed to getConditionalTrace, so
     * each debug area gets its own conditional trace.
     */
    private static final String DIR_SUBFACILITY = "DIRECTORY";
    private static final String DIRIMPL_SUBFACILITY = "UserPref";
    private static final String PROTOCOL_SUBFACILITY = "PROTOCOL";
    private static final String MISC_SUBFACILITY = "MISC";

    //trace objects
    final Trace error;//unconditional error trace
    final ConditionalTrace warning, info, dirDebug, dirImplDebug;
    final ConditionalTrace protocolDebug, miscDebug;

    /**
     * Lookup table for getMessage; a key with no entry or an empty value yields "<key> not
     * defined" instead of null.
     */
    private static final Properties messages = new Properties();

    //write any other static properties first
    private static final boolean initialTraceFlag = true;

    private final TraceManager traceManager;
    /**
     * Holds the one writer built in the static block; every instance installs this same array, so
     * all instances write to one log file. If that writer could not be created, the slot stays
     * null.
     */
    static TraceWriter[] traceWriterArray = new TraceWriter[1];
    static LogFileTraceWriter logTraceWriter;

    /**
     * Call-depth counter for infoTraceEnter/Exit/Error; because it is static, nesting is counted
     * across all instances together.
     */
    static int stack = 0;

    static {
	try {
            // The file name comes from DirConfigInfo.logFile under a fixed directory; the final
            // true makes the writer append to existing content rather than replace it.
            logTraceWriter = new LogFileTraceWriter("C:\\dcdsrvr",
                                                    "log",
                                                    DirConfigInfo.logFile,
                                                    "log",
                                                    10,
                                                    10000,
                                                    true);//the last one is appendFlag
            traceWriterArray[0] = logTraceWriter;
        } catch (IOException exception) {
            // On failure logTraceWriter stays null, which is why errorTrace checks it before
            // flushing.
            System.err.println("TraceModule: couldn't create LogFileOutputStream: " + exception);
        }
    }

    /**
     * TraceModuleImpl constructor
     */
    TraceModuleImpl() {

        // Registration must come first, because the writer manager and every trace object below
        // are obtained from the manager it returns.
        traceManager = TraceManagerFactory.registerModule(this);
        traceManager.getTraceWriterManager().setTraceWriters(traceWriterArray);
        // These sub-facilities must exist before getConditionalTrace is called with their names
        // further down.
        traceManager.addSubFacilities(new String[] {
            DIR_SUBFACILITY,
            DIRIMPL_SUBFACILITY,
            PROTOCOL_SUBFACILITY,
            MISC_SUBFACILITY
        });

        //unconditional error trace
        error = traceManager.getUnconditionalTrace(3);
        error.setDefaultMnemonic("UNK");

        //warning trace
        warning = traceManager.getConditionalTrace(4);
        warning.setDefaultMnemonic("UNK");
        // Leaves the warning trace disabled after construction; callers turn it on with
        // setWarningTrace(true).
        setWarningTrace(false);

        //call trace
        info = traceManager.getConditionalTrace(6);
        info.setDefaultMnemonic("UNK");
        setWarningTrace(false);

        //Directory packahe debug trace
        dirDebug = traceManager.getConditionalTrace(DIR_SUBFACILITY,7);
        dirDebug.setDefaultMnemonic("UNK");
        setWarningTrace(false);

        // DirectoryPlugin Implementation debug trace
        dirImplDebug = traceManager.getConditionalTrace(DIRIMPL_SUBFACILITY,7);
        dirImplDebug.setDefaultMnemonic("UNK");
        setWarningTrace(false);

        protocolDebug = traceManager.getConditionalTrace(PROTOCOL_SUBFACILITY,7);
        protocolDebug.setDefaultMnemonic("UNK");
        setWarningTrace(false);

        miscDebug = traceManager.getConditionalTrace(MISC_SUBFACILITY,7);
        miscDebug.setDefaultMnemonic("UNK");
        setWarningTrace(false);

        //some initial stuff worth logging:
        dirImplDebugTrace("TraceModule: Java vendor: Acme version: ???");
    }

    //get trace information:
    public TraceManager getTraceManager() {
        return traceManager;
    }

    public TraceWriterManager getTraceWriterManager() {
        return traceManager.getTraceWriterManager();
    }

    public String getTraceModuleName() {
        return "UserPreference";
    }

    boolean warningTraceEnabled() {
        return warning.isEnabled();
    }

    void warningTrace(String errorMessage) {
        warning.println(errorMessage);
    }

    void warningTrace(String errorMessage,
                      String                       possibleCause) {

        warning.println(errorMessage, possibleCause);
    }

    boolean infoTraceEnabled() {
        return info.isEnabled();
    }

    void infoTrace(String state) {
        info.println(state);
    }

    /**
     * Affects only the warning trace; the info and debug traces are not touched by this method.
     */
    void setWarningTrace(boolean enableFlag) {
        if (enableFlag)
            warning.enable();
        else warning.disable();
    }

    /**
     * With values, the looked-up text serves as a MessageFormat pattern: an entry "Found {0}
     * users" with values {"3"} gives "Found 3 users". A null array returns the looked-up text
     * unformatted.
     */
    public String getMessage(String key, String values[]) {
        String result;
        if (values != null)
            result = MessageFormat.format(getMessage(key), (Object[]) values);
        else result = getMessage(key);

        return result;
    }

    public static String getMessage(String key) {
        String returnMessage = messages.getProperty(key);

        // Missing and empty entries are treated alike, so the result is never null or empty; for
        // example, an undefined key "X" returns "X not defined".
        if ((returnMessage == null) || (returnMessage.length() == 0))
            returnMessage = key + " not defined";
        return returnMessage;
    }

    /**
     * Sends the full stack-trace text, built by getTrace, to the unconditional error trace.
     */
    public final void exceptionTrace(Exception e) {
        errorTrace(getTrace(e));
    }

    public final void errorTrace(String errorMessage) {
        error.println(errorMessage);
        // Flushing after each error pushes it into the log file at once instead of leaving it in a
        // buffer.
        if (logTraceWriter != null) logTraceWriter.flush();
    }

    public final void errorTrace(String errorMessage,
                                 String                       possibleCause) {
        error.println(errorMessage, possibleCause);
        if (logTraceWriter != null) logTraceWriter.flush();
    }

    void infoTrace(String errorMessage,
                   String                       possibleCause) {

        info.println(errorMessage, possibleCause);
    }

    boolean dirDebugTraceEnabled() {
        return dirDebug.isEnabled();
    }

    void dirDebugTrace(String errorMessage) {
        dirDebug.println(errorMessage);
    }

    void dirDebugTrace(String errorMessage,
                       String                       possibleCause) {

        dirDebug.println(errorMessage, possibleCause);
    }

    boolean dirImplDebugTraceEnabled() {
        return dirImplDebug.isEnabled();
    }

    void dirImplDebugTrace(String state) {
        dirImplDebug.println(state);
    }

    /**
     * Prints the depth first and then increments, while Exit and Error decrement first, so a
     * matched pair shows the same number. Entering at 0 prints <0> and leaves the count at 1; the
     * matching exit brings it back to 0 and prints <0>. Every Enter needs exactly one Exit or
     * Error, or later depths drift.
     */
    void infoTraceEnter(String state) {
        infoTrace("Enter " + state + "<" + stack + ">");
        stack++;
    }

    void infoTraceError(String state) {
        stack--;
        infoTrace("Error " + state + "<" + stack + ">");
    }

    void infoTraceExit(String state) {
        stack--;
        infoTrace("Exit " + state + "<" + stack + ">");
    }

    /**
     * Captures printStackTrace output in memory. Closing the PrintWriter flushes it into the byte
     * buffer before the bytes are read, and both the writing and the decoding use the platform
     * default charset.
     */
    String getTrace(Exception e) {
        ByteArrayOutputStream ostr = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(ostr);
        e.printStackTrace(pw);
        pw.close();
        return new String(ostr.toByteArray());
    }
}
