/*
 * Fills one VIP-centre card from a module that it looks up in the host VipCentreActivity's vipData
 * using the listPosition and position arguments. It sets up to five participant avatars, the join
 * count, the title, today's check-in count and a rounded cover image. It hides the check-in button
 * when the module says the user already checked in today. Tapping that button launches a WeChat
 * mini program at the module's page path through the shared BaseActivity.wxApi. Because vipData is
 * read during onCreateView, the host activity must have it filled before this fragment's view is
 * created.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.VipCentreActivity;
import com.wellera.bean.VipCentreAllData;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.CircleNetworkImage;
import com.wellera.view.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * vip中心 卡片碎片
 */
public class VipCentreCardFragment extends BaseFragment {

    private View rootView;//布局view

    private VipCentreActivity vipActivity;//vip中心界面

    private CircleNetworkImage headPortraitOne;//用户头像一

    private CircleNetworkImage headPortraitTwo;//用户头像二
    private CircleNetworkImage headPortraitThree;//用户头像三
    private CircleNetworkImage headPortraitFour;//用户头像四
    private CircleNetworkImage headPortraitFive;//用户头像五

    private TextView joinNumberText;//等***人参与

    private TextView titleText;//标题

    private TextView todaySignNumText;//今日打卡人数

    private CircleNetworkImage courseImage;//课程图片

    private VipCentreAllData.ListBean.ModuleListBeanX moduleBean;

    /**
     * position picks a module inside the list entry that listPosition selects; both stay 0 when no
     * arguments are given.
     */
    private int position = 0;//位置
    private int listPosition = 0;//位置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_centre_card, null);
        vipActivity = (VipCentreActivity) getActivity();
        initViews();
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Without an arguments bundle, moduleBean stays null and none of the card's fields are
        // filled.
        if (getArguments() != null) {
            //获取位置
            position = getArguments().getInt("position");
            listPosition = getArguments().getInt("listPosition");
            // Example: listPosition 1 and position 3 select the fourth module of the second entry.
            // An index past either list's end throws IndexOutOfBoundsException.
            moduleBean = vipActivity.vipData.getList().get(listPosition).getModuleList().get(position);
        }
        if(moduleBean != null){
            // The avatar views are looked up only when the module has at least one head image URL.
            if(moduleBean.getHeadImgList()!=null && moduleBean.getHeadImgList().size() > 0){
                headPortraitOne = (CircleNetworkImage) rootView.findViewById(R.id.head_portrait_cnwi_one);
                headPortraitTwo = (CircleNetworkImage) rootView.findViewById(R.id.head_portrait_cnwi_two);
                headPortraitThree = (CircleNetworkImage) rootView.findViewById(R.id.head_portrait_cnwi_three);
                headPortraitFour = (CircleNetworkImage) rootView.findViewById(R.id.head_portrait_cnwi_four);
                headPortraitFive = (CircleNetworkImage) rootView.findViewById(R.id.head_portrait_cnwi_five);
                // Indexes 0 to 4 map to avatars one to five, and later URLs are ignored. With
                // three URLs, only avatars one, two and three receive images.
                for(int i = 0; i < moduleBean.getHeadImgList().size(); i++){
                    if (i == 0){
                        headPortraitOne.setImageUrl(moduleBean.getHeadImgList().get(i),App.imageLoader);
                    }else if(i == 1){
                        headPortraitTwo.setImageUrl(moduleBean.getHeadImgList().get(i),App.imageLoader);
                    }else if(i == 2){
                        headPortraitThree.setImageUrl(moduleBean.getHeadImgList().get(i),App.imageLoader);
                    }else if(i == 3){
                        headPortraitFour.setImageUrl(moduleBean.getHeadImgList().get(i),App.imageLoader);
                    }else if(i == 4){
                        headPortraitFive.setImageUrl(moduleBean.getHeadImgList().get(i),App.imageLoader);
                    }
                }
            }
            if(moduleBean.getJoinNum() != null){
                joinNumberText = (TextView) rootView.findViewById(R.id.id_tv_join_number);
                // Example: a joinNum of "12" gives the text "等12人参与".
                String joinNum = "等"+moduleBean.getJoinNum()+"人参与";
                joinNumberText.setText(joinNum);
            }
            if(moduleBean.getTitle() != null){
                titleText = (TextView) rootView.findViewById(R.id.id_tv_title);
                titleText.setText(moduleBean.getTitle());
            }
            // The value is shown exactly as received, because setText takes it directly without
            // formatting.
            if(moduleBean.getToDaySignNum() != null){
                todaySignNumText = (TextView) rootView.findViewById(R.id.id_tv_number);
                todaySignNumText.setText(moduleBean.getToDaySignNum());
            }
            if(moduleBean.getCover() != null){
                courseImage = (CircleNetworkImage) rootView.findViewById(R.id.course_image_niv);
                // Rounded-corner mode with value 8 is set on the cover view before its URL is
                // loaded.
                courseImage.setRoundCorner(true, 8);
                courseImage.setImageUrl(moduleBean.getCover(), App.imageLoader);
            }
            // A non-null value other than "0" counts as already checked in and hides the button;
            // null or "0" leaves it visible.
            if (moduleBean.getIsToDaySign() != null && !moduleBean.getIsToDaySign().equals("0")) {
                TextView cardText = (TextView) rootView.findViewById(R.id.id_tv_go_to_card);
                cardText.setVisibility(View.GONE);
            }
        }

        // 点击打开小程序页面
        rootView.findViewById(R.id.id_tv_go_to_card).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String path = moduleBean.getMiniPage();
                // A null or empty mini-program path makes the tap do nothing.
                if(path != null && !path.isEmpty()){
                    if (BaseActivity.wxApi != null) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        // The mini program is addressed by WxConfig.followAccountId, and the
                        // release build type is requested.
                        req.userName = WxConfig.followAccountId;
                        req.path = path;
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        BaseActivity.wxApi.sendReq(req);
                    } else {
                        // When the shared WeChat API object has not been created, the user sees
                        // the network-error toast instead.
                        ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
