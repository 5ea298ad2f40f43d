package com.ralvodor.timeline.event;

/**
 * Which timeline rows a list hides; handlers are asked per row through shouldHideItem.
 */
public interface TimelineEventFilter {
}
