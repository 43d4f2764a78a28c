/*
 * Keeps at most one hint popup per PopupType in a static map, builds each popup's window and
 * layout, positions it against an anchor view or given coordinates, and later hides or discards
 * it. initialize must run first: each show variant looks the type up in the map and does nothing
 * when it is absent or when the type's shouldShow returns false. Placement goes through the type's
 * Orientation, which computes the window position from the anchor's window location and the type's
 * offsets, inflates the layout, and shifts the arrow image once the popup is shown. hide only
 * dismisses the window and keeps the entry, removePopupReference dismisses and drops it, and
 * destroy also runs the type's onDestroyed hook.
 */
package com.meldalio.commons.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.EpubMarkEvent;
import com.meldalio.commons.events.ViewerHideMenusEvent;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.logger.R;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.TelekomTypeface;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class FirstTimeUsagePopupFactory {

  /**
   * Keyed by type, so a type can have only one registered popup at a time; each entry keeps its
   * PopupWindow and anchor view until destroy or removePopupReference removes it.
   */
  private static Map<PopupType, FirstTimeUsagePopup> FTU_POPUPS_MAP = new HashMap<>();

  /**
   * Same as the four-argument form with shouldDismiss set to true, so a tap on the popup destroys
   * it.
   */
  public static void initialize(final Activity context, View anchorView, final PopupType type) {
    initialize(context,anchorView,type,true);
  }

  /**
   * Registers a popup for the type unless one is already registered; a repeated call is ignored
   * even if the anchor view differs, so the first anchor stays in use until the entry is removed.
   */
  public static void initialize(final Activity context, View anchorView, final PopupType type, boolean shouldDismiss) {
    Logger.d("initialize(,,"+type+","+shouldDismiss);
    if (FTU_POPUPS_MAP.containsKey(type)) {
      Logger.w("FTU_POPUPS_MAP already contains "+type+", not initialize()ing!");
    } else {

      // The window is created here but not shown; showing happens later in one of the show
      // methods, using the layout and width fixed now.
      PopupWindow popup = new PopupWindow(context);
      popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

      // Only the two text-mark types accept touches outside the popup; the other types keep the
      // PopupWindow default.
      switch (type) {
        case CREATE_TEXT_MARK:
        case DELETE_TEXT_MARK:
          popup.setOutsideTouchable(true);
          break;
      }

      // Drops the default background that the PopupWindow(Context) constructor applies, so only
      // the inflated layout draws.
      popup.setBackgroundDrawable(null);

      // width is either a dimension resource id or an already measured pixel width
      int width = type.getWidth();
      // When width holds a pixel value measured by the four-argument PopupType constructor rather
      // than a resource id, getDimensionPixelSize throws; the exception is swallowed and the raw
      // pixel width is kept.
      try {
        width = context.getResources().getDimensionPixelSize(type.getWidth());
      } catch (Exception e) {
      }
      popup.setWidth(width);

      popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

      // The orientation decides which layout is inflated and which text resource it shows, so the
      // arrow ids later looked up in alignArrow must exist in this layout.
      View layout = type.getOrientation().createPopupLayout(context, type);
      popup.setContentView(layout);

      // The entry is stored before the click listener is attached; the listener only reaches it
      // again through destroy, by type.
      FirstTimeUsagePopup firstTimeUsagePopup = new FirstTimeUsagePopup(popup, anchorView, type);
      FTU_POPUPS_MAP.put(type, firstTimeUsagePopup);
      // With shouldDismiss, a tap anywhere on the layout runs destroy, which also marks the hint
      // as seen through onDestroyed. The show variant that takes x and y replaces this listener
      // for the text-mark types.
      if (shouldDismiss)
        layout.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            destroy(context, type);
          }
        });
    }
  }

  public static FirstTimeUsagePopup getPopup(PopupType type) {
    return FTU_POPUPS_MAP.get(type);
  }

  /**
   * Shows a registered popup next to its anchor. It is skipped when the activity is null, the type
   * says not to show, the entry is missing, or the anchor is null or not VISIBLE.
   */
  public static void show(final Activity activity, PopupType type) {
    if (activity != null) {
      final FirstTimeUsagePopup popupWindow = FTU_POPUPS_MAP.get(type);
      if (type.shouldShow(activity) && popupWindow != null && popupWindow.getAnchorView() != null && popupWindow.getAnchorView().getVisibility() == View.VISIBLE && popupWindow != null) {

        // The position is computed now from the anchor's location in its window, not when the
        // delayed runnable runs, so a later move of the anchor during the delay is not picked up.
        Point location = getOnWindowLocation(popupWindow.getAnchorView());
        final int locationX = type.getOrientation().getLocationX(activity, popupWindow, location.x);
        final int locationY = type.getOrientation().getLocationY(activity, popupWindow, location.y);

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The show itself runs 50 ms later.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // The activity may finish or be recreated during the delay; showing over it then is
            // skipped.
            if ((!activity.isFinishing()) && (!activity.isChangingConfigurations())) {
              try {
                popupWindow.getPopupWindow().showAtLocation(popupWindow.getAnchorView(), Gravity.NO_GRAVITY, locationX, locationY);
                type.getOrientation().alignArrow(activity, popupWindow);
              } catch(WindowManager.BadTokenException e) {
                e.printStackTrace();
              }
            }
          }
        }, 50);
      }
    }
  }

  /**
   * Shows the popup immediately, with no delay and no Orientation position math. TOP|LEFT with
   * rect.left and rect.bottom puts the popup's top-left corner at the rect's bottom-left corner,
   * e.g. a rect of (40, 100, 200, 160) gives x=40, y=160. The arrow is still aligned by the type's
   * orientation.
   */
  public static void show(final Activity activity, PopupType type, Rect anchorViewRect) {
    if (activity != null) {
      final FirstTimeUsagePopup popupWindow = FTU_POPUPS_MAP.get(type);
      if (type.shouldShow(activity) && popupWindow != null && popupWindow.getAnchorView() != null && popupWindow.getAnchorView().getVisibility() == View.VISIBLE && popupWindow != null) {
        popupWindow.getPopupWindow().showAtLocation(popupWindow.getAnchorView(), Gravity.TOP | Gravity.LEFT, anchorViewRect.left, anchorViewRect.bottom);
        type.getOrientation().alignArrow(activity, popupWindow);
      }
    }
  }


  /**
   * Destroys the popup only when it is currently showing. Otherwise nothing happens: the entry
   * stays and onDestroyed is not called.
   */
  public static void destroy(Context context, PopupType type) {
    Logger.d("destroy("+type);
    FirstTimeUsagePopup popupWindow = FTU_POPUPS_MAP.get(type);
    Logger.d("destroy.popupWindow="+popupWindow);
    if (popupWindow != null && popupWindow.getPopupWindow().isShowing()) {
      popupWindow.getPopupWindow().dismiss();

      // Removal happens after dismiss so the entry is gone before onDestroyed runs; initialize can
      // then register the type again.
      FTU_POPUPS_MAP.remove(type);
      // For most types onDestroyed writes a first-time flag to false in shared preferences; the
      // two text-mark types do nothing here.
      type.onDestroyed(context);
    }
  }

  /**
   * Dismisses and unregisters the popup whether or not it is showing, without calling onDestroyed,
   * so no preference is changed.
   */
  public static void removePopupReference(PopupType type) {
    FirstTimeUsagePopup popupWindow = FTU_POPUPS_MAP.get(type);
    if (popupWindow != null) {
      popupWindow.getPopupWindow().dismiss();
      FTU_POPUPS_MAP.remove(type);
    }
  }

  public static boolean isPopupCreated(PopupType type){
    FirstTimeUsagePopup popupWindow = FTU_POPUPS_MAP.get(type);
    return popupWindow != null;
  }


  /**
   * Shows a popup at caller-given coordinates relative to parent, used for the text-mark types.
   * The y position is raised by one line of the orientation's text layout, which is read through
   * getTextLayout, so the type's orientation must override getTextLayout. Only DOWN_CENTER and
   * UP_CENTER do.
   */
  public static void show(Activity context, int x, int y, View parent, PopupType type) {
    final FirstTimeUsagePopup popupWindow = FTU_POPUPS_MAP.get(type);
    if (type.shouldShow(context) && popupWindow != null) {

      final PopupWindow popUp = popupWindow.getPopupWindow();

      final int pX;
      final int pY;

      // Click and dismiss listeners are set here on each call, replacing any set by initialize or
      // by an earlier call.
      switch (type) {
        case DELETE_TEXT_MARK:
          // Centres the popup on x using the measured pixel width from PopupType: with x=500 and a
          // width of 122, pX = 500 - 61 = 439.
          pX = x-popupWindow.getType().getWidth()/2;
          // Lifts the popup by one text line plus the vertical padding of a freshly inflated text
          // view. With line height 40 and paddings 8 and 8, pY = y - 56. Each getTextLayout call
          // inflates a new layout.
          pY = y-(popupWindow.getType().getOrientation().getTextLayout(context).getLineHeight()+
                  popupWindow.getType().getOrientation().getTextLayout(context).getPaddingTop() +
                  popupWindow.getType().getOrientation().getTextLayout(context).getPaddingBottom());

          // A tap posts DELETE and then hides the popup. Because hide calls dismiss, the dismiss
          // listener below also runs, so the bus then receives DISMISS as well.
          popUp.getContentView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              OttoBusManager.getBus().post(new EpubMarkEvent(EpubMarkEvent.Type.DELETE));
              hide(type);
            }
          });

          // Fires on every dismissal of this window, whether it comes from a tap, from hide, or
          // from an outside touch.
          popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
              OttoBusManager.getBus().post(new EpubMarkEvent(EpubMarkEvent.Type.DISMISS));
            }
          });

          break;
        // No break ends this case, so CREATE_TEXT_MARK falls into default and gets the uncentred x
        // and the one-line lift.
        case CREATE_TEXT_MARK:
          popUp.getContentView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              OttoBusManager.getBus().post(new EpubMarkEvent(EpubMarkEvent.Type.CREATE));
              hide(type);
            }
          });

          popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
              OttoBusManager.getBus().post(new EpubMarkEvent(EpubMarkEvent.Type.DISMISS));
            }
          });
        default:
          pX = x;
          pY = y - (popupWindow.getType().getOrientation().getTextLayout(context).getLineHeight()+
                  popupWindow.getType().getOrientation().getTextLayout(context).getPaddingTop() +
                  popupWindow.getType().getOrientation().getTextLayout(context).getPaddingBottom());
          break;
      }

      // GONE means makeInvisible hid the content while the window stayed attached. The content is
      // made visible again and the existing window is moved with update rather than shown a second
      // time.
      if(popUp.getContentView().getVisibility() == View.GONE) {
        popUp.getContentView().setVisibility(View.VISIBLE);

        // when the pop-up is already available but not visible we update the position
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            popUp.update(pX, pY, popUp.getWidth(), popUp.getHeight());
          }
        }, 50);
      } else {

        // otherwise the pop-up is shown at the given position
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            try {
              popUp.showAtLocation(parent, Gravity.NO_GRAVITY, pX, pY);
            } catch(WindowManager.BadTokenException e) {
              e.printStackTrace();
            }
          }
        }, 50);
      }

      // Runs right away, before the delayed show or update. For DOWN_CENTER the arrow margin
      // depends only on the type width and the arrow's measured width.
      type.getOrientation().alignArrow(context, popupWindow);
    }
  }

  /**
   * Works like the show variant with x and y, but the tap listener only hides the popup and posts
   * no bus event. No dismiss listener is set here, so one left by an earlier show call still
   * fires. Apart from DELETE_TEXT_MARK, types are placed exactly at x and y.
   */
  public static void showAt(Activity context, int x, int y, View parent, PopupType type) {
      final FirstTimeUsagePopup popupWindow = FTU_POPUPS_MAP.get(type);
      if (type.shouldShow(context) && popupWindow != null) {

      final PopupWindow popUp = popupWindow.getPopupWindow();

      final int pX, pY;

      switch (type) {
        case DELETE_TEXT_MARK:
          // Same centring and one-line lift as in show, e.g. x=500 with width 122 gives pX=439.
          pX = x-popupWindow.getType().getWidth()/2;
          pY = y - (popupWindow.getType().getOrientation().getTextLayout(context).getLineHeight() +
                  popupWindow.getType().getOrientation().getTextLayout(context).getPaddingTop() +
                  popupWindow.getType().getOrientation().getTextLayout(context).getPaddingBottom());


          popUp.getContentView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              hide(type);
            }
          });
          break;


        // No break ends this case either, so CREATE_TEXT_MARK takes the default position, x and y
        // unchanged.
        case CREATE_TEXT_MARK:
          popUp.getContentView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              hide(type);
            }
          });
        default:
          pX = x;
          pY = y;
          break;
      }

      // Same GONE handling as in show: a popup hidden by makeInvisible is made visible and moved,
      // not shown again.
      if(popUp.getContentView().getVisibility() == View.GONE) {
        popUp.getContentView().setVisibility(View.VISIBLE);
        // when the pop-up is already available but not visible we update the position
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            popUp.update(pX, pY, popUp.getWidth(), popUp.getHeight());
          }
        }, 50);
      } else {
        // otherwise the pop-up is shown at the given position
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            try {
              popUp.showAtLocation(parent, Gravity.NO_GRAVITY, pX, pY);
            } catch(WindowManager.BadTokenException e) {
              e.printStackTrace();
            }
          }
        }, 50);
      }

      type.getOrientation().alignArrow(context, popupWindow);
    }
  }

  /**
   * Dismisses a showing popup but keeps its map entry, so a later show for the type can display it
   * again without initialize.
   */
  public static void hide(PopupType type) {
    Logger.d("hide("+type);
    FirstTimeUsagePopup popup = FTU_POPUPS_MAP.get(type);
    if (popup != null) {
      PopupWindow popupWindow = popup.getPopupWindow();
      if (popupWindow != null && popupWindow.isShowing()) {
        // Errors thrown by dismiss, for example when the window's view is no longer attached, are
        // logged and not thrown.
        try {
          popupWindow.dismiss();
        } catch (IllegalArgumentException e) {
          Logger.e("PopupType "+type+"   "+e.getMessage());
        } catch (IllegalStateException e) {
          Logger.e("PopupType "+type+"   "+e.getMessage());
        }
      }
    }
  }

  /**
   * Hides only the content view. The window stays showing and registered, and the x/y show
   * variants detect this GONE state to restore and reposition it.
   */
  public static void makeInvisible(PopupType type) {
    Logger.d("makeInvisible("+type);
    FirstTimeUsagePopup popupWindow = FTU_POPUPS_MAP.get(type);

    if (popupWindow != null){
      popupWindow.getPopupWindow().getContentView().setVisibility(View.GONE);
    }
  }

  /**
   * Returns the view's position within its own window, the same coordinate space that
   * showAtLocation with NO_GRAVITY uses for its x and y.
   */
  private static Point getOnWindowLocation(View anchorView) {
    int[] location = new int[2];
    anchorView.getLocationInWindow(location);

    Point p = new Point();
    p.x = location[0];
    p.y = location[1];
    return p;
  }

  /**
   * hide does not change the map, so iterating over the live entry set here is not disturbed by
   * the calls.
   */
  public static void hideAll() {
    Logger.d("hideAll()");
    for (Entry<PopupType, FirstTimeUsagePopup> popup : FTU_POPUPS_MAP.entrySet())
      hide(popup.getKey());
  }

  /**
   * Runs the anchor-based show for each registered type, so each one still passes through its
   * shouldShow and anchor visibility checks and its own 50 ms delay.
   */
  public static void showAll(Activity context) {
    for (Entry<PopupType, FirstTimeUsagePopup> popup : FTU_POPUPS_MAP.entrySet())
      show(context, popup.getKey());
  }


  /**
   * Each constant supplies the position math, layout inflation and arrow alignment for one
   * placement of the popup relative to its anchor. Offsets are read from the type as dimension
   * resource ids and converted to pixels on each call.
   */
  private enum Orientation {
    ACTION_BAR_UP_LEFT() {
      // Vertically centres the anchor within the action bar height, then places the popup below
      // the anchor. With a bar of 56, anchor height 40, anchor y 24 and offsetY 4: (56-40)/2 + 24
      // + 40 + 4 = 76. It requires getActionBar to return a bar.
      @Override
      public int getLocationY(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationY) {
        int offsetY = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetY());

        View view = popupWindow.getAnchorView();
        int locationY = ((context.getActionBar().getHeight() - view.getMeasuredHeight()) / 2) +
                anchorViewLocationY + view.getMeasuredHeight() + offsetY;
        return locationY;
      }

      @Override
      public int getLocationX(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationX) {
        int offsetX = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetX());
        return anchorViewLocationX + offsetX;
      }

      @Override
      public RelativeLayout createPopupLayout(Activity context, PopupType type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_time_usage_up_left, null);

        TelekomTextView textView = (TelekomTextView) view.findViewById(R.id.ftu_up_text);
        textView.setText(context.getResources().getString(type.getTextResourceId()));
        textView.setTelekomTypeface(TelekomTypeface.FIRA_LIGHT, context);

        return (RelativeLayout) view.findViewById(R.id.first_time_usage_up_layout);
      }

      // The arrow's left margin puts its centre under the anchor's centre, corrected by offsetX
      // because the popup itself was moved right by offsetX. With anchor width 48, arrow width 16
      // and offsetX 10: 24 - 8 - 10 = 6.
      @Override
      public void alignArrow(Activity context, FirstTimeUsagePopup popup) {
        ImageView imageView = (ImageView) popup.getPopupWindow().getContentView().findViewById(R.id.ftu_up_arrow);
        MarginLayoutParams params = (MarginLayoutParams) imageView.getLayoutParams();

        int offsetX = context.getResources().getDimensionPixelSize(popup.getType().getOffsetX());
        params.leftMargin = (popup.getAnchorView().getMeasuredWidth() / 2) - (imageView.getMeasuredWidth() / 2) - offsetX;
        imageView.setLayoutParams(params);
      }
    },

    /**
     * Same vertical placement as ACTION_BAR_UP_LEFT, but the popup's right edge lines up with the
     * anchor's right edge and both the text and the arrow are pinned to the right.
     */
    ACTION_BAR_UP_RIGHT() {
      @Override
      public int getLocationY(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationY) {
        int offsetY = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetY());

        View view = popupWindow.getAnchorView();
        int locationY = ((context.getActionBar().getHeight() - view.getMeasuredHeight()) / 2) +
                anchorViewLocationY + view.getMeasuredHeight() + offsetY;
        return locationY;
      }

      // With anchor x 900, anchor width 48, popup width 300, ab_margin_outer 16 and offsetX 8: 948
      // - 300 - 16 + 8 = 640. The popup width is the one set in initialize.
      @Override
      public int getLocationX(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationX) {

        int offsetX = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetX());
        int abPaddingRight = context.getResources().getDimensionPixelSize(R.dimen.ab_margin_outer);

        return (popupWindow.getAnchorView().getMeasuredWidth() + anchorViewLocationX)
                - popupWindow.getPopupWindow().getWidth() - abPaddingRight + offsetX;
      }

      @Override
      public RelativeLayout createPopupLayout(Activity context, PopupType type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_time_usage_up_right, null);

        TelekomTextView textView = (TelekomTextView) view.findViewById(R.id.ftu_up_text);
        textView.setText(context.getResources().getString(type.getTextResourceId()));
        textView.setTelekomTypeface(TelekomTypeface.FIRA_LIGHT, context);

        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textView.setLayoutParams(params);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.first_time_usage_up_layout);
        return layout;
      }

      @Override
      public void alignArrow(Activity context, FirstTimeUsagePopup popup) {
        ImageView imageView = (ImageView) popup.getPopupWindow().getContentView().findViewById(R.id.ftu_up_arrow);

        int offsetX = context.getResources().getDimensionPixelSize(popup.getType().getOffsetX());

        // Both casts come from the same getLayoutParams() object, so the right rule and the right
        // margin are set on one params instance. With anchor width 48, offsetX 8 and margin 16,
        // rightMargin = 24 + 8 - 8 = 24.
        MarginLayoutParams marignParams = (MarginLayoutParams) imageView.getLayoutParams();
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        int abPaddingRight = context.getResources().getDimensionPixelSize(R.dimen.ab_margin_outer);

        marignParams.rightMargin = popup.getAnchorView().getMeasuredWidth() / 2 + offsetX - (abPaddingRight / 2);
        imageView.setLayoutParams(marignParams);
        imageView.setLayoutParams(layoutParams);

        // For SYNC the arrow is hidden after its margin is computed.
        if (popup.getType() == PopupType.SYNC)
          imageView.setVisibility(View.GONE);
      }
    },

    /**
     * Popup sits above the anchor: the returned y is the popup's top, offsetY pixels above the
     * anchor's top, e.g. an anchor at y=800 with offsetY 120 gives 680.
     */
    DOWN() {
      @Override
      public int getLocationY(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationY) {
        int offsetY = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetY());
        int locationY = anchorViewLocationY - offsetY;
        return locationY;
      }

      @Override
      public int getLocationX(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationX) {
        int offsetX = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetX());
        return anchorViewLocationX + offsetX;
      }

      @Override
      public RelativeLayout createPopupLayout(Activity context, PopupType type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_time_usage_down, null);

        TelekomTextView textView = (TelekomTextView) view.findViewById(R.id.ftu_down_text);
        textView.setText(context.getResources().getString(type.getTextResourceId()));
        textView.setTelekomTypeface(TelekomTypeface.FIRA_LIGHT, context);

        return (RelativeLayout) view.findViewById(R.id.first_time_usage_down_layout);
      }

      // Centres the arrow under the anchor's centre, minus offsetX to undo the popup's horizontal
      // shift. MINI_PLAYER takes its reference width from a dimension resource instead of the
      // anchor's measured width.
      @Override
      public void alignArrow(Activity context, FirstTimeUsagePopup popup) {
        ImageView imageView = (ImageView) popup.getPopupWindow().getContentView().findViewById(R.id.ftu_down_arrow);

        MarginLayoutParams params = (MarginLayoutParams) imageView.getLayoutParams();

        int offsetX = context.getResources().getDimensionPixelSize(popup.getType().getOffsetX());
        int width;
        if (popup.getType() == PopupType.MINI_PLAYER)
          width = context.getResources().getDimensionPixelSize(R.dimen.mini_music_player_layout_height);
        else
          width = popup.getAnchorView().getMeasuredWidth();
        params.leftMargin = (width / 2) - (imageView.getMeasuredWidth() / 2) - offsetX;
        imageView.setLayoutParams(params);
      }
    },
    /**
     * Used by the text-mark types, whose positions come from the caller. Location methods
     * therefore return their input unchanged.
     */
    DOWN_CENTER() {
      @Override
      public TextView getTextLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_time_usage_down, null);

        TelekomTextView textView = (TelekomTextView) view.findViewById(R.id.ftu_down_text);
        return textView;
      }

      @Override
      public int getLocationY(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationY) {
        return anchorViewLocationY;
      }

      @Override
      public int getLocationX(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationX) {
        return anchorViewLocationX;
      }

      @Override
      public View createPopupLayout(Activity context, PopupType type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_time_usage_down, null);

        TelekomTextView textView = (TelekomTextView) view.findViewById(R.id.ftu_down_text);
        textView.setText(context.getResources().getString(type.getTextResourceId()));
        textView.setTelekomTypeface(TelekomTypeface.FIRA_LIGHT, context);

        return (RelativeLayout) view.findViewById(R.id.first_time_usage_down_layout);
      }

      // Centres the arrow on the type width, the pixel width measured in PopupType: with width 122
      // and arrow width 20 the left margin is 61 - 10 = 51.
      @Override
      public void alignArrow(Activity context, FirstTimeUsagePopup popup) {
        ImageView imageView = (ImageView) popup.getPopupWindow().getContentView().findViewById(R.id.ftu_down_arrow);
        MarginLayoutParams params = (MarginLayoutParams) imageView.getLayoutParams();
        params.leftMargin = (popup.getType().getWidth() / 2) - (imageView.getMeasuredWidth() / 2);

        imageView.setLayoutParams(params);
      }
    },

    /**
     * Popup sits to the left of the anchor: with anchor x 600, popup width 300 and offsetX 12, x =
     * 600 - 300 - 12 = 288. The arrow is centred on the anchor's height.
     */
    RIGHT() {
      @Override
      public int getLocationY(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationY) {
        int offsetY = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetY());
        return anchorViewLocationY + offsetY;
      }

      @Override
      public int getLocationX(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationX) {
        int offsetX = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetX());
        return anchorViewLocationX - popupWindow.getPopupWindow().getWidth() - offsetX;
      }

      @Override
      public RelativeLayout createPopupLayout(Activity context, PopupType type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_time_usage_right, null);

        TelekomTextView textView = (TelekomTextView) view.findViewById(R.id.ftu_right_text);
        textView.setText(context.getResources().getString(type.getTextResourceId()));
        textView.setTelekomTypeface(TelekomTypeface.FIRA_LIGHT, context);

        return (RelativeLayout) view.findViewById(R.id.first_time_usage_right_layout);
      }

      @Override
      public void alignArrow(Activity context, FirstTimeUsagePopup popup) {
        int offsetY = context.getResources().getDimensionPixelSize(popup.getType().getOffsetY());

        ImageView imageView = (ImageView) popup.getPopupWindow().getContentView().findViewById(R.id.ftu_right_arrow);

        MarginLayoutParams params = (MarginLayoutParams) imageView.getLayoutParams();
        params.topMargin = (popup.getAnchorView().getMeasuredHeight() / 2) - (imageView.getMeasuredHeight() / 2) - offsetY;
        imageView.setLayoutParams(params);
      }
    },

    /**
     * Popup sits to the right of the anchor, starting offsetX past its right edge: anchor x 20 and
     * width 60 with offsetX 10 give x = 90.
     */
    LEFT() {
      @Override
      public int getLocationY(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationY) {
        int offsetY = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetY());
        return anchorViewLocationY + offsetY;
      }

      @Override
      public int getLocationX(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationX) {
        int offsetX = context.getResources().getDimensionPixelSize(popupWindow.getType().getOffsetX());
        return (popupWindow.getAnchorView().getMeasuredWidth() + anchorViewLocationX) + offsetX;
      }

      @Override
      public RelativeLayout createPopupLayout(Activity context, PopupType type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_time_usage_left, null);

        TelekomTextView textView = (TelekomTextView) view.findViewById(R.id.ftu_left_text);
        textView.setText(context.getResources().getString(type.getTextResourceId()));
        textView.setTelekomTypeface(TelekomTypeface.FIRA_LIGHT, context);

        return (RelativeLayout) view.findViewById(R.id.first_time_usage_left_layout);
      }

      // Top margin centres the arrow on the anchor's vertical centre, less offsetY because the
      // popup was moved down by offsetY. With anchor height 64, arrow height 16 and offsetY 8: 32
      // - 8 - 8 = 16.
      @Override
      public void alignArrow(Activity context, FirstTimeUsagePopup popup) {
        ImageView imageView = (ImageView) popup.getPopupWindow().getContentView().findViewById(R.id.ftu_left_arrow);

        int offsetY = context.getResources().getDimensionPixelSize(popup.getType().getOffsetY());

        MarginLayoutParams params = (MarginLayoutParams) imageView.getLayoutParams();
        params.topMargin = (popup.getAnchorView().getMeasuredHeight() / 2) - (imageView.getMeasuredHeight() / 2) - offsetY;
        imageView.setLayoutParams(params);
      }
    },
    /**
     * Like DOWN_CENTER it passes positions through and provides a text view for measuring, but it
     * uses the up layout and leaves the arrow untouched.
     */
    UP_CENTER() {
      @Override
      public TextView getTextLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_time_usage_up, null);

        TelekomTextView textView = (TelekomTextView) view.findViewById(R.id.ftu_up_text);
        return textView;
      }

      @Override
      public int getLocationY(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationY) {
        return anchorViewLocationY;
      }

      @Override
      public int getLocationX(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationX) {
        return anchorViewLocationX;
      }

      @Override
      public View createPopupLayout(Activity context, PopupType type) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.first_time_usage_up, null);

        TelekomTextView textView = (TelekomTextView) view.findViewById(R.id.ftu_up_text);
        textView.setText(context.getResources().getString(type.getTextResourceId()));
        textView.setTelekomTypeface(TelekomTypeface.FIRA_LIGHT, context);

        return (RelativeLayout) view.findViewById(R.id.first_time_usage_up_layout);
      }

      @Override
      public void alignArrow(Activity context, FirstTimeUsagePopup popup) {}
    };

    /**
     * Only DOWN_CENTER and UP_CENTER override this; the other orientations return null, so
     * measuring code and the x/y show variants need one of those two.
     */
    public TextView getTextLayout(Context context) {
      return null;
    }

    public abstract int getLocationY(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationY);

    public abstract int getLocationX(Activity context, FirstTimeUsagePopup popupWindow, int anchorViewLocationX);

    public abstract View createPopupLayout(Activity context, PopupType type);

    public abstract void alignArrow(Activity context, FirstTimeUsagePopup popup);
  }

  /**
   * Each constant pairs a hint text resource, horizontal and vertical offset dimension ids, an
   * Orientation and a width, plus rules for whether the hint may show and what happens once it is
   * destroyed.
   */
  public enum PopupType {
    /**
     * shouldShow returns true without reading preferences, and onDestroyed changes nothing, so
     * these hints can appear repeatedly. The width comes from measuring the text.
     */
    CREATE_TEXT_MARK(R.string.viewer_context_menu_button_text_highlight, R.dimen.zero, R.dimen.zero, Orientation.DOWN_CENTER) {
      @Override
      public boolean shouldShow(Activity context) {
        return true;
      }

      @Override
      public void onDestroyed(Context context) {}
    },
    DELETE_TEXT_MARK(R.string.viewer_context_menu_button_text_delete_highlight, R.dimen.zero, R.dimen.zero, Orientation.DOWN_CENTER) {
      @Override
      public boolean shouldShow(Activity context) {
        return true;
      }

      @Override
      public void onDestroyed(Context context) {}
    },
    /**
     * Shown while the matching preference reads true; onDestroyed writes it to false.
     */
    MINI_PLAYER(R.string.info_label_miniplayer, R.dimen.first_time_usage_infolabel_miniplayer_marginLeft, R.dimen.first_time_usage_infolabel_miniplayer_marginTop, Orientation.DOWN, R.dimen.first_time_usage_infolabel_miniplayer_width) {
      @Override
      public void onDestroyed(Context context) {
        SharedPrefsHelper.setFirstTimeUsageMiniplayer(context, false);
      }

      @Override
      public boolean shouldShow(Activity context) {
        return SharedPrefsHelper.isFirstTimeUsageMiniplayer(context);
      }
    },
    SORTING(R.string.info_label_media_sorting, R.dimen.first_time_usage_infolabel_sorting_marginLeft, R.dimen.first_time_usage_infolabel_sorting_marginTop, Orientation.ACTION_BAR_UP_LEFT, R.dimen.first_time_usage_infolabel_media_sorting_width) {
      @Override
      public void onDestroyed(Context context) {
        SharedPrefsHelper.setFirstTimeUsageMediaSorting(context, false);
      }

      @Override
      public boolean shouldShow(Activity context) {
        return SharedPrefsHelper.isFirstTimeUsageMediaSorting(context);
      }
    },
    ALBUM_DRAWER(R.string.info_label_add_music, R.dimen.first_time_usage_infolabel_grid_add_music_marginRight, R.dimen.first_time_usage_infolabel_grid_add_music_marginTop, Orientation.RIGHT, R.dimen.first_time_usage_infolabel_grid_add_music_width) {
      @Override
      public void onDestroyed(Context context) {
        SharedPrefsHelper.setFirstTimeUsageMediaQueue(context, false);
      }

      @Override
      public boolean shouldShow(Activity context) {
        return SharedPrefsHelper.isFirstTimeUsageMediaQueue(context);
      }
    },
    /**
     * Besides its preference, shouldShow also requires a brand check from BrandHelper to pass.
     */
    LOS_GEHT_S(R.string.info_label_main_activity, R.dimen.first_time_usage_infolabel_main_activity_marginLeft, R.dimen.first_time_usage_infolabel_main_activity_marginTop, Orientation.ACTION_BAR_UP_LEFT, R.dimen.first_time_usage_lost_gehts_width) {
      @Override
      public void onDestroyed(Context context) {
        SharedPrefsHelper.setFirstTimeUsage(context, false);
      }

      @Override
      public boolean shouldShow(Activity context) {
        return BrandHelper.isTolino() && SharedPrefsHelper.isFirstTimeUsage(context);
      }
    },
    SIDE_MENU(R.string.info_label_sidemenu, R.dimen.first_time_usage_infolabel_sidemenu_marginLeft, R.dimen.first_time_usage_infolabel_sidemenu_marginTop, Orientation.LEFT, R.dimen.first_time_usage_infolabel_sidemenu_width) {
      @Override
      public void onDestroyed(Context context) {
        SharedPrefsHelper.setFirstTimeUsageSidemenu(context, false);
      }

      @Override
      public boolean shouldShow(Activity context) {
        return BrandHelper.isTolino() && SharedPrefsHelper.isFirstTimeUsageSidemenu(context);
      }
    },
    /**
     * A null activity yields false here instead of reaching the preference lookup.
     */
    SHOP(R.string.info_label_media_shop, R.dimen.first_time_usage_infolabel_media_shop_marginRight, R.dimen.first_time_usage_infolabel_media_shop_marginTop, Orientation.ACTION_BAR_UP_RIGHT, R.dimen.first_time_usage_infolabel_media_sorting_width) {
      @Override
      public void onDestroyed(Context context) {
        SharedPrefsHelper.setFirstTimeUsageMediaShop(context, false);
      }

      @Override
      public boolean shouldShow(Activity context) {
        return context != null ? SharedPrefsHelper.isFirstTimeUsageMediaShop(context) : false;
      }
    },
    /**
     * UP_CENTER with zero offsets: the popup goes at the anchor's own window location.
     */
    VIEWER_HIDE_MENU(R.string.reader_activity_first_time_hide_menu, R.dimen.zero, R.dimen.zero, Orientation.UP_CENTER, R.dimen.first_time_usage_infolabel_viewer_hide_menu_width) {
      @Override
      public boolean shouldShow(Activity context) {
        return SharedPrefsHelper.isFirstTimeUsageViewerHideMenu(context);
      }

      // The hide-menus event is posted only while the preference still reads true, and the
      // preference is then written false, so a second destroy posts nothing.
      @Override
      public void onDestroyed(Context context) {
        if (SharedPrefsHelper.isFirstTimeUsageViewerHideMenu(context)) {
          OttoBusManager.getBus().post(new ViewerHideMenusEvent());
          SharedPrefsHelper.setShowFirstTimeUsageViewerHideMenu(context, false);
        }
      }
    },
    SYNC(R.string.info_label_media_sync, R.dimen.first_time_usage_infolabel_media_sync_marginRight, R.dimen.first_time_usage_infolabel_media_sync_marginTop, Orientation.ACTION_BAR_UP_RIGHT, R.dimen.first_time_usage_infolabel_media_sync_width) {
      @Override
      public void onDestroyed(Context context) {
        SharedPrefsHelper.setFirstTimeUsageMediaSync(context, false);
      }

      @Override
      public boolean shouldShow(Activity context) {
        return context != null ? SharedPrefsHelper.isFirstTimeUsageMediaSync(context) : false;
      }
    };

    /**
     * A string resource id, resolved when the layout is inflated and, for the four-argument
     * constructor, when the width is measured.
     */
    private int textResourceId;
    /**
     * Dimension resource ids, not pixels; the orientations convert them with getDimensionPixelSize
     * every time they are used.
     */
    private int offsetX;
    private int offsetY;
    private Orientation orientation;
    /**
     * A dimension resource id when given to the five-argument constructor, or a pixel width when
     * measured by the four-argument one. initialize tells the two apart by trying to resolve it as
     * a resource.
     */
    private int width;

    private PopupType(int textResourceId, int offsetX, int offsetY, Orientation orientation, int width) {
      this.textResourceId = textResourceId;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.orientation = orientation;
      this.width = width;
    }

    /**
     * All constants are built when PopupType is first loaded, so the application context from
     * Globals must be usable by then. The orientation must provide getTextLayout, and the text
     * must not be empty, because its last character is read.
     */
    private PopupType(int textResourceId, int offsetX, int offsetY, Orientation orientation) {
      this.textResourceId = textResourceId;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.orientation = orientation;

      // width in pixels measured from the text and the padding of the text layout
      Context context = Globals.getApplicationContext();
      String text  = context.getResources().getString(this.textResourceId);
      Paint paintText= orientation.getTextLayout(context).getPaint();
      // Text width plus left and right padding, plus the width of the last character once more.
      // With text measuring 100, paddings 8 and 8 and a last character of 6, width = 122.
      width = (int) ((paintText.measureText(text))+((orientation.getTextLayout(context)).getPaddingLeft())+
              ((orientation.getTextLayout(context)).getPaddingRight())+paintText.measureText(String.valueOf(text.charAt(text.length() - 1))));
    }

    /**
     * Checked by every show method before anything is positioned or displayed.
     */
    public abstract boolean shouldShow(Activity context);

    public int getTextResourceId() {
      return textResourceId;
    }

    /**
     * Called only from destroy, after the popup is dismissed and unregistered.
     */
    public abstract void onDestroyed(Context context);

    public int getOffsetX() {
      return offsetX;
    }

    public int getOffsetY() {
      return offsetY;
    }

    public Orientation getOrientation() {
      return orientation;
    }

    /**
     * Read both as a resource id in initialize and as pixels when centring text-mark popups and
     * their arrows.
     */
    public int getWidth() {
      return width;
    }
  }

}
