package com.soldebex.pdf.widget.toolbar.data;

import androidx.room.RoomDatabase;

/**
 * Declares no members of its own; everything comes from RoomDatabase.
 */
public abstract class ToolbarDatabase extends RoomDatabase {
}
