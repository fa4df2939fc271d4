/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.bradebex.musiclover.view;

public interface GenreView {
}
