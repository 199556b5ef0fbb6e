/*
 * Outcomes of a sync run; only SuccessUnchanged and SuccessChanged count as success.
 */
package app.sync2;

public enum SyncResult
{
    SuccessUnchanged,
    SuccessChanged,
    Error,
    WrongVersion,
    NotConnected,
    NotEnabled,
    result,
    ErrorInit,
    ErrorGeneral,
    ErrorUserAuth;

    public boolean isSuccessChanged()
    {
        return SuccessChanged == this;
    }

    public boolean isSuccess()
    {
        return SuccessUnchanged == this || SuccessChanged == this;
    }
}
