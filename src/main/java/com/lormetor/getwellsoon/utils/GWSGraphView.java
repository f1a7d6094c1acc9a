/*
 * Draws a chart of one or two float series as bars or as connected points, with value labels and
 * grid lines on the left, category labels along the bottom and a centred title. The constructor
 * and setters only store data, and onDraw does all the work on each redraw. It picks a rounded
 * step with CalcStepSize, widens the scale until it covers the data, and fills verlabels through
 * SetVerLabels before drawing the grid, labels and series. The fields dValue, arrayTotal and steps
 * carry that scale from onDraw into SetVerLabels, so SetVerLabels relies on onDraw having set them
 * first.
 */
package com.lormetor.getwellsoon.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

public class GWSGraphView extends View {
	/**
	 * These are the values for type: onDraw compares type with BAR, so true draws bars and false
	 * draws lines.
	 */
	public static boolean BAR = true;
	public static boolean LINE = false;
	private Paint paint;
	private float[] values;
	private float[] values2;
	private String[] verlabels;
	private String[] horlabels;
	private boolean type;
	private boolean values2Flag = false;
	private String title;
	private int graphMode;
	/**
	 * These hold the number of grid intervals and the number of labels (intervals plus one).
	 * onDraw resets them to 8 and 9 on each pass and may raise them, and SetVerLabels sizes and
	 * fills verlabels from them.
	 */
	int dValue = 8;
	int arrayTotal = 9;
	float steps = 0;

	/**
	 * Horizontal offset added to each bottom label, set by SetHLabelX from the graph mode: 40 for
	 * mode 1, 10 otherwise.
	 */
	private int hLabelX;

	/**
	 * A null series or title leaves that field null, so values and title must be set before the
	 * first draw, and values2 too when the second-series flag is on. Null horizontal labels become
	 * an empty array.
	 */
	public GWSGraphView(Context context, float[] pValues, float[] pValues2, String pTitle, String[] pHorlabels,
			int pGraphMode, boolean pValues2Flag, boolean pType) {
		super(context);
        if (pValues != null) this.values = pValues;
        if (pValues2 != null) this.values2 = pValues2;
        if (pTitle != null) this.title = pTitle;
        if (pHorlabels == null) this.horlabels = new String[]{};
        else this.horlabels = pHorlabels;
		this.type = pType;
		this.values2Flag = pValues2Flag;
		this.graphMode = pGraphMode;
		SetHLabelX(pGraphMode);
		paint = new Paint();
	}

	public void setValues(float[] values) {
		this.values = values;
	}

	public void setValues2(float[] values2) {
		this.values2 = values2;
	}

	public void setHorlabels(String[] horlabels) {
		this.horlabels = horlabels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The 40-pixel border frames the plot on every side, and data starts a further 40 pixels
		// in from the left to leave room for the value labels.
		float border = 40;
		float horstart = border + 40;
		float height = getHeight();
		float width = getWidth() - 1;
		// With the second series on, the top of the scale must cover the larger of both maxima.
		float max = (values2Flag) ? Math.max(getMax(), getMax2()) : getMax();
		float min = getMin();

		// The scale always starts at zero: after this line min is 0 whatever the data, so diff
		// below equals max.
		if (min != 0) min = 0;

		dValue = 8;
		arrayTotal = 9;
		// Example: max 41 gives CalcStepSize(41, 8) = 5, and 8 * 5 = 40 falls short, so the loop
		// below raises dValue to 9 (45 > 41), arrayTotal to 10 and max to 45.
		steps = CalcStepSize((max - min), dValue);

		// The loop adds at most ten extra intervals until they pass max. Otherwise max is rounded
		// up to exactly dValue steps, so max 37 with step 5 becomes 40.
		if (max > (dValue * steps)) {
			for(int di=1; di<=10; di++) {
				dValue++;
				if ((dValue * steps) > max) {
					break;
				}
			}
			arrayTotal = dValue + 1;

			max = dValue * steps;
		} else {
			max = dValue * steps;
		}


		float diff = max - min;
		float graphheight = height - (2 * border);
		float graphwidth = width - (2 * border);

		// max was already raised to cover getMax2, so this passes the larger of the rounded top
		// and the raw second-series maximum.
		if (values2Flag) {
			float max2 = getMax2();
			if (max > max2) {
				SetVerLabels(max, min);
			} else {
				SetVerLabels(max2, min);
			}
		} else {
			SetVerLabels(max, min);
		}

		paint.setTextAlign(Align.LEFT);

		// Grid lines are spaced evenly over graphheight, with label 0 at the top edge (y = border)
		// and the last at the bottom; for example, 9 labels over a 400-pixel plot sit 50 pixels
		// apart.
		int vers = verlabels.length - 1;
		paint.setStrokeWidth(1);
		for (int i = 0; i < verlabels.length; i++) {
			paint.setColor(Color.BLUE);
			float y = ((graphheight / vers) * i) + border;
			canvas.drawLine(horstart, y, width, y, paint);
			paint.setColor(Color.BLACK);
			paint.setTextSize(23);
			canvas.drawText(verlabels[i], 0, y + 10, paint);
		}

		// The vertical axis is drawn at the first label's x position. The label text is placed by
		// colwidth1, the width per label, plus a mode-dependent offset.
		int hors = horlabels.length - 1;
		paint.setStrokeWidth(1);
		float datalength1 = horlabels.length;
		float colwidth1 = (width - (2 * border)) / datalength1;
		for (int i = 0; i < horlabels.length; i++) {
			float x = ((graphwidth / hors) * i) + horstart;
			if (i == 0) {
				paint.setColor(Color.BLUE);
				canvas.drawLine(x, height - border, x, border, paint);
			}
			paint.setColor(Color.BLACK);
			if (graphMode == 1) {
				paint.setTextSize(30);
			} else {
				paint.setTextSize(20);
			}
			// Mode 1 uses larger text and the 40-pixel offset, and mode 2 moves labels from index
			// 9 on to a 5-pixel offset. Any other mode writes an hour label with AM below it for
			// indexes under 12 and PM from 12 on. In that mode the labels 10, 11 and 12 use the
			// 5-pixel offset.
			if (graphMode == 1) {
				canvas.drawText(horlabels[i], i * colwidth1 + horstart + hLabelX, height - 6, paint);
			} else if (graphMode == 2) {
				if (i < 9) {
					canvas.drawText(horlabels[i], i * colwidth1 + horstart + hLabelX, height - 15, paint);
				} else {
					canvas.drawText(horlabels[i], i * colwidth1 + horstart + 5, height - 15, paint);
				}
			} else {
				if (horlabels[i].equals("10") || horlabels[i].equals("11") || horlabels[i].equals("12")) {
					canvas.drawText(horlabels[i], i * colwidth1 + horstart + 5, height - 18, paint);
					canvas.drawText((i < 12 ? "AM" : "PM"), i * colwidth1 + horstart + 5, height - 1, paint);
				} else {
					canvas.drawText(horlabels[i], i * colwidth1 + horstart + hLabelX, height - 18, paint);
					canvas.drawText((i < 12 ? "AM" : "PM"), i * colwidth1 + horstart + 5, height - 1, paint);
				}
			}
		}

		// The title is centred over the plot area inside the top border.
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(40);
		canvas.drawText(title, graphwidth / 2 + horstart, border - 4, paint);

		if (values2Flag) {
			// Nothing is plotted when the scale collapses, which also avoids dividing by a zero
			// diff. For example, all-zero data gives CalcStepSize(0, 8) = 0, so max stays 0.
			if (max != min) {
				if (type == BAR) {
					paint.setStrokeWidth(1);
					paint.setColor(Color.BLUE);
					float datalength = values.length;
					float colwidth = (width - (2 * border)) / datalength;
					for (int i = 0; i < values.length; i++) {
						float val = values[i] - min;
						// h = graphheight * value / diff and the bar top is border + graphheight -
						// h. With graphheight 400 and diff 40, a value of 10 rises 100 pixels
						// above the bottom edge at height - border + 1.
						float rat = val / diff;
						float h = graphheight * rat;
						float device = colwidth - 1;
						// Each point gets an equal column, and the first series fills its left
						// half. For example, 10 points over 400 pixels give colwidth 40 and median
						// 19.5, so point 2 spans 80 to 99.5 past horstart.
						float median = ((i * colwidth + horstart + device) - (i * colwidth + horstart)) / 2f;
						if (values[i] > 0) {
						}
						canvas.drawRect((i * colwidth + horstart), (border - h)
								+ graphheight,
								(i * colwidth + horstart + median),
								height - (border - 1), paint);
					}

					// Values 2 Data
					paint.setStrokeWidth(1);
					paint.setColor(Color.RED);
					datalength = values2.length;
					colwidth = (width - (2 * border)) / datalength;
					for (int i = 0; i < values2.length; i++) {
						float val = values2[i] - min;
						float rat = val / diff;
						float h = graphheight * rat;
						float device = colwidth - 1;
						float median = ((i * colwidth + horstart + device) - (i * colwidth + horstart)) / 2f;
						// Second-series bars fill the right half of each column and are drawn only
						// for positive values, while first-series bars are drawn for every value.
						if (values2[i] > 0) {
							canvas.drawRect((i * colwidth + horstart + median),
									(border - h) + graphheight,
									(i * colwidth + horstart + (colwidth - 1)),
									height - (border - 1), paint);
						}
					}
				} else {
					paint.setColor(Color.BLUE);
					paint.setStrokeWidth(2);
					float datalength = values.length;
					float colwidth = (width - (2 * border)) / datalength;
					// Points sit at the column centre plus one pixel. Each point after the first
					// is joined to the previous one through lasth, and a 5-pixel dot marks only
					// positive values.
					float halfcol = colwidth / 2;
					float lasth = 0;
					for (int i = 0; i < values.length; i++) {
						float val = values[i] - min;
						float rat = val / diff;
						float h = graphheight * rat;
						if (i > 0) {
							canvas.drawLine(((i - 1) * colwidth
									+ horstart + 1)
									+ halfcol,
									(border - lasth) + graphheight,
									(i * colwidth + horstart + 1)
											+ halfcol, (border - h)
											+ graphheight, paint);
						}
						if (values[i] > 0) {
							canvas.drawCircle((i * colwidth
									+ horstart + 1)
									+ halfcol, (border - h)
									+ graphheight, 5, paint);
						}
						lasth = h;
					}

					// Values 2 Data
					paint.setColor(Color.RED);
					paint.setStrokeWidth(2);
					// The second series gets its own column width from its own length, so the two
					// series line up only when their lengths match.
					datalength = values2.length;
					colwidth = (width - (2 * border)) / datalength;
					halfcol = colwidth / 2;
					lasth = 0;
					for (int i = 0; i < values2.length; i++) {
						float val = values2[i] - min;
						float rat = val / diff;
						float h = graphheight * rat;
						if (i > 0) {
							canvas.drawLine(((i - 1) * colwidth
									+ horstart + 1)
									+ halfcol,
									(border - lasth) + graphheight,
									(i * colwidth + horstart + 1)
											+ halfcol, (border - h)
											+ graphheight, paint);
						}
						if (values2[i] > 0) {
							canvas.drawCircle((i * colwidth
									+ horstart + 1)
									+ halfcol, (border - h)
									+ graphheight, 5, paint);
						}
						lasth = h;
					}
				}
			}
		} else {

			if (max != min) {
				if (type == BAR) {
					paint.setStrokeWidth(1);
					paint.setColor(Color.BLUE);
					float datalength = values.length;
					// Single-series bars use the full column width less one pixel instead of half
					// of it.
					float colwidth = (width - (2 * border)) / datalength;
					for (int i = 0; i < values.length; i++) {
						float val = values[i] - min;
						float rat = val / diff;
						float h = graphheight * rat;
						canvas.drawRect(i * colwidth + horstart,
								(border - h) + graphheight, (i * colwidth + horstart) + (colwidth - 1),
								height - (border - 1), paint);
					}
				} else {
					paint.setColor(Color.BLUE);
					paint.setStrokeWidth(2);
					float datalength = values.length;
					float colwidth = (width - (2 * border)) / datalength;
					float halfcol = colwidth / 2;
					float lasth = 0;
					for (int i = 0; i < values.length; i++) {
						float val = values[i] - min;
						float rat = val / diff;
						float h = graphheight * rat;
						if (i > 0) {
							canvas.drawLine(((i - 1) * colwidth
									+ horstart + 1)
									+ halfcol,
									(border - lasth) + graphheight,
									(i * colwidth + horstart + 1)
											+ halfcol, (border - h)
											+ graphheight, paint);
						}
						if (values[i] > 0) {
							canvas.drawCircle((i * colwidth
									+ horstart + 1)
									+ halfcol, (border - h)
									+ graphheight, 5, paint);
						}
						lasth = h;
					}
				}
			}
		}
	}

	/**
	 * Starts from Integer.MIN_VALUE, so an empty array returns that value and a null array throws.
	 */
	private float getMax() {
		float largest = Integer.MIN_VALUE;
		for (int i = 0; i < values.length; i++) {
			if (values[i] > largest) {
				largest = values[i];
			}
		}
		return largest;
	}

	private float getMax2() {
		float largest = Integer.MIN_VALUE;
		for (int i = 0; i < values2.length; i++) {
			if (values2[i] > largest) {
				largest = values2[i];
			}
		}
		return largest;
	}

	/**
	 * Starts from Integer.MAX_VALUE; onDraw replaces any nonzero result with 0.
	 */
	private float getMin() {
		float smallest = Integer.MAX_VALUE;
		for (int i = 0; i < values.length; i++) {
			if (values[i] < smallest) {
				smallest = values[i];
			}
		}
		return smallest;
	}

	public int getGraphMode() {
		return graphMode;
	}

	/**
	 * Changing the mode also updates hLabelX, so the label offset follows the mode.
	 */
	public void setGraphMode(int pGraphMode) {
		this.graphMode = pGraphMode;
		SetHLabelX(pGraphMode);
	}

	private void SetHLabelX(int pGraphMode) {
		if (pGraphMode == 1) {
			hLabelX = 40;
		} else {
			hLabelX = 10;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isValues2Flag() {
		return values2Flag;
	}

	public void setValues2Flag(boolean values2Flag) {
		this.values2Flag = values2Flag;
	}

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	/**
	 * Fills verlabels from the top label (index 0) down to the bottom. onDraw passes a pMin of 0,
	 * so a positive pMax counts down from dValue * steps by steps, clamped at 0: steps 5 and
	 * dValue 8 give 40.00, 35.00 down to 0.00. A positive pMin instead spreads the labels between
	 * pMax and pMin. A pMax of 0 or less yields just 10 and 0.
	 */
	private void SetVerLabels(float pMax, float pMin) {
		double d = (double) pMax / dValue;
		if (pMax > 0) {
			verlabels = new String[arrayTotal];

			if (pMin > 0) {
				double rTotal = pMin;
				double vFactor = (pMax - pMin) / dValue;
				for (int i = dValue; i >= 0; i--) {
					if (i == dValue) {
						verlabels[i] = pMin + "";
					} else if (i == 0) {
						verlabels[i] = (double) pMax + "";
					} else {
						rTotal = rTotal + vFactor;
						verlabels[i] = String.format("%.02f", rTotal);
					}
				}
			} else {
				float vVal = dValue * steps;
				verlabels[0] = String.format("%.02f", vVal);
				for (int i = 1; i < arrayTotal; i++) {
					vVal = vVal - steps;
					if (vVal < 0) {
						vVal = 0;
					}
					verlabels[i] = String.format("%.02f", vVal);
				}
			}
		} else {
			verlabels = new String[] { String.valueOf(10), String.valueOf(0) };
		}
	}

	/**
	 * Rounds range / targetSteps to a step whose leading digit is 1, 2, 5 or 10 times its power of
	 * ten. For example, range 1230 over 8 gives 153.75 and magnitude 100; the digit (int)2.0375 =
	 * 2 stays 2, so the step is 200. A zero range returns 0.
	 */
	public float CalcStepSize(float range, float targetSteps) {
		// Calculate an initial guess at step size
		float tempStep = range / targetSteps;

		// Get the magnitude of the step size
		float magPow = (float) Math.pow(10, Math.floor(Math.log10(tempStep)));

	     // Calculate most significant digit of the new step size
	     float magMsd = (int)(tempStep / magPow + 0.5);

	    // promote the MSD to either 1, 2, or 5
	    if (magMsd > 5.0)
	        magMsd = 10.0f;
	    else if (magMsd > 2.0)
	        magMsd = 5.0f;
	    else if (magMsd > 1.0)
	        magMsd = 2.0f;

	    return magMsd*magPow;
	}
}
