/*
 * Shows a course description as HTML in a WebView, or an empty placeholder when there is nothing
 * to show. The text comes from the arguments bundle. A serialized CommodityData's wap course
 * detail comes first, and the commodityDetails string is used only when no CommodityData was
 * passed. The chosen text goes through HtmlUtils.toHtml and is wrapped in a page that scales
 * images to the screen width.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellera.R;
import com.wellera.bean.CommodityData;
import com.wellera.utils.HtmlUtils;

public class CourseIntroductionFragment extends BaseFragment {

    private View rootView;
    private CommodityData commodityData;

    private WebView webView;
    private LinearLayout emptyLayout;
    private String commodityDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_introduction, null, false);

        // getArguments is used without a check, so this fragment expects to be created with an
        // arguments bundle.
        commodityData = (CommodityData) getArguments().getSerializable("commodityData");
        commodityDetails = getArguments().getString("commodityDetails");

        loadContent();

        return rootView;
    }

    private void loadContent() {

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
        String html = "";

        webView = (WebView) rootView.findViewById(R.id.course_introduction);
        if (commodityData != null) {
            html = HtmlUtils.toHtml(commodityData.getWap_coursedetail());

            // Only the CommodityData path adds a top margin to the WebView; the commodityDetails
            // path keeps the layout's own parameters.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_6_dip), 0, 0);
            webView.setLayoutParams(lp);
        } else if (!TextUtils.isEmpty(commodityDetails)) {

            html = HtmlUtils.toHtml(commodityDetails);
        }

        // Exactly one of the WebView and the empty layout is made visible, depending on whether
        // any HTML was produced.
        if (!TextUtils.isEmpty(html)) {

            webView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // The img rule forces every image to the container width, and the body style removes
            // the default spacing and sets a large base font to suit the wide-viewport settings
            // below.
            String pageHtml = "<html><head><style>img{width:100% !important;}</style></head><body style='margin:0;padding:0;font-size:40px'>" + html + "</body></html>";


            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // A null base URL loads the string as a standalone page with no origin for relative
            // links.
            webView.loadDataWithBaseURL(null, pageHtml, "text/html", "UTF-8", null);
        } else {
            webView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
