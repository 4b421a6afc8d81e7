/*
 * Shows each string on a button in a common_list_item_view row and sends a click to a place chosen
 * only by the row's position, not by the text shown. Position 0 opens one web address, positions 1
 * to 6 share a second address, position 7 starts StoreKluzeMallActivity, and any later position
 * opens a third address. The position travels as the button's tag, the same way the other list
 * adapters do it. The list is fixed when the adapter is built, because nothing here replaces it.
 */
package com.rensanix.driverassister.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.rensanix.driverassister.EnvCenter;
import com.rensanix.driverassister.R;
import com.rensanix.driverassister.StoreKluzeMallActivity;

import java.util.List;

public class MyRefitRegionStoreAdapter extends BaseAdapter
{
	private Context m_context;
	private List<String> m_listData;
	
	public MyRefitRegionStoreAdapter(Context ctx, List<String> itemList)
	{
		m_context = ctx;
		m_listData = itemList;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Recycled rows come back with old text, tag and listener, and all three are set again
			// below.
			convertView = LayoutInflater.from(m_context).inflate(R.layout.common_list_item_view, null);
		}
		
		String itemData = m_listData.get(position);
		if (itemData != null)
		{
			// 初始化各字段数据
			Button itemBtnGoToPage = (Button) convertView.findViewById(R.id.common_list_item_bt_go_to_page);
			itemBtnGoToPage.setText(itemData);
			itemBtnGoToPage.setTag(position);
			// 点击一段文字设置相应的处理事件
			itemBtnGoToPage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					int clickIndex = Integer.parseInt(v.getTag().toString());
					// Worked example: a click on the row at position 4 parses the tag "4" to 4,
					// which falls in the 1 to 6 range and opens the second address.
					if (clickIndex == 0)
					{
						Uri uri = Uri.parse("http://shop.example");
						// ACTION_VIEW with an http Uri lets the system pick an app that can show
						// the page, and startActivity throws ActivityNotFoundException if none
						// exists.
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						m_context.startActivity(it);
					}
					else if (clickIndex >= 1 && clickIndex <= 6)
					{
						Uri uri = Uri.parse("http://store.example");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						m_context.startActivity(it);
					}
					else if (clickIndex == 7)
					{
						Intent intent = new Intent();
						// Only this branch uses EnvCenter.m_context, and it uses it for both
						// setClass and startActivity in place of the adapter's own context.
						intent.setClass(EnvCenter.m_context, StoreKluzeMallActivity.class);
						EnvCenter.m_context.startActivity(intent);
					}
					else
					{
						// Reached for position 8 and above, so every row past the eighth opens
						// this same address.
						Uri uri = Uri.parse("http://item.example/item.htm?id=1");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						m_context.startActivity(it);
					}
				}
			});
		}
		
		return convertView;
	}

	public int getCount()
	{
		return m_listData.size();
	}

	public Object getItem(int position)
	{
		return m_listData.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
}
