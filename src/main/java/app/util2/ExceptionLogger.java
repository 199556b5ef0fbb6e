/*
 * Turns an exception into multi-line text with its frame count, class, message and every stack
 * frame, and logs that text as a note.
 */
package app.util2;

public class ExceptionLogger {

    public static String describeException(Exception e) {
        StackTraceElement[] elements = e.getStackTrace();
        // The count in the header is the number of stack frames listed below it.
        String msg = "Exception("+elements.length+"):\n";
        msg += e.getClass().getSimpleName()+" : "+e+"\n";
        for (int i = 0; i < elements.length; i++) {
            msg += elements[i].toString()+"\n";
        }
        return msg;
    }

    public static void logException(Exception e) {
        AppLogger.logNote(describeException(e));
    }
}
