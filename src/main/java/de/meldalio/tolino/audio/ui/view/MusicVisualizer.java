/*
 * MusicVisualizer draws three progress bars as a bouncing level meter with three states. Each bar
 * gets its own repeating animation between a random low level and a random high level, which is
 * picked once when the view is built. startingVisualizer and stopVisualizer freeze all bars at
 * level 10, in the indicator color or in white/grey, and startVisualizer restarts the stored
 * animations in the indicator color.
 */
package de.meldalio.tolino.audio.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.meldalio.tolino.audio.ui.anim.ProgressBarAnimation;

import java.util.Random;

public class MusicVisualizer
  extends LinearLayout
{
  private ColorStateList indicatorColor;
  private ProgressBarAnimation animation1;
  private ProgressBarAnimation animation2;
  private ProgressBarAnimation animation3;
  private ProgressBar progress1;
  private ProgressBar progress2;
  private ProgressBar progress3;
  
  public MusicVisualizer(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context, attrs);
  }
  
  public MusicVisualizer(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs);
  }
  
  /**
   * Both bounds are inclusive: for (60, 100), nextInt(41) yields 0..40, and adding 60 gives
   * 60..100. If max is below min, the argument to nextInt is not positive and Random throws
   * IllegalArgumentException.
   */
  public static int randInt(int min, int max)
  {
    Random rand = new Random();
    
    int randomNum = rand.nextInt(max - min + 1) + min;
    
    return randomNum;
  }
  
  private void init(Context context, AttributeSet attrs)
  {
    // The layout is attached to this view.
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Passing this as the root attaches the inflated bars as children of this layout, so
    // findViewById on root finds them.
    View root = inflater.inflate(de.meldalio.tolino.audio.lib.R.layout.audio_visualizer_view, this);
    this.progress1 = ((ProgressBar)root.findViewById(de.meldalio.tolino.audio.lib.R.id.volumeprogressbar1));
    this.progress2 = ((ProgressBar)root.findViewById(de.meldalio.tolino.audio.lib.R.id.volumeprogressbar2));
    this.progress3 = ((ProgressBar)root.findViewById(de.meldalio.tolino.audio.lib.R.id.volumeprogressbar3));
    // animateProgress already starts each animation, so the bars move as soon as the view is
    // created; the same objects are reused by startVisualizer.
    this.animation1 = animateProgress(this.progress1);
    this.animation2 = animateProgress(this.progress2);
    this.animation3 = animateProgress(this.progress3);
    
    TypedArray a = getContext().obtainStyledAttributes(attrs, de.meldalio.tolino.audio.lib.R.styleable.MusicVisualizer);
    // The indicatorColor attribute must be set in XML, because every tint call below and in the
    // start methods calls getDefaultColor on it.
    this.indicatorColor = a.getColorStateList(de.meldalio.tolino.audio.lib.R.styleable.MusicVisualizer_indicatorColor);
    a.recycle();
    // SRC_IN recolors the progress drawable's pixels with the tint while keeping its shape and
    // alpha.
    this.progress1.getProgressDrawable().setColorFilter(this.indicatorColor.getDefaultColor(), PorterDuff.Mode.SRC_IN);
    this.progress2.getProgressDrawable().setColorFilter(this.indicatorColor.getDefaultColor(), PorterDuff.Mode.SRC_IN);
    this.progress3.getProgressDrawable().setColorFilter(this.indicatorColor.getDefaultColor(), PorterDuff.Mode.SRC_IN);
  }
  
  public void stopVisualizer(boolean synched)
  {
    // clearAnimation ends the infinite repeat, and setProgress(10) leaves each bar at a fixed low
    // level.
    this.progress1.clearAnimation();
    this.progress2.clearAnimation();
    this.progress3.clearAnimation();
    this.progress1.setProgress(10);
    this.progress2.setProgress(10);
    this.progress3.setProgress(10);
    // white when synched, grey otherwise
    int paused_color = getResources().getColor(de.meldalio.tolino.audio.lib.R.color.white);
    // A grey tint marks the unsynched paused state, and white marks the synched one.
    if (!synched) {
      paused_color = getResources().getColor(de.meldalio.tolino.audio.lib.R.color.UI_grey);
    }
    this.progress1.getProgressDrawable().setColorFilter(paused_color, PorterDuff.Mode.SRC_IN);
    this.progress2.getProgressDrawable().setColorFilter(paused_color, PorterDuff.Mode.SRC_IN);
    this.progress3.getProgressDrawable().setColorFilter(paused_color, PorterDuff.Mode.SRC_IN);
  }
  
  /**
   * Same frozen level as stopVisualizer, but tinted with the indicator color.
   */
  public void startingVisualizer()
  {
    this.progress1.clearAnimation();
    this.progress2.clearAnimation();
    this.progress3.clearAnimation();
    this.progress1.setProgress(10);
    this.progress2.setProgress(10);
    this.progress3.setProgress(10);
    this.progress1.getProgressDrawable().setColorFilter(this.indicatorColor.getDefaultColor(), PorterDuff.Mode.SRC_IN);
    this.progress2.getProgressDrawable().setColorFilter(this.indicatorColor.getDefaultColor(), PorterDuff.Mode.SRC_IN);
    this.progress3.getProgressDrawable().setColorFilter(this.indicatorColor.getDefaultColor(), PorterDuff.Mode.SRC_IN);
  }
  
  public void startVisualizer()
  {
    // The stored animations keep the random ranges chosen in init, so each bar bounces between the
    // same levels each time.
    this.progress1.startAnimation(this.animation1);
    this.progress2.startAnimation(this.animation2);
    this.progress3.startAnimation(this.animation3);
    this.progress1.getProgressDrawable().setColorFilter(this.indicatorColor.getDefaultColor(), PorterDuff.Mode.SRC_IN);
    this.progress2.getProgressDrawable().setColorFilter(this.indicatorColor.getDefaultColor(), PorterDuff.Mode.SRC_IN);
    this.progress3.getProgressDrawable().setColorFilter(this.indicatorColor.getDefaultColor(), PorterDuff.Mode.SRC_IN);
  }
  
  private ProgressBarAnimation animateProgress(ProgressBar progress_bar)
  {
    // Low end is drawn from 0..50 and high end from 60..100, so the two ranges never overlap and
    // each bar always rises.
    ProgressBarAnimation anim = new ProgressBarAnimation(progress_bar, randInt(0, 50), randInt(60, 100));
    anim.setDuration(600L);
    // Each 600 ms cycle repeats until clearAnimation is called.
    anim.setRepeatCount(Animation.INFINITE);
    anim.setInterpolator(new DecelerateInterpolator());
    progress_bar.startAnimation(anim);
    return anim;
  }
}
