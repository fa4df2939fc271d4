/*
 * An empty Serializable class with nothing declared in it.
 */
package com.bradebex.musiclover.entity;

import java.io.Serializable;

public class SearchResultHighlight implements Serializable {
}
