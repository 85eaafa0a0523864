/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees around the pivot (centerX,
 * centerY), while moving it along the camera's Z axis by an amount scaled from depth.
 */
package com.privino;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3DAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    /**
     * Created in initialize, which the animation framework calls before applyTransformation uses
     * it.
     */
    private Camera camera;
    
    
    public Flip3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }
    
    @Override public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
    }
    
    @Override protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear interpolation; for example, from 0 to 90 at time 0.5 gives 45.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        final Matrix matrix = transformation.getMatrix();

        camera.save();
        // When reverse is true the Z offset grows from 0 to depth; otherwise it shrinks from depth
        // to 0.
        if (reverse) {
            camera.translate(0.0F,0.0F,depth * interpolatedTime);
        } else {
            camera.translate(0.0F,0.0F, depth * (1.0F - interpolatedTime));
        }

        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        
        // Moves the pivot to the origin before the camera matrix applies, then moves it back
        // afterwards, so the rotation turns about the center.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        // Undoes the translate and rotate, so the next frame starts from an untouched camera.
        camera.restore();
   }
}
