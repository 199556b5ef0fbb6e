/*
 * Gives every subclass activity a database field taken from DatabaseRegistry when the instance is
 * created.
 */
package app.base;

import app.activity.BaseActivity;
import app.data.DatabaseRegistry;
import app.data2.MainDatabase;

public abstract class DbActivity extends BaseActivity {

	protected final MainDatabase database = DatabaseRegistry.getInstance().getDatabase();
	
}
