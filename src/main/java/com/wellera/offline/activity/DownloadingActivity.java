/*
 * Screen listing in-progress downloads on two tabs, with videos at pager index 0 and handouts at
 * index 1. The activity owns the shared edit state: editMode, and selectedItems, which holds
 * positions within the current tab only. Every action (edit, select all, clear, delete) branches
 * on the current page, changes that state, asks the matching fragment to refreshList, and then
 * updateSelectionUi syncs the bottom bar. A first-visit flag is read into firstIn on create and
 * saved as false on destroy.
 */
package com.wellera.offline.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.offline.DownloadManager;
import com.wellera.offline.StorageUtils;
import com.wellera.offline.fragment.DownloadingHandoutFragment;
import com.wellera.offline.fragment.DownloadingVoideFragment;
import com.wellera.utils.PreferenceHelper;
import com.wellera.utils.WindowUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.NoScrollViewPager;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * description：正在下载
 */
public class DownloadingActivity extends BaseActivity implements View.OnClickListener{
    public static boolean firstIn;//是否第一次进入下载界面

    private TextView editButton;
    private ImageView backButton;

    private LinearLayout roomLayout;
    public LinearLayout editLayout;

    private TextView downloadedText;
    private TextView surplusText;

    private LinearLayout deleteLayout;
    private TextView deleteText;
    private TextView selectAllText;
    private TextView selectedNumText;

    private NoScrollViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private Fragment videoFragment;
    private Fragment handoutFragment;
    /**
     * Pager pages in order; initFragments fixes video at 0 and handout at 1, which every cast
     * keyed on getCurrentItem relies on.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public DownloadManager downloadManager;

    /**
     * Public so that outside code can read or set it; enterEditMode and exitEditMode are the shown
     * places that change it.
     */
    public boolean editMode = false;
    /**
     * Positions into the current tab's combined list, not item ids. For the video tab they run
     * across videoList, zhanShiList, baijiayunList and pdfList together, e.g. sizes 2, 1, 0 and 3
     * give positions 0 to 5.
     */
    public ArrayList<Integer> selectedItems = new ArrayList<>();
    /**
     * Chooses what the select-all control does on the next tap: true selects everything, false
     * clears. updateSelectionUi sets it.
     */
    private boolean showSelectAll = true;
    private PreferenceHelper preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloading_layout);
        downloadManager = DownloadManager.getInstance();

        // Private preference file whose isFristIn key stays true until onDestroy writes false, so
        // firstIn is true only until the first instance of this screen is destroyed.
        preferences = new PreferenceHelper(context, "inDownloading", Context.MODE_PRIVATE);
        firstIn = preferences.getBoolean("isFristIn", true);

        initViews();
        initFragments();
        initViewPager();
    }

    @Override
    public void setupWindowStyle() {
        super.setupWindowStyle();
        // Only when the status bar is not already transparent is a fixed colour applied.
        if (!WindowUtils.isStatusBarTransparent(this, true)) {
            WindowUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    private void initViews() {
        editButton = (TextView) findViewById(R.id.edit_tv);
        editButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.gobcak_iv);
        backButton.setOnClickListener(this);

        editLayout = (LinearLayout) findViewById(R.id.edit_ll);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
        roomLayout = (LinearLayout) findViewById(R.id.id_ll_room);
        selectedNumText = (TextView) findViewById(R.id.selected_num);
        deleteText = (TextView) findViewById(R.id.id_tv_delete);
        selectAllText = (TextView) findViewById(R.id.all_selecte_tv);
        deleteLayout.setOnClickListener(this);
        selectAllText.setOnClickListener(this);


        downloadedText = (TextView) findViewById(R.id.downloaded_tv);
        surplusText = (TextView) findViewById(R.id.Surplus_tv);

        // Sizes are formatted once at creation, and nothing shown here updates them later;
        // appending "" turns the result into text.
        downloadedText.setText(StorageUtils.formatSize(StorageUtils.getDownloadedSize(), false) + "");
        surplusText.setText(StorageUtils.formatSize(StorageUtils.getAvailableSize(), false) + "");
    }

    private void initFragments() {
        videoFragment = new DownloadingVoideFragment();
        fragments.add(videoFragment);

        handoutFragment = new DownloadingHandoutFragment();
        fragments.add(handoutFragment);
    }

    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // The adapter returns the instances held in fragments, so the videoFragment and
        // handoutFragment fields point at the pages the user sees.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager starts with swiping locked. Only exitEditMode unlocks it, so swiping works
        // only after the first exit from edit mode.
        viewPager.setNoScroll(true);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.gobcak_iv://返回按钮
                finish();
                break;

            case R.id.edit_tv://编辑按钮或取消按钮
                // With items selected, the button (then labelled cancel) only clears the selection
                // and stays in edit mode; a second tap, with nothing selected, exits. E.g. 3
                // selected: tap once clears them, tap again leaves edit mode.
                if(selectedItems.size() == 0) {
                    toggleEditMode();
                } else{
                    clearSelection();
                }
                break;

            case R.id.delete_ll:
                // With nothing selected, tapping delete does nothing and no dialog is shown.
                if (selectedItems.size() > 0) {
                    showConfirmDialog(null, "确认删除所选内容么？", "确认", new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, View v) {
                            //删除视频 pdf
                            if (viewPager.getCurrentItem() == 1) {
                                ((DownloadingHandoutFragment) handoutFragment).deleteSelected();
                            } else {
                                ((DownloadingVoideFragment) videoFragment).deleteSelected();
                            }
                            // After deleting, the old positions no longer match the list, so the
                            // selection is emptied and the UI reset.
                            clearSelection();
                        }
                    }, "取消", null);
                }
                break;

            case R.id.all_selecte_tv://点击全选or取消全选
                // showSelectAll was set by the last updateSelectionUi, so the control alternates
                // between selecting and clearing.
                if (showSelectAll) {
                    selectAllItems();
                } else {
                    clearSelection();
                }
                break;
        }
    }

    /**
     * 切换编辑模式(点击编辑按钮),如果item为为空，则不进入编辑模式
     */
    private void toggleEditMode() {
        boolean isEmptyList = false;
        // Emptiness is checked only when entering edit mode, so leaving it is always allowed. On
        // the video tab the four lists are summed, so entry is refused only if all four are empty.
        if (!editMode) {//判断列表是否为空
            if (viewPager.getCurrentItem() == 1) {
                isEmptyList = ((DownloadingHandoutFragment) handoutFragment).items.size()<=0;
            } else {
                isEmptyList = (((DownloadingVoideFragment) videoFragment).videoList.size()
                        + ((DownloadingVoideFragment) videoFragment).zhanShiList.size()
                        + ((DownloadingVoideFragment) videoFragment).baijiayunList.size()
                        + ((DownloadingVoideFragment) videoFragment).pdfList.size())<=0;
            }
        }
        if(isEmptyList){
            return;
        }

        // At this point the list is either non-empty or edit mode is being left.
        if (!editMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    public void enterEditMode() {
        editMode = true;
        // Swiping stays locked while editing, because selected positions refer to the current tab
        // and would point at the wrong items on the other one.
        viewPager.setNoScroll(true);
        editButton.setText("取消");
        roomLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(roomLayout, View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(editLayout, View.VISIBLE);

        //更新item
        if (viewPager.getCurrentItem() == 1) {
            ((DownloadingHandoutFragment) handoutFragment).refreshList();
        } else {
            ((DownloadingVoideFragment) videoFragment).refreshList();
        }
        // The selection is cleared after the refresh, so the bottom bar keeps its old count until
        // updateSelectionUi runs again.
        selectedItems.clear();
    }

    public void exitEditMode() {
        editMode = false;
        // Unlocks swiping, which also removes the lock set at creation.
        viewPager.setNoScroll(false);
        editButton.setText("编辑");
        roomLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(roomLayout, View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(editLayout, View.GONE);

        //更新item
        if (viewPager.getCurrentItem() == 1) {
            ((DownloadingHandoutFragment) handoutFragment).refreshList();
        } else {
            ((DownloadingVoideFragment) videoFragment).refreshList();
        }
        selectedItems.clear();
    }

    /**
     * 全选
     */
    private void selectAllItems() {
        // Starts empty so that repeated taps never add duplicate positions.
        selectedItems.clear();
        if (viewPager.getCurrentItem() == 1) {
            for (int i = 0; i < ((DownloadingHandoutFragment) handoutFragment).items.size(); i++) {
                selectedItems.add(new Integer(i));
            }
            ((DownloadingHandoutFragment) handoutFragment).refreshList();
        } else {//如果全选，需要重新刷新列表
            // Adds every position from 0 to the combined size minus 1, in the same order the other
            // video-tab methods use. With an empty tab nothing is added, and the label stays
            // select all.
            for (int i = 0; i < ((DownloadingVoideFragment) videoFragment).videoList.size()
                    + ((DownloadingVoideFragment) videoFragment).zhanShiList.size()
                    + ((DownloadingVoideFragment) videoFragment).baijiayunList.size()
                    + ((DownloadingVoideFragment) videoFragment).pdfList.size(); i++) {
                selectedItems.add(new Integer(i));
            }
            ((DownloadingVoideFragment) videoFragment).refreshList();
        }
        // For a non-empty tab the selection size now equals the total, so the control switches to
        // deselect all.
        updateSelectionUi();
    }

    /**
     * 取消全选
     */
    private void clearSelection() {
        selectedItems.clear();
        if (viewPager.getCurrentItem() == 1) {
            ((DownloadingHandoutFragment) handoutFragment).refreshList();
        } else {
            ((DownloadingVoideFragment) videoFragment).refreshList();
        }
        updateSelectionUi();
    }


    /**
     * 如果selectedItems有此item 即选中
     */
    public boolean isSelected(int position) {
        // Boxed values compare by equals, so a fresh Integer matches a stored one. This is a
        // linear search over the selection.
        return selectedItems.contains(new Integer(position));
    }

    /**
     * 修改ui
     */
    public void updateSelectionUi() {
        //全选or取消全选
        if (selectedItems.size()>0 && (viewPager.getCurrentItem() == 1
                ? ((DownloadingHandoutFragment) handoutFragment).items.size()
                : ((DownloadingVoideFragment) videoFragment).videoList.size() +
                ((DownloadingVoideFragment) videoFragment).zhanShiList.size()
                + ((DownloadingVoideFragment) videoFragment).baijiayunList.size()
                + ((DownloadingVoideFragment) videoFragment).pdfList.size()) == selectedItems.size()) {
            // Reached only when something is selected and the count equals the current tab's
            // total size, e.g. 6 of 6. The next tap on the control then clears the selection.
            selectAllText.setText("取消全选");
            showSelectAll = false;
        } else {
            selectAllText.setText("全选");
            showSelectAll = true;
        }

        //删除
        if (selectedItems.size() > 0) {
            // The delete label's colour shows whether deleting is possible; the count appears in
            // full-width brackets, e.g. "（3）".
            deleteText.setTextColor(getResources().getColor(R.color.gFFAE00));
            selectedNumText.setText("（" + selectedItems.size() + "）");
        } else {
            deleteText.setTextColor(getResources().getColor(R.color.ga4abb3));
            selectedNumText.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so firstIn is false for every later visit; commit writes
        // synchronously.
        PreferenceHelper.PreferenceEditor editor = preferences.edit();
        editor.putBoolean("isFristIn", false);
        editor.commit();
    }
}
