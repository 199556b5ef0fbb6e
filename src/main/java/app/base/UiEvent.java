/*
 * Public enum naming user-interface events: dialog button presses, day and night mode starts, and
 * graph, log and comment-edit actions.
 */
package app.base;

public enum UiEvent {
    Cancel_Pressed, Ok_Pressed, Negative_Pressed, Positive_Pressed, Select, Data, Graph, Undefined, Finish, FinishAll, Dump_Pressed, SendLogfile_Pressed, CopyDatabase_Pressed,
    MeasurementGraph, ResultCode, StartDayMode, StartNightMode, StartButton, SendSyncLogfile_Pressed, EntryTypeChanged, EditFoodComments, EditPumpingComments, EditSleepingComments, EditEventComments;
}
