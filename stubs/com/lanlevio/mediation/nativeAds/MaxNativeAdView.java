// Stand-in for the mediation SDK's native ad view: the layout a native ad is rendered into.
package com.lanlevio.mediation.nativeAds;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaxNativeAdView
        extends LinearLayout
{
    private final TextView    titleTextView;
    private final TextView    bodyTextView;
    private final ImageView   iconImageView;
    private final FrameLayout mediaContentViewGroup;
    private final FrameLayout optionsContentViewGroup;
    private final Button      callToActionButton;

    /**
     * This stub builds its own children in code, in this fixed order, and takes only a context,
     * unlike the library's view, which is built from a view binder's layout.
     */
    public MaxNativeAdView(final Context context)
    {
        super( context );
        setOrientation( VERTICAL );
        addView( optionsContentViewGroup = new FrameLayout( context ) );
        addView( iconImageView = new ImageView( context ) );
        addView( titleTextView = new TextView( context ) );
        addView( bodyTextView = new TextView( context ) );
        addView( mediaContentViewGroup = new FrameLayout( context ) );
        addView( callToActionButton = new Button( context ) );
    }

    public TextView getTitleTextView()
    {
        return titleTextView;
    }

    public TextView getBodyTextView()
    {
        return bodyTextView;
    }

    public ImageView getIconImageView()
    {
        return iconImageView;
    }

    public FrameLayout getMediaContentViewGroup()
    {
        return mediaContentViewGroup;
    }

    public FrameLayout getOptionsContentViewGroup()
    {
        return optionsContentViewGroup;
    }

    public Button getCallToActionButton()
    {
        return callToActionButton;
    }
}
