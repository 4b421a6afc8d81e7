/*
 * A fragment that shows a row of store buttons and sends each press either to a web address
 * through an ACTION_VIEW intent or to one of the in-app store screens. onCreateView inflates the
 * layout, initPage fills the store name list from string resources and wires each button to the
 * single btnOnClick handler, and then the shared car-info object is told which page is showing.
 */
package com.rensanix.driverassister;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.rensanix.driverassister.util.MyRefitRegionStoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class RefitRegionActivity extends Fragment{
	
	Button m_btBack;
	Button m_btHud;
	Button m_btKlz;
	Button m_btWrb;
	Button m_btYl;
	Button m_btAkw;
	Button m_btAkl;
	Button m_btXjw;
	
	Button m_btKdlk;
	
	List<String> m_storeListData = new ArrayList<String>();
	ListView m_lvStore;
	MyRefitRegionStoreAdapter m_adapterStoreList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing null as the parent means the root element's layout size attributes are not
		// resolved against the container; the view is returned for the host to attach.
		View view = inflater.inflate(R.layout.activity_refit_region, null);
		initPage(view);
		// This runs after the buttons are wired, on every view creation, so coming back to this
		// fragment sends the page id again.
		setToMcuPageId(CarInfoDefine.PAGE_ID_OTHER);
		return view;
	}
	/**
	 * The pressed view is matched by reference: six branches start in-app screens by class using
	 * the shared EnvCenter context, and two open web addresses.
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == m_btHud){
				Uri uri = Uri.parse("http://hud-store.example/");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}else if (v == m_btKlz) {
				Intent intent= new Intent();
				intent.setClass(EnvCenter.m_context, StoreKluzeMallActivity.class);
				startActivity(intent);
				
			}else if(v == m_btWrb){
				Intent intent= new Intent();
				intent.setClass(EnvCenter.m_context, StoreMrbActivity.class);
				startActivity(intent);
				
			}else if(v == m_btYl){
				Intent intent= new Intent();
				intent.setClass(EnvCenter.m_context, StoreYlActivity.class);
				startActivity(intent);
			}else if(v == m_btAkw){
				Intent intent= new Intent();
				intent.setClass(EnvCenter.m_context, StoreAkwActivity.class);
				startActivity(intent);
			}else if(v == m_btAkl){
				Intent intent= new Intent();
				intent.setClass(EnvCenter.m_context, StoreAklActivity.class);
				startActivity(intent);
			}else if(v == m_btXjw){
				Intent intent= new Intent();
				intent.setClass(EnvCenter.m_context, StoreXjwActivity.class);
				startActivity(intent);
			}else if(v == m_btKdlk){
				Uri uri = Uri.parse("https://store-a.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			
		}
	};  
	/**
	 * This must run before any click arrives, because the handler compares against the fields
	 * assigned here. A layout without one of these ids yields null, and the following
	 * setOnClickListener call would throw.
	 */
	public void initPage(View v){
		// 1. 设置列表数据内容
		
		m_storeListData.clear();
		
		// The list was cleared just before, so a recreated view holds eight names rather than
		// duplicates; the names keep the order of these adds.
		m_storeListData.add(getResources().getString(R.string.text_store_hud_professional_custom_expert));
		m_storeListData.add(getResources().getString(R.string.text_store_keluzi));
		m_storeListData.add(getResources().getString(R.string.text_store_mairuibao));
		m_storeListData.add(getResources().getString(R.string.text_store_yinlang));
		m_storeListData.add(getResources().getString(R.string.text_store_angkela));
		m_storeListData.add(getResources().getString(R.string.text_store_xinjunwei));
		m_storeListData.add(getResources().getString(R.string.text_store_aodi));
		m_storeListData.add(getResources().getString(R.string.text_store_kluze_mall));
		
		// 2. 设置控件内容
		
		m_btHud = (Button)v.findViewById(R.id.store_bt_hud);
		m_btHud.setOnClickListener(btnOnClick);
		
		m_btKlz = (Button)v.findViewById(R.id.store_bt_klz);
		m_btKlz.setOnClickListener(btnOnClick);
		
		m_btWrb = (Button)v.findViewById(R.id.store_bt_wrb);
		m_btWrb.setOnClickListener(btnOnClick);
		
		m_btYl = (Button)v.findViewById(R.id.store_bt_yl);
		m_btYl.setOnClickListener(btnOnClick);
		
		m_btAkw = (Button)v.findViewById(R.id.store_bt_akw);
		m_btAkw.setOnClickListener(btnOnClick);
		
		m_btAkl = (Button)v.findViewById(R.id.store_bt_akl);
		m_btAkl.setOnClickListener(btnOnClick);
		
		m_btXjw = (Button)v.findViewById(R.id.store_bt_xjw);
		m_btXjw.setOnClickListener(btnOnClick);
		
		m_btKdlk = (Button)v.findViewById(R.id.store_bt_kdlk);
		m_btKdlk.setOnClickListener(btnOnClick);
		
	}

	/**
	 * Fragment has no key callback, so this runs only when called directly, and it always reports
	 * the key as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Forwards the page id to the car-info object held by EnvCenter.
	 */
	private void setToMcuPageId(byte pageid){
		EnvCenter.m_carInfo.setToMcuAppPage(pageid);
	}

}
