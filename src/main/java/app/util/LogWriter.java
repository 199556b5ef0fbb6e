/*
 * Writer that sends text to Log.d under a fixed tag one line at a time. Characters collect in a
 * buffer, each newline logs and empties it, and flush or close logs any unfinished line.
 */
package app.util;

import android.util.Log;

import java.io.Writer;

public class LogWriter extends Writer {

    private final String tag;
    private StringBuilder buffer = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    private void flushLine() {
        // Empty lines are never logged, so "a\n\nb\n" produces two entries, "a" and "b".
        if(buffer.length()>0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void write(char[] buf, int offset, int count) {
        for(int i=0; i<count; i++) {
            char c = buf[offset+i];
            if(c=='\n') {
                flushLine();
            }
            else {
                buffer.append(c);
            }
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }
}
