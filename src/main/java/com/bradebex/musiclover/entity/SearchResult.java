/*
 * A Serializable type that declares no fields or methods.
 */
package com.bradebex.musiclover.entity;

import java.io.Serializable;

public class SearchResult implements Serializable {
}
