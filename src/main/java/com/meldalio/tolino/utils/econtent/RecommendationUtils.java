/*
 * Builds the recommendation window shown in the reader. It inflates a layout and shows a web
 * teaser when a local teaser file exists. It fills up to three recommendation slots from the list
 * and adds the brand name to the header and footer once application properties have loaded. It
 * then places the window with changeRecommendationPosition. Clicks on a slot's cover or link open
 * that book's detail page, while a click on the window itself starts the shop activity for the
 * last filled recommendation and finishes the current activity.
 */
package com.meldalio.tolino.utils.econtent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.ScrollDisabledWebView;
import com.meldalio.tolino.android.protocol.StartupHandler;
import com.meldalio.tolino.android.provider.CoverImageProvider;
import com.meldalio.tolino.android.ui.views.CoverImageView;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.WebViewUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.R;
import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanRecommendation;

import java.io.File;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class RecommendationUtils
{
    /**
     * Position codes read by changeRecommendationPosition; any other value leaves the window
     * untouched.
     */
    public static final int RECOMMENDATION_CONFIGURATION_FULLSCREEN = 1;

    public static final int RECOMMENDATION_CONFIGURATION_HALF_LEFT = 2;

    public static final int RECOMMENDATION_CONFIGURATION_HALF_RIGHT = 3;

    /**
     * Arranges the window by moving the placeholder view and swapping the content's horizontal
     * padding. A null window is ignored, and in the half layouts nothing happens unless both
     * placeholder and content are found.
     */
    public static void changeRecommendationPosition(Context context, int position, ViewGroup recommendationsWindow)
    {
        if (recommendationsWindow != null)
        {
            View placeHolder =
                    recommendationsWindow.findViewById(R.id.viewer_recommendation_window_placeholder);
            View content =
                    recommendationsWindow.findViewById(R.id.viewer_recommendation_window_container);
            if (position == RECOMMENDATION_CONFIGURATION_FULLSCREEN)
            {
                if (placeHolder != null)
                {
                    // Fullscreen only hides the placeholder; horizontal padding set by an earlier
                    // half layout stays as it was.
                    placeHolder.setVisibility(View.GONE);
                }
            } else if (position == RECOMMENDATION_CONFIGURATION_HALF_LEFT)
            {
                if (placeHolder != null && content != null)
                {
                    // A view that still has a parent cannot be added again, so it is removed
                    // first; re-adding it without an index makes it the last child.
                    recommendationsWindow.removeView(placeHolder);
                    recommendationsWindow.addView(placeHolder);
                    placeHolder.setVisibility(View.VISIBLE);
                    float marginLeft = context.getResources().getDimension(
                                    R.dimen.viewer_recommendation_window_marginLeft);
                    float marginRight = context.getResources().getDimension(
                                    R.dimen.viewer_recommendation_window_marginRight);
                    // Example: with marginLeft 40 px and marginRight 10 px, half-left gives
                    // padding 40 left and 10 right, and half-right below swaps this to 10 left and
                    // 40 right; the float dimensions are truncated to int.
                    content.setPadding((int) marginLeft, content.getPaddingTop(),
                                    (int) marginRight, content.getPaddingBottom());
                }
            } else if (position == RECOMMENDATION_CONFIGURATION_HALF_RIGHT)
            {
                if (placeHolder != null && content != null)
                {
                    recommendationsWindow.removeView(placeHolder);
                    // Index 0 puts the placeholder before all other children, the mirror of the
                    // half-left case.
                    recommendationsWindow.addView(placeHolder, 0);
                    placeHolder.setVisibility(View.VISIBLE);
                    float marginLeft = context.getResources().getDimension(
                                    R.dimen.viewer_recommendation_window_marginLeft);
                    float marginRight = context.getResources().getDimension(
                                    R.dimen.viewer_recommendation_window_marginRight);
                    content.setPadding((int) marginRight, content.getPaddingTop(),
                                    (int) marginLeft, content.getPaddingBottom());
                }
            }
        }
    }

    /**
     * Fills one slot view from a recommendation. A null recommendation hides the whole slot, while
     * an empty author or title hides only that text view.
     */
    private static void createRecommendationItem(final BaseActivity activity,
                    View recommendationItem, final BeanRecommendation recommendation,
                    CoverImageProvider<Bitmap> coverImageProvider)
    {
        if (recommendation == null)
        {
            recommendationItem.setVisibility(View.GONE);
        } else
        {
            TextView authorText = recommendationItem.findViewById(R.id.viewer_recommendation_item_author);
            TextView titleText = recommendationItem.findViewById(R.id.viewer_recommendation_item_title);
            TextView descriptionText = recommendationItem.findViewById(R.id.viewer_recommendation_item_description);
            TextView linkText = recommendationItem.findViewById(R.id.viewer_recommendation_item_link);
            CoverImageView coverImage =
                            recommendationItem.findViewById(R.id.viewer_recommendation_item_cover);
            String author = recommendation.getAuthor();
            if (author != null && !"".equals(author))
            {
                authorText.setText(author);
            } else
            {
                authorText.setVisibility(View.GONE);
            }

            String description = recommendation.getDescription();
            // The description is shown only on tablets in portrait and only when it is non-empty,
            // and the title is then held to one line. Elsewhere the description view keeps the
            // visibility set in the layout.
            if (activity.getResources().getBoolean(R.bool.application_flag_is_tablet_device)
                            && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (description != null && !"".equals(description))
                {
                    titleText.setLines(1);
                    titleText.setMaxLines(1);
                    descriptionText.setText(description);
                    descriptionText.setVisibility(View.VISIBLE);
                }
			}

            String title = recommendation.getTitle();
            if (title != null && !"".equals(title))
            {
                titleText.setText(title);
            } else
            {
                titleText.setVisibility(View.GONE);
            }

            String coverUrl = recommendation.getCoverUrl();
            BeanAuthor beanAuthor = new BeanAuthor(); // never used afterwards
            beanAuthor.setFirstname(author);
            // The cover is loaded from the recommendation's cover URL through the provider that
            // all slots of the window share.
            coverImage.initializeForBookThumbnail(coverImageProvider, coverUrl, null, false, false, false, false, 1, 1);

            // Cover and link share one listener that opens the recommendation's shop URL on the
            // book detail page.
            View.OnClickListener shopClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new StartupHandler(activity).openBookDetailPage(recommendation.getShopUrl());
                }
            };
            coverImage.setOnClickListener(shopClickListener);
            linkText.setOnClickListener(shopClickListener);
        }
    }

    /**
     * Inflates the window and fills the teaser, up to three slots, the header and the footer in
     * that order before positioning it. items must be non-null because its size is read directly.
     */
    public static ViewGroup createRecommendationsWindow(final BaseActivity activity, List<BeanRecommendation> items, int position)
    {
        ViewGroup win = (ViewGroup)View.inflate(activity, R.layout.viewer_recommendation_window, null);

        // Ends up holding the recommendation of the last filled slot, which the whole-window click
        // opens.
        BeanRecommendation recommendation = null;

        CoverImageProvider<Bitmap> coverImageProvider = new CoverImageProvider<>();

        final View teaserAndAdditionalRecommendations =
                win.findViewById(R.id.viewer_recommendation_window_additional_recommendation_container);
        View container =
                win.findViewById(R.id.viewer_recommendation_window_teaser);
        if (container != null)
        {
            // Teaser and the additional recommendations container exclude each other: when a
            // teaser file exists the teaser is shown and the container hidden, and otherwise the
            // reverse.
            boolean result = createRecommendationTeaser(container);
            if (result)
            {
                container.setVisibility(View.VISIBLE);
                teaserAndAdditionalRecommendations.setVisibility(View.GONE);
            } else
            {
                container.setVisibility(View.GONE);
                teaserAndAdditionalRecommendations.setVisibility(View.VISIBLE);
            }
        }

        container = win.findViewById(R.id.viewer_recommendation_window_first_recommendation);
        if (container != null)
        {
            // Slot n (counting from 0) is filled when the list has more than n items and hidden
            // otherwise. Example: with two items, slots one and two are filled, slot three is
            // hidden, and recommendation ends as items.get(1).
            if (items.size() > 0)
            {
                recommendation = items.get(0);
                createRecommendationItem(activity, container, recommendation, coverImageProvider);
            } else
            {
                container.setVisibility(View.GONE);
            }
        }
        container = win.findViewById(R.id.viewer_recommendation_window_second_recommendation);
        if (container != null)
        {
            if (items.size() > 1)
            {
                recommendation = items.get(1);
                createRecommendationItem(activity, container, recommendation, coverImageProvider);
            } else
            {
                container.setVisibility(View.GONE);
            }
        }
        container = win.findViewById(R.id.viewer_recommendation_window_third_recommendation);
        if (container != null)
        {
            if (items.size() > 2)
            {
                recommendation = items.get(2);
                createRecommendationItem(activity, container, recommendation, coverImageProvider);
            } else
            {
                container.setVisibility(View.GONE);
            }
        }

        TextView footerLink =
                win.findViewById(R.id.viewer_recommendation_window_footer_link);
        TextView footerPrefix =
                win.findViewById(R.id.viewer_recommendation_window_footer_link_prefix);
        TextView headerFirstPart =
                win.findViewById(R.id.viewer_recommendation_window_header_first_part);

        // Without loaded properties there is no brand name, so header, footer link and footer
        // prefix are all hidden.
        if (ApplicationProperties.getInstance().isLoaded())
        {
            String brandName = ApplicationProperties.getInstance().getConfigBrandName();
            if (headerFirstPart != null)
            {
                headerFirstPart.setText(brandName);
                headerFirstPart.setVisibility(View.VISIBLE);
            }

            if (footerLink != null)
            {
                footerLink.setText(brandName);
                footerLink.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // A footer click opens the shop with the deep link stored in shared
                            // preferences.
                            new StartupHandler(activity).openShop(null, SharedPrefsHelper.getBooksMallDeepLink(activity));
                        }
                    });
                footerLink.setVisibility(View.VISIBLE);
            }

            if (footerPrefix != null)
            {
                footerPrefix.setVisibility(View.VISIBLE);
            }
        } else
        {
            if (headerFirstPart != null)
            {
                headerFirstPart.setVisibility(View.GONE);
            }

            if (footerLink != null)
            {
                footerLink.setVisibility(View.GONE);
            }
            if (footerPrefix != null)
            {
                footerPrefix.setVisibility(View.GONE);
            }
        }

        changeRecommendationPosition(activity, position, win);

        // Copied to a final local so the anonymous listener can capture it. It is null when no
        // slot was filled, and the click then does nothing.
        final BeanRecommendation reco = recommendation;
        win.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (reco != null && activity != null)
                {
                    openBookRecommendation(activity, reco.getShopUrl());
                }
            }
        });

        return win;
    }

    /**
     * Starts the shop through an implicit intent whose action ends with the branding suffix from
     * BuildConfigHolder. Nothing happens unless some activity resolves that intent.
     */
    private static void openBookRecommendation(Activity activity, String deeplink)
    {
        Intent intent = new Intent("com.meldalio.tolino.books.START_SHOP_" + BuildConfigHolder.BRANDING);
        if (intent != null && activity != null
                        && intent.resolveActivity(activity.getPackageManager()) != null)
		{
			intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Passes the deep link as the "url" extra, plays the slide transition and finishes the
            // current activity, so back navigation does not return to it.
            intent.putExtra("url", deeplink);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
            activity.finish();
		}
    }

    private static boolean createRecommendationTeaser(View teaserContainer)
    {
        boolean isVisible = false;
        final String teaserFilePath = Globals.RECOMMENDATION_TEASER_FILE_PATH;
        File f = new File(teaserFilePath);
        if (f.exists())
        {
            ScrollDisabledWebView teaserView = teaserContainer.findViewById(R.id.viewer_recommendation_teaser_web_view);
            WebViewUtils.handleJavascriptUrl(teaserView, "file://" + teaserFilePath);
            teaserView.setScrollingEnabled(false);
            teaserView.getSettings().setJavaScriptEnabled(true);
            teaserView.getSettings().setSavePassword(false);
            isVisible = true;
        }
        return isVisible;
    }

    /**
     * Opens url in whatever activity handles ACTION_VIEW; a failure to start, such as no matching
     * activity, is logged instead of thrown.
     */
    private static void startBrowser(Context cntxt, String url)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // open the web page in native browser
        try
        {
            cntxt.startActivity(intent);
        } catch (Exception e)
        {
            Logger.e(e);
        }
    }
}
