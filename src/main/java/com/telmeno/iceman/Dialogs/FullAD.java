/*
 * Shows a partner image ad in a title-less dialog with a transparent background, sized to 90% of
 * the screen. onCreateView stores the ad JSON in large_ad, loads its "img" value with Glide and
 * routes taps on the image and the cancel icon to onClick. onClick reads "src" from the same
 * large_ad, so the field must already be set when a tap arrives.
 */
package com.telmeno.iceman.Dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telmeno.iceman.Classes.PartnersADS;
import com.telmeno.iceman.PolicyContactTermof;
import com.telmeno.iceman.R;
import com.joooonho.SelectableRoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class FullAD extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read again in onClick; it stays null if the ad lookup throws.
     */
    JSONObject large_ad;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        try {
            v = inflater.inflate(R.layout.fullscreen_ad_dialog, container, false);
            // A window feature must be requested before the dialog's content is set, so this call
            // belongs in onCreateView rather than in onStart.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.transparent));

            SelectableRoundedImageView ad = v.findViewById(R.id.ad);
            ImageView cancel = v.findViewById(R.id.cancel);

            cancel.setOnClickListener(this);

            large_ad = PartnersADS.getPartnersADS().getLargeAd();

            // ALL keeps both the original and the resized image on disk, and the memory cache
            // stays on.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false);

            Glide.with(getActivity()).load(large_ad.getString("img")).apply(options).into(ad);

            ad.setOnClickListener(this);
        } catch (Exception e) {
            dismiss();
            v = null;
        }
        return v;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad:
                try {
                    // The ad's "src" value is passed as the "ad" extra; if the key is missing, the
                    // launch is skipped but the dialog is still dismissed below.
                    startActivity(new Intent(getActivity(), PolicyContactTermof.class).putExtra("ad", large_ad.getString("src")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onStart()
    {
        // Set layout
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // Scaling by 0.9 and adding 0.5 makes the int cast round to the nearest pixel: 1081 px
            // gives 972.9 + 0.5 = 973.4, which becomes 973.
            int width = (int) ((metrics.widthPixels * 0.9) + 0.5);
            int height = (int) ((metrics.heightPixels * 0.9) + 0.5);
            dialog.getWindow().setLayout(width, height);
        }
    }
}
