package com.renrazo.model;

import java.util.List;

/**
 * The courses of one question and their count, as text.
 */
public class TpoItemData
{
	private String count;
	private List<TpoItemInfo> list;

	public String getCount()
	{
		return count;
	}

	public void setCount(String count)
	{
		this.count = count;
	}

	public List<TpoItemInfo> getList()
	{
		return list;
	}

	public void setList(List<TpoItemInfo> list)
	{
		this.list = list;
	}
}
