/*
 * Shows one advertising banner image from a serialized list item, inside a layout chosen by the
 * caller. newInstance packs the item, layout resource and position into arguments, and onCreate
 * unpacks them and parses the item into a banner. onCreateView inflates the layout, and bindViews
 * loads the image and wires the two click paths. Tapping the image jumps through the banner's push
 * data; tapping the close control reports the banner's position to the listener set with
 * setListener.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import parser.BannerParser;
import banner.OnBannerCloseListener;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.ADMData;
import com.wellera.bean.JumpParam;
import com.wellera.bean.ViewPagerBanner;
import com.wellera.utils.PageJumper;
import com.wellera.view.HomePageViewImageView;

public class AdBannerFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so it applies to every instance. It is read only in bindViews, so a change affects
     * only banners whose views are created afterward.
     */
    public static boolean showClose = true;
    private View rootView;
    private int layoutRes;
    private int index;

    private ADMData.ListBean listBean;
    /**
     * Stays an empty banner when no item was passed, so onBannerClick finds no push and does
     * nothing.
     */
    private ViewPagerBanner banner = new ViewPagerBanner();
    private OnBannerCloseListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listBean = (ADMData.ListBean) getArguments().getSerializable("data");
            if (listBean != null) {
                banner = BannerParser.parse(listBean);
            }
            layoutRes = getArguments().getInt("LayoutRes");
            index = getArguments().getInt("index");
        }
    }

    /**
     * A listener is required once the close control can be tapped, because onClick calls it
     * directly with this fragment's index.
     */
    public void setListener(OnBannerCloseListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_am, null, false);
        rootView = inflater.inflate(layoutRes, null);
        bindViews();
        return rootView;
    }

    public static AdBannerFragment newInstance(ADMData.ListBean banner, int layoutRes, int index) {
        AdBannerFragment fragment = new AdBannerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", banner);
        bundle.putInt("LayoutRes", layoutRes);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews() {
        HomePageViewImageView imageView = (HomePageViewImageView) rootView.findViewById(R.id.id_image);
        // Prefers img and falls back to imgUrl only when img is null.
        imageView.setImageUrl(listBean.getImg() == null ? listBean.getImgUrl() : listBean.getImg(), App.imageLoader);
        if (showClose) {
            rootView.findViewById(R.id.id_close).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.id_close).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.id_close).setOnClickListener(this);
        imageView.setOnClickListener(v -> onBannerClick(v));
    }

    private void onBannerClick(View v) {
        if (banner.getPush() != null) {
            PageJumper.getInstance().jump(getContext(), new JumpParam().setGtPush(banner.getPush().toString()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_close:
                listener.onClose(index);
                break;
        }
    }


}
