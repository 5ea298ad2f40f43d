package com.ralvodor.module.discovery.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The head of a post page: who wrote it (with a medal) and on which board. */
public class TopicContentTitleBar extends LinearLayout {

	/** What the head shows, taken from the post. */
	public static class Bean {
		public final String nick;
		public final String photo;
		public final String mtype;
		public final String plateId;
		public final String memberId;
		public final String medalName;
		public final String medalColor;
		public final String plateName;
		public final String plateUrl;

		public Bean(String nick, String photo, String mtype, String plateId, String memberId, String medalName,
				String medalColor, String plateName, String plateUrl) {
			this.nick = nick;
			this.photo = photo;
			this.mtype = mtype;
			this.plateId = plateId;
			this.memberId = memberId;
			this.medalName = medalName;
			this.medalColor = medalColor;
			this.plateName = plateName;
			this.plateUrl = plateUrl;
		}
	}

	private final TextView nickView;
	private final TextView medalView;
	private final TextView plateView;

	public TopicContentTitleBar(Context context) {
		super(context);
		setOrientation(VERTICAL);
		nickView = new TextView(context);
		medalView = new TextView(context);
		plateView = new TextView(context);
		addView(nickView);
		addView(medalView);
		addView(plateView);
	}

	public void setData(Bean bean) {
		nickView.setText(bean.nick);
		medalView.setText(bean.medalName);
		if (bean.medalColor != null && bean.medalColor.matches("#?[0-9a-fA-F]{6}")) {
			medalView.setTextColor(android.graphics.Color.parseColor(
					bean.medalColor.startsWith("#") ? bean.medalColor : "#" + bean.medalColor));
		}
		plateView.setText(bean.plateName);
	}
}
