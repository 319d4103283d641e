/*
 * Computes scroll positions over time in two modes: a fixed-duration scroll started by startScroll
 * and a velocity-driven fling that slows along a precomputed spline. A caller starts one of them
 * and then calls computeScrollOffset on each frame before reading getCurrY. It gets true while the
 * animation runs and on the frame that ends it, and false after that. Start, final and bound
 * coordinates, start time, duration and mode are fields shared by all calls, so each new start
 * overwrites the previous animation. When flywheel is on, a fling started while another is still
 * running can add the remaining velocity of the earlier one.
 */
package cn.pelranor.zsyl.qmdd.ui.NumberPick;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class Scroller {
    /**
     * Holds 160 times the display density factor and scales the deceleration used by
     * getCurrVelocity.
     */
    private final float physicalCoeff;
    private float mDeceleration;
    /**
     * Equals ln(0.75)/ln(0.9), about 2.7305, and is used as the exponent base for fling duration
     * and distance.
     */
    private static float DECEL_LOG_RATIO = (float) (Math.log(0.75) / Math.log(0.9));
    /**
     * 0 means a startScroll animation and 1 means a fling; computeScrollOffset branches on this
     * value.
     */
    private int mode;
    private int startX; 
    private int startY;
    private int finalX;
    private int finalY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    /**
     * Starts as true, so computeScrollOffset returns false until a scroll or fling is started.
     */
    private boolean finished = true;
    private Interpolator interpolator;
    private boolean flywheel;
    /**
     * Speed of the last fling, the magnitude of both velocity components, which getCurrVelocity
     * decays.
     */
    private double velocity;
    private static float splineDecelMagnitude = 800.0f;
    private static float splineInflexion = 0.4f;
    private static float splineInflexionComplement = 1.0f - splineInflexion;
    /**
     * Entry i is the distance fraction at time fraction i/100; a fling interpolates linearly
     * between neighbouring entries.
     */
    private static final float[] splinePositions;
    private static float splineTimeScale, splineNormalization;
    // Precompute the spline position table by bisection; the lower bound carries over between entries
    static {
        splinePositions = new float[101];
        float lower = 0.0f;
        for (int i = 0; i <= 100; i++) {
            float target = i / 100.0f;
            float upper = 1.0f;
            while (true) {
                // Bisects the curve parameter mid until the curve's first coordinate lies within
                // 1e-5 of target.
                float mid = (upper - lower) / 2.0f + lower;
                float oneMinus = 1 - mid;
                float coeff = 3.0f *  mid * oneMinus;
                float cube = mid * mid * mid;
                // value = mid^3 + 3*mid*(1-mid)*(0.6*mid + 0.4*(1-mid)), which rises from 0 at
                // mid=0 to 1 at mid=1.
                float value = cube + ((splineInflexionComplement  * mid + splineInflexion * oneMinus) * coeff);
                if (Math.abs(value - target) < 1.0E-5) {
                    // Stores the second coordinate, 3*mid*(1-mid) + mid^3, at the parameter found
                    // for this time fraction.
                    splinePositions[i] = coeff + cube;
                    break;
                }
                if (value > target) {
                    upper = mid;
                } else {
                    lower = mid;
                }
            }
        }
        // Forces the last entry to exactly 1, so a fling that reaches the end of the table covers
        // its full distance.
        splinePositions[100] = 1.0f;
        splineTimeScale = 8.0f;
        // Set to 1 first so that splineInterpolation(1) returns the raw curve value, whose
        // reciprocal then makes splineInterpolation(1) equal 1.
        splineNormalization = 1.0f;
        splineNormalization = 1.0f / splineInterpolation(1.0f);
    }
    public Scroller(Context context) {
        this(context, null);
    }
    public Scroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }
    public Scroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        physicalCoeff = 160 * context.getResources().getDisplayMetrics().density;
        mDeceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }
    private float computeDeceleration(float friction) {
        return 386.0878f * physicalCoeff * friction;
    }
    public final int getCurrY() {
        return currY;
    }
    static float splineInterpolation(float input) {
        // Stretches the 0..1 input to 0..8. Both branches give 0.36787945 at 1, so the curve is
        // continuous. Example: input 0.1 gives 0.8, and 0.8 - (1 - e^-0.8) is about 0.249 before
        // normalization.
        float normalized = splineTimeScale  * input;
        float coefficient;
        if (normalized < 1.0f) {
            coefficient = 0.0f + (normalized  - (1.0f * (1.0f - (float)Math.exp(-normalized))));
        } else {
            coefficient = 0.36787945f + ((1 - 0.36787945f)  * (1.0f  - (float)Math.exp(1.0f  - normalized)));
        }
        return coefficient * splineNormalization;
    }
    /**
     * Returns false only when the scroller is already finished. Once elapsed time reaches duration
     * it snaps to the final position, so a zero duration ends on the first call.
     */
    public boolean computeScrollOffset() {
        if (this.finished) {
            return false;
        }
        long systemClock = AnimationUtils.currentAnimationTimeMillis();
        int currentTime = (int) (systemClock - startTime);
        if (currentTime < duration) {
            switch (this.mode) {
            case 0:
                float normalizedTime = ((float) currentTime) * durationReciprocal;
                float distanceCoefficient;
                TimeInterpolator timeInterpolator = this.interpolator;
                if (timeInterpolator == null) {
                    // Without an interpolator, startScroll animations use the normalized
                    // exponential curve from splineInterpolation.
                    distanceCoefficient = Scroller.splineInterpolation(normalizedTime);
                } else {
                    distanceCoefficient = timeInterpolator.getInterpolation(normalizedTime);
                }
                // Mode 0 does no clamping, and the result is the start position plus the rounded
                // fraction of delta.
                this.currX = this.startX + Math.round(distanceCoefficient * this.deltaX);
                this.currY = this.startY + Math.round(distanceCoefficient * this.deltaY);
                break;
            case 1:
                float t = (float) currentTime / this.duration;
                // Since currentTime < duration, t < 1 and index is at most 99, so index + 1 stays
                // inside the 101-entry table. Example: t = 0.234 gives index 23 and a value 40% of
                // the way from entry 23 to entry 24.
                int index = (int) (100.0f * t);
                float t_inf;
                float t_sup;
                float distanceCoef;

                t_inf = (float) index / 100.0f;
                t_sup = (float) (index + 1) / 100.0f;
                distanceCoef = splinePositions[index];
                distanceCoef += (t - t_inf) / (t_sup - t_inf) * (splinePositions[index + 1] - splinePositions[index]);

                this.currX = this.startX + Math.round(distanceCoef * (this.finalX - this.startX));
                // The fling position is kept within minX..maxX and minY..maxY set by fling.
                this.currX = Math.min(this.currX, this.maxX);
                this.currX = Math.max(this.currX, this.minX);

                this.currY = this.startY + Math.round(distanceCoef * (this.finalY - this.startY));
                this.currY = Math.min(this.currY, this.maxY);
                this.currY = Math.max(this.currY, this.minY);

                // The fling can finish early once both axes have reached their final values,
                // before duration has elapsed.
                if (this.currX == this.finalX && this.currY == this.finalY) {
                    this.finished = true;
                }
                break;
            }
        } else {
            this.currX = this.finalX;
            this.currY = this.finalY;
            this.finished = true;
        }
        return true;
    }
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // If the running fling has not ended, its remaining speed is split along its
        // start-to-final direction and added only when both axes point the same way as the new
        // velocity.
        if (this.flywheel && !this.finished) {
            double oldVel = getCurrVelocity();

            float dx = finalX - this.startX;
            float dy = finalY - this.startY;
            double hyp = Math.sqrt(dx * dx + dy * dy);

            double ndx = dx / hyp;
            double ndy = dy / hyp;

            double oldVelocityX = ndx * oldVel;
            double oldVelocityY = ndy * oldVel;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) && Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        this.mode = 1;
        this.finished = false;

        double velocity = Math.sqrt((velocityX * velocityX) + (velocityY * velocityY));

        this.velocity = velocity;
        // init = ln(0.4 * v / 800). Example: v = 2000 gives ln(1) = 0, so duration is 1000 ms and
        // totalDistance is 800.
        double init = Math.log((splineInflexion * velocity) / splineDecelMagnitude);
        // A velocity of 0 makes init negative infinity, so duration and totalDistance both come
        // out 0 and the next computeScrollOffset ends at the start point.
        this.duration = (int) (Math.exp(init / (DECEL_LOG_RATIO - 1.0)) * 1000.0);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // With zero velocity each axis gets factor 1.0, which is harmless because totalDistance is
        // then 0.
        double coeffX = velocity == 0 ? 1.0 : velocityX / velocity;
        double coeffY = velocity == 0 ? 1.0 : velocityY / velocity;

        int totalDistance = (int) (splineDecelMagnitude * Math.exp(DECEL_LOG_RATIO / (DECEL_LOG_RATIO - 1.0d) * init));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        // The distance is shared between the axes by the direction of the velocity and then pinned
        // by the bounds below.
        this.finalX = (int) (startX + Math.round(totalDistance * coeffX));
        // Pin to minX <= finalX <= maxX
        this.finalX = Math.min(this.finalX, this.maxX);
        this.finalX = Math.max(this.finalX, this.minX);

        this.finalY = (int) (startY + Math.round(totalDistance * coeffY));
        // Pin to minY <= finalY <= maxY
        this.finalY = Math.min(this.finalY, this.maxY);
        this.finalY = Math.max(this.finalY, this.minY);
    }
    /**
     * Only changes the flag; the current and final positions keep their last values.
     */
    public final void setFinished(boolean finished) {
        this.finished = finished;
    }
    public double getCurrVelocity() {
        // Speed decays linearly with the milliseconds elapsed since the last start, using the
        // deceleration worked out from the scroll friction at construction.
        return velocity - mDeceleration * timePassed() / 2000.0F;
    }
    public final int getStartY() {
        return startY;
    }

    public final int getFinalY() {
        return finalY;
    }
    public final boolean isFinished() {
        return finished;
    }
    /**
     * The final position is start plus delta with no bounds. The reciprocal of duration is stored
     * so that each frame multiplies instead of divides.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mode = 0;
        this.finished = false;
        this.duration = duration;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = dx;
        this.deltaY = dy;
        this.durationReciprocal = 1.0f / duration;
    }
    /**
     * Milliseconds since the last startScroll or fling, measured on the animation clock.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
