package com.ralvodor.view.Custom;

/**
 * The back button of the title-only layout: closes the screen that holds it.
 */
class OnlyTitleBackClickListener extends BackClickListener {

	OnlyTitleBackClickListener(CusRelativeLayoutOnlyTitle layout) {
		super(layout);
	}
}
