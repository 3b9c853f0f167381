/*
 * Holds one message as an id, title, description and link, set only by the four-argument
 * constructor and read back through getters; the no-argument constructor leaves id 0 and the
 * strings null.
 */
package com.telnera.mobile.messaging;

/*
 * One message of the messages web service
 */
public class Message 
{
	private int id;
	private String title;
	private String description;
	private String link;

	public Message()
	{
	}

	public Message(int id, String title, String description, String link)
	{
		this.id = id;
		this.title = title;
		this.description = description;
		this.link = link;
	}

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getLink()
	{
		return link;
	}
}
