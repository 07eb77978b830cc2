/*
 * Shows the host MyCacheInActivity's downloaded PDFs in a ListView and handles taps on them.
 * setUpViews shows either the empty placeholder or the list, depending on whether the host's
 * pdfInfos is empty, and builds an OldHandoutCacheAdapter over it. In the host's edit mode a tap
 * toggles that row in the host's selection set; otherwise it opens PDFLookActivity with the file's
 * path, url and label. The host is read in onCreateView, so it is available from then on.
 */
package com.wellera.oldDown.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellera.R;
import com.wellera.fragments.BaseFragmentNew;
import com.wellera.oldDown.DownloadPDFInfo;
import com.wellera.oldDown.OldDownloadManager;
import com.wellera.oldDown.activity.MyCacheInActivity;
import com.wellera.oldDown.activity.PDFLookActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import oldcacheadapter.OldHandoutCacheAdapter;

/**
 * @ClassName:MyCacheInHandoutFragment
 * @Description:离线观看下载的讲义
 */
@SuppressLint("ValidFragment")
public class MyCacheInHandoutFragment extends BaseFragmentNew {
    private OldHandoutCacheAdapter adapter;
    /**
     * Set from the singleton in onCreateView.
     */
    private OldDownloadManager downloadManager;
    private ListView listView;
    /**
     * Host activity, cast in onCreateView; it holds pdfInfos, the edit flag and the selected
     * positions.
     */
    private MyCacheInActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_my_cache_handout_fragement_layout, null, false);
        downloadManager = OldDownloadManager.getInstance();
        activity = (MyCacheInActivity) getActivity();
        setUpViews(view);
        return view;
    }

    private void setUpViews(View view) {
        listView = (ListView) view.findViewById(R.id.handout_lv);

        // An empty list shows the id_ll_top placeholder and hides the list; each visibility change
        // is mirrored to VdsAgent.
        if (activity.pdfInfos.size() == 0) {
            View noTVoide = view.findViewById(R.id.id_ll_top);
            noTVoide.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noTVoide, View.VISIBLE);
            listView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(listView, View.GONE);
        } else {
            View noTVoide = view.findViewById(R.id.id_ll_top);
            noTVoide.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noTVoide, View.GONE);
            listView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(listView, View.VISIBLE);
        }
        adapter = new OldHandoutCacheAdapter(activity, activity.pdfInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long arg3) {
                // The click is reported to VdsAgent before it is handled.
                VdsAgent.onItemClick(this, adapterView, view, position, arg3);
                if (activity.isEditing) {
                    if (activity.isSelected(position)) {
                        // Boxing picks the remove(Object) overload, so the value equal to position
                        // is removed, not the element at that index.
                        activity.selectedPositions.remove(new Integer(position));
                        // The row's tag is the adapter's holder; its selectView is flipped in
                        // place so only this row changes.
                        OldHandoutCacheAdapter.OldHandoutViewHolder holder = (OldHandoutCacheAdapter.OldHandoutViewHolder) view.getTag();
                        holder.selectView.setSelected(false);
                    } else {
                        activity.selectedPositions.add(new Integer(position));
                        OldHandoutCacheAdapter.OldHandoutViewHolder holder = (OldHandoutCacheAdapter.OldHandoutViewHolder) view.getTag();
                        holder.selectView.setSelected(true);
                    }
                    activity.updateSelectState();
                } else {
                    Intent in = new Intent(context,PDFLookActivity.class);
                    // The list holds only PDFs, so the position indexes pdfInfos directly.
                    final DownloadPDFInfo pinfo = activity.pdfInfos.get(position);
                    in.putExtra("pdfPath", pinfo.getFileSavePath());
                    in.putExtra("pdfUrl", pinfo.getUrl());
                    in.putExtra("pdfName", pinfo.getLabel());
                    startActivity(in);
                }
            }
        });
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public MyCacheInHandoutFragment() {
    }

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
