// Stand-in for AChartEngine's XYMultipleSeriesRenderer: chart titles, ranges, colours, labels and series renderers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final TreeMap<Double, String> mXTextLabels = new TreeMap<Double, String>();
	private String mChartTitle = "", mXTitle = "", mYTitle = "";
	/**
	 * All four default to zero and are never fitted to the data, unlike AChartEngine, which sizes
	 * unset ranges from the series. Left unset, they make the view here skip the grid and bars.
	 */
	private double mXMin, mXMax, mYMin, mYMax;
	private int mAxesColor = Color.GRAY, mLabelsColor = Color.BLACK, mGridColor = Color.LTGRAY;
	private int mXLabels = 5, mYLabels = 5;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER, mYLabelsAlign = Paint.Align.RIGHT;
	private double mBarSpacing;
	/**
	 * These are stored but never read, so pan and zoom settings change nothing here.
	 */
	private boolean mPanX, mPanY;
	private float mZoomRate;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { mRenderers.add(renderer); }
	public int getSeriesRendererCount() { return mRenderers.size(); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return mRenderers.get(index); }

	public void setChartTitle(String title) { mChartTitle = title; }
	public String getChartTitle() { return mChartTitle; }
	public void setXTitle(String title) { mXTitle = title; }
	public String getXTitle() { return mXTitle; }
	public void setYTitle(String title) { mYTitle = title; }
	public String getYTitle() { return mYTitle; }

	public void setXAxisMin(double min) { mXMin = min; }
	public double getXAxisMin() { return mXMin; }
	public void setXAxisMax(double max) { mXMax = max; }
	public double getXAxisMax() { return mXMax; }
	public void setYAxisMin(double min) { mYMin = min; }
	public double getYAxisMin() { return mYMin; }
	public void setYAxisMax(double max) { mYMax = max; }
	public double getYAxisMax() { return mYMax; }

	public void setAxesColor(int color) { mAxesColor = color; }
	public int getAxesColor() { return mAxesColor; }
	public void setLabelsColor(int color) { mLabelsColor = color; }
	public int getLabelsColor() { return mLabelsColor; }
	public void setGridColor(int color) { mGridColor = color; }
	public int getGridColor() { return mGridColor; }

	public void setXLabels(int count) { mXLabels = count; }
	public int getXLabels() { return mXLabels; }
	public void setYLabels(int count) { mYLabels = count; }
	public int getYLabels() { return mYLabels; }
	public void setXLabelsAlign(Paint.Align align) { mXLabelsAlign = align; }
	public Paint.Align getXLabelsAlign() { return mXLabelsAlign; }
	public void setYLabelsAlign(Paint.Align align) { mYLabelsAlign = align; }
	public Paint.Align getYLabelsAlign() { return mYLabelsAlign; }
	public void addXTextLabel(double x, String text) { mXTextLabels.put(x, text); }
	public TreeMap<Double, String> getXTextLabels() { return mXTextLabels; }

	public void setBarSpacing(double spacing) { mBarSpacing = spacing; }
	public double getBarSpacing() { return mBarSpacing; }
	public void setPanEnabled(boolean x, boolean y) { mPanX = x; mPanY = y; }
	public void setZoomRate(float rate) { mZoomRate = rate; }
}
