/*
 * Shows one ad slide in a fragment. createSlide stores the AdsData as a Serializable argument, and
 * onCreateView reads it back on every view creation. onCreateView then decodes the Base64 picture
 * into the image and either shows the link button or removes it.
 */
package com.weltatia.ks.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.data.AdsData;

/**
 * One ad slide: the ad's picture, and under it a button with the link title that opens the link.
 */
public class OverlaySlides extends Fragment {
    private static final String ARG_ADS = "ads";

    public static Fragment createSlide(AdsData ads) {
        OverlaySlides slide = new OverlaySlides();
        Bundle args = new Bundle();
        // Fragment arguments are kept when the framework recreates the fragment, so the slide can
        // be rebuilt from them alone.
        args.putSerializable(ARG_ADS, ads);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.overlay_slide, container, false);
        final AdsData ads = (AdsData) getArguments().getSerializable(ARG_ADS);

        byte[] decoded = Base64.decode(ads.popupImg, Base64.DEFAULT);
        // decodeByteArray gives null for bytes that are not an image, including an empty string;
        // the image view is then left with no picture.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        ((ImageView) view.findViewById(R.id.slide_image)).setImageBitmap(bitmap);

        Button link = view.findViewById(R.id.slide_link);
        // AdsData fills missing fields with "" through optString, so an empty URL means the ad has
        // no link.
        if (ads.linkUrl.isEmpty()) {
            link.setVisibility(View.GONE);
        } else {
            // An empty title falls back to showing the URL itself.
            link.setText(ads.linkTitle.isEmpty() ? ads.linkUrl : ads.linkTitle);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW hands the URL to whichever installed app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.linkUrl)));
                }
            });
        }
        return view;
    }
}
