/*
 * Models a pumping session: a time range with a side type, plus an amount that this class adds on
 * top of the range entry. Two static importers parse an eight-field export line, resolve its item
 * list to a composite id through the export/import manager, remap the profile, and insert an
 * AmountEntry through the pumping repository. One of them first converts ounces to millilitres
 * when the stored pumping unit is ounces. Instances extend the inherited export line with the
 * amount and report export code 14.
 */
package app.entry;

import app.data.DatabaseRegistry;
import app.data2.AmountEntry;
import app.data2.DatabaseManager;
import app.data2.MainDatabase;
import app.data2.PumpingRepository;
import app.text.ExportImportManager;
import app.text.ValueCodec;
import app.measure.MeasurementType;
import app.util2.DateHelper;
import app.util2.UnitSettings;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Date;
import java.util.Map;

public class PumpingEntry extends RangeEntry {

	private double amount3;

	public PumpingEntry(long id, long profileRef, Date start, Date end,
			EntryType type, double amount, long compositionRef) {
		super(id, profileRef, start, end, type, compositionRef);
		this.amount3 = amount;
		
		
	}
	public static void parseWithValues(Map<Long, Long> oldToNewProfileIdMap,
			String[] params) {
		if (params.length != 8){
			return;
		}
		Date startTime = DateHelper.getInstance()
				.parseExportDate(ValueCodec.unquote(params[1]));
		Date endTime = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(params[2]));
		EntryType entryType = EntryType.fromCode(Integer
				.parseInt(ValueCodec.unquote(params[3])));
		Long profileId = Long.parseLong(ValueCodec.unquote(params[4]));
		// Field 5 holds the item list, which is split into the names that resolveId maps to a
		// composite in the category of the parsed entry type.
		String[] composites = ValueCodec.splitItems(ValueCodec.unquote(params[5]));

		EntryCategory category =  entryType.getCategory();
		long compositeId =	ExportImportManager.getInstance().resolveId(profileId, composites, category);

		long profileRef = oldToNewProfileIdMap.get(Long.parseLong(ValueCodec.unquote(params[6])));
		// Unlike the other fields, the amount is parsed without unquoting.
		double amount = Double.parseDouble(params[7]);
		
		
		PumpingRepository.getInstance().insertEntry(new AmountEntry(-1, profileRef, entryType, startTime, endTime, compositeId, amount), false);
		
		
	}
	
	

	
	public static void importConvertedPumpingEntry(
			Map<Long, Long> oldToNewProfileIdMap, String[] params) {
		if (params.length != 8){
			return;
		}		
		// The unit flag is read once and the database handle is released before any parsing, so a
		// malformed line cannot leave the handle held.
		DatabaseManager dbManager = DatabaseRegistry.getInstance().getDatabase().getHelper();
		boolean isInOz = MainDatabase.isPumpingUnitOz(dbManager.openDatabase());
		dbManager.release();
		Date startTime = DateHelper.getInstance()
				.parseExportDate(ValueCodec.unquote(params[1]));
		Date endTime = DateHelper.getInstance()
				.parseExportDate(ValueCodec.unquote(params[2]));
		EntryType entryType = EntryType.fromCode(Integer
				.parseInt(ValueCodec.unquote(params[3])));
		Long profileId = Long.parseLong(ValueCodec.unquote(params[4]));
		String[] composites = ValueCodec
				.splitItems(ValueCodec.unquote(params[5]));

		EntryCategory category = entryType.getCategory();
		long compositeId = ExportImportManager.getInstance().resolveId(profileId,
				composites, category);
		long profileRef = oldToNewProfileIdMap.get(Long
				.parseLong(ValueCodec.unquote(params[6])));

		double amount;
		// If the stored pumping unit is ounces, field 7 is converted with fluidOuncesToMl before
		// the insert. Otherwise it is stored as read.
		if (isInOz) {			
			amount = UnitSettings.getInstance().fluidOuncesToMl(Double.parseDouble(params[7]));
		} else {
			amount = Double.parseDouble(params[7]);
		}

		PumpingRepository.getInstance().insertEntry(
				new AmountEntry(-1, profileRef, entryType, startTime, endTime,
						compositeId, amount), false);
	}

	public String getSideLabel() {
		if (type == EntryType.Pumping_Left) {
			return MyApplication.getAppContext().getResources().getString(R.string.label_left);
		} else if (type == EntryType.Pumping_Right) {
			return MyApplication.getAppContext().getResources().getString(R.string.label_right);
		} else {
			return "";
		}
	}
	@Override
	protected int getTypeCode() {
		return 14;
	}
	@Override
	public String serialize() {
		// Strips the newline from the parent's line, appends the amount in Java's default double
		// text, and adds the newline back. For example, an amount of 120 adds ";120.0" before the
		// newline. Any newline inside a quoted field is removed as well.
		return super.serialize().replace("\n", "")+";"+amount3+"\n";
	}
	public PumpingEntry(PumpingEntry from) {
		super(from);
		amount3 = from.amount3;
	}
	public static String formatAmount(double amount) {
		// Formatting and the choice of unit come from UnitSettings for the pumping measurement
		// type.
		return UnitSettings.getInstance().formatValue(amount,MeasurementType.Pumping);		
	}
	public String getAmountText() {
		return formatAmount(amount3);
	}
	public void setAmount(double value) {
		amount3 = value;
		
	}
	@Override
	public Entry copy() {
		return new PumpingEntry(this);
	}

	@Override
	public String getLabel() {
		String start = DateHelper.getInstance().formatDateTime(startTime);
		String end = DateHelper.getInstance().formatDateTime(endTime);
		return MyApplication.getAppContext().getResources().getString(R.string.label_pumping) + " " + start + " - "
				+ end;
	}



	public double getAmount3() {
		return amount3;
	}

}
