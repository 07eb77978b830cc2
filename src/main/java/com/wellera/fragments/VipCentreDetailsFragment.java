/*
 * Shows one page of VIP-centre details. The position argument selects a module from the host
 * VipCentreDetailsActivity's detailsData. That module's icon and cover go into two image views,
 * and its title, one-sentence introduction and privilege content go into three text views. Because
 * detailsData is read during onCreateView, the host must have loaded it before this fragment's
 * view is created.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import imageloader.ImageLoader2;

import com.wellera.R;
import com.wellera.activities.VipCentreDetailsActivity;

/**
 * vip中心详情 碎片
 */
public class VipCentreDetailsFragment extends BaseFragment {

    private View rootView;//布局view

    private VipCentreDetailsActivity detailsActivity;//详情界面

    private TextView titleText;//标题

    private ImageView imageOne;//图片1
    private ImageView imageTwo;//图片2

    private TextView contentText;//上内容

    private TextView contentDownText;//下内容

    /**
     * Without arguments the value stays 0, so the first module is shown.
     */
    private int position = 0;//位置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_centre_details, null);
        detailsActivity = (VipCentreDetailsActivity) getActivity();
        initViews();
        return rootView;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        if (getArguments() != null) {
            //获取位置
            position = getArguments().getInt("position");
        }
        titleText = (TextView) rootView.findViewById(R.id.id_tv_title);
        imageOne = (ImageView) rootView.findViewById(R.id.id_image_one);
        imageTwo = (ImageView) rootView.findViewById(R.id.id_image_two);
        contentText = (TextView) rootView.findViewById(R.id.id_content);
        contentDownText = (TextView) rootView.findViewById(R.id.id_content_down);

        // Each field is fetched again from detailsData by position; a position past the module
        // list's end throws IndexOutOfBoundsException.
        loadImage(imageOne,detailsActivity.detailsData.getModuleList().get(position).getIcon());
        loadImage(imageTwo,detailsActivity.detailsData.getModuleList().get(position).getCover());

        // The title and both text blocks are set directly from the module's strings, without any
        // formatting.
        titleText.setText(detailsActivity.detailsData.getModuleList().get(position).getTitle());
        contentText.setText(detailsActivity.detailsData.getModuleList().get(position).getOneSentenceIntroduction());
        contentDownText.setText(detailsActivity.detailsData.getModuleList().get(position).getPrivilegeContent());

    }

    /**
     * 加载图片
     */
    private void loadImage(ImageView image, String url) {
        // A null or empty URL is still passed to ImageLoader2, and default_error is set as the
        // fallback image in both branches.
        if (url != null && url.length() > 0) {
            ImageLoader2.with(context)
                    .load(url)//加载地址
                    .error(R.mipmap.default_error)//默认图
                    .into(image);//显示控件
        } else {
            ImageLoader2.with(context)
                    .load(url)//加载地址
                    .error(R.mipmap.default_error)//默认图
                    .into(image);//显示控件
        }
    }

}
