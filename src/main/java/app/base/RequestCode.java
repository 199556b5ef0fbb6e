/*
 * Request codes for activity results, dialogs and permission requests. Incoming int codes are
 * compared against ordinal(), as SyncActivity does for ChooseAccount and PermissionSync, so each
 * constant's number is its position in this list.
 */
package app.base;

public enum RequestCode {
    /**
     * Order matters: Export is 0, SelectExportType is 1 and so on, so inserting or removing a
     * constant renumbers every constant after it; appending new constants at the end keeps
     * existing numbers.
     */
    Export, SelectExportType, AcceptEula, Edit, Delete, Undefined, DebugDialog, Select, ShowDialog, Finish, PurchaseFeedingFromComment, Import, CloseAndUpdate, Close, EditDate, EditItem, EditAmount,
    EditUnit, CancelImportExport, ConfigureExportGraph, PurchaseSleeping, PurchaseProfile, PurchaseFeedingFromFeeding, PurchaseFeedingFromShop, PurchaseSleepingFromShop,
    PurchaseProfileFromShop, DeleteProfile, AddPumping, PurchasePumpingFromShop, PurchaseAllFromShop, PurchasePumping, EditName, EditColor, AddTodo, ChangeValue, PurchaseEvent,
    PurchaseEventFromShop, EditType,
    BillingFillDatabase, BillingPurchase, EditVolume, EditLength, EditWeight, ChangeWeight, ChangeLength, ChangeHead, ConfigureExportMeasurementGraph, PurchaseMeasurement, PurchaseMeasurementFromShop,
    ShowSideMenuBar, NewFolder, NewComment, ChangeAmountAndUnit, EditComment, EditRunning, EditLeft, EditRight, ChangeRed, ChangeBlue, ChangeGreen, NotificationWarning, ChangeHour, ChangeMinute, ChangeNursing, ChangePumping,
    AlarmEntryTypeChanged, IntervalChanged, EditHead, StartWizard, ChangePrimaryColor, ChangeAccentColor, ChangeColor, ResolveConnection, RequestAuthorization, RequestPermissions,
    ChooseAccount, PermissionExport, PermissionImport, PermissionSync, NoPermissionGranted, StartObserving, ShareData, ShareDataRunning, PermissionImportBackup, PurchaseSyncing, PurchaseSyncingFromShop, UserRecoveryException,
    UserRecoveryExceptionConnect, FoodType, ChangeVisibility, ChangeTime, Formula, Water, Mothermilk, PermissionImage, PurchaseTemperature, AddTemperature, AddEvent,
    EditTemperature, DatePicker, PurchaseTemperatureFromShop, PurchaseSKU, PurchaseAbo;

}
