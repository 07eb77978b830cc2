/*
 * Shows the cached handouts held by MyCacheInActivity in a ListView, or an empty-state header when
 * there are none. A click toggles the position in the activity's selectedIndices while in edit
 * mode; otherwise it opens the handout's saved file in PDFLookActivity. The activity owns both the
 * data and the selection, and onCreateView casts the host to MyCacheInActivity.
 */
package app.cache.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellera.R;
import com.wellera.fragments.BaseFragment;
import com.wellera.oldDown.DownloadCacheManager;
import com.wellera.oldDown.DownloadPDFInfo;
import com.wellera.oldDown.activity.MyCacheInActivity;
import com.wellera.offline.activity.PDFLookActivity;

import app.cache.adapter.HandoutListAdapter;

/**
 * 讲义 缓存界面
 */

@SuppressLint("ValidFragment")
public class HandoutFragment extends BaseFragment {

    private MyCacheInActivity activity;
    private HandoutListAdapter adapter;
    private ListView listView;
    private DownloadCacheManager downloadCacheManager;

    @SuppressLint("ValidFragment")
    public HandoutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to its root.
        View view = inflater.inflate(R.layout.com_my_cache_handout_fragement_layout, null, false);
        downloadCacheManager = DownloadCacheManager.getInstance();
        activity = (MyCacheInActivity) getActivity();

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.handout_lv);

        // The empty state is chosen once here; refresh only notifies the adapter and does not
        // switch these views.
        if (activity.pdfs.size() == 0) {
            view.findViewById(R.id.id_ll_top).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.id_ll_top).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // The adapter shares activity.pdfs, so positions clicked here index the same list the
        // rows are drawn from.
        adapter = new HandoutListAdapter(activity, activity.pdfs);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity.editMode) {
                    // Boxing the position makes remove and add take it as a value, not as an
                    // index.
                    if (activity.isSelected(position)) {
                        activity.selectedIndices.remove(new Integer(position));
                        ((HandoutListAdapter.HandoutViewHolder) view.getTag()).checkBox.setSelected(false);
                    } else {
                        activity.selectedIndices.add(new Integer(position));
                        ((HandoutListAdapter.HandoutViewHolder) view.getTag()).checkBox.setSelected(true);
                    }
                    // The row's checkbox is already updated through its holder, and the activity
                    // then refreshes its own selection controls.
                    activity.updateSelectionUi();
                } else {
                    Intent intent = new Intent(context, PDFLookActivity.class);

                    DownloadPDFInfo downloadPDF = activity.pdfs.get(position);
                    // The viewer receives the saved file path, the source url and the label as
                    // extras.
                    intent.putExtra("pdfPath", downloadPDF.getFileSavePath());
                    intent.putExtra("pdfUrl", downloadPDF.getUrl());
                    intent.putExtra("pdfName", downloadPDF.getLabel());

                    startActivity(intent);
                }
            }
        });

    }

    /**
     * The null check covers calls that arrive before onCreateView has built the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
