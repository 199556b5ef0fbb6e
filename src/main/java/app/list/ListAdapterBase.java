package app.list;

import android.widget.BaseAdapter;

/**
 * Adds nothing to BaseAdapter; subclasses implement every adapter method themselves.
 */
public abstract class ListAdapterBase extends BaseAdapter {}
