package com.km.draw.paperartist.listener;

/**
 * What an editor may be told of its work; each one overrides only what it needs.
 */
public interface FrameSelectListener {

	default void onGenerated() {
	}

	default void onFilterReady() {
	}

	default void onBlankTap() {
	}
}
