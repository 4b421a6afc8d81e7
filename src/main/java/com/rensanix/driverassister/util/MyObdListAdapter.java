/*
 * Feeds a list view from a list of strings by inflating obd_list_item_view rows and showing each
 * string on the row's button. A click on that button starts ObdDiscriptionActivity and passes the
 * row's string as an extra named EnvCenter.EXTRA_NAME_OBD_CODE. Each row keeps its position as the
 * button's tag, so the listener reads the current row's index when it is clicked. setListData
 * swaps in a new list and asks the view to redraw.
 */
package com.rensanix.driverassister.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.rensanix.driverassister.EnvCenter;
import com.rensanix.driverassister.ObdDiscriptionActivity;
import com.rensanix.driverassister.R;

import java.util.List;

public class MyObdListAdapter extends BaseAdapter
{
	private static final String TAG = MyObdListAdapter.class.getSimpleName();

	private Context m_context;
	private List<String> m_listData;
	
	public MyObdListAdapter(Context ctx, List<String> obdList)
	{
		m_context = ctx;
		m_listData = obdList;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled, so a non-null convertView still carries the text, tag and listener of
		// an earlier item, and each of them is set again below.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.obd_list_item_view, null);
		}
		
		String itemData = m_listData.get(position);
		// A null entry skips the setup, so a reused row keeps showing the previous item's text and
		// click target.
		if (itemData != null)
		{
			// 初始化各字段数据
			Button obdCode = (Button) convertView.findViewById(R.id.obd_list_item_bt_go_to_discription);
			obdCode.setText(itemData);
			// The position is stored as an Integer and read back at click time through toString
			// and parseInt: position 3 gives "3", which gives 3.
			obdCode.setTag(position);
			obdCode.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(m_context, ObdDiscriptionActivity.class);
					// The lookup happens at click time, so after setListData the click uses the
					// entry at that index in the new list.
					intent.putExtra(EnvCenter.EXTRA_NAME_OBD_CODE, m_listData.get(Integer.parseInt(v.getTag().toString())));
					Log.d(TAG, m_listData.get(Integer.parseInt(v.getTag().toString())));
					m_context.startActivity(intent);
				}
			});
			
		}
		return convertView;
	}
	
	public void setListData(List<String> listData)
	{
		// The list held until now is only let go, so a caller still holding it keeps its data, and
		// passing the same instance back shows its current items.
		m_listData = listData;
		notifyDataSetChanged();
	}
	
	public int getCount()
	{
		// The list must not be null, or this call and every row lookup throw.
		return m_listData.size();
	}

	public Object getItem(int position)
	{
		return m_listData.get(position);
	}

	public long getItemId(int position)
	{
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}
}
