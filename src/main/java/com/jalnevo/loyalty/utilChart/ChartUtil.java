/*
 * Helpers that build AChartEngine bar-chart inputs. buildBarRenderer makes a renderer with one
 * series renderer per colour, and setChartSettings applies the titles, axis ranges and colours to
 * that renderer. buildBarDataset turns titled value arrays into XY series. Both builders add
 * entries in input order, so colours and series are paired by position.
 */
package com.jalnevo.loyalty.utilChart;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Builders for the report bar charts.
 */
public class ChartUtil {

	/** One series renderer per colour value. */
	public static XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// Each colour appends one series renderer in array order. An empty array gives a renderer
		// with no series renderers.
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Writes every value straight onto the given renderer without checking bounds, so an xMin
	 * larger than xMax is passed on unchanged.
	 */
	public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor, int gridColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setGridColor(gridColor);
	}

	/**
	 * One series per title, its values placed at x = 1..n; values beyond the titles are left out.
	 */
	public static XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Stops at the shorter of the two inputs: 3 titles with 2 value arrays give 2 series.
		for (int i = 0; i < titles.length && i < values.size(); i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] v = values.get(i);
			for (int k = 0; k < v.length; k++) {
				// x is the index plus one, so {5, 7} becomes the points (1,5) and (2,7) and the
				// first bar sits at x = 1.
				series.add(k + 1, v[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}
}
