// Stand-in for the host's tracing library (com.cisco.services.tracing): appends trace lines to
// <folder>/<name>.<extension>, creating the folder. The file count and size limits are not applied.
package com.cisco.services.tracing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class LogFileTraceWriter implements TraceWriter {
    private final PrintWriter out;

    public LogFileTraceWriter(String folder, String kind, String name, String extension,
                              int maxFiles, int maxLines, boolean append) throws IOException {
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        out = new PrintWriter(new FileWriter(new File(dir, name + "." + extension), append), true);
    }

    public synchronized void println(String line) {
        out.println(line);
    }

    public synchronized void flush() {
        out.flush();
    }
}
