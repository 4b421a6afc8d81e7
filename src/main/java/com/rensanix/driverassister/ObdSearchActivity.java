/*
 * Lists OBD codes from EnvCenter and filters them by the code the user types. The list first loads
 * 50 ms after onCreate, with an empty pattern, through initObdSearchResult. Pressing Enter in the
 * input upper-cases the text and replaces the list with the results of EnvCenter.getObdItemLike.
 * m_obdListData and the adapter are always updated together, because item clicks index into
 * m_obdListData by row position. Cancel clears the input and hides the keyboard, and reloads with
 * the empty pattern only when the current result is empty.
 */
package com.rensanix.driverassister;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.rensanix.driverassister.util.MyObdListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * OBD属性搜索
 */
public class ObdSearchActivity extends MyCommonActivity 
{
    Button m_btBack,m_btCancelSearch;
    EditText m_etObdSearchInput;
    ListView m_lvObd;
    MyObdListAdapter m_adapterObdList;
    /**
     * Current result list. Every search replaces it rather than changing it, and the item click
     * handler reads it.
     */
    List<String> m_obdListData = new ArrayList<String>();
    
    //搜索的字符串
    String m_strSearchInput = "";

    /**
     * Posts initObdSearchResult to the main thread so the first load runs after onCreate returns.
     */
    Handler m_loadObdDataHandler = new Handler();
    Runnable m_loadObdDataRunnable = new Runnable() 
    {
        @Override
        public void run() 
        {
        	//初始化obd搜索结果
        	initObdSearchResult();
        }
    };
    
    View.OnClickListener btnOnClick = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
        	if ( v == m_btBack )
        	{
        		finish();
        	}
        	else if ( m_btCancelSearch == v )
        	{
        		//清空搜索条件
        		m_etObdSearchInput.setText("");
        		
        		//关闭输入法键盘
        		closeInputMethod();
        		
        		// Reloads only when the last search returned nothing. After a search that had
        		// results, cancel leaves those results on screen even though the input is cleared.
        		if ( m_obdListData.size() == 0 )
        		{
        			m_loadObdDataHandler.postDelayed(m_loadObdDataRunnable, 50);
        		}
        	}
        }
    };
    
    View.OnKeyListener keyOnClick = new View.OnKeyListener() 
    {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{
			// Acts only on key-down, so each Enter press runs one search. Returning true consumes
			// the Enter so the EditText does not handle it.
			if ( KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN )
			{
				m_strSearchInput = m_etObdSearchInput.getText().toString().trim();
				
				String strRet = "";
				// Upper-cases letter by letter, so "p0a" becomes "P0A"; digits and other
				// characters pass through unchanged.
				for ( int i = 0;i < m_strSearchInput.length();i ++ )
				{
					char c = m_strSearchInput.charAt(i);
					if ( Character.isLowerCase(c) )
					{
						strRet = strRet + Character.toUpperCase(c);
					}
					else
					{
						strRet = strRet + c;
					}
				}
				
				m_strSearchInput = strRet;
				
				//关闭输入法键盘
				closeInputMethod();
				
				m_obdListData = EnvCenter.getObdItemLike(m_strSearchInput);
				// The adapter receives the same list object stored in m_obdListData, which keeps
				// clicked positions aligned with the rows shown.
				m_adapterObdList.setListData(m_obdListData);
				
				return true;
			}
			
			return false;
		}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_search);
        
        m_btBack = (Button) findViewById(R.id.obd_search_bt_back);
        m_btBack.setOnClickListener(btnOnClick);
        
        m_btCancelSearch = (Button) findViewById(R.id.obd_search_bt_cancel_search);
        m_btCancelSearch.setOnClickListener(btnOnClick);
        
        m_lvObd = (ListView)findViewById(R.id.obd_search_listview_obd);
        m_adapterObdList = new MyObdListAdapter(ObdSearchActivity.this, m_obdListData);
        m_lvObd.setAdapter(m_adapterObdList);
        
        m_lvObd.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	// The position indexes m_obdListData, which holds the list last given to the
            	// adapter.
            	String obdItemText = m_obdListData.get(position);
            	EnvCenter.showToast(obdItemText);
            }
        });
        
        m_etObdSearchInput = (EditText)findViewById(R.id.obd_search_et_input);
        m_etObdSearchInput.setOnKeyListener(keyOnClick);

        // Same 50 ms delayed first load as the cancel path uses.
        m_loadObdDataHandler.postDelayed(m_loadObdDataRunnable, 50);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		finish();
    	}
    	
        return false;
    }
    
    /**
	 * 关闭输入法
	 */
	private void closeInputMethod()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		// Hides the keyboard through the decor view's window token, and only when the input method
		// manager reports itself active.
		if( imm.isActive() )
		{
			//关闭输入法键盘
			View view = getWindow().peekDecorView();
			imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	}
	
    //初始化OBD搜索的列表数据
    public void initObdSearchResult()
    {
    	// Queries with an empty pattern. It is used for the first load and again after cancel when
    	// the result was empty.
    	m_obdListData = EnvCenter.getObdItemLike("");
		m_adapterObdList.setListData(m_obdListData);
    }
}
