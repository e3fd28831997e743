package com.renrazo.model;

/**
 * The number of questions of one section, as text.
 */
public class TpoNumber
{
	private String tpoNum;

	public String getTpoNum()
	{
		return tpoNum;
	}

	public void setTpoNum(String tpoNum)
	{
		this.tpoNum = tpoNum;
	}
}
