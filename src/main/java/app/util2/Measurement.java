/*
 * Holds a count and a double total, both starting at zero.
 */
package app.util2;

public class Measurement
{
    public int count = 0;
    public double total = 0;
}
