/*
 * Feeds a list view from a list of PID objects and shows each one's name and value in the two text
 * views of a pid_list_item_view row. Rows are reused through convertView, so each call overwrites
 * both texts. setListData replaces the list and triggers a redraw, which is how new readings reach
 * the screen.
 */
package com.rensanix.driverassister.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensanix.driverassister.R;

import java.util.List;

public class MyPidListAdapter extends BaseAdapter
{
	private Context m_context;
	private List<PID> m_listData;
	
	public MyPidListAdapter(Context ctx, List<PID> pidList)
	{
		m_context = ctx;
		m_listData = pidList;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.pid_list_item_view, null);
		}
		
		PID pidData = m_listData.get(position);
		// A null entry leaves a recycled row showing the previous PID's name and value.
		if (pidData != null)
		{
			// 初始化各字段数据
			TextView tvName = (TextView) convertView.findViewById(R.id.pid_tv_name);
			// PID fields start as empty strings, so a PID that is never filled in shows blank
			// text.
			tvName.setText(pidData.strName);
			TextView tvValue = (TextView) convertView.findViewById(R.id.pid_tv_value);
			tvValue.setText(pidData.strValue);
		}
		return convertView;
	}
	
	public void setListData(List<PID> listData)
	{
		// The list held until now is only let go, so any other holder of it keeps its data.
		m_listData = listData;
		notifyDataSetChanged();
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
		// Ids equal positions, so a row's id changes when the list changes.
		return position;
	}
}
