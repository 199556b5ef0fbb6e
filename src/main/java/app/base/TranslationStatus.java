/*
 * Package-private enum with four states, usable only inside app.base.
 */
package app.base;

enum TranslationStatus {
    NOT_IN_DB, ALREADY_TRANSLATED, DB_STALE, TRANSLATION_NEEDED
}
