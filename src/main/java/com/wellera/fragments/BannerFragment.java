/*
 * Shows one banner image as a pager page and opens the banner's target when it is tapped.
 * newInstance packs the banner, a layout resource and a string flag into the arguments bundle, and
 * onCreate reads them back. onCreateView then inflates the layout, loads the banner image into its
 * imageView and wires the tap through bindClickListener. A tap records an ad event and then jumps
 * either by the banner's push payload or by the banner itself.
 */
package com.wellera.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import imageloader.ImageLoader2;

import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.bean.JumpParam;
import com.wellera.bean.ViewPagerBanner;
import com.wellera.utils.ClickThrottle;
import com.wellera.utils.PageJumper;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.RoundAnyImageView;

public class BannerFragment extends BaseFragment {

    private ViewPagerBanner banner;
    private String fromMainActivity;
    private int layoutRes;

    /**
     * The keys written here ("url", "LayoutRes", "isMainAct") must match the keys read in
     * onCreate. The banner must be Serializable to travel in the bundle.
     */
    public static BannerFragment newInstance(ViewPagerBanner bannerParam, int layoutRes, String isMainActParma) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putSerializable("url", bannerParam);
        args.putInt("LayoutRes", layoutRes);
        args.putString("isMainAct", isMainActParma);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            banner = (ViewPagerBanner) getArguments().getSerializable("url");
            layoutRes = getArguments().getInt("LayoutRes");
            fromMainActivity = getArguments().getString("isMainAct");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain a RoundAnyImageView with id imageView. banner is used without a
        // null check, so this relies on newInstance having supplied one.
        View view = inflater.inflate(layoutRes, null);
        RoundAnyImageView imageView = view.findViewById(R.id.imageView);
        ImageLoader2.with(context).load(banner.getImgLink()).into(imageView);
        bindClickListener(context, imageView, banner);
        return view;
    }

    public void bindClickListener(final Context c, RoundAnyImageView view, final ViewPagerBanner banner) {
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view1) {
                // When ClickThrottle.isAllowed(2000) refuses, the tap returns before anything is
                // recorded or opened, so a refused tap has no effect at all.
                if (!ClickThrottle.isAllowed(2000)) {
                    return;
                }
                MainActivity.recordAdEvent(banner.getId(), "2", "", view1.getContext(), BannerFragment.this.getClass().getSimpleName());
                // A push payload with a non-empty specified page id takes precedence, and its
                // string form becomes the jump target. Otherwise the JumpParam is built from the
                // banner.
                if (banner.getPush() != null && !TextUtils.isEmpty(banner.getPush().getSpecifiedPageId())) {
                    PageJumper.getInstance().jump(c, new JumpParam().setGtPush(banner.getPush().toString()));
                }
                else {
                    PageJumper.getInstance().jump(c, new JumpParam(banner));
                }
            }
        });
    }

}
