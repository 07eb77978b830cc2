/*
 * Shows the offline items of one category, received through the Intent, on two pages: videos from
 * three sources, and PDFs. The user can select and delete items on either page. The selection is
 * kept as integer positions in selectedIndices. On the PDF page these index pdfs; on the video
 * page they index videos, zhanShiVideos and baijiaVideos taken end to end. Edit mode, the
 * selection, the select-all label and the current tab move together: changing tab leaves edit mode
 * and empties the selection, because the same position means a different item on each page.
 * Deleting removes items through each source's manager and from the local lists, and closes the
 * screen once both pages are empty.
 */
package com.wellera.oldDown.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cache.fragment.HandoutFragment;
import app.cache.fragment.VideoFragment;

import olddownload.CacheDataManager;
import olddownload.ChatSdkHelper;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.oldDown.BaijiayunDownloadInfo;
import com.wellera.oldDown.DownloadCacheManager;
import com.wellera.oldDown.DownloadPDFInfo;
import com.wellera.oldDown.DownloadVideoInfo;
import com.wellera.oldDown.OldPdfManager;
import com.wellera.oldDown.ZhanShiDownloadInfo;
import com.wellera.offline.util.FileUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 缓存内容列表页
 */
public class MyCacheInActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private TextView voideTv, handoutTv, editTv,selectedTv,allselectTv;
	private Fragment videoFragment, pdfFragment;// 缓存界面第一个切换页面 缓存课件对应的碎片
	private FragmentPagerAdapter adapter;
	private NoScrollViewPager viewPager;
	public ArrayList<DownloadVideoInfo> videos;
	public ArrayList<ZhanShiDownloadInfo> zhanShiVideos;//展视课堂视频缓存信息
	public ArrayList<BaijiayunDownloadInfo> baijiaVideos;//百家云视频缓存信息

	public ArrayList<DownloadPDFInfo> pdfs;


	public LinearLayout editLl;
	private LinearLayout deleteCacheLl,videoLl,handoutLl;
	private DownloadCacheManager videoManager;
	private OldPdfManager pdfManager;
	private ChatSdkHelper zhanShiManager;

	private CacheDataManager baijiaManager;

	/**
	 * True when the select-all button should select everything. updateSelectionUi sets it false
	 * once every item on the current page is selected.
	 */
	private boolean selectAllNext = true;//点击全选按钮时是否执行全选

	private View voideIv, handoutIv;

	public boolean editMode = false;
	/**
	 * Set by the tab handlers and read by updateSelectionUi and the delete confirmation to choose
	 * between the PDF and video lists. It tracks the pager's current item.
	 */
	private boolean isPdfTab = false;

	/**
	 * Page order is fixed: index 0 holds the video fragment and index 1 the handout fragment,
	 * matching the getCurrentItem checks below.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Holds positions, not items, on the current page. On the video page, positions 0 to
	 * videos.size()-1 are videos, the next ones ZhanShi items and the rest Baijia items.
	 */
	public ArrayList<Integer>selectedIndices = new ArrayList<Integer>();//已选中视频pdf下标

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cache_in_layout_old);
		videoManager = DownloadCacheManager.getInstance();
		pdfManager = OldPdfManager.getInstance();
		zhanShiManager = ChatSdkHelper.getInstance();
		baijiaManager = CacheDataManager.getInstance(MyCacheInActivity.this);
		// Lists arrive from MyCacheActivity under these keys. Deletions edit them in place.
		videos = getIntent().getParcelableArrayListExtra("video");
		pdfs = getIntent().getParcelableArrayListExtra("pdf");
		zhanShiVideos = getIntent().getParcelableArrayListExtra("zhanshivideo");
		baijiaVideos = getIntent().getParcelableArrayListExtra("baijia");
		// Views must exist before initViewPager, whose page listener touches them. Fragments must be
		// created before the adapter serves them.
		setUpViews();
		createFragments();
		initViewPager();
	}

	private void createFragments(){
		videoFragment = new VideoFragment();// 0
		fragments.add(videoFragment);
		pdfFragment = new HandoutFragment();// 1
		fragments.add(pdfFragment);
	}

	private void initViewPager() {
		viewPager = findViewById(R.id.viewpager);
		adapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int posi) {
				// Returns the prebuilt instances rather than new ones, so videoFragment and
				// pdfFragment remain the objects that the selection methods refresh.
				return fragments.get(posi);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Applies the same styling and edit-mode reset as the tab clicks in onClick, so a
				// page change from either path leaves isPdfTab and the selection consistent.
				switch (position) {
                    case 0:
                    	voideIv.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
    					voideTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
    					handoutTv.setTextColor(getResources().getColor(R.color.g333333));
    					handoutIv.setBackgroundColor(getResources().getColor(R.color.white));
    					isPdfTab = false;
    					if(editMode){//在编辑模式下切换tab先退出编辑  并恢复成全选模式
    						exitEditMode();
    						updateSelectionUi();
    					}
                        break;
                    case 1:
                    	voideIv.setBackgroundColor(getResources().getColor(R.color.white));
    					handoutTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
    					voideTv.setTextColor(getResources().getColor(R.color.g333333));
    					handoutIv.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
    					isPdfTab = true;
    					if(editMode){
    						exitEditMode();
    						updateSelectionUi();
    					}
                        break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
		viewPager.setNoScroll(true);
	}
    @Override
    public void setStatusBar(){
        super.setStatusBar();
        if(!PermissionUtils.setStatusBarDarkTheme(this,true)){
            PermissionUtils.setStatusBarColor(this,1426063360);
        }
    }
	private void setUpViews() {
		videoLl = findViewById(R.id.voide_ll);
		handoutLl = findViewById(R.id.handout_ll);
		videoLl.setOnClickListener(this);
		handoutLl.setOnClickListener(this);
		voideTv = findViewById(R.id.voide_tv);
		handoutTv = findViewById(R.id.handout_Tv);
		voideIv = findViewById(R.id.lineforbuypre1);
		handoutIv = findViewById(R.id.lineforbuypre2);
		editTv = findViewById(R.id.edit_tv);
		editTv.setOnClickListener(this);
		editLl = findViewById(R.id.edit_ll);
		deleteCacheLl = findViewById(R.id.delete_ll);
		selectedTv = findViewById(R.id.selected_num);
		allselectTv = findViewById(R.id.all_selecte_tv);
		deleteCacheLl.setOnClickListener(this);
		allselectTv.setOnClickListener(this);
		if("com.wellera".equals("com.wellera")){//隐藏标签栏
			findViewById(R.id.id_tab).setVisibility(View.GONE);
		}
	}

	/**
	 * 设置点击条目的监听器
	 *
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.edit_tv:
				// While items are selected, the edit button only clears the selection and edit
				// mode stays on. With nothing selected, it enters or leaves edit mode.
				if(selectedIndices.size() == 0){
					toggleEditMode();
				}else{
					clearSelection();
				}
				break;
			case R.id.handout_ll:
				voideIv.setBackgroundColor(getResources().getColor(R.color.white));
				handoutTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
				voideTv.setTextColor(getResources().getColor(R.color.g333333));
				handoutIv.setBackgroundColor(getResources().getColor(
						R.color.theme_bar_title));
				isPdfTab = true;
				if(editMode){//在编辑模式下切换tab先退出编辑 并恢复成全选模式
					exitEditMode();
					updateSelectionUi();
				}
				if(viewPager != null){
					viewPager.setCurrentItem(1);
				}
				break;
			case R.id.voide_ll:
				voideIv.setBackgroundColor(getResources().getColor(
						R.color.theme_bar_title));
				voideTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
				handoutTv.setTextColor(getResources().getColor(R.color.g333333));
				handoutIv.setBackgroundColor(getResources().getColor(R.color.white));
				isPdfTab = false;
				if(editMode){//在编辑模式下切换tab先退出编辑 并恢复成全选模式
					exitEditMode();
					updateSelectionUi();
				}
				if(viewPager != null){
					viewPager.setCurrentItem(0);
				}
				break;
			case R.id.all_selecte_tv:
				// The button alternates between two actions. It selects all when selectAllNext is
				// true and otherwise clears; updateSelectionUi sets the flag.
				if(selectAllNext){
					selectAll();
				}else{
					clearSelection();
				}
				break;
			case R.id.delete_ll:
				// Nothing happens with an empty selection. Otherwise deletion runs only after
				// confirmation, on the list chosen by isPdfTab.
				if(selectedIndices.size() > 0){
					showTwoButtonDialog(null, "确认删除所选内容么？", "确认",
							new ConfirmDialog.ButtonClickListener() {

								@Override
								public void onButtonClick(int which, View view) {
									if(isPdfTab){
										deletePdfs();
									}else{
										deleteVideos();
									}
								}
							}, "取消", null);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 删除缓存视频
	 */
	private void deleteVideos(){
		ArrayList<DownloadVideoInfo> toDeleteVideos = new ArrayList<DownloadVideoInfo>();
		ArrayList<ZhanShiDownloadInfo> toDeleteZhanshiVideos = new ArrayList<ZhanShiDownloadInfo>();
		ArrayList<BaijiayunDownloadInfo> toDeleteBaijiaVideos = new ArrayList<BaijiayunDownloadInfo>();

		// Maps each combined position back to its source list. For example, with 3 videos, 2
		// ZhanShi and 4 Baijia items, position 1 is videos[1], position 4 is zhanShiVideos[1]
		// (4-3) and position 6 is baijiaVideos[1] (6-3-2). Items are collected first and removed
		// afterwards, so removals do not shift positions that are still being read.
		for(Integer index : selectedIndices){
			try {
                if(videos.size() > index){
					toDeleteVideos.add(videos.get(index));
				}else if(zhanShiVideos.size()+videos.size() > index){
					toDeleteZhanshiVideos.add(zhanShiVideos.get(index - videos.size()));
				}else{
					toDeleteBaijiaVideos.add(baijiaVideos.get(index - videos.size() - zhanShiVideos.size()));
				}
            }catch (Exception e){
                }
		}
		//删除BKC
		for(DownloadVideoInfo info : toDeleteVideos){
			try {
				// A DbException from the manager leaves the item in the list, so it stays shown.
				videoManager.delete(info);
				videos.remove(info);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
        //删除展时
		for(ZhanShiDownloadInfo info : toDeleteZhanshiVideos){
			// ZhanShi items are deleted by their vod id rather than by the info object.
			zhanShiManager.deleteByVodId(info.getVodid());
			zhanShiVideos.remove(info);
		}
		for(BaijiayunDownloadInfo info : toDeleteBaijiaVideos){
			try {
				baijiaManager.delete(info);
				baijiaVideos.remove(info);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// The positions no longer match the shrunken lists, so they are cleared. The screen closes
		// only when both pages are empty.
		clearSelection();
		if(pdfs.size() == 0 && (videos.size()+zhanShiVideos.size()+baijiaVideos.size() == 0)){
			finish();
		}
	}
	
	/**
	 * 删除缓存PDF
	 */
	private void deletePdfs(){
		ArrayList<DownloadPDFInfo> toDeletePdfs = new ArrayList<DownloadPDFInfo>();
		// Items are gathered before any removal, so earlier removals cannot shift the positions of
		// later ones.
		for(Integer index : selectedIndices){
			toDeletePdfs.add(pdfs.get(index));
		}
		for(DownloadPDFInfo info : toDeletePdfs){
			try {
				pdfManager.delete(info);
				pdfs.remove(info);
				// The file on disk is removed only after the database delete succeeds. A
				// DbException skips both the list removal and the file deletion.
				FileUtils.deleteFile(info.getFileSavePath());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		clearSelection();
		if(pdfs.size() == 0 && (videos.size()+zhanShiVideos.size()+baijiaVideos.size() == 0)){
			finish();
		}
	}
	
	/**
	 * Replaces the selection with every position on the current page, for example 0 to 4 for five
	 * PDFs. It then refreshes that page's fragment and updates the label and count.
	 */
	private void selectAll(){
		selectedIndices.clear();
		if(viewPager.getCurrentItem() == 1){
			for(int i=0; i<pdfs.size(); i++){
				selectedIndices.add(new Integer(i));
			}
			if(pdfFragment != null){
				((HandoutFragment) pdfFragment).refresh();
			}
			
		}else{
			for(int i=0; i<videos.size()+zhanShiVideos.size()+baijiaVideos.size(); i++){
				selectedIndices.add(new Integer(i));
			}
			if(videoFragment != null){
				((VideoFragment) videoFragment).refresh();
			}
		}
		updateSelectionUi();
	}

	/**
	 * 切换编辑模式
	 */
	private void toggleEditMode(){
		// Entering edit mode requires at least one item on the current page, but leaving it is
		// always allowed.
		boolean hasData = false;
		if(viewPager.getCurrentItem() == 1){
			if(pdfs.size() > 0){
				hasData = true;
			}
		}else{
			if(videos.size()+zhanShiVideos.size()+baijiaVideos.size() > 0){
				hasData = true;
			}
		}
		if(!editMode && !hasData){//当前没有视频或PDF，不进入编辑模式
			return;
		}
		if(!editMode){
			enterEditMode();
		}else{
			exitEditMode();
		}
	}
	/**
	 * 进入编辑状态
	 *
	 */
	public void enterEditMode() {
		// Sets the edit flag, shows the delete bar, refreshes the current page's fragment, then
		// starts from an empty selection.
		editMode = true;
		viewPager.setNoScroll(true);
		editTv.setText("取消");
		editLl.setVisibility(View.VISIBLE);
		if(viewPager.getCurrentItem() == 1){
			if(pdfFragment != null){
				((HandoutFragment) pdfFragment).refresh();
			}
			
		}else{
			if(videoFragment != null){
				((VideoFragment) videoFragment).refresh();
			}
			
		}
		selectedIndices.clear();
	}

	/**
	 * 退出编辑状态
	 */
	public void exitEditMode(){
		// The reverse of enterEditMode. It does not call updateSelectionUi, so callers that need
		// the label reset call it themselves.
		editMode = false;
		editTv.setText("编辑");
		editLl.setVisibility(View.GONE);
		if(viewPager.getCurrentItem() == 1){
			if(pdfFragment != null){
				((HandoutFragment) pdfFragment).refresh();
			}
			
		}else{
			if(videoFragment != null){
				((VideoFragment) videoFragment).refresh();
			}
			
		}
		selectedIndices.clear();
	}
	
	/**
	 * 清除点击选项
	 */
	private void clearSelection(){
		// Empties the selection but keeps edit mode, then refreshes the current fragment and the
		// label.
		selectedIndices.clear();
		if(viewPager.getCurrentItem() == 1){
			if(pdfFragment != null){
				((HandoutFragment) pdfFragment).refresh();
			}
			
		}else{
			if(videoFragment != null){
				((VideoFragment) videoFragment).refresh();
			}
			
		}
		updateSelectionUi();
	}
	
	/**
	 * 该下标是否已选中
	 * @param index 下标
	 * @return 是否已选
	 */
	public boolean isSelected(int index){
		// Linear lookup in the position list. The index is boxed, so contains compares by value.
		if(selectedIndices.contains(new Integer(index))){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 更新全选以及选中数目的UI
	 */
	public void updateSelectionUi(){
        // For example, with 5 videos and all 5 positions selected, the label reads cancel-all and
        // the next tap clears. With 0 items and 0 selected it still shows select-all, because an
        // empty selection never counts as complete.
        if(!isPdfTab){
			if(selectedIndices.size() > 0 && videos.size()+zhanShiVideos.size()+baijiaVideos.size() == selectedIndices.size()){
				allselectTv.setText("取消全选");
				selectAllNext = false;
			}else{
				allselectTv.setText("全选");
				selectAllNext = true;
			}
		}else{
			if(selectedIndices.size() > 0 && pdfs.size() == selectedIndices.size()){
				allselectTv.setText("取消全选");
				selectAllNext = false;
			}else{
				allselectTv.setText("全选");
				selectAllNext = true;
			}
		}

		// The count is shown in brackets, for example "（3）", and is blank when nothing is
		// selected.
		if(selectedIndices.size() > 0){
			selectedTv.setText("（" + selectedIndices.size() + "）");
		}else{
			selectedTv.setText("");
		}
	}
}
