package com.renrazo.model;

/**
 * A topic title such as "TPO12"; the field name matches the server's key for JsonUtil.
 */
public class TopicNumber
{
	private String topic_number;

	public String getTopic_number()
	{
		return topic_number;
	}

	public void setTopic_number(String topic_number)
	{
		this.topic_number = topic_number;
	}
}
