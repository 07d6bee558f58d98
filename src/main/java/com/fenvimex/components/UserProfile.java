/*
 * A plain holder of four profile values with getters and setters and no checks. The image array is
 * stored and returned as given, so the caller and this object share the same bytes.
 */
package com.fenvimex.components;

/**
 * The signed-in user's profile as DatabaseHandler stores it.
 */
public class UserProfile
{
	private String id;
	private String name;
	private String userName;
	/**
	 * Encoded image bytes; the tests store PNG bytes here and decode them again with
	 * BitmapFactory.
	 */
	private byte[] profileImage;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public byte[] getProfileImage()
	{
		return profileImage;
	}

	public void setProfileImage(byte[] profileImage)
	{
		this.profileImage = profileImage;
	}
}
