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

		// Above 21 the last digit counts unless the last two digits are 12 to 14: 22 gives fewForm, 25, 31 and 112 give manyForm.
		int mod10 = n % 10;
		int mod100 = n % 100;

		if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14))
			return fewForm;

		return manyForm;
	}

	public String pluralize(int n)
	{
		return selectForm(n);
	}
}
