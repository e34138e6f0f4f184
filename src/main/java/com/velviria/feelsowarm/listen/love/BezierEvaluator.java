/*
 * Computes a point on a cubic Bézier curve whose start and end come from the animator and whose
 * two control points are fixed when the evaluator is built.
 */
package com.velviria.feelsowarm.listen.love;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {
    private PointF control1;
    private PointF control2;
     public BezierEvaluator( PointF control1 , PointF control2) {
        this.control1 =control1;
        this.control2=control2;
     }
    @Override
    public Object evaluate(float time, Object startValue, Object endValue) {
        PointF startPoint = (PointF) startValue;
        PointF endPoint = (PointF) endValue;
        return interpolatePoint(time,startPoint,endPoint);
     }
    /**
     * Standard cubic Bernstein weights; at t = 0.5 they are 0.125, 0.375, 0.375, 0.125, so x
     * values 0, 100, 200, 300 give 0 + 37.5 + 75 + 37.5 = 150. A new PointF is returned on every
     * call.
     */
    public PointF interpolatePoint(float t, PointF p0, PointF p3) {
        PointF point = new PointF();
        point.x = p0.x * (1 - t) * (1 - t) * (1 - t) +
                3 * this.control1.x * t * (1 - t) * (1 - t) +
                3 * this.control2.x * t * t * (1 - t) +
                p3.x * t * t * t;
        point.y = p0.y * (1 - t) * (1 - t) * (1 - t) +
                3 * this.control1.y * t * (1 - t) * (1 - t) +
                3 * this.control2.y * t * t * (1 - t) +
                p3.y * t * t * t;
        return point;
    }
}
