/*
 * Serializable holder for one message-list row: a name, a photo string and a content string, all
 * public.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

/**
 * 消息
 */
public class ChatHomeItemBean implements Serializable{
	public static volatile BLRalvoDorInject $blinject;
	private static final long	serialVersionUID	= 1L;
	public String name;
	public String photo;
	public String content;
}
