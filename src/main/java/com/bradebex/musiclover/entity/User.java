/*
 * A Serializable type with an empty body: no fields and no methods.
 */
package com.bradebex.musiclover.entity;

import java.io.Serializable;

public class User implements Serializable {
}
