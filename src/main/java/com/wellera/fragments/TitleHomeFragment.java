/*
 * Provides a screen's title bar. It shows the activity's title, closes the screen from the menu
 * button and passes taps on the right-hand text to a listener. onCreateView looks up every view
 * once, and the getters return those views, so they give null before the view exists.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.utils.KeyboardUtils;

public class TitleHomeFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleTxt;
    private ImageView shareImg;
    private ImageView backImg;
    private TextView backTxt;
    private TextView rightTxt;
    private TextView titleTxtNoPadding;
    public TextView getTitleTxtNoPadding() {
        return titleTxtNoPadding;
    }
    private RelativeLayout titleBarBg;
    /**
     * When this is null, tapping the right-hand text only hides the keyboard.
     */
    private View.OnClickListener rightClickListener;
    private View shadowView;
    public View getShadowView() {
        return shadowView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title, null);
        titleBarBg = view.findViewById(R.id.title_bar_bg);
        backImg = (ImageView) view.findViewById(R.id.title_bar_back_img);
        backTxt = (TextView) view.findViewById(R.id.title_bar_back_txt);
        shareImg = (ImageView) view.findViewById(R.id.share);
        view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        titleTxt = (TextView) view.findViewById(R.id.title_txt);
        // The title is read once from the host activity, so a later change to the activity title
        // does not show here.
        titleTxt.setText(getActivity().getTitle());
        rightTxt = (TextView) view.findViewById(R.id.txt_right);
        rightTxt.setOnClickListener(this);
        titleTxtNoPadding = view.findViewById(R.id.title_txt_nopadding);
        shadowView = view.findViewById(R.id.shadow);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Both buttons hide the soft keyboard before acting.
        switch (view.getId()) {
            case R.id.title_bar_menu_btn:
                KeyboardUtils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
                break;
            case R.id.txt_right:
                KeyboardUtils.hideKeyboard(getActivity());
                if(rightClickListener != null) {
                    rightClickListener.onClick(view);
                }
            default:
                break;
        }
    }

    public ImageView getShareImg() {
        return shareImg;
    }

    public void setTitleVisibility(int visibility) {
        // Does nothing if called before onCreateView, since titleTxt is still null then.
        if(titleTxt != null) {
            titleTxt.setVisibility(visibility);
        }
    }
}
