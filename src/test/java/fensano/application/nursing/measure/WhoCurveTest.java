package fensano.application.nursing.measure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import fensano.application.nursing.FreshInstall;

import who.percentile.WhoHeadGirlTable;
import who.percentile.WhoLengthGirlTable;
import who.percentile.WhoWeightBoyTable;
import who.percentile.WhoWeightGirlTable;

/**
 * The charts' curves against the WHO figures: X = M (1 + L S z)^(1/L), with L, M, S copied from
 * the WHO tables (../shared/who-lms) for the age. A curve's index is the day of age up to 1826,
 * then 1827 for month 61 and one index a month after it.
 */
@RunWith(FreshInstall.class)
public class WhoCurveTest {

    private static final double Z97 = 1.880794, Z15 = -1.036433, Z3 = -1.880794;

    private static double who(double l, double m, double s, double z) {
        return m * Math.pow(1 + l * s * z, 1 / l);
    }

    @Test
    public void curvesMatchTheWhoFigures() {
        // Boys' weight at day 182 (kg): L 0.126, M 7.926, S 0.10959.
        assertEquals(who(0.126, 7.926, 0.10959, Z97), new WhoWeightBoyTable().percentile97.get(182), 0.0005);
        // Girls' weight at month 120, the last of the weight rows: L -0.5958, M 31.8578, S 0.17262.
        WhoWeightGirlTable weight = new WhoWeightGirlTable();
        assertEquals(who(-0.5958, 31.8578, 0.17262, Z15), weight.percentile15.get(1827 + 120 - 61), 0.0005);
        assertEquals(1827 + 120 - 61 + 1, weight.percentile15.size());
        // Girls' height at month 96 (cm): L 1, M 126.5558, S 0.04581; the rows run to month 228.
        WhoLengthGirlTable length = new WhoLengthGirlTable();
        assertEquals(who(1, 126.5558, 0.04581, Z97), length.percentile97.get(1827 + 96 - 61), 0.0005);
        assertEquals(1827 + 228 - 61 + 1, length.percentile97.size());
        // Girls' head at day 1826, the last of the head rows: L 1, M 49.9225, S 0.0285.
        WhoHeadGirlTable head = new WhoHeadGirlTable();
        assertEquals(who(1, 49.9225, 0.0285, Z3), head.percentile3.get(1826), 0.0005);
        assertEquals(1827, head.percentile3.size());
    }
}
