/*
 * Builds a translucent bar: a solid fill in the given colour, a white vertical gradient over its
 * top half, a dark top line, a light second line and a dim bottom line. It then draws the bar onto
 * a target canvas with a chosen alpha. createGradientBitmap wraps this into a standalone ARGB
 * bitmap and remembers it in lastBitmap. The three gradients are prebuilt and chosen by bar
 * height.
 */
package com.privino;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * 绘制渐变阴影条
 */
public class ShadowRenderer {

    static final int gradientStartColor = Color.argb(160, 255, 255, 255);
    static final int gradientEndColor = Color.argb(50, 255, 255, 255);
    static final int whiteLineColor = Color.argb(128, 255, 255, 255);
    static final int darkLineColor = Color.argb(128, 0, 0, 0);
    static final int shadowLineColor = Color.argb(80, 0, 0, 0);
    static final int skyBlueColor = Color.argb(150, 135, 206, 250);
    /**
     * These gradients fade from gradientStartColor to gradientEndColor over 19, 24 and 32 pixels;
     * with CLAMP, rows past the end keep the end colour.
     */
    static final LinearGradient shortGradient = new LinearGradient(0, 0, 0, 19, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
    static final LinearGradient mediumGradient = new LinearGradient(0, 0, 0, 24, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
    static final LinearGradient tallGradient = new LinearGradient(0, 0, 0, 32, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
	/**
	 * Holds the bitmap most recently returned by createGradientBitmap; each successful call
	 * overwrites it.
	 */
	static Bitmap lastBitmap = null;
 
    /**
     * 绘制出一个阴影渐变层
     * 
     */
    static Bitmap createGradientBitmap(int width, int height,int color,int alpha) {
    	Bitmap ret=null;
    	// Any exception, such as one from a zero or negative size, yields null and leaves
    	// lastBitmap as it was.
    	try{
	    	ret=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(ret);
	    	Paint paint = new Paint();
	
			ShadowRenderer.drawGradientBar(canvas, paint,width,height,color,alpha);
			lastBitmap=ret;
    	}catch(Exception e){
    		ret=null;
    	}
		return ret;
	}
    
    static LinearGradient getGradient(int height) {
        // Heights 38 and 48 get gradients spanning exactly half the bar (19 and 24 pixels). Any
        // other height gets the 32-pixel one, so at height 100 the fade stops at row 32 while the
        // rectangle still covers rows 0-49.
        if (height == 38) {
            return shortGradient;
        } else if (height == 48) {
            return mediumGradient;
        } else {
            return tallGradient;
        }
    }

    /**
     * 绘制出一个阴影渐变条
     *
     */
    public static void drawGradientBar(Canvas canvas, Paint paint,int gradientWidth,int gradientHeight,int color,int alpha) {
    	try{
    		// Draws into a scratch bitmap first so the whole bar reaches the target in one draw
    		// with a single alpha; the scratch bitmap is recycled afterwards.
    		Bitmap bitmap=Bitmap.createBitmap(gradientWidth, gradientHeight, Bitmap.Config.ARGB_8888);
	        paint.reset();
	        Canvas canvas1=new Canvas(bitmap);
	        canvas1.drawColor(color);
	        paint.reset();
	        
	        paint.setShader(getGradient(gradientHeight));
	        Rect rect=new Rect();
	        rect.top=0;
	        rect.left=0;
	        rect.bottom=gradientHeight/2;
	        rect.right=gradientWidth;
	        
	        canvas1.drawRect(rect, paint);
	        
	        // 绘制出顶部黑色水平线
	        paint.reset();
	        paint.setColor(darkLineColor);
	        
	        canvas1.drawLine(0, 0,gradientWidth, 0,paint);
	        
	        // 绘制出第二水平的白色线
	        paint.reset();
	        paint.setColor(whiteLineColor);
	        
	        canvas1.drawLine(0, 1,gradientWidth, 1,paint);
	        
	        // 绘制出第三水平较暗的线
	        paint.reset();
	        paint.setColor(shadowLineColor);

	        canvas1.drawLine(0, gradientHeight - 1,gradientWidth, gradientHeight - 1,paint);
	        paint.reset();
	        paint.reset();
	        // The paint's alpha scales the whole scratch bitmap when it is drawn, so 255 keeps the
	        // bar as drawn and 0 hides it.
	        paint.setAlpha(alpha);
	        canvas.drawBitmap(bitmap, 0, 0, paint);
	        bitmap.recycle();
    	}catch(Exception e){}
    }
}
