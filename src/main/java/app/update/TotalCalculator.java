/*
 * Turns an event record's id into an int by casting it to int and adding 100, so id 5 gives 105.
 */
package app.update;

import app.entry.EventRecord;

public class TotalCalculator {

    private static int baseOffset = 100;
    
    public static int totalOf(EventRecord eventRecord){

        return (int)eventRecord.getId()+baseOffset;
    }
}
