/*
 * Lists a course's cached downloads on two pages, one for videos and one for handouts, and deletes
 * them in bulk. onCreate reads the four lists from the intent, builds the two fragments and puts
 * them in a pager that cannot be swiped. The edit, select-all and delete buttons all go through
 * onClick. They change the shared selectedPositions list and then call refresh on the fragment of
 * the current page. Deletion sends each chosen item to its own download manager and closes the
 * activity once every list is empty.
 */
package com.wellera.offline.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.offline.util.FileUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.NoScrollViewPager;
import com.wellera.view.ConfirmDialog;
import com.wellera.zhanshi.ZhanShiDownloadInfo;
import app.download.ZhanShiDownloadManager;
import offline.download.BaijiayunDownloadManager;
import app.mycache.fragment.CacheHandoutFragment;
import app.mycache.fragment.CacheVideoFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class MyCacheInActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * On the video page the four lists form one combined index space, in the order videoList,
	 * zhanShiList, baijiayunList, pdfList; the handout page indexes pdfList alone.
	 */
	public ArrayList<DownloadVideoInfo> videoList;
	public ArrayList<ZhanShiDownloadInfo> zhanShiList;
	public ArrayList<BaijiayunDownloadInfo> baijiayunList;

	public ArrayList<DownloadPDFInfo> pdfList;

	public LinearLayout editLayout;//批量操作
	public boolean editMode = false;// 编辑模式
	private TextView editTv, selectAllTv, deleteTv, selectedNumTv;
	private LinearLayout deleteLayout;

	private VideoDownloadManager videoDownloadManager;
	private ZhanShiDownloadManager zhanShiDownloadManager;
	private BaijiayunDownloadManager baijiayunDownloadManager;
	public PdfDownloadManager pdfDownloadManager;
	public String modelState;

	private FragmentPagerAdapter pagerAdapter;

	private Fragment videoFragment;
	private Fragment pdfFragment;

	private List<Fragment> fragments = new ArrayList<>();
	private NoScrollViewPager viewPager;

	/**
	 * Positions chosen on the current page, matched by isSelected; it is emptied whenever edit
	 * mode is entered or left and whenever the selection is cleared.
	 */
	public ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * Sets what the select-all button does next: true selects everything and false clears; only
	 * updateSelectionUi sets it.
	 */
	private boolean selectAllNext = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cache_in_layout);

		videoDownloadManager = VideoDownloadManager.getInstance();
		pdfDownloadManager = PdfDownloadManager.getInstance();
		zhanShiDownloadManager = ZhanShiDownloadManager.getInstance();
		baijiayunDownloadManager = BaijiayunDownloadManager.getInstance(this);
		// Only baijiayunList gets an empty list when its extra is absent; the other lists keep
		// whatever the intent holds.
		videoList = getIntent().getParcelableArrayListExtra("video");
		pdfList = getIntent().getParcelableArrayListExtra("pdf");
		zhanShiList = getIntent().getParcelableArrayListExtra("zhanshivideo");
		baijiayunList = getIntent().getParcelableArrayListExtra("");
		if (baijiayunList == null) baijiayunList = new ArrayList<>();
		String courseName = getIntent().getStringExtra("title");
		modelState = getIntent().getStringExtra("modelState");
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(courseName);
		setUpViews();
		// Fragments must be added before initViewPager, because setAdapter reads getCount from this
		// list straight away.
		initFragments();
		initViewPager();

	}

	private void initFragments() {
		videoFragment = new CacheVideoFragment();
		fragments.add(videoFragment);
		pdfFragment = new CacheHandoutFragment();
		fragments.add(pdfFragment);
	}

	private void initViewPager() {
		viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int pos) {
				return fragments.get(pos);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}


			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Swiping between the two pages is turned off, so the current page changes only when code
		// selects it.
		viewPager.setNoScroll(true);

	}

	@Override
	public void setStatusBar() {
		super.setStatusBar();
		if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
			PermissionUtils.setStatusBarColor(this, 1426063360);
		}
	}

	private void setUpViews() {
		editTv = (TextView) findViewById(R.id.edit_tv);
		editTv.setOnClickListener(this);


		editLayout = (LinearLayout) findViewById(R.id.edit_ll);
		deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);

		selectedNumTv = (TextView) findViewById(R.id.selected_num);
		deleteTv = (TextView) findViewById(R.id.id_tv_delete);
		selectAllTv = (TextView) findViewById(R.id.all_selecte_tv);
		deleteLayout.setOnClickListener(this);
		selectAllTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.edit_tv) {// 批量删除的编辑按钮
			if (selectedPositions.size() != 0) { // 如果当前有在编辑的 点击一下就相当于 清空选择
				clearSelection();
			} else {
				toggleEdit();
			}

		} else if (i == R.id.all_selecte_tv) {// 全选
			if (selectAllNext) { // 如果处于全选模式
				selectAll();
			} else {// 如果处于取消模式
				clearSelection();
			}
		} else if (i == R.id.delete_ll) {
			// Nothing happens without a selection; otherwise a confirm dialog is shown, and
			// deletion runs only from its confirm button.
			if (selectedPositions.size() > 0) {
				showTwoButtonDialog(null, "确认删除所选内容么？", "确认", new ConfirmDialog.ButtonClickListener() {
					@Override
					public void onButtonClick(int buttonId, View view) {
						// 执行删除
						deleteSelectedItems();
					}
				}, "取消", null);
			}
		}
	}

	private void deleteSelectedItems() {

		ArrayList<DownloadVideoInfo> selectedVideos = new ArrayList<>();
		ArrayList<ZhanShiDownloadInfo> zhanshiVideos = new ArrayList<>();
		ArrayList<BaijiayunDownloadInfo> baijiayunVideos = new ArrayList<>();
		ArrayList<DownloadPDFInfo> selectedPdfInfo = new ArrayList<>();


		// Every position is mapped to an item before anything is removed, because positions index
		// the lists as they were at selection time. Removing inside this loop would shift the
		// later indexes. Example on the video page with 2 videos, 1 ZhanShi item, 0 Baijiayun
		// items and 3 PDFs: position 2 maps to zhanShiList[2-2=0] and position 4 maps to
		// pdfList[4-2-1-0=1].
		for (Integer i : selectedPositions) {
			try {
				// On the handout page the position indexes pdfList directly.
				if (viewPager.getCurrentItem() == 1) {
					selectedPdfInfo.add(pdfList.get(i));
				} else if (videoList.size() > i) {
					selectedVideos.add(videoList.get(i));
				} else if (videoList.size() + zhanShiList.size() > i) {
					zhanshiVideos.add(zhanShiList.get(i - videoList.size()));
				} else if (videoList.size() + zhanShiList.size() + baijiayunList.size() > i) {
					baijiayunVideos.add(baijiayunList.get(i - videoList.size() - zhanShiList.size()));
				} else {
					selectedPdfInfo.add(pdfList.get(i - videoList.size() - zhanShiList.size() - baijiayunList.size()));
				}
			} catch (Exception e) {
			}
		}

		// An item leaves its in-memory list only after its manager's delete returns, so a
		// DbException leaves it listed.
		for (DownloadVideoInfo info : selectedVideos) {
			try {
				videoDownloadManager.deleteDownload(info);
				videoList.remove(info);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		for (ZhanShiDownloadInfo info : zhanshiVideos) {
			// ZhanShi items are deleted by their vod id rather than by the info object.
			zhanShiDownloadManager.deleteDownload(info.getVodid());
			zhanShiList.remove(info);
		}
		for (BaijiayunDownloadInfo info : baijiayunVideos) {
			try {
				baijiayunDownloadManager.deleteDownload(info);
				baijiayunList.remove(info);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		for (DownloadPDFInfo info : selectedPdfInfo) {
			try {
				pdfDownloadManager.deleteDownload(info);
				pdfList.remove(info);
				// For PDFs the saved file on disk is also deleted, after the record and the list
				// entry.
				FileUtils.deleteFile(info.getFileSavePath());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		// Clearing the selection also refreshes the current page so the deleted rows disappear.
		clearSelection();
		if (pdfList.size() + videoList.size() + zhanShiList.size() + baijiayunList.size()==0) {
			MyCacheInActivity.this.finish();
		}
	}

	private void selectAll() {
		selectedPositions.clear();
		// 判断当前选的是哪个tab
		int currentItem = viewPager.getCurrentItem();
		// The handout page selects 0 to pdfList.size()-1; the video page selects every index of
		// the combined space, which is the sum of all four list sizes.
		if (currentItem == 1) {
			for (int i = 0; i < pdfList.size(); i++) {
				selectedPositions.add(new Integer(i));
			}
			if (pdfFragment != null) {
				((CacheHandoutFragment) pdfFragment).refresh();
			}
		} else {
			for (int i = 0; i < videoList.size()  + zhanShiList.size() + baijiayunList.size() + pdfList.size(); i++) {
				selectedPositions.add(new Integer(i));
			}
			if (videoFragment != null) {
				((CacheVideoFragment) videoFragment).refresh();
			}
		}
		updateSelectionUi();
	}

	private void toggleEdit() {

		// Entering edit mode needs at least one item on the current page, counted the way that
		// page counts; leaving edit mode is always allowed.
		boolean hasData = false;
		if (!editMode) {
			if (viewPager.getCurrentItem() == 1) {// index==1 表示pdf讲义
				if (pdfList.size() > 0) {
					hasData = true;
				}
			} else {
				if (videoList.size()  + zhanShiList.size() + baijiayunList.size() + pdfList.size() > 0) {
					hasData = true;
				}
			}
		} else {
			hasData = true;
		}
		if (!hasData) {
			return;
		}

		if (editMode) {// 在编辑模式
			exitEditMode();
		} else {
			enterEditMode();
		}
	}

	public void enterEditMode() {
		editMode = true;
		viewPager.setNoScroll(true);
		editTv.setText("完成");
		editLayout.setVisibility(View.VISIBLE);
		if (viewPager.getCurrentItem() == 1) {// index==1 表示pdf讲义
			if (pdfFragment != null) {
				((CacheHandoutFragment) pdfFragment).refresh();
			}
		} else {
			if (videoFragment != null) {
				((CacheVideoFragment) videoFragment).refresh();
			}
		}
		// The selection starts empty each time, so positions from an earlier edit session are
		// never reused.
		selectedPositions.clear();
	}

	public void exitEditMode() {
		editMode = false;
		editTv.setText("批量删除");
		editLayout.setVisibility(View.GONE);
		if (viewPager.getCurrentItem() == 1) {// index==1 表示pdf讲义
			if (pdfFragment != null) {
				((CacheHandoutFragment) pdfFragment).refresh();
			}
		} else {
			if (videoFragment != null) {
				((CacheVideoFragment) videoFragment).refresh();
			}
		}
		selectedPositions.clear();
	}

	private void clearSelection() {

		selectedPositions.clear();
		if (viewPager.getCurrentItem() == 1) {// index==1 表示pdf讲义
			if (pdfFragment != null) {
				((CacheHandoutFragment) pdfFragment).refresh();
			}
		} else {
			if (videoFragment != null) {
				((CacheVideoFragment) videoFragment).refresh();
			}
		}
		updateSelectionUi();
	}

	public boolean isSelected(int pos) {
		// The boxed Integer makes contains compare by value, so any stored position equal to pos
		// matches.
		return selectedPositions.contains(new Integer(pos));
	}


	/**
	 * 根据选择的课程数量来更新全选按钮的文字显示和删除按钮下面带的小括号里面的数字
	 */
	public void updateSelectionUi() {
		// The button reads "取消全选" only when a non-empty selection has as many entries as all four
		// lists together, whichever page is shown. Otherwise it reads "全选" and its next click
		// selects everything.
		if (selectedPositions.size() > 0 && videoList.size() + zhanShiList.size() + baijiayunList.size() + pdfList.size() == selectedPositions.size()) {
			selectAllTv.setText("取消全选");
			selectAllNext = false;
		} else {
			selectAllTv.setText("全选");
			selectAllNext = true;
		}
		// With a selection, the delete label is highlighted and the count is shown in full-width
		// parentheses; for example, 3 selected gives "（3）". With none, the label is greyed and the
		// count is blank.
		if (selectedPositions.size() > 0) {
			deleteTv.setTextColor(getResources().getColor(R.color.gFFAE00));
			selectedNumTv.setText("（" + selectedPositions.size() + "）");
		} else {
			deleteTv.setTextColor(getResources().getColor(R.color.ga4abb3));
			selectedNumTv.setText("");
		}
	}
}
