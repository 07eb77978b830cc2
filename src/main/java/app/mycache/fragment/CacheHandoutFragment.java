/*
 * Shows the cached PDF handouts owned by the hosting MyCacheInActivity in a ListView, with an
 * empty-state header in place of the list when there are none. The fragment shares the activity's
 * pdfList, editMode and selectedPositions. In edit mode a tap toggles that row's selection;
 * otherwise it opens PDFLookActivity with the handout's saved path, url, label and id.
 */
package app.mycache.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter2.HandoutAdapter;
import com.wellera.R;
import com.wellera.fragments.BaseFragment;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.offline.activity.MyCacheInActivity;
import com.wellera.offline.activity.PDFLookActivity;

@SuppressLint("ValidFragment")
public class CacheHandoutFragment extends BaseFragment{
	
	/**
	 * 课件列表
	 */
	private ListView listView;
	/**
	 * 课件适配器
	 */
	private HandoutAdapter adapter;
	
	private VideoDownloadManager cacheManager;
	/**
	 * Host activity, cast in onCreateView; it owns the list and selection state this fragment
	 * reads and changes.
	 */
	private MyCacheInActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView =inflater.inflate(R.layout.com_my_cache_handout_fragement_layout, null,false);
		cacheManager=VideoDownloadManager.getInstance();
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		activity= (MyCacheInActivity) getActivity();
		initList(contentView);
		return contentView;
	}

	private void initList(View contentView) {
		listView= (ListView) contentView.findViewById(R.id.handout_lv);
		// Visibility is decided once here, and refresh only notifies the adapter, so the empty
		// header is not recomputed later.
		if (activity.pdfList.size()==0){
			contentView.findViewById(R.id.id_ll_top).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else {
			contentView.findViewById(R.id.id_ll_top).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		// The adapter is given the activity's own list, so later changes to pdfList show once
		// refresh is called.
		adapter=new HandoutAdapter(activity,activity.pdfList);
		listView.setAdapter(adapter);
		/**
		 * 课件列表点击事件
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (activity.editMode){
					if (activity.isSelected(position)){
						// Passing a boxed Integer makes remove match by value, so the stored
						// position itself is removed.
						activity.selectedPositions.remove(new Integer(position));
						((HandoutAdapter.ViewHolder)view.getTag()).selectBox.setSelected(false);
					}else {
						activity.selectedPositions.add(new Integer(position));
						((HandoutAdapter.ViewHolder)view.getTag()).selectBox.setSelected(true);
					}
					// The activity updates its selection UI after every toggle.
					activity.updateSelectionUi();
				}else {
					Intent intent=new Intent(context, PDFLookActivity.class);
					DownloadPDFInfo pdfInfo = activity.pdfList.get(position);
					intent.putExtra("pdfPath",pdfInfo.getFileSavePath());
					intent.putExtra("pdfUrl",pdfInfo.getUrl());
					intent.putExtra("pdfName",pdfInfo.getLabel());
					intent.putExtra("pdfID", pdfInfo.getUrlid());
					startActivity(intent);
				}

			}
		});
	}

	@SuppressLint("ValidFragment")
	public CacheHandoutFragment() {}
	
	/**
	 * Does nothing until onCreateView has built the adapter.
	 */
	public void refresh(){
		if (adapter!=null){
			adapter.notifyDataSetChanged();
		}
		
	}
}
