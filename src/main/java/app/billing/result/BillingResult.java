/*
 * Holds a billing response code and debug message, filled by the nested Builder. Its build creates
 * a new instance and copies both builder fields into it through the package-private static
 * setters. toString is the only method here that reads the debug message.
 */
package app.billing.result;

import com.google.android.gms.internal.play_billing.zzb;

public final class BillingResult
{
    private int responseCode;
    private String debugMessage;

    public static Builder builder() {
        return new Builder();
    }

    static void setDebugMessage(BillingResult instance, String s)
    {
        instance.debugMessage = s;
    }

    static void setResponseCode(BillingResult instance, int i)
    {
        instance.responseCode = i;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        // The code is passed through zzb.zzl before it is appended. A null debug message is
        // appended as the text "null".
        return (new StringBuilder()).append("Response Code: ").append(zzb.zzl(responseCode)).append(", Debug Message: ").append(debugMessage).toString();
    }

    public static class Builder
    {

        private int responseCode;
        /**
         * Starts non-null, so a build without setDebugMessage gives empty text rather than null;
         * responseCode defaults to 0.
         */
        private String debugMessage = "";

        /**
         * Each call returns a fresh instance, so later setter calls on the same builder never
         * change results already built.
         */
        public BillingResult build() {
            BillingResult billingresult = new BillingResult();
            BillingResult.setResponseCode(billingresult, responseCode);
            BillingResult.setDebugMessage(billingresult, debugMessage);
            return billingresult;
        }

        Builder() {
        }

        public Builder setDebugMessage(String s) {
            debugMessage = s;
            return this;
        }

        public Builder setResponseCode(int i) {
            responseCode = i;
            return this;
        }

    }

}
