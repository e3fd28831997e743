/*
 * Plain holder for one hot-suggestion article with getters and setters; isHot is its only derived
 * value.
 */
package com.renrazo.model;

/**
 * One article of the hot suggestions; top is 1 for the articles the server puts on top.
 */
public class BeanHotSuggestItem
{
	private int id;
	private String title;
	private String remark;
	private String img_url;
	/**
	 * Kept as a String, not parsed into a date.
	 */
	private String data_time;
	private String content;
	private String summery;
	/**
	 * Any value other than exactly 1, e.g. 0 or 2, makes isHot false.
	 */
	private int top;

	public boolean isHot()
	{
		return top == 1;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getImg_url()
	{
		return img_url;
	}

	public void setImg_url(String img_url)
	{
		this.img_url = img_url;
	}

	public String getData_time()
	{
		return data_time;
	}

	public void setData_time(String data_time)
	{
		this.data_time = data_time;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getSummery()
	{
		return summery;
	}

	public void setSummery(String summery)
	{
		this.summery = summery;
	}

	public int getTop()
	{
		return top;
	}

	public void setTop(int top)
	{
		this.top = top;
	}
}
