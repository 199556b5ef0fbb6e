package app.ui;

public class PluralForms
{
	private final String oneForm;
	private final String fewForm;
	private final String manyForm;

	public PluralForms(String oneForm, String fewForm, String manyForm)
	{
		this.oneForm = oneForm;
		this.fewForm = fewForm;
		this.manyForm = manyForm;
	}

	/**
	 * 0 and negative counts get manyForm.
	 */
	private String selectForm(int n)
	{
		if (n == 1)
			return oneForm;

		if (n >= 2 && n <= 4)
			return fewForm;

		if (n >= 5 && n <= 21)
			return manyForm;

		// Above 21 only the last digit counts: 22 and 112 give fewForm, 25 and 31 give manyForm.
		int mod10 = n % 10;

		if (mod10 >= 2 && mod10 <= 4)
			return fewForm;

		return manyForm;
	}

	public String pluralize(int n)
	{
		return selectForm(n);
	}
}
