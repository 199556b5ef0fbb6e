/*
 * The license kinds that LicenseManager.getLicenseType reports.
 */
package app.billing;

public enum LicenseType {
    OneTime,
    Abo
}
