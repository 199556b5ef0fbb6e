/*
 * Head chart screen; ChartActivity does the work, this supplies only its page layout.
 */
package fensano.application.nursing.measurement;

import measurements.ChartActivity;

import fensano.application.nursing.R;

public class MeasurementGraphHeadActivity extends ChartActivity {
	@Override protected int getPageId () {
		return R.layout.page_measurement_graph_head ;
		}
	}
