// Stand-in for AChartEngine's GraphicalView: draws the dataset as plain bars (series on one position, as STACKED).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The type argument is ignored and no touch handling exists, so the renderer's pan and zoom
	 * settings do nothing, unlike in AChartEngine's view.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	private static String format(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = mRenderer;
		float text = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
		float w = getWidth(), h = getHeight();
		float left = text * (r.getYTitle().isEmpty() ? 4 : 5.5f), top = text * 2.5f, right = w - text;
		float bottom = h - text * (r.getXTitle().isEmpty() ? 2 : 3.5f);
		double xMin = r.getXAxisMin(), xMax = r.getXAxisMax(), yMin = r.getYAxisMin(), yMax = r.getYAxisMax();

		mPaint.setColor(r.getLabelsColor());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(text * 1.3f);
		// No legend is drawn, though AChartEngine shows one by default.
		canvas.drawText(r.getChartTitle(), w / 2, text * 1.6f, mPaint);
		mPaint.setTextSize(text);
		canvas.drawText(r.getXTitle(), (left + right) / 2, h - text * 0.5f, mPaint);
		canvas.save();
		canvas.rotate(-90, text * 1.2f, (top + bottom) / 2);
		canvas.drawText(r.getYTitle(), text * 1.2f, (top + bottom) / 2, mPaint);
		canvas.restore();
		if (xMax <= xMin || yMax <= yMin || right <= left || bottom <= top) return;
		float sx = (float) ((right - left) / (xMax - xMin)), sy = (float) ((bottom - top) / (yMax - yMin));

		int n = Math.max(r.getYLabels(), 1);
		mPaint.setTextAlign(r.getYLabelsAlign());
		float yLabelX = r.getYLabelsAlign() == Paint.Align.LEFT ? left - text * 3.5f
				: r.getYLabelsAlign() == Paint.Align.RIGHT ? left - text * 0.3f : left - text * 1.9f;
		for (int i = 0; i <= n; i++) {
			double v = yMin + (yMax - yMin) * i / n;
			float y = bottom - (float) (v - yMin) * sy;
			mPaint.setColor(r.getGridColor());
			canvas.drawLine(left, y, right, y, mPaint);
			mPaint.setColor(r.getLabelsColor());
			canvas.drawText(format(v), yLabelX, y + text / 3, mPaint);
		}
		// Only the added text labels are drawn and the getXLabels count is never read, whereas
		// AChartEngine also draws numeric x labels unless that count is zero.
		mPaint.setTextAlign(r.getXLabelsAlign());
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			if (label.getKey() < xMin || label.getKey() > xMax) continue;
			canvas.drawText(label.getValue(), left + (float) (label.getKey() - xMin) * sx, bottom + text * 1.3f, mPaint);
		}

		float barHalf = (float) (sx / (1 + r.getBarSpacing()) / 2);
		float base = bottom - (float) (Math.min(Math.max(0, yMin), yMax) - yMin) * sy;
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int s = 0; s < mDataset.getSeriesCount() && r.getSeriesRendererCount() > 0; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = r.getSeriesRendererAt(s % r.getSeriesRendererCount());
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) (series.getX(i) - xMin) * sx;
				float y = bottom - (float) (series.getY(i) - yMin) * sy;
				mPaint.setColor(sr.getColor());
				canvas.drawRect(x - barHalf, Math.min(y, base), x + barHalf, Math.max(y, base), mPaint);
				if (sr.isDisplayChartValues()) {
					mPaint.setTextAlign(Paint.Align.CENTER);
					mPaint.setTextSize(sr.getChartValuesTextSize());
					canvas.drawText(format(series.getY(i)), x, Math.min(y, base) - text * 0.3f, mPaint);
					mPaint.setTextSize(text);
				}
			}
		}
		canvas.restore();
		mPaint.setColor(r.getAxesColor());
		canvas.drawLine(left, top, left, bottom, mPaint);
		canvas.drawLine(left, bottom, right, bottom, mPaint);
	}
}
