// Stand-in for AChartEngine's SimpleSeriesRenderer: how one series is drawn.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int mColor;
	private boolean mDisplayChartValues;
	private int mChartValuesDistance;
	private float mChartValuesTextSize = 10;

	public void setColor(int color) { mColor = color; }
	public int getColor() { return mColor; }
	public void setDisplayChartValues(boolean display) { mDisplayChartValues = display; }
	public boolean isDisplayChartValues() { return mDisplayChartValues; }
	/**
	 * The distance is stored but never read, so close values are not thinned out as in
	 * AChartEngine.
	 */
	public void setDisplayChartValuesDistance(int distance) { mChartValuesDistance = distance; }
	public void setChartValuesTextSize(float size) { mChartValuesTextSize = size; }
	public float getChartValuesTextSize() { return mChartValuesTextSize; }
}
