// Stand-in for AChartEngine's BarChart: only its Type enum is used.
package org.achartengine.chart;

public class BarChart {
	/**
	 * Lacks AChartEngine's DEFAULT.
	 */
	public enum Type { STACKED }
}
