/*
 * Serves as the launch screen: it picks a destination activity from the "act" extra, can show a
 * looping ad carousel built from the "banner" extra, and then leaves for that destination. It
 * leaves when the five-second countdown ends, when the user taps skip, or after an ad tap.
 * initScreen first reads preferences and the intent, then wires the pager, the indicator dots, the
 * listeners and the skip label. jumpToTarget is the single way out, and the isJumping flag makes
 * it start the destination at most once whichever path calls it. The carousel runnable runs while
 * the window is attached, and the countdown handler is cleared in onDestroy.
 */
package com.wellera.loginandregister;

import adapter.AdsPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wellera.App;
import com.wellera.BuildConfig;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.activities.SelectExaminActivity;
import com.wellera.activities.SelectExaminTwoActivity;
import com.wellera.activities.SelectSubjectActivity;
import com.wellera.bean.ADMData;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.JumpParam;
import com.wellera.bean.ViewPagerBanner;
import com.wellera.utils.PageJumper;
import com.wellera.utils.SafeClickListener;
import com.wellera.utils.PrefsHelper;
import parser.BannerParser;
import com.wellera.view.RootAdsViewPager;
import com.google.gson.Gson;

import java.util.Calendar;

/**
 * @description App启动页
 */
public class AdvertisementOneActivity extends BaseActivity {

	private Context appContext;
	/**
	 * Only the class of this instance is used, as the component of the Intent built in
	 * jumpToTarget; it stays null when "act" has none of the handled values.
	 */
	private Activity target; // 带跳转的Activity名称
	private RootAdsViewPager adsViewPager;
	private LinearLayout viewGroupPointLayout;
	private HomeSelectCourse homeSelectCourse;
	private View bkw_default_ad, merge_bkw_firecontrol_ad; // 默认的广告页
	private TextView tv_jump, tv_title, tv_content;
	/**
	 * isTouching is written by the pager's touch listener and pauses carousel advancing; isJumping
	 * turns every jumpToTarget call after the first into a no-op.
	 */
	private boolean isTouching = false, isJumping = false;
	/**
	 * Value shown on the skip label; each tick lowers it by one, and the tick that finds 1 jumps,
	 * so the label reads 5 down to 1 and the jump comes about one second after 1 is shown.
	 */
	private int times = 5;
	/**
	 * Cleared by an ad tap or the skip button; after that the countdown no longer jumps and
	 * onResume jumps instead.
	 */
	private boolean isAutoJump = true; // 是否主动跳转页面
	/**
	 * Filled from the "banner" extra in readLaunchIntent; it stays null when that extra is absent.
	 */
	private ADMData banner = null;
	private PrefsHelper prefsHelper;
	private boolean isLoging;
	/**
	 * Holds the id parsed from the per-user "default_course" preference.
	 */
	private String course_id = "";
	private AdsPagerAdapter adsPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		appContext = context;
		initScreen();
	}

	private void initScreen() {
		prefsHelper = new PrefsHelper(context, null, Context.MODE_PRIVATE);
		isLoging = prefsHelper.getBoolean("login_state", false);
		// Must run before the pager setup because it fills target, homeSelectCourse and banner,
		// and it already calls jumpToTarget when there is no banner extra.
		readLaunchIntent();
		adsPagerAdapter = new AdsPagerAdapter();
		viewGroupPointLayout = findViewById(R.id.root_ad_pager_indicator);
		adsViewPager = findViewById(R.id.root_ad_pager);
		if (App.showAds) {
			// 有广告页
			if (banner != null && banner.getList().size() > 0) {
				App.isUpgrading = true;
				adsViewPager.setAdapter(adsPagerAdapter);
				adsPagerAdapter.setData(banner.getList());
				// 初始化小圆点
				buildIndicatorDots();
				// 设置当前页
				if (banner != null && banner.getList().size() > 1) {
					// Starts deep in the position range so the user can swipe either way, stepping
					// down to the first multiple of the ad count so that position % size is 0 and
					// the first page maps to the first ad. With 3 ads, Integer.MAX_VALUE / 2 =
					// 1073741823 is already divisible by 3; with 2 ads the loop stops at
					// 1073741822.
					for (int i = Integer.MAX_VALUE / 2; i > banner.getList().size(); i--) {
						if (i % banner.getList().size() == 0) {
							adsViewPager.setCurrentItem(i);
							break;
						}
					}
				} else {
					adsViewPager.setCurrentItem(0);
				}
			} else {
				// 无广告页，直接进入主页
				jumpToTarget();
			}
		} else {
			jumpToTarget(); //没有开启广告，直接跳转页面
		}
		adsViewPager.setOnRootAdsPagerItemClickListener(new RootAdsViewPager.OnRootAdsPagerItemClickListener() {
			@Override
			public void onItemClick(int position) { //点击广告触发
				// Reduces the pager position to an ad index; for example, position 1073741824 with
				// 3 ads gives index 1.
				int index = position % banner.getList().size();
				isAutoJump = false;
				// A user who is not logged in skips the event record and the ad's page and goes
				// straight to the target.
				if (!isLoging) {
					jumpToTarget();
					return;
				}
				if (banner != null && banner.getList().size() > 0) { //如果有广告页数据，并且广告页数大于0
					ADMData.ListBean bannerInfo = banner.getList().get(index);
					if (bannerInfo != null) {
						// The click path records event type "2", while the skip button records "3"
						// for the first ad.
						MainActivity.recordAdEvent(bannerInfo.getId(), "2", "", appContext, getClass().getSimpleName());
						ViewPagerBanner viewPagerBanner = BannerParser.parse(bannerInfo);
						JumpParam jumpParam = new JumpParam(viewPagerBanner);
						// PageJumper runs on a new thread; only page id "16" also leaves for the
						// target here, and other ads rely on onResume because isAutoJump is
						// already false.
						new Thread(new Runnable() {
							@Override
							public void run() {
								PageJumper.getInstance().jump(context, jumpParam);//页面跳转
							}
						}).start();
						if (TextUtils.equals(jumpParam.getPageId(), "16")) {
							jumpToTarget();
						}
					}
				}
			}
		});

		adsViewPager.setOnRootAdsViewPagerTouchListener(new RootAdsViewPager.OnRootAdsViewPagerTouchListener() {
			@Override
			public void onTouchingChanged(boolean isTouching) {
				AdvertisementOneActivity.this.isTouching = isTouching;
			}
		});
		adsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                int dotIndex;
                // Guards the modulo below against an empty list.
                if (AdvertisementOneActivity.this.banner.getList().size() == 0) {
                    dotIndex = 0;
                } else {
                    dotIndex = i % AdvertisementOneActivity.this.banner.getList().size();
                }
                selectIndicatorDot(dotIndex);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
		bkw_default_ad = findViewById(R.id.default_ad);
		merge_bkw_firecontrol_ad = findViewById(R.id.bkw_firecontrol_ad);
		tv_jump = findViewById(R.id.id_jump);
		tv_jump.setOnClickListener(clickListener);
		tv_title = findViewById(R.id.id_tv_title);
		tv_content = findViewById(R.id.id_tv_content);
		showSkipCountdown();
		// The call fills the title and content texts and also reports which of the two default ad
		// views to show.
		boolean isFiregate = setTitleForChannel();
		if (isFiregate) {
			bkw_default_ad.setVisibility(View.GONE);
			merge_bkw_firecontrol_ad.setVisibility(View.VISIBLE);
		} else {
			merge_bkw_firecontrol_ad.setVisibility(View.GONE);
			bkw_default_ad.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true and fills the title and content, with the current year in front of the content
	 * string, only for the listed application ids; any other id returns false and leaves the texts
	 * untouched.
	 */
	private boolean setTitleForChannel() {
		boolean isMatch = true;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Resources resources = getResources();
		String firecontrolContent = year + resources.getString(R.string.advertisement_content);
		switch (BuildConfig.APPLICATION_ID) {
			case "cn.yutk_fire":
			case "com.cloudquestionbank_registaccountant"://注会
			case "com.cloudquestionbank_junioraccountant"://初级会计
			case "com.cloudquestionbank_institute":
			case "com.cloudquestionbank_bankrecruit": //银行招聘
			case "com.cloudquestionbank_maccounting": //中级会计
			case "com.cloudquestionbank_fund": //基金
			case "com.cloudquestionbank_bank": //银行从业
			case "com.cloudquestionbank_futures": //期货从业
			case "com.cloudquestionbank_teacher": //教师资格证
			case "com.cloudquestionbank_abuilding":
			case "com.cloudquestionbank_health": //健康考试
			case "com.cloudquestionbank_security": //安全工程师
			case "com.cloudquestionbank_erjian": //二建
			case "com.cloudquestionbank_meconomist": //中级经济师
				String firecontrolTitle = resources.getString(R.string.advertisement_title);
				tv_title.setText(firecontrolTitle);
				tv_content.setText(firecontrolContent);
				break;
			default:
				isMatch = false;
				break;
		}
		return isMatch;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the user comes back after an ad tap or a skip, the screen moves on to the target;
		// isJumping stops a second start.
		if (!isAutoJump) {
			jumpToTarget();
		}
	}

	private void readLaunchIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String startupPage = intent.getStringExtra("act");
			switch (startupPage) {
				case "login":
					target = new ChooseLoginModeActivity();
					break;
				case "main":
					target = new MainActivity();
					// Only the "main" route carries homeSelectCourse; jumpToTarget forwards it to
					// the next screen.
					if (intent.getSerializableExtra("homeSelectCourse") != null) {
						homeSelectCourse = (HomeSelectCourse) intent.getSerializableExtra("homeSelectCourse");
					}
					break;
				case "selectSubject":
					target = new SelectSubjectActivity();
					break;
				case "selectExamin":
					target = new SelectExaminActivity();
					// Under this application id, the exam selection route opens
					// SelectExaminTwoActivity instead.
					if ("com.bkquestionbank".equals(BuildConfig.APPLICATION_ID)) {
						target = new SelectExaminTwoActivity();
					}
					break;
				default:
					break;
			}
		}
		if (intent != null) {
			// Without a "banner" extra the screen leaves at once, even before the pager is set up.
			if (intent.getSerializableExtra("banner") == null) {
				jumpToTarget();
			} else {
				banner = (ADMData) intent.getSerializableExtra("banner");
			}
		}

		// Reads a per-user preferences file whose name is "user_" plus the account uid.
		PrefsHelper prefsHelper = new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE);
		String courseID = prefsHelper.getString("default_course", "");
		String courseStringCache = this.prefsHelper.getString("App_category", null);
		HomeSelectCourse item = null;
		if (!TextUtils.isEmpty(courseStringCache)) {
			item = new Gson().fromJson(courseStringCache, HomeSelectCourse.class);
		}
		if (!TextUtils.isEmpty(courseID)) {
			// The stored default course is JSON of a CourseListBean, and only its id is kept.
			course_id = new Gson().fromJson(courseID, HomeSelectCourse.CourseListBean.class).getId();
		}
	}

	private void jumpToTarget() {
		// Timer, skip, ad click and onResume can all arrive here; only the first call proceeds.
		if(isJumping) {
			return;
		}
		Intent intent = new Intent(AdvertisementOneActivity.this, target.getClass());
		if (homeSelectCourse != null) {
			intent.putExtra("homeSelectCourse", homeSelectCourse);
		}
		isJumping = true;
		startActivity(intent);
		// Finishing removes the launch screen, so back from the target does not return to it.
		finish();
	}

	private SafeClickListener clickListener = new SafeClickListener() {
		@Override
		public void onSafeClick(View view) {
			if (view.getId() == R.id.id_jump) {
				if (banner != null && banner.getList().size() > 0) {
					// The skip event is always recorded against the first ad, whichever page is
					// showing.
					MainActivity.recordAdEvent(banner.getList().get(0).getId(), "3", "", appContext, getClass().getSimpleName());
				}
				isAutoJump = false;
				jumpToTarget();
			}
		}
	};

	private Handler carouselHandler = new Handler(Looper.getMainLooper());
	private Runnable carouselRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances one page every 2000 ms unless a finger is down, and reschedules itself only
			// when there are two or more ads.
			if (!isTouching && banner.getList().size() > 1) {
				int currentItem = adsViewPager.getCurrentItem();
				adsViewPager.setCurrentItem(currentItem + 1, true);
			}
			if (banner.getList().size() > 1) {
				carouselHandler.postDelayed(this, 2000);
			}
		}
	};

	private void showSkipCountdown() {
		String title = "跳过" + times + "s";
		tv_jump.setText(title);
		// countdownHandler is null after onDestroy, so no new tick is queued then.
		if (countdownHandler != null) {
			countdownHandler.sendEmptyMessageDelayed(1001, 1000);
		}
	}

	private Handler countdownHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == 1001) {
				if (times == 1) {
					if (isAutoJump) {
						jumpToTarget();
					}
				} else {
					times--;
					showSkipCountdown();
				}
			}
			// Returning false marks the message as not consumed by this callback.
			return false;
		}
	});

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed, so the user can only wait, skip or tap an ad.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countdownHandler != null) {
			// Dropping the pending tick keeps a jump from firing after the activity is destroyed.
			countdownHandler.removeMessages(1001);
			countdownHandler = null;
		}
	}

	/**
	 * Child order in the dot layout matches the ad order, so index selectPosition is highlighted
	 * and all other dots are reset.
	 */
	private void selectIndicatorDot(int selectPosition) {
		for (int i = 0; i < viewGroupPointLayout.getChildCount(); i++) {
			View item = viewGroupPointLayout.getChildAt(i);
			if (i == selectPosition) {
				item.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_selected));
			} else {
				item.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
			}
		}
	}

	private void buildIndicatorDots() {
		// Dots are added only for two or more ads, one per ad, each 20 by 20 px with 10 px side
		// margins.
		if (banner != null && banner.getList().size() > 1) {
			for (int i = 0; i < banner.getList().size(); i++) {
				View pointView = new View(this);
				pointView.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
				layoutParams.setMargins(10, 0, 10, 0);
				pointView.setLayoutParams(layoutParams);
				viewGroupPointLayout.addView(pointView);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (carouselRunnable != null && carouselHandler != null) {
			// The first run happens right away, so with two or more ads the pager moves one page
			// as soon as the window attaches.
			carouselHandler.post(carouselRunnable);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (carouselRunnable != null && carouselHandler != null) {
			// Stops the carousel once the window detaches, so no further page advances are queued.
			carouselHandler.removeCallbacks(carouselRunnable);
		}
	}

}
