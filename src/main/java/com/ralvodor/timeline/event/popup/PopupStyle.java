package com.ralvodor.timeline.event.popup;

/**
 * The look of a timeline popup: the plain one TimelinePopup shows (clear background, closed by a
 * touch outside it).
 */
public class PopupStyle {
}
