package com.wellera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.bean.ADMData;
import com.wellera.bean.JumpParam;
import com.wellera.utils.PageJumper;

import java.util.List;

import parser.BannerParser;

/**
 * Pop-up ad of a page: shows the first ad of the list. A tap records the click and opens the
 * ad's target page; the close icon only dismisses.
 */
public class AdDialog extends Dialog {
    private List<ADMData.ListBean> ads;

    public AdDialog(Context context, List<ADMData.ListBean> ads) {
        super(context, R.style.dialog_style);
        this.ads = ads;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad);
        ADMData.ListBean ad = ads.get(0);
        ImageView adImage = findViewById(R.id.ad_iv);
        Glide.with(getContext()).load(ad.getImg()).into(adImage);
        adImage.setOnClickListener(v -> {
            MainActivity.recordAdEvent(ad.getId(), "2", "", getContext(), getClass().getSimpleName());
            PageJumper.getInstance().jump(getContext(), new JumpParam(BannerParser.parse(ad)));
            dismiss();
        });
        findViewById(R.id.ad_close_iv).setOnClickListener(v -> dismiss());
    }
}
