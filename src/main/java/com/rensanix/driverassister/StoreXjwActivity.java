/*
 * Same shape as the other store screens: a back button and two store buttons share one listener
 * that compares the clicked view by reference. Back finishes the activity, and each store button
 * opens a fixed https address through a view intent resolved by the system. The hardware back key
 * also finishes the activity.
 */
package com.rensanix.driverassister;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * 说明：进入商家首页，商家存在两家
 *
 */
public class StoreXjwActivity  extends MyCommonActivity {

    /**
     *页面标签和变量等的定义
     */
    Button m_btBack;
    Button m_btStoreOne;					//天猫商家1
    Button m_btStoreTwo;					//天猫商家2


    /**
     * 初始化函数
     * 绑定组件
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_xjw_mall);


        // The IDs come from activity_store_xjw_mall, so they must exist in that layout or
        // findViewById returns null and the next call throws.
        m_btBack = (Button)findViewById(R.id.store_xjw_mall_bt_back);
        m_btBack.setOnClickListener(btnOnClick);

        m_btStoreOne = (Button)findViewById(R.id.store_xjw_mall_bt_gt);
        m_btStoreOne.setOnClickListener(btnOnClick);

        m_btStoreTwo = (Button)findViewById(R.id.store_xjw_mall_bt_jy);
        m_btStoreTwo.setOnClickListener(btnOnClick);
    }


    /**
     * 按键的监听
     * 关闭Activity
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        // Returns false for every key, including back after finish() was requested.
        return false;
    }

    //按钮监听处理
    View.OnClickListener btnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == m_btBack){
                finish();
            }else if(v == m_btStoreOne){

                Uri uri = Uri.parse("https://gengtingqcyp.tmall.com");
                // The system chooses the handler for the https address; with no handler installed,
                // startActivity throws ActivityNotFoundException.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

            }else if(v == m_btStoreTwo){

                Uri uri = Uri.parse("https://kindflying.tmall.com");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

            }
        }
    };


}
