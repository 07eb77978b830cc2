/*
 * Shows a web page from the "link" argument in a WebView, or only the no_content_tv view when the
 * link is null or empty. onCreate reads the link, and onCreateView chooses between the two views
 * from it.
 */
package com.wellera.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.wellera.R;

/**
 * A find-page data item (a seckill or module page): the page at the "link" of its arguments, or
 * the empty view when there is none.
 */
public class DataFragment extends BaseFragment {

    private String link;

    public static DataFragment newInstance(Bundle args) {
        DataFragment fragment = new DataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A fragment built without arguments keeps link null and shows the empty view.
            link = getArguments().getString("link");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data, container, false);
        WebView webView = view.findViewById(R.id.data_web_view);
        View emptyView = view.findViewById(R.id.no_content_tv);
        if (TextUtils.isEmpty(link)) {
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            // With a WebViewClient set, links tapped in the page load in this WebView instead of
            // being handed to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(link);
        }
        return view;
    }
}
