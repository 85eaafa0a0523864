/*
 * Draws a black start menu made of a logo and four button images scaled to the activity's size,
 * and turns taps on them into messages 2 to 5 for the activity's myHandler. onDraw both paints and
 * computes the rectangles that onTouchEvent tests, so touch handling depends on at least one draw
 * having run.
 */
package com.evlenex.beautygirl.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.evlenex.beautygirl.MainActivity;
import com.evlenex.beautygirl.R;

public class WelcomeView extends View {
    Bitmap logo;
    Bitmap startbtn_normal;
    Bitmap updatebtn_normal;
    Bitmap random_normal;
    Bitmap about_normal;
    Rect logo_dst=null;
    Rect start_dst=null;
    Rect update_dst=null;
    Rect random_dst=null;
    Rect about_dst=null;
    MainActivity father;
    /**
     * width and height are copied once in the constructor, so later changes in the activity are
     * not seen here.
     */
    int width;
    int height;

    public WelcomeView(Context context , MainActivity father) {
        super(context);
        // The bitmaps are loaded before father is assigned; this works because the same activity
        // is passed in as the Context.
        initBitmap(father);
        this.father=father;
        width=father.width;
        height=father.height;

    }

    /**
     * Each image keeps its aspect ratio under integer division. The logo spans the full width at
     * the top, and the start button fills the lower left at the height left below the logo.
     * Update, random and about stack in the right column, with about stretched to the bottom.
     * Example on 480x800 with a 480x200 logo, a 200x600 start image and a 280x140 update image:
     * logo bottom 200, start right 200*600/600 = 200, and update spans x 200..480 and y 200..340.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        logo_dst=new Rect(0,0,width,(logo.getHeight()*width/logo.getWidth()));
        start_dst=new Rect(0,logo_dst.bottom,startbtn_normal.getWidth()*(height-logo_dst.bottom)/startbtn_normal.getHeight(),height);
        update_dst=new Rect(start_dst.right,start_dst.top,width,start_dst.top+(width-start_dst.right)*updatebtn_normal.getHeight()/updatebtn_normal.getWidth());
        random_dst=new Rect(start_dst.right,update_dst.bottom,width,update_dst.bottom+(width-start_dst.right)*random_normal.getHeight()/random_normal.getWidth());
        about_dst=new Rect(start_dst.right,random_dst.bottom,width,height);
        canvas.drawBitmap(logo, null, logo_dst, null);
        canvas.drawBitmap(startbtn_normal, null, start_dst, null);
        canvas.drawBitmap(random_normal, null, random_dst, null);
        canvas.drawBitmap(updatebtn_normal, null, update_dst, null);
        canvas.drawBitmap(about_normal,null,about_dst,null);
        super.onDraw(canvas);
    }

    /**
     * Decodes the five images from the given context's resources; onDraw divides by their widths
     * and heights, so each must decode to a non-empty bitmap.
     */
    public  void initBitmap(Context context) {
        Resources r=context.getResources();
        logo = BitmapFactory.decodeResource(r, R.drawable.logo);
        startbtn_normal=BitmapFactory.decodeResource(r,R.drawable.startbtn_normal);
        random_normal=BitmapFactory.decodeResource(r,R.drawable.random_normal);
        updatebtn_normal=BitmapFactory.decodeResource(r,R.drawable.updatebtn_normal);
        about_normal=BitmapFactory.decodeResource(r,R.drawable.about_normal);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit regions are set only by onDraw, so they are null before the first draw. Down and up
        // both fire the message, but up never arrives: this view returns false for ACTION_DOWN,
        // so the rest of the gesture is not sent to it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Bounds are strict, so a tap exactly on a shared edge, such as x equal to
            // start_dst.right, matches no button. The start region reaches from below the logo to
            // the view's bottom.
            if(event.getX()>0&&event.getX()<start_dst.right&&event.getY()>start_dst.top&&event.getY()<height){
                father.myHandler.sendEmptyMessage(2);
            }
            // This test uses width rather than update_dst.right; the two are equal because onDraw
            // sets update_dst.right to width.
            if(event.getX()>start_dst.right&&event.getX()<width&&event.getY()>update_dst.top&&event.getY()<update_dst.bottom){
                father.myHandler.sendEmptyMessage(3);
            }
            if(event.getX()>random_dst.left&&event.getX()<random_dst.right&&event.getY()>random_dst.top&&event.getY()<random_dst.bottom){
                father.myHandler.sendEmptyMessage(4);
            }
            if(event.getX()>about_dst.left&&event.getX()<about_dst.right&&event.getY()>about_dst.top&&event.getY()<about_dst.bottom){
                father.myHandler.sendEmptyMessage(5);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if(event.getX()>0&&event.getX()<start_dst.right&&event.getY()>start_dst.top&&event.getY()<height){
                father.myHandler.sendEmptyMessage(2);
            }
            if(event.getX()>start_dst.right&&event.getX()<width&&event.getY()>update_dst.top&&event.getY()<update_dst.bottom){
                father.myHandler.sendEmptyMessage(3);
            }
            if(event.getX()>random_dst.left&&event.getX()<random_dst.right&&event.getY()>random_dst.top&&event.getY()<random_dst.bottom){
                father.myHandler.sendEmptyMessage(4);
            }
            if(event.getX()>about_dst.left&&event.getX()<about_dst.right&&event.getY()>about_dst.top&&event.getY()<about_dst.bottom){
                father.myHandler.sendEmptyMessage(5);
            }
        }
        return super.onTouchEvent(event);
    }

}
