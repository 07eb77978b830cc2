/*
 * Lists four system permissions the app may ask for (storage, phone state, camera and package
 * install), each with its current granted state, and links every row to the system permission
 * settings. setUpViews builds the intro text and the list. loadPermissionStates then rebuilds the
 * four rows from ContextCompat.checkSelfPermission and hands them to the adapter. The states are
 * read when the page opens and again on each tap of the refresh view; no other code in this class
 * rereads them, so a change made in settings appears here after a refresh.
 */
package com.wellera.activities;

import app.adapter.PermissionListAdapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellera.R;
import com.wellera.bean.RightsManagementData;
import com.wellera.utils.PermissionSettingsUtils;
import com.wellera.utils.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are RightsManagementData items kept in one list that is cleared and refilled, never
 * replaced.
 */
public class RightsManagementActivity extends BaseActivity {
	private ListView permissionListView;
	private PermissionListAdapter permissionAdapter;
	private List<RightsManagementData> permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rights_management);
		setUpViews();
	}
	
	private void setUpViews() {
		TextView topTv =  findViewById(R.id.id_tv_top_content);
		// The app name comes from R.string.app_name, so the intro and every row title name the app
		// the same way.
		topTv.setText("为向您提供更好的用户体验"+"，"+getResources().getString(R.string.app_name)+"在特定的场景可能需要向您申请以下手机系统权限。");
		permissions = new ArrayList( );
		permissionListView =  findViewById(R.id.id_list);
		permissionAdapter = new PermissionListAdapter(context);
		permissionListView.setAdapter(permissionAdapter);
		permissionListView.setOnItemClickListener(new AdapterView.OnItemClickListener( ) {
			@Override
			public void onItemClick(AdapterView < ? > arg0, View arg1, int arg2, long arg3) {
				// Every row opens the same settings screen; the tapped position is ignored.
				PermissionSettingsUtils.openPermissionSettings(context);
			}
		});
		
		loadPermissionStates();
		findViewById(R.id.id_refresh).setOnClickListener(new SafeClickListener( ) {
			@Override
			public void onSafeClick(View v) {
				// The refresh tap rereads all four states and rebuilds the rows.
				loadPermissionStates( );
			}
		});
	}
	/**
	 * 加载权限信息解析
	 * */
	private void loadPermissionStates() {
		// Clearing first keeps the list at exactly four rows, however many times the refresh runs.
		permissions.clear();
		RightsManagementData writeStoragePermission =new  RightsManagementData();
		writeStoragePermission.setTitle("允许"+getResources().getString(R.string.app_name)+"访问存储权限");
		writeStoragePermission.setContent("帮助您实现数据的保存和读取");
		// A row's state is true only when checkSelfPermission returns PERMISSION_GRANTED; any
		// other result shows as not granted.
		writeStoragePermission.setState(
				ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		permissions.add(writeStoragePermission);
		RightsManagementData phoneStatePermission =new  RightsManagementData();
		phoneStatePermission.setTitle("允许"+getResources().getString(R.string.app_name)+"访问电话权限");
		phoneStatePermission.setContent("为您带来更加便捷的登录、网络加速等服务");
		phoneStatePermission.setState(
				ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
		permissions.add(phoneStatePermission);
		
		RightsManagementData cameraePermission =new  RightsManagementData();
		cameraePermission.setTitle("允许"+getResources().getString(R.string.app_name)+"访问相机权限");
		cameraePermission.setContent("帮助您更方便的修改头像");
		cameraePermission.setState(
				ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
		permissions.add(cameraePermission);
		
		RightsManagementData insertPermission =new  RightsManagementData();
		insertPermission.setTitle("允许"+getResources().getString(R.string.app_name)+"访问应用内安装其他应用权限");
		insertPermission.setContent("帮助您快捷更新App使用最新功能");
		insertPermission.setState(
				ContextCompat.checkSelfPermission(context, Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED);
		permissions.add(insertPermission);
		// The same list instance is passed on every refresh, after being refilled in place.
		permissionAdapter.setItems(permissions);
	}
}
