/*
 * Base for DAOs that holds the database handle a subclass sets.
 */
package com.bradebex.musiclover.dao;

import android.database.sqlite.SQLiteDatabase;

public abstract class CommonDao {

    protected SQLiteDatabase db = null;

    protected CommonDao() {

    }
}
