/*
 * Carries one course between the parser, the lists and the collection table; being Serializable
 * lets it travel in an Intent extra or Bundle.
 */
package com.renrazo.model;

import java.io.Serializable;

/**
 * One course: a question of a TPO section, as the server and the collection table give it.
 */
public class TpoItemInfo implements Serializable
{
	/**
	 * Explicit, so the serialized form does not rest on an id computed from the class's members.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The course id; AudioLeft's favourite action passes it on to Traverse.traverseBook.
	 */
	private int id;
	/**
	 * Filled from the answer's topic_number key.
	 */
	private String courseName;
	/**
	 * Shown as the row title by CollectionAdapter.
	 */
	private String className;
	private String case_number;
	private String label;
	private String count;
	private String duration;
	private String teacherName;
	private String upload;
	/**
	 * Null when the answer has no picture key; CollectionAdapter then skips the download.
	 */
	private String picture;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getCourseName()
	{
		return courseName;
	}

	public void setCourseName(String courseName)
	{
		this.courseName = courseName;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getCase_number()
	{
		return case_number;
	}

	public void setCase_number(String case_number)
	{
		this.case_number = case_number;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getCount()
	{
		return count;
	}

	public void setCount(String count)
	{
		this.count = count;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public String getTeacherName()
	{
		return teacherName;
	}

	public void setTeacherName(String teacherName)
	{
		this.teacherName = teacherName;
	}

	public String getUpload()
	{
		return upload;
	}

	public void setUpload(String upload)
	{
		this.upload = upload;
	}

	public String getPicture()
	{
		return picture;
	}

	public void setPicture(String picture)
	{
		this.picture = picture;
	}
}
