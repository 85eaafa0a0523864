package com.evlenex.beautygirl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Full-screen welcome menu drawn on a SurfaceView. It draws the same layout as WelcomeView and
 * sends the same menu messages to the activity.
 */
public class WelcomeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private TutorialThread thread; // 渲染线程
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
    int width;
    int height;

    /**
     * Bitmaps are decoded before the size is copied, and both must be ready before the first
     * onDraw. The screen size is read once here, so later changes to father.width or father.height
     * are not seen.
     */
    public WelcomeSurfaceView(Context context , MainActivity father) {
        super(context);
        initBitmap(father);
        this.father=father;
        getHolder().addCallback(this);
        thread = new TutorialThread(getHolder(), this);
        width=father.width;
        height=father.height;
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        // Each rectangle is built from the one before it, so this order must stay. The logo fills
        // the full width and keeps its aspect ratio: a 480x200 logo on a 480-wide screen ends at
        // y=200.
        logo_dst=new Rect(0,0,width,(logo.getHeight()*width/logo.getWidth()));
        // The start button fills the height below the logo and keeps its aspect ratio. With a
        // height of 800 and a 200x400 bitmap, the right edge is 200*600/400=300.
        start_dst=new Rect(0,logo_dst.bottom,startbtn_normal.getWidth()*(height-logo_dst.bottom)/startbtn_normal.getHeight(),height);
        // Update, random and about are stacked in the column right of start, each scaled to that
        // column's width. About takes whatever height is left down to the bottom.
        update_dst=new Rect(start_dst.right,start_dst.top,width,start_dst.top+(width-start_dst.right)*updatebtn_normal.getHeight()/updatebtn_normal.getWidth());
        random_dst=new Rect(start_dst.right,update_dst.bottom,width,update_dst.bottom+(width-start_dst.right)*random_normal.getHeight()/random_normal.getWidth());
        about_dst=new Rect(start_dst.right,random_dst.bottom,width,height);
        canvas.drawBitmap(logo, null, logo_dst, null);
        canvas.drawBitmap(startbtn_normal, null, start_dst, null);
        canvas.drawBitmap(random_normal, null, random_dst, null);
        canvas.drawBitmap(updatebtn_normal, null, update_dst, null);
        canvas.drawBitmap(about_normal, null, about_dst, null);
        super.onDraw(canvas);
    }

    public  void initBitmap(Context context) {
        Resources r=context.getResources();
        logo = BitmapFactory.decodeResource(r, R.drawable.logo);
        startbtn_normal=BitmapFactory.decodeResource(r, R.drawable.startbtn_normal);
        random_normal=BitmapFactory.decodeResource(r, R.drawable.random_normal);
        updatebtn_normal=BitmapFactory.decodeResource(r, R.drawable.updatebtn_normal);
        about_normal=BitmapFactory.decodeResource(r,R.drawable.about_normal);
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A thread runs only once, so each new surface gets a new one.
        thread = new TutorialThread(holder, this);
        thread.setFlag(true);
        // This draw only sets the hit regions before the first touch; the thread draws the menu.
        Canvas c=new Canvas();
        onDraw(c);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Setting the flag to false makes the loop exit after its current frame; the surface is
        // not drawn on once this returns.
        if (thread.isAlive()) {
            thread.setFlag(false);
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Redraws the view about every span milliseconds while flag is true.
     */
    class TutorialThread extends Thread {
        /**
         * 暂停时长
         */
        private int span = 100;
        private SurfaceHolder surfaceHolder;

        private volatile boolean flag = false;
        private WelcomeSurfaceView welcomeView;

        public TutorialThread(SurfaceHolder surfaceHolder,
                              WelcomeSurfaceView welcomeView) {
            this.surfaceHolder = surfaceHolder;
            this.welcomeView = welcomeView;
        }

        /**
         * set run flag
         */
        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {

            // The flag is read only at the top of each pass, so clearing it lets the current frame
            // finish.
            while (flag) {

                Canvas c = null;
                try {
                    // lockCanvas can return null, for example when the surface is not ready: that
                    // pass draws nothing. The finally block posts the canvas only when one was
                    // locked, so a lock is never left held.
                    c = surfaceHolder.lockCanvas(null);
                    synchronized (surfaceHolder) {
                        if (c != null) {
                            welcomeView.onDraw(c);
                        }
                    }
                } finally {
                    if (c != null) {
                        surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
                try {
                    Thread.sleep(span);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit regions come from the last onDraw, so they stay null until a draw has run. The
        // same checks run for both down and up, but the up block is never reached: this view
        // returns false for ACTION_DOWN, so the rest of the gesture is not sent to it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start region runs from the left edge to start_dst.right and from below the logo
            // to the bottom of the screen. Bounds are strict, so touches exactly on an edge are
            // ignored.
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
