package app.ui;

/**
 * Three noun forms of a Russian count word, in the order one, few, many. Unlike the Polish
 * PluralForms, the last two digits decide: 1, 21, 31, 101 take oneForm; 2-4, 22-24, 102-104 take
 * fewForm; 0, 5-20, 25-30 and 11-14 in every hundred take manyForm.
 */
public class RussianForms
{
	private final String oneForm;
	private final String fewForm;
	private final String manyForm;

	public RussianForms(String oneForm, String fewForm, String manyForm)
	{
		this.oneForm = oneForm;
		this.fewForm = fewForm;
		this.manyForm = manyForm;
	}

	/**
	 * Negative counts are judged by their absolute value.
	 */
	private String selectForm(int n)
	{
		int mod100 = Math.abs(n % 100);
		int mod10 = mod100 % 10;

		if (mod100 >= 11 && mod100 <= 14)
			return manyForm;

		if (mod10 == 1)
			return oneForm;

		if (mod10 >= 2 && mod10 <= 4)
			return fewForm;

		return manyForm;
	}

	public String pluralize(int n)
	{
		return selectForm(n);
	}
}
