package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The photo templates of an activity (activity_template_info): groups of templates by the number of
 * photos they take; each template has its frame images, each with the photo slots and text areas
 * laid out on it. The download state of a template's images is kept on the template item.
 */
public class ShowImgParseBean extends BaseBean implements Serializable {

	public ActivityInfo activity;

	public static class ActivityInfo implements Serializable {
		public ArrayList<Template> templates = new ArrayList<Template>();
	}

	/** A group of templates that all take num photos. */
	public static class Template implements Serializable {
		public int num;
		public ArrayList<TemplateItem> items = new ArrayList<TemplateItem>();
	}

	/** One template: its frame images (one page each) and the state of their download. */
	public static class TemplateItem implements Serializable {
		public String templateId;
		/** The text published with a picture made from this template. */
		public String content;
		/** Size the slot coordinates are given in. */
		public int width;
		public int height;
		public ArrayList<ItemTemplate> templates = new ArrayList<ItemTemplate>();
		/** Number of frame images, and number of photos the user picks. */
		public int size;
		public int imgNum;
		/** 0 not downloaded, 1 downloading, 2 downloaded, 3 download failed. */
		public int state;
		public int currentProgress;
		/** Local paths of the downloaded frame images, and the urls/temporary files of a running download. */
		public ArrayList<String> imgList = new ArrayList<String>();
		public ArrayList<String> urlList = new ArrayList<String>();
		public ArrayList<String> tempList = new ArrayList<String>();
	}

	/** One frame image of a template and the areas laid out on it. */
	public static class ItemTemplate implements Serializable {
		public String image;
		public ArrayList<ItemTemplateInfo> infos = new ArrayList<ItemTemplateInfo>();
	}

	/** A photo slot (type 0) or the text area (type 1) on a frame image. */
	public static class ItemTemplateInfo implements Serializable {
		public int type;
		public int x;
		public int y;
		public int width;
		public int height;
		public ArrayList<Text> texts;
	}

	/** A line of the text area: its size and its colour as hex without '#'. */
	public static class Text implements Serializable {
		public int textSize;
		public String textColor;
	}
}
