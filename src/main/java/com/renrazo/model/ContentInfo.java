/*
 * Holds one course's content as text. RequestJsonParser fills each field with optString, so a key
 * missing from the answer gives an empty string. AudioLeft copies every field into StaticData.
 */
package com.renrazo.model;

/**
 * The content of one course: audio address, courseware and video ids, essay and teacher notes.
 */
public class ContentInfo
{
	/**
	 * An empty address makes AudioLeft hide the play buttons and the seek bar.
	 */
	private String audio;
	private String ppt;
	/**
	 * Holds the text of the answer even when the server sends a number, since optString converts
	 * it.
	 */
	private String video;
	private String essay;
	private String teacher;
	private String label;
	private String category;
	private String upload;
	private String introduce;

	public String getAudio()
	{
		return audio;
	}

	public void setAudio(String audio)
	{
		this.audio = audio;
	}

	public String getPpt()
	{
		return ppt;
	}

	public void setPpt(String ppt)
	{
		this.ppt = ppt;
	}

	public String getVideo()
	{
		return video;
	}

	public void setVideo(String video)
	{
		this.video = video;
	}

	public String getEssay()
	{
		return essay;
	}

	public void setEssay(String essay)
	{
		this.essay = essay;
	}

	public String getTeacher()
	{
		return teacher;
	}

	public void setTeacher(String teacher)
	{
		this.teacher = teacher;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getUpload()
	{
		return upload;
	}

	public void setUpload(String upload)
	{
		this.upload = upload;
	}

	public String getIntroduce()
	{
		return introduce;
	}

	public void setIntroduce(String introduce)
	{
		this.introduce = introduce;
	}
}
