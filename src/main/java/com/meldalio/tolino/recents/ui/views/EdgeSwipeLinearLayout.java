package com.meldalio.tolino.recents.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.meldalio.tolino.recents.commons_for_all.utils.ui_generic.ActivityUtils;
import com.meldalio.tolino.recents.commons_for_all.utils.ui_generic.MeasureUtils;
import com.meldalio.tolino.util.BrandHelper;

/**
 * Custom LinearLayout that detects a swipe from the right border towards the center
 * and starts the launcher app on swipe.
 */
public class EdgeSwipeLinearLayout extends LinearLayout {

   /**
    * Stays null until the first onSizeChanged(), so touch handling assumes the view has been laid
    * out before it gets events.
    */
   private  Rect borderRectBounds;

    private float downX;
    private float downY;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent; it is cleared only on ACTION_UP or
     * ACTION_CANCEL.
     */
    boolean swiping =false;
    private boolean launcherStarted = false;
    
    public EdgeSwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
   
    /**
     * The edge strip covers the right 3% of the view. For example, a width of 1000 gives a strip
     * from x = 970 to 1000, over the full height.
     */
    private void initRect(int width, int height) {

        // Init the bounds borderes box to the outer area of the screen
        // It's placed from 97% of the width (the screen width) to 100%
        int startPoint = (int) ((float) width * 0.97);
        borderRectBounds = new Rect(startPoint, 0, width, height);
        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Update the position of the edge bounds with the new size of the view
        initRect(w, h);
        
    }
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        
        //Handling swipe gestures
        int action = ev.getAction();
        switch(action) {
           case (MotionEvent.ACTION_DOWN) :

               // Initialize the handle point for the swipe event
               downX = ev.getX();
               downY = ev.getY();

               //Check if the event occurs on the outer region
               if (!BrandHelper.isTolino() || !borderRectBounds.contains((int) downX, (int) downY)) {
                  break; //do nothing and inform parent to handle
               } else {
                  return (true); //hijack event
               }
        
           case (MotionEvent.ACTION_MOVE) :
               if(!swiping) {
                  //Check if the swipe stays inside the border area only
                  if (MeasureUtils.isSwipeInsideRect(borderRectBounds, downX, downY, ev.getX(), ev.getY())) {
                      // mark the swipe and hijack the event if it moved far enough
                      if (downX - ev.getX() > 10f) {
                          swiping = true;
                          return (true);
                      }
                  }
               }
               break;

           case (MotionEvent.ACTION_UP) :
           case (MotionEvent.ACTION_CANCEL) :

               swiping = false;
           
        }
        return false; //do not hijack event
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       // Only handle swipes on Tolino devices
       if (BrandHelper.isTolino()) {
          switch (event.getAction()) {
             case  MotionEvent.ACTION_MOVE:

                // Handle the event only if it occurs inside the border bounds
                float x = event.getX();
                float y = event.getY();

                //Check if the swipe stays inside the border area only
                if(!swiping) {
                   if (MeasureUtils.isSwipeInsideRect(borderRectBounds, downX, downY, x, y)) {
                      // mark the swipe if it moved far enough
                      if (downX - x > 10f) {
                         swiping = true;
                      }
                   }
                    
                }
                
                // This runs only on the first ACTION_MOVE of a swipe while swiping is true.
                if(swiping && !launcherStarted){
                   launcherStarted = true;
                   ActivityUtils.startLauncherApp(getContext());
                }
                break;

             case MotionEvent.ACTION_UP:
             case MotionEvent.ACTION_CANCEL :
                 swiping = false;
                 launcherStarted = false;
                // Resetting downX to 0 makes downX - x negative for any x on the view, so no swipe
                // is seen until the next down event sets it again.
                downX =0f;
                break;
       
          }
       }
        // Every event is consumed, including on devices that are not Tolino.
        return true;
    }
}
