/*
 * Turns slider progress values kept in an Adjustment into parameters for image filters: scalar
 * values such as brightness, contrast, saturation and colour temperature, per-channel levels (min,
 * gamma, max and output range for red, green and blue), and per-channel tone curves.
 * setAdjustmentProgress stores a progress value for the current filter type, and for gamma, red,
 * green and blue it rebuilds the levels or curves at once. Curves come from three control points
 * in the unit square. They are scaled to 0–255 and fitted with a natural cubic spline, and each
 * sample's signed offset from the identity line is stored. Highlight and shadow progress reach the
 * levels only through getHighlight and getShadow, which set shared level fields that the next
 * setMin call reads. Those getters must therefore run before a gamma change or setAdjustment if
 * their effect is to be included.
 */
package com.brinoto.features.adjustment;

import android.graphics.Point;
import android.graphics.PointF;

import com.brinoto.features.BaseFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

public class ClipAdjustment {
    /**
     * Per-channel level arrays indexed 0 red, 1 green, 2 blue, filled by setRedMin, setGreenMin
     * and setBlueMin; mMid holds the gamma and mMinOutput/mMaxOutput the output range.
     */
    private float[] mMin;
    private float[] mMax;
    private float[] mMid;
    private float[] mMinOutput;
    private float[] mMaxOutput;
    /**
     * Control points in unit coordinates; the red, green and blue arrays are replaced by
     * initCurveValues whenever a channel changes, while the composite one is set only in reinit or
     * its setter.
     */
    private PointF[] mRedControlPoints;
    private PointF[] mGreenControlPoints;
    private PointF[] mBlueControlPoints;
    private PointF[] mRgbCompositeControlPoints;
    /**
     * Sampled curves from createSplineCurve: one signed offset y - x per sampled point, in 0–255
     * units, or null when the control points were null or empty.
     */
    private ArrayList<Float> mRedCurve;
    private ArrayList<Float> mGreenCurve;
    private ArrayList<Float> mBlueCurve;
    private ArrayList<Float> mRgbCompositeCurve;
    /**
     * Holds the raw slider progress for every filter type; all derived values below are computed
     * from its fields.
     */
    private Adjustment mAdjustment;
    /**
     * Output range passed as outMin and outMax to every setMin call; nothing in this class changes
     * these two.
     */
    private float initialMinLevel = .0f;
    private float initialMaxLevel = 1.0f;
    /**
     * Input black and white levels; reinit resets them to 0 and 1, and otherwise only getShadow
     * and getHighlight change them.
     */
    private float updatedMinLevel = 0.0f;
    private float updatedMaxLevel = 1.0f;
    /**
     * Scale for how far a full-strength slider moves a curve midpoint or a level: highlight
     * progress 100 lowers the max level to 0.7.
     */
    private float maxDisplacement = 0.3f;
    /**
     * Type that setAdjustmentProgress and adjustFilters act on; changed through setAdjustmentType.
     */
    private BaseFilter.FilterType mAdjustmentType = BaseFilter.FilterType.BRIGHTNESS;
    private int defaultSliderVal = 50;
    /**
     * Scratch value shared by the getters below; each one overwrites it, so it reflects only the
     * most recent getter call.
     */
    private float currentValue;

    public ClipAdjustment() {
        this.reinit();
    }

    /**
     * Starts from defaults, loads the JSON into the existing Adjustment, then passes it through
     * setAdjustment so levels and curves are rebuilt from the loaded progress values.
     */
    public ClipAdjustment(JSONObject tune) {
        this.reinit();
        this.mAdjustment.init(tune);
        this.setAdjustment(this.mAdjustment);
    }

    public ClipAdjustment(ClipAdjustment tune) {
        if (tune == null) {
            this.reinit();
        }

    }

    public static ClipAdjustment getDefault() {
        return new ClipAdjustment();
    }

    public ClipAdjustment copy() {
        return new ClipAdjustment(this);
    }

    protected Adjustment createState(JSONObject tune) {
        return new Adjustment(tune);
    }

    /**
     * Restores defaults: the Adjustment is reset in place when present, levels become min 0, gamma
     * 1, max 1 with output 0..1, and every curve becomes the identity through (0,0), (0.5,0.5),
     * (1,1).
     */
    public void reinit() {
        if (this.mAdjustment == null) {
            this.mAdjustment = new Adjustment();
        } else {
            this.mAdjustment.reset();
        }

        this.mMin = new float[]{0.0F, 0.0F, 0.0F};
        this.mMid = new float[]{1.0F, 1.0F, 1.0F};
        this.mMax = new float[]{1.0F, 1.0F, 1.0F};
        this.mMinOutput = new float[]{0.0F, 0.0F, 0.0F};
        this.mMaxOutput = new float[]{1.0F, 1.0F, 1.0F};
        this.updatedMinLevel = 0.0F;
        this.updatedMaxLevel = 1.0F;
        this.setMin(this.updatedMinLevel, 1.0F, this.updatedMaxLevel, this.initialMinLevel, this.initialMaxLevel);
        // Red, green and blue share one array here; createSplineCurve sorts a clone, so the shared
        // array keeps its order.
        PointF[] defaultRgbCurve = new PointF[]{new PointF(0.0F, 0.0F), new PointF(0.5F, 0.5F), new PointF(1.0F, 1.0F)};
        PointF[] rgbCompositeCurve = new PointF[]{new PointF(0.0F, 0.0F), new PointF(0.5F, 0.5F), new PointF(1.0F, 1.0F)};
        this.mBlueControlPoints = defaultRgbCurve;
        this.mGreenControlPoints = defaultRgbCurve;
        this.mRedControlPoints = defaultRgbCurve;
        this.setRgbCompositeControlPoints(rgbCompositeCurve);
        this.setRedControlPoints(defaultRgbCurve);
        this.setGreenControlPoints(defaultRgbCurve);
        this.setBlueControlPoints(defaultRgbCurve);
    }

    /**
     * Unlike reinit alone, also notifies the Adjustment for the current type through
     * adjustFilters.
     */
    public void reset() {
        this.reinit();
        this.adjustFilters();
    }

    /**
     * Maps slider progress to a fraction: 50 gives 0.5, -30 gives -0.3.
     */
    public float normalizeSliderValue(int value) {
        return (float) value / 100.0F;
    }

    /**
     * Inverse of normalizeSliderValue, truncated toward zero by the cast: 0.257 gives 25.
     */
    public int getSliderProgress(float value) {
        return (int) (value * 100.0F);
    }

    private float getGrayScaleVal() {
        return defaultSliderVal / 100.0F + 1.0F;
    }

    public int getAdjustmentProgress() {
        return this.mAdjustment.getAdjustmentProgress(this.mAdjustmentType);
    }

    public int getAdjustmentProgress(BaseFilter.FilterType type) {
        return this.mAdjustment.getAdjustmentProgress(type);
    }

    /**
     * Stores progress in the Adjustment field for the type. Only gamma and the red, green and blue
     * types recompute derived state here; other listed types just store the value, and types with
     * no case are ignored. Highlight and shadow are stored without touching the levels.
     */
    private void processAdjustment(BaseFilter.FilterType type, int progress) {
        switch (type) {
            case EXPOSURE:
                this.mAdjustment.flipExposure = progress;
                break;
            case BRIGHTNESS:
                this.mAdjustment.flipBrightness = progress;
                break;
            case CONTRAST:
                this.mAdjustment.flipContrast = progress;
                break;
            case SATURATION:
                this.mAdjustment.flipSaturation = progress;
                break;
            case GAMMA:
                this.mAdjustment.flipGaama = progress;
                // Reads updatedMinLevel and updatedMaxLevel as last left by getShadow and
                // getHighlight.
                this.setMin(this.updatedMinLevel, this.getGamma(), this.updatedMaxLevel, this.initialMinLevel, this.initialMaxLevel);
                break;
            case WARMTH:
                this.mAdjustment.flipWarmth = progress;
                break;
            case RED:
                this.mAdjustment.flipRed = progress;
                // Rebuilds all three channel curves, not just red, because setCurveValues
                // recomputes every midpoint.
                this.setCurveValues();
                break;
            case GREEN:
                this.mAdjustment.flipGreen = progress;
                this.setCurveValues();
                break;
            case BLUE:
                this.mAdjustment.flipBlue = progress;
                this.setCurveValues();
                break;
            case TINT:
                this.mAdjustment.flipTint = progress;
                break;
            case HUE:
                this.mAdjustment.flipHue = progress;
                break;
            case HIGHLIGHT:
                this.mAdjustment.flipHighlight = progress;
                break;

            case SHADOW:
                this.mAdjustment.flipShadow = progress;
                break;
        }
    }

    private void adjustFilters() {
        this.mAdjustment.adjustFilters(this.mAdjustmentType);
    }

    /**
     * Updates the stored value and derived state for the current type, then forwards the progress
     * to the Adjustment itself.
     */
    public void setAdjustmentProgress(int progress) {
        this.processAdjustment(this.mAdjustmentType, progress);
        this.mAdjustment.setProgress(progress);
    }

    /**
     * Replaces the held state with tune.copy(), notifies it for the current type, then rebuilds
     * levels and curves from its progress values.
     */
    public void setAdjustment(Adjustment tune) {
        this.mAdjustment = tune.copy();
        this.mAdjustment.adjustFilters(this.mAdjustmentType);
        this.setValues();
    }

    /**
     * Levels use the current gamma together with whatever shadow and highlight levels were last
     * computed.
     */
    private void setValues() {
        this.setMin(this.updatedMinLevel, this.getGamma(), this.updatedMaxLevel, this.initialMinLevel, this.initialMaxLevel);
        this.setCurveValues();
    }

    /**
     * initCurveValues only replaces the control-point arrays; the setters turn them into sampled
     * curves.
     */
    private void setCurveValues() {
        this.initCurveValues();
        this.setRedControlPoints(this.mRedControlPoints);
        this.setGreenControlPoints(this.mGreenControlPoints);
        this.setBlueControlPoints(this.mBlueControlPoints);
    }

    private float getR() {
        return this.normalizeSliderValue(this.mAdjustment.flipRed);
    }

    private float getG() {
        return this.normalizeSliderValue(this.mAdjustment.flipGreen);
    }

    private float getB() {
        return this.normalizeSliderValue(this.mAdjustment.flipBlue);
    }

    // Moves the middle control point of each channel curve along the 45 degree diagonal.
    private void initCurveValues() {
        // Positive values move the midpoint up and left, above the identity line, and other values
        // move it down and right, by 0.3 × |value| perpendicular to that line. Progress 100 gives
        // (0.288, 0.712). Zero falls into the else branch and leaves (0.5, 0.5).
        float xMid;
        float yMid;
        if (this.getR() > 0.0F) {
            xMid = 0.5F - this.maxDisplacement * this.getR() * (float) Math.cos(0.7853981633974483);
            yMid = this.maxDisplacement * this.getR() * (float) Math.sin(0.7853981633974483) + 0.5F;
            // The midpoint is listed last; createSplineCurve sorts by x before fitting.
            this.mRedControlPoints = new PointF[]{new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F), new PointF(xMid, yMid)};
        } else {
            this.mRedControlPoints = new PointF[]{new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F), new PointF(this.maxDisplacement * Math.abs(this.getR()) * (float) Math.cos(0.7853981633974483) + 0.5F, 0.5F - this.maxDisplacement * Math.abs(this.getR()) * (float) Math.sin(0.7853981633974483))};
        }

        if (this.getG() > 0.0F) {
            xMid = 0.5F - this.maxDisplacement * this.getG() * (float) Math.cos(0.7853981633974483);
            yMid = this.maxDisplacement * this.getG() * (float) Math.sin(0.7853981633974483) + 0.5F;
            this.mGreenControlPoints = new PointF[]{new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F), new PointF(xMid, yMid)};
        } else {
            this.mGreenControlPoints = new PointF[]{new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F), new PointF(this.maxDisplacement * Math.abs(this.getG()) * (float) Math.cos(0.7853981633974483) + 0.5F, 0.5F - this.maxDisplacement * Math.abs(this.getG()) * (float) Math.sin(0.7853981633974483))};
        }

        if (this.getB() > 0.0F) {
            xMid = 0.5F - this.maxDisplacement * this.getB() * (float) Math.cos(0.7853981633974483);
            yMid = this.maxDisplacement * this.getB() * (float) Math.sin(0.7853981633974483) + 0.5F;
            this.mBlueControlPoints = new PointF[]{new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F), new PointF(xMid, yMid)};
        } else {
            this.mBlueControlPoints = new PointF[]{new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F), new PointF(this.maxDisplacement * Math.abs(this.getB()) * (float) Math.cos(0.7853981633974483) + 0.5F, 0.5F - this.maxDisplacement * Math.abs(this.getB()) * (float) Math.sin(0.7853981633974483))};
        }

    }

    public float getExposure() {
        return this.normalizeSliderValue(this.mAdjustment.flipExposure);
    }

    public float getBrightness() {
        // Half the normalized value: progress 40 gives 0.2.
        this.currentValue = this.normalizeSliderValue(this.mAdjustment.flipBrightness);
        this.currentValue *= 0.5F;
        return this.currentValue;
    }

    public float getContrast() {
        this.currentValue = this.normalizeSliderValue(this.mAdjustment.flipContrast);
        // Negative progress scales at half rate: -100 gives 0.5, 0 gives 1, 100 gives 2.
        if (this.currentValue < 0.0F) {
            this.currentValue = 1.0F + 0.5F * this.currentValue;
        } else {
            this.currentValue = 1.0F + 1 * this.currentValue;
        }

        return this.currentValue;
    }

    public float getHue() {
        // Returned unscaled, as the raw progress value.
        return this.mAdjustment.flipHue;
    }

    public float getSat() {
        // Equal to (progress + 100) / 100: -100 gives 0, 0 gives 1, 50 gives 1.5.
        return (this.mAdjustment.flipSaturation + 100.0F) * 2.0F / 200.0F;
    }

    public float getTintVal() {
        // Twice the progress: 25 gives 50.
        return this.mAdjustment.flipTint / 100.0F * 200.0F;
    }

    public float getTemperatureVal() {
        // Cooling steps are half the size of warming ones around 5000: -50 gives 4500, 50 gives
        // 6000.
        float temperature = this.mAdjustment.flipWarmth / 100.0F;
        temperature *= temperature < 0.0F ? 1000.0F : 2000.0F;
        return 5000.0F + temperature;

    }

    public BaseFilter.FilterType getAdjustmentType() {
        return this.mAdjustmentType;
    }

    public float getGamma() {
        this.currentValue = this.normalizeSliderValue(this.mAdjustment.flipGaama);
        // Both branches come to 1 + v: 0.5 gives 1.5, -0.5 gives 0.5.
        if (this.currentValue > 0.0D)
            this.currentValue = 1.0F + this.currentValue;
        else
            this.currentValue = 1.0F - Math.abs(this.currentValue);

        return this.currentValue;

    }

    /**
     * Also sets updatedMaxLevel, which later setMin calls read. Positive progress lowers the max
     * level and returns 1, so 50 gives a max level of 0.85. Zero or negative progress keeps the
     * max at 1 and returns 1 + v, so -40 gives 0.6.
     */
    public float getHighlight() {
        this.currentValue = this.normalizeSliderValue(this.mAdjustment.flipHighlight);
        if (this.currentValue > 0.0F) {
            this.updatedMaxLevel = 1.0F - this.maxDisplacement * this.currentValue;
            this.currentValue = 1.0F;
        } else {
            this.updatedMaxLevel = 1.0F;
            this.currentValue += 1.0F;
        }
        return this.currentValue;

    }

    /**
     * Also sets updatedMinLevel: negative progress raises the min level by 0.3 × |v|, so -50 gives
     * 0.15, while zero or positive keeps it at 0. The normalized value is returned unchanged.
     */
    public float getShadow() {
        this.currentValue = this.normalizeSliderValue(this.mAdjustment.flipShadow);
        if (this.currentValue < 0.0F) {
            this.updatedMinLevel = this.maxDisplacement * Math.abs(this.currentValue);

        } else {
            this.updatedMinLevel = 0.0F;
        }
        return this.currentValue;
    }

    /**
     * Also notifies the Adjustment of the new type through adjustFilters.
     */
    public void setAdjustmentType(BaseFilter.FilterType tune) {
        this.mAdjustmentType = tune;
        this.adjustFilters();
    }

    public Adjustment getAdjustment() {
        return this.mAdjustment;
    }

    /**
     * Returns null for null or empty input; otherwise gives one entry per sampled point holding y
     * - x in 0–255 units, so the identity curve yields all zeros.
     */
    private ArrayList<Float> createSplineCurve(PointF[] points) {
        if (points == null || points.length <= 0) {
            return null;
        }
        // Sort the array
        PointF[] pts = points.clone();
        // Sorts a clone so the caller's array keeps its order; the spline solver needs increasing
        // x.
        Arrays.sort(pts, new Comparator<PointF>() {
            @Override
            public int compare(PointF point1, PointF point2) {
                if (point1.x < point2.x) {
                    return -1;
                } else if (point1.x > point2.x) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // Convert from (0, 1) to (0, 255). The x,y values need converting to integer to use
        // with a lookup table later.
        Point[] convertedPoints = new Point[pts.length];
        for (int i = 0; i < points.length; i++) {
            PointF point = pts[i];
            // The cast truncates: 0.5 maps to 127, 1.0 to 255.
            convertedPoints[i] = new Point((int) (point.x * 255), (int) (point.y * 255));
        }

        // Generate the curve.
        ArrayList<Point> splinePoints = createSplineCurve2(convertedPoints);

        // Ensure the curve starts at 0
        int firstX = splinePoints.get(0).x;
        if (firstX > 0) {
            // Inserting at the front while counting down leaves x ascending, from 0 up to firstX,
            // all with y = 0.
            for (int i = firstX; i >= 0; i--) {
                splinePoints.add(0, new Point(i, 0));
            }
        }

        // Ensure the curve ends at 255
        Point lastSplinePoint = splinePoints.get(splinePoints.size() - 1);
        if (lastSplinePoint.x < 255) {
            // Pads with y = 255 so every input up to 255 has an entry.
            for (int i = lastSplinePoint.x + 1; i <= 255; i++) {
                splinePoints.add(new Point(i, 255));
            }
        }

        // Signed distance of each curve point from the identity line.
        ArrayList<Float> preCalculate = new ArrayList<Float>(splinePoints.size());

        for (Point pa : splinePoints) {
            Point pb = new Point(pa.x, pa.x);
            // Because pb is (x, x), this is |x - y|, made negative when the curve lies below the
            // diagonal, so the net value is y - x: a point (100, 130) stores 30 and (100, 70)
            // stores -30.
            float distance = (float) Math.sqrt(Math.pow((pb.x - pa.x), 2) + Math.pow((pb.y - pa.y), 2));
            if (pb.y > pa.y) {
                distance = -distance;
            }
            preCalculate.add(distance);
        }

        return preCalculate;
    }

    /**
     * Solves for the second derivatives of a natural cubic spline through the points: the first
     * and last rows force them to 0, and each inner row links a point with its neighbours. Returns
     * null for fewer than two points. Neighbouring x differences are divisors, so x must strictly
     * increase.
     */
    private ArrayList<Double> createSecondDerivative(Point[] points) {
        final int n = points.length;
        if (n <= 1) {
            return null;
        }

        double[][] matrix = new double[n][3];
        double[] result = new double[n];
        matrix[0][1] = 1;
        // The remaining entries of the first row are assumed to be 0.
        matrix[0][0] = 0;
        matrix[0][2] = 0;

        for (int i = 1; i < n - 1; i++) {
            Point P1 = points[i - 1];
            Point P2 = points[i];
            Point P3 = points[i + 1];

            matrix[i][0] = (double) (P2.x - P1.x) / 6;
            matrix[i][1] = (double) (P3.x - P1.x) / 3;
            matrix[i][2] = (double) (P3.x - P2.x) / 6;
            // Difference of the slopes on either side of the point. For (0,0), (127,127),
            // (255,255) it is 1 - 1 = 0, so every second derivative is 0 and the spline is a
            // straight line.
            result[i] = (double) (P3.y - P2.y) / (P3.x - P2.x) - (double) (P2.y - P1.y) / (P2.x - P1.x);
        }

        // result[0] and result[n-1] are assumed to be 0.
        result[0] = 0;
        result[n - 1] = 0;

        matrix[n - 1][1] = 1;
        // matrix[n-1][0] and matrix[n-1][2] are assumed to be 0.
        matrix[n - 1][0] = 0;
        matrix[n - 1][2] = 0;

        // solving pass1 (up->down)
        for (int i = 1; i < n; i++) {
            // Forward elimination clears the sub-diagonal, leaving an upper bidiagonal system.
            double k = matrix[i][0] / matrix[i - 1][1];
            matrix[i][1] -= k * matrix[i - 1][2];
            matrix[i][0] = 0;
            result[i] -= k * result[i - 1];
        }
        // solving pass2 (down->up)
        for (int i = n - 2; i >= 0; i--) {
            // Backward elimination clears the super-diagonal; the sub-diagonal is already zero
            // after the first pass, so only the diagonal and right-hand side remain.
            double k = matrix[i][2] / matrix[i + 1][1];
            matrix[i][1] -= k * matrix[i + 1][0];
            matrix[i][2] = 0;
            result[i] -= k * result[i + 1];
        }

        double[] y2 = new double[n];
        for (int i = 0; i < n; i++) {
            // With only the diagonal left, each unknown is its right-hand side divided by the
            // diagonal entry.
            y2[i] = result[i] / matrix[i][1];
        }

        ArrayList<Double> output = new ArrayList<Double>(n);
        for (double y2temp : y2) {
            output.add(y2temp);
        }
        return output;
    }

    /**
     * Samples the spline at every integer x from the first point up to, but not including, the
     * last, evaluating the cubic of the segment that contains x.
     */
    private ArrayList<Point> createSplineCurve2(Point[] points) {
        // Get second derivative
        ArrayList<Double> sdd = createSecondDerivative(points);

        int n = sdd.size();
        if (n < 1) {
            return null;
        }
        double[] sd = new double[n];

        // From ArrayList to sd[n];
        for (int i = 0; i < n; i++) {
            sd[i] = sdd.get(i);
        }

        ArrayList<Point> output = new ArrayList<Point>(n + 1);

        for (int i = 0; i < n - 1; i++) {
            Point cur = points[i];
            Point next = points[i + 1];

            for (int x = cur.x; x < next.x; x++) {
                double t = (double) (x - cur.x) / (next.x - cur.x);

                double a = 1 - t;
                double b = t;
                double h = next.x - cur.x;

                // Linear interpolation plus a cubic correction weighted by the second derivatives
                // at both segment ends; with zero derivatives, y is the straight line between the
                // points.
                double y = a * cur.y + b * next.y + (h * h / 6) * ((a * a * a - a) * sd[i] + (b * b * b - b) * sd[i + 1]);

                // Clamped to the 0..255 lookup range before rounding.
                if (y > 255.0) {
                    y = 255.0;
                } else if (y < 0.0) {
                    y = 0.0;
                }

                output.add(new Point(x, (int) Math.round(y)));
            }
        }

        // If the curve has 255 points, add the last control point
        if (output.size() == 255) {
            // A curve spanning x 0..255 yields 255 samples for 0..254, so adding the last control
            // point supplies x = 255 and completes 256 entries.
            output.add(points[points.length - 1]);
        }

        return output;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<Float> getGreenCurve() {
        return this.mGreenCurve;
    }

    public ArrayList<Float> getBlueCurve() {
        return this.mBlueCurve;
    }

    public ArrayList<Float> getRedCurve() {
        return this.mRedCurve;
    }

    public ArrayList<Float> getRgbCompositeCurve() {
        return this.mRgbCompositeCurve;
    }

    /**
     * Returns the live array, so writes by callers change this object's levels.
     */
    public float[] getMin() {
        return this.mMin;
    }

    public float[] getMax() {
        return this.mMax;
    }

    public float[] getMid() {
        return this.mMid;
    }

    public float[] getMinOutput() {
        return this.mMinOutput;
    }

    public float[] getMaxOutput() {
        return this.mMaxOutput;
    }

    /**
     * Applies the same levels to all three channels.
     */
    public void setMin(float shadowMax, float gamma, float highLight, float outMin, float outMax) {
        this.setRedMin(shadowMax, gamma, highLight, outMin, outMax);
        this.setGreenMin(shadowMax, gamma, highLight, outMin, outMax);
        this.setBlueMin(shadowMax, gamma, highLight, outMin, outMax);
    }

    /**
     * Index 0 of each level array is red; setGreenMin and setBlueMin write indices 1 and 2.
     */
    public void setRedMin(float shadowMax, float gamma, float highLight, float outMin, float outMax) {
        this.mMin[0] = shadowMax;
        this.mMid[0] = gamma;
        this.mMax[0] = highLight;
        this.mMinOutput[0] = outMin;
        this.mMaxOutput[0] = outMax;
    }

    public void setGreenMin(float shadowMax, float gamma, float highLight, float outMin, float outMax) {
        this.mMin[1] = shadowMax;
        this.mMid[1] = gamma;
        this.mMax[1] = highLight;
        this.mMinOutput[1] = outMin;
        this.mMaxOutput[1] = outMax;
    }

    public void setBlueMin(float shadowMax, float gamma, float highLight, float outMin, float outMax) {
        this.mMin[2] = shadowMax;
        this.mMid[2] = gamma;
        this.mMax[2] = highLight;
        this.mMinOutput[2] = outMin;
        this.mMaxOutput[2] = outMax;
    }

    /**
     * Stores the array as given and rebuilds the composite curve at once.
     */
    public void setRgbCompositeControlPoints(PointF[] points) {
        this.mRgbCompositeControlPoints = points;
        this.mRgbCompositeCurve = this.createSplineCurve(points);
    }

    /**
     * initCurveValues replaces this array on every red, green or blue change, so points set here
     * last only until then.
     */
    public void setRedControlPoints(PointF[] points) {
        this.mRedControlPoints = points;
        this.mRedCurve = this.createSplineCurve(points);
    }

    public void setGreenControlPoints(PointF[] points) {
        this.mGreenControlPoints = points;
        this.mGreenCurve = this.createSplineCurve(points);
    }

    public void setBlueControlPoints(PointF[] points) {
        this.mBlueControlPoints = points;
        this.mBlueCurve = this.createSplineCurve(points);
    }

    /**
     * Raw progress, unlike getBrightness, which normalizes and halves it.
     */
    public int getFlipBrightness() {
        return mAdjustment.flipBrightness;
    }
}
