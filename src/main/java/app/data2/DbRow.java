/*
 * Holds one result row as a column-name-to-value map that putters fill and typed getters read. A
 * column missing from the map reads as null, -1 or an empty array. A stored value of another type
 * makes the getter's cast throw.
 */
package app.data2;

import java.util.HashMap;
import java.util.Map;

public class DbRow
{
	private Map<String, Object> values;

	public DbRow()
	{
		this.values = new HashMap<>();
	}

	public String getString(String key)
	{
		if (this.values.containsKey(key) == false)
		{
			return null;
		}

		return (String) this.values.get(key);
	}

	public long getLong(String key)
	{
		if (this.values.containsKey(key) == false)
		{
			return -1;
		}

		return (Long) this.values.get(key);
	}

	public int getInt(String key)
	{
		if (this.values.containsKey(key) == false)
		{
			return -1;
		}

		// Integer columns are stored as Long, so the value is narrowed to int and can wrap when it
		// lies outside the int range.
		return (int) ((Long) this.values.get(key)).longValue();
	}

	public double getDouble(String key)
	{
		if (this.values.containsKey(key) == false)
		{
			return -1;
		}

		return (Double) this.values.get(key);
	}

	public byte[] getBlob(String key)
	{
		if (this.values.containsKey(key) == false)
		{
			return new byte[0];
		}

		return (byte[]) this.values.get(key);
	}

	public void putString(String key, String value)
	{
		this.values.put(key, value);
	}

	public void putLong(String key, long value)
	{
		this.values.put(key, value);
	}

	public void putObject(String key, Object value)
	{
		this.values.put(key, value);
	}

	public boolean isNull(String key)
	{
		if (this.values.containsKey(key) == false)
		{
			return true;
		}

		return this.values.get(key) == null;
	}
}
