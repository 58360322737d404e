/*
 * Draws a stroked outline of cubic Bézier curves whose control points are fractions of the view's
 * side, scaled at draw time. Shapes come from ControlPointsFactory.pointsFor for an integer value.
 * The animate methods return ObjectAnimators that morph between two shapes through
 * ControlPointsEvaluator, writing each frame back through setControlPoints, which redraws.
 * startValue and endValue remember the last request so the IfChanged variants can skip repeats.
 */
package com.zentevel.speakingclock.views.timely;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.zentevel.talkingclock.R;

import animation.ControlPointsEvaluator;
import shapes.ControlPointsFactory;

public class TimelyView extends View {

    /**
     * Lets ObjectAnimator read and write the points; set goes through setControlPoints, so each
     * frame is redrawn.
     */
    private static final Property<TimelyView, float[][]> controlPointsProperty
            = new Property<TimelyView, float[][]>(float[][].class, "controlPoints") {
        @Override
        public float[][] get(TimelyView object) {
            return object.getControlPoints();
        }

        @Override
        public void set(TimelyView object, float[][] points) {
            object.setControlPoints( points );
        }
    };

    /**
     * -1 means no value has been requested yet.
     */
    int startValue = -1;
    int endValue = -1;
    private Paint paint         = null;
    private Path path           = null;
    private float[][] controlPoints = null;
    private int color           = Color.BLACK;
    private boolean roundedCorner       = true;
    private float strokeWidth   = 5;
    private int measuredWidth   = 1;
    private int measuredHeight  = 1;




    public TimelyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimelyView);
        color = ta.getColor( R.styleable.TimelyView_textColor, Color.BLACK );
        roundedCorner = ta.getBoolean( R.styleable.TimelyView_roundedCorner, true );
        ta.recycle();
        initPaint();
    }

    /**
     * A fresh Paint is built each time, so round caps and joins do not linger after rounding is
     * turned off. No style setter invalidates, so changes appear on the next draw.
     */
    private void initPaint() {

        paint = new Paint();

        paint.setAntiAlias( true );
        paint.setColor( color );
        paint.setStrokeWidth( strokeWidth );
        paint.setStyle( Paint.Style.STROKE );

        if( roundedCorner ) {
            paint.setStrokeJoin( Paint.Join.ROUND );
            paint.setStrokeCap( Paint.Cap.ROUND );
        }

        path = new Path();

    }

    /**
     * Always morphs from the shape for -1, whatever is shown now, and records only the end value.
     * The animator is returned unstarted, so the caller must start it.
     */
    public ObjectAnimator animateTo(int endTime) {

        endValue = endTime;

        float[][] start = ControlPointsFactory.pointsFor( -1 );
        float[][] end   = ControlPointsFactory.pointsFor( endTime );

        return ObjectAnimator.ofObject(
                this,
                controlPointsProperty,
                new ControlPointsEvaluator(),
                start,
                end
        );
    }

    public ObjectAnimator animateFromTo(int startTime, int endTime) {

        endValue = endTime;
        startValue = startTime;

        float[][] start = ControlPointsFactory.pointsFor( startTime );
        float[][] end   = ControlPointsFactory.pointsFor( endTime );

        return ObjectAnimator.ofObject(
                this,
                controlPointsProperty,
                new ControlPointsEvaluator(),
                start,
                end
        );

    }

    /**
     * Returns null when endTime matches the last requested end, so callers must check for null.
     */
    protected ObjectAnimator animateToIfChanged(int endTime) {

        if( endValue == endTime ) {
            return null;
        }
        else {
            return animateTo( endTime );
        }

    }

    /**
     * Skips only when both recorded values are set and both match. After animateFromTo(3, 4), a
     * call with (3, 4) returns null and (4, 5) animates; the first call always animates.
     */
    protected ObjectAnimator animateFromToIfChanged(int startTime, int endTime) {

        if( startValue != -1 && endValue != -1 ) {
            if( endValue == endTime && startValue == startTime ) {
                return null;
            }
        }
        else {
            endValue = endTime;
            startValue = startTime;
        }

        return animateFromTo( startTime, endTime );

    }

    protected void applyStyle( int color, boolean roundedCorner ) {
        this.color = color;
        this.roundedCorner = roundedCorner;
        initPaint();
    }

    public float[][] getControlPoints() {
        return controlPoints;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until an animation or setControlPoints supplies points.
        if( controlPoints == null ) {
            return;
        }

        int cnt = controlPoints.length;
        // The side is the smaller dimension less the stroke width. For example, 100 by 120 with
        // stroke 5 gives 95, so the point (0.5, 0.5) lands at (47.5, 47.5).
        float width = ( measuredHeight > measuredWidth ) ?
                measuredWidth :
                measuredHeight;

        width -= strokeWidth;


        path.reset();
        path.moveTo( controlPoints[ 0 ][ 0 ] * width, controlPoints[ 0 ][ 1 ] * width );

        // The first point starts the path and each following group of three makes one curve, so
        // the length must be 1 + 3k; seven points draw two curves.
        for ( int i = 1; i < cnt; i += 3 ) {
            path.cubicTo(
                    controlPoints[ i ][ 0 ] * width, controlPoints[ i ][ 1 ] * width,
                    controlPoints[ i + 1 ][ 0 ] * width, controlPoints[ i + 1 ][ 1 ] * width,
                    controlPoints[ i + 2 ][ 0 ] * width, controlPoints[ i + 2 ][ 1 ] * width
            );
        }

        canvas.drawPath( path, paint );

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth  = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();

        int padding = getPaddingLeft() + getPaddingRight();
        int strippedWidth = measuredWidth - padding;

        padding = getPaddingTop() + getPaddingBottom();
        int strippedHeight = measuredHeight - padding;

        // Shrinks the longer content side to the shorter one, keeps the padding, then adds the
        // stroke width truncated to int. For example, 200 by 120 with padding 10 on every side
        // leaves content of 180 by 100, so the width becomes 100 + 20 + 5 = 125 and the height
        // stays 120.
        if( strippedWidth > strippedHeight ) {
            measuredWidth = strippedHeight + getPaddingLeft() + getPaddingRight();
            measuredWidth += (int)strokeWidth;
        }
        else {
            measuredHeight = strippedWidth + getPaddingTop() + getPaddingBottom();
            measuredHeight += (int)strokeWidth;
        }

        // These stored sizes are what onDraw scales by.
        setMeasuredDimension( measuredWidth, measuredHeight );

    }

    public void setControlPoints(float[][] controlPoints) {
        this.controlPoints = controlPoints;
        invalidate();
    }

    public void setRoundedCorner(boolean roundedCorner) {
        this.roundedCorner = roundedCorner;
        initPaint();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        initPaint();
    }

    public void setTextColor( int color ) {
        this.color = color;
        initPaint();
    }


}
