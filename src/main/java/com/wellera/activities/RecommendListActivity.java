/*
 * Shows one of four paged recommendation lists (follows, registrations, commission records or
 * orders), chosen by the "index" intent extra, with a total at the top and pull-to-refresh and
 * load-more on an XListView. onCreate reads the type; initFields binds the views and attaches only
 * that type's adapter; applyListType sets the labels and sends the first request. Each request
 * carries a code that onJsonResponse uses to pick a parser. The parsed rows, merged with the shown
 * rows for later pages, reach the adapter through the handler and handleOtherMessage under the
 * same code. pageIndex is shared by the request builders, onRefresh, onLoadMore and
 * onLoadFinished, which steps it back after a network error.
 */
package com.wellera.activities;

import app.adapter.CommissionAdapter;
import app.adapter.FollowAdapter;
import app.adapter.OrderAdapter;
import app.adapter.RegisterAdapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.RecommendCommissionListBean;
import com.wellera.bean.RecommendListBean;
import com.wellera.bean.RecommendOrderListBean;
import com.wellera.bean.RecommendRegisterListBean;
import com.wellera.utils.DateUtils;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 推荐有礼列表展示页：关注、注册、佣金、订单
 */
public class RecommendListActivity extends BaseActivity implements View.OnClickListener,
		XListView.XListViewListener{

	private XListView listView;
	/**
	 * Registered as the list's empty view in setupAdapter, and also made visible directly in
	 * onJsonResponse when a page comes back with no rows.
	 */
	private LinearLayout emptyView;
	//当前数据类型,1：关注，2：注册，3：佣金，4：订单
	private int listType;
	//当前列表的分页页码和每页条数
	private int pageIndex = 1;
	/**
	 * Fixed at 20 rows. The follow branch multiplies it by pageIndex to decide paging, while the
	 * other three branches use the server's page count.
	 */
	private int pageSize = 20;

	/**
	 * applyListType gives titleView and titleNumView the same label, numValueView the unit (位, 元
	 * or 单) and listTypeTitle the list heading. numView and totalView are filled from each
	 * response's totals.
	 */
	private TextView titleView, numView, totalView, titleNumView, numValueView, listTypeTitle;

	//注册列表信息
	private List<RecommendRegisterListBean.RegisterNumList> registerList;
	//关注列表信息
	private List<RecommendListBean.FollowNumList> followList;
	//佣金列表信息
	private List<RecommendCommissionListBean.CommissionNumList> commissionList;
	//订单列表信息
	private List<RecommendOrderListBean.OrderNumList> orderList;
	//各列表适配器
	private RegisterAdapter registerAdapter;
	private FollowAdapter followAdapter;
	private CommissionAdapter commissionAdapter;
	private OrderAdapter orderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_list_activity);
		// Defaults to 0 when the extra is missing. A value of 0, or any value outside 1 to 4,
		// matches no case in applyListType, setupAdapter, onRefresh or onLoadMore, so no labels
		// are set and nothing is requested.
		listType = getIntent().getIntExtra("index", 0);
		// Must come after listType is read, because setupAdapter switches on it, and before
		// applyListType, which writes into the views found here.
		initFields();
		applyListType();
	}

	/** 初始化页面数据类型和请求接口 */
	private void applyListType() {
		switch (listType){
			//关注列表
			case 1:
				titleView.setText("关注数");
				titleNumView.setText("关注数");
				numValueView.setText("位");
				listTypeTitle.setText("关注列表");
				requestFollowList();
				break;
			//注册人数
			case 2:
				titleView.setText("注册数");
				titleNumView.setText("注册数");
				numValueView.setText("位");
				listTypeTitle.setText("注册列表");
				requestRegisterList();
				break;
			//累计佣金
			case 3:
				titleView.setText("累计佣金");
				titleNumView.setText("累计佣金");
				numValueView.setText("元");
				listTypeTitle.setText("佣金列表");
				requestCommissionList();
				break;
			//订单数
			case 4:
				titleView.setText("订单数");
				titleNumView.setText("订单数");
				numValueView.setText("单");
				listTypeTitle.setText("订单列表");
				requestOrderList();
				break;
		}
	}

	/** 初始化组件 */
	private void initFields() {
		findViewById(R.id.iv_back).setOnClickListener((view)->{onCloseClicked(view);});
		titleView = findViewById(R.id.tv_title);
		titleNumView = findViewById(R.id.tv_title_num);
		numView = findViewById(R.id.tv_num);
		numValueView = findViewById(R.id.tv_num_value);
		totalView = findViewById(R.id.tv_total);
		listTypeTitle = findViewById(R.id.tv_list_type);
		listView = findViewById(R.id.list_follow);
		emptyView = findViewById(R.id.no_data);
		setupAdapter();
	}

	/**
	 * Empty. No view in this class registers the activity as its click listener; the back arrow
	 * uses the lambda set in initFields.
	 */
	@Override
	public void onClick(View v) {}

	/** 关闭页面*/
	private void onCloseClicked(View view) {
		finish();
	}

	/** 加载不同列表的适配器*/
	private void setupAdapter(){
		// Only the adapter for listType is built, and the other three adapter fields stay null.
		// Every request and message in this class uses listType's code, so only the built adapter
		// is reached.
		switch (listType){
			case 1:
				followAdapter = new FollowAdapter(context);
				listView.setAdapter(followAdapter);
				break;
			case 2:
				registerAdapter = new RegisterAdapter(context);
				listView.setAdapter(registerAdapter);
				break;
			case 3:
				commissionAdapter = new CommissionAdapter(context);
				listView.setAdapter(commissionAdapter);
				break;
			case 4:
				orderAdapter = new OrderAdapter(context);
				listView.setAdapter(orderAdapter);
				break;
		}
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setEmptyView(emptyView);
	}

	//--------------------对应类型接口请求数据start------------------------------

	//关注
	private void requestFollowList(){
		// The follow endpoint takes lowercase "pagesize" and "pageindex" keys, unlike the other
		// three builders, and also gets appid and market.
		HashMap<String, String> map = new HashMap<>();
		//用户的uid
		map.put("uid", App.getAccount(this).getUid());
		//用户登录返回的sessionid
		map.put("sessionid", App.getAccount(this).getSessionid());
		//每次加载，每页的数量
		map.put("pagesize", String.valueOf(pageSize));
		if(pageIndex <= 0)
			pageIndex = 1;
		//当前页码
		map.put("pageindex", String.valueOf(pageIndex));
		//公众号的id标识
		map.put("appid", "YOUR_WECHAT_APP_ID");
		//渠道名
		map.put("market", App.channel);
		// 4626 is the code that both onJsonResponse and handleOtherMessage switch on to reach the
		// follow branch.
		requestApiWithCode(App.baseUrl + "/userInfo/getWechatUsers", "【推荐有礼】获取微信公众号关注用户", map, 4626);
	}

	//注册列表
	private void requestRegisterList(){
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", App.getAccount(context).getUid());
		map.put("sessionid", App.getAccount(context).getSessionid());
		map.put("pageSize", String.valueOf(pageSize));
		if(pageIndex <= 0)
			pageIndex = 1;
		map.put("pageIndex", String.valueOf(pageIndex));
		requestApiWithCode(App.baseUrl + "/fanli/recommendUser", "【推荐有礼】累计推广用户", map, 0x666);
	}

	//佣金列表
	public void requestCommissionList() {
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", App.getAccount(context).getUid());
		map.put("sessionid", App.getAccount(context).getSessionid());
		if(pageIndex <= 0)
			pageIndex = 1;
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("type", "1");
		requestApiWithCode(App.baseUrl + "/fanli/myBillRecord", "【推荐有礼】推广账户明细", map, 0x811);
	}

	//订单列表
	public void requestOrderList() {
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", App.getAccount(context).getUid());
		map.put("sessionid", App.getAccount(context).getSessionid());
		if(pageIndex <= 0)
			pageIndex = 1;
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", String.valueOf(pageSize));
		//渠道名
		map.put("market", App.channel);
		requestApiWithCode(App.baseUrl + "/fanli/recommendOrder", "【推荐有礼】累计推广订单", map, 0x223);
	}

	//--------------------对应类型接口请求数据end------------------------------


	/** 数据请求成功后，对数据进行解析，赋值以及对应的更新操作*/
	@Override
	protected void onJsonResponse(JSONObject response, int reqCode) {
		super.onJsonResponse(response, reqCode);
		// Runs before parsing for every request code. The pull header and footer therefore stop,
		// and the refresh time updates, even when response is null.
		onLoadFinished(true);

		switch (reqCode){
			case 4626:

				if(null != response) {
					// The JSON object is turned back into a string so that Gson can bind it to
					// RecommendListBean, whose total and list drive the rest of this branch.
					RecommendListBean followBean = new Gson().fromJson(response.toString(), RecommendListBean.class);

					followList = followBean.getList();
					numView.setText(followBean.getTotal());
					totalView.setText("当前共计" + followBean.getTotal() + "条");
					// Follow paging uses the total row count. On page 2 with 20 per page and a
					// total of "35", 40 >= 35, so load-more is turned off. On page 1 with the same
					// total, 20 < 35, so it stays on.
					if (pageIndex < 1
							|| pageIndex * pageSize >= Integer.parseInt(followBean
							.getTotal())) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// followList, page 1 or the shown rows plus this page, goes to the adapter through
					// the handler.
					List<RecommendListBean.FollowNumList> allBeanList = new ArrayList<>();
					if (null != followList && followList.size() > 0) {
						// On page 1 the fresh page is used as it is and replaces the shown rows.
						// allBeanList is new here, so clear() leaves it empty and unused.
						if (1 == pageIndex) {
							allBeanList.clear();
						} else {
							// A later page goes after the rows already shown.
							for (int i = 0; i < followAdapter.getCount(); i++) allBeanList.add((RecommendListBean.FollowNumList) followAdapter.getItem(i));
							allBeanList.addAll(followList);
							followList = allBeanList;
						}
					} else {
						// Reached when the page has no rows or the list is absent. The empty view
						// is shown, and the list field, as parsed, is still sent to the adapter
						// below.
						emptyView.setVisibility(View.VISIBLE);
					}
					// The message's what equals the request code, so handleOtherMessage calls
					// setItems on the follow adapter. The adapter's rows change only there.
					handler.sendEmptyMessage(4626);
				}

				break;
			case 0x666:

				if(null != response) {
					RecommendRegisterListBean registerBean = new Gson().fromJson(response.toString(), RecommendRegisterListBean.class);
					registerList = registerBean.getJsonArray();
					numView.setText(registerBean.getCount());
					totalView.setText("当前共计" + registerBean.getCount() + "条");
					// Register paging uses the server's page count. With pagecount "3", pages 1
					// and 2 keep load-more on and page 3 turns it off; the commission and order
					// branches work the same way.
					if (pageIndex < 1 || pageIndex >= Integer.parseInt(registerBean.getPagecount())) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					List<RecommendRegisterListBean.RegisterNumList> allBeanList = new ArrayList<>();
					if (null != registerList && registerList.size() > 0) {
						if (1 == pageIndex) {
							allBeanList.clear();
						} else {
							// A later page goes after the rows already shown.
							for (int i = 0; i < registerAdapter.getCount(); i++) allBeanList.add((RecommendRegisterListBean.RegisterNumList) registerAdapter.getItem(i));
							allBeanList.addAll(registerList);
							registerList = allBeanList;
						}
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
					handler.sendEmptyMessage(0x666);
				}

				break;
			case 0x811:

				if(null != response) {
					RecommendCommissionListBean commissionBean = new Gson().fromJson(response.toString(), RecommendCommissionListBean.class);
					commissionList = commissionBean.getList();
					// allIncome is parsed as a double and printed, so "10" shows as "10.0" and
					// "12.5" as "12.5".
					numView.setText(""+Double.parseDouble(commissionBean.getAllIncome()));
					totalView.setText("当前共计" + commissionBean.getRecordCount() + "条");
					if (pageIndex < 1 || pageIndex >= Integer.parseInt(commissionBean.getPageCount())) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					List<RecommendCommissionListBean.CommissionNumList> allBeanList = new ArrayList<>();
					if (null != commissionList && commissionList.size() > 0) {
						if (1 == pageIndex) {
							allBeanList.clear();
						} else {
							// A later page goes after the rows already shown.
							for (int i = 0; i < commissionAdapter.getCount(); i++) allBeanList.add((RecommendCommissionListBean.CommissionNumList) commissionAdapter.getItem(i));
							allBeanList.addAll(commissionList);
							commissionList = allBeanList;
						}
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
					handler.sendEmptyMessage(0x811);
				}

				break;
			case 0x223:

				if(null != response) {
					RecommendOrderListBean orderBean = new Gson().fromJson(response.toString(), RecommendOrderListBean.class);
					orderList = orderBean.getJsonArray();
					numView.setText(orderBean.getCount());
					totalView.setText("当前共计" + orderBean.getCount() + "条");
					if (pageIndex < 1 || pageIndex >= Integer.parseInt(orderBean.getPageCount())) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					List<RecommendOrderListBean.OrderNumList> allBeanList = new ArrayList<>();
					if (null != orderList && orderList.size() > 0) {
						if (1 == pageIndex) {
							allBeanList.clear();
						} else {
							// A later page goes after the rows already shown.
							for (int i = 0; i < orderAdapter.getCount(); i++) allBeanList.add((RecommendOrderListBean.OrderNumList) orderAdapter.getItem(i));
							allBeanList.addAll(orderList);
							orderList = allBeanList;
						}
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
					handler.sendEmptyMessage(0x223);
				}

				break;
		}
	}

	@Override
	protected void handleOtherMessage(Message msg) {

		// Each case passes its list field to the matching adapter. That field holds either page 1
		// alone or every row loaded so far.
		switch (msg.what){
			case 4626:
				followAdapter.setItems(followList);
				break;
			case 0x666:
				registerAdapter.setItems(registerList);
				break;
			case 0x811:
				commissionAdapter.setItems(commissionList);
				break;
			case 0x223:
				orderAdapter.setItems(orderList);
				break;
		}
	}

	@Override
	protected void onNetworkError(int reqCode) {
		// onLoadFinished(false) steps the page back once, so the next load-more asks for it again.
		onLoadFinished(false);
	}

	/**
	 * Shared ending for success and failure: both stop the pull header and the load-more footer.
	 * On success the refresh time is stamped with the current time. On failure a page above 1 is
	 * stepped back, so a failed load of page 3 leaves pageIndex at 2, while a failed refresh stays
	 * at 1.
	 */
	private void onLoadFinished(boolean isUpDateTime) {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (isUpDateTime) {
			listView.setRefreshTime(DateUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
		} else {
			if (pageIndex > 1)
				--pageIndex;
		}
	}

	/**
	 * 下拉刷新，从第一页重新加载
	 */
	@Override
	public void onRefresh() {
		// Resetting to 1 makes the response branch replace the adapter's rows instead of appending
		// to them.
		pageIndex = 1;
		switch (listType){
			case 1:
				requestFollowList();
				break;
			case 2:
				requestRegisterList();
				break;
			case 3:
				requestCommissionList();
				break;
			case 4:
				requestOrderList();
				break;
		}
	}

	/**
	 * 上拉加载下一页
	 */
	@Override
	public void onLoadMore() {
		// Incremented before the request so the builders send the next page. onNetworkError rolls
		// it back.
		pageIndex++;

		switch (listType){
			case 1:
				 requestFollowList();
				break;
			case 2:
				requestRegisterList();
				break;
			case 3:
				requestCommissionList();
				break;
			case 4:
				requestOrderList();
				break;
		}
	}
}
