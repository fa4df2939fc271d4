/*
 * Adds no methods to the bottom-player contract; DetailView extends it.
 */
package com.bradebex.musiclover.view;

public interface FullBottomPlayerView extends BottomPlayerView {
}
