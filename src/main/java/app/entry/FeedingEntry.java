/*
 * Feeding entry with a time range, a supplement, a food source, an amount and a composite group,
 * plus importers for several export row layouts. Each importer checks the exact field count,
 * parses the start time and the amount, resolves or creates the group id, and saves through
 * FoodStore. Only importFeedingWithSource reads the ten-field row that serialize writes. The
 * display helpers choose between the supplement name, the type label, the food name and the volume
 * unit according to the entry type.
 */
package app.entry;

import android.content.res.Resources;

import app.data.DatabaseRegistry;
import app.data2.FoodCompositeStore;
import app.data2.FoodStore;
import app.text.ExportImportManager;
import app.text.ValueCodec;
import app.ui.ThemeColors;
import app.ui.factory.EntryKey;
import app.util2.AppLogger;
import app.util2.DateHelper;
import app.util2.TextFormatter;
import app.util2.UnitSettings;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

import java.util.Date;
import java.util.Map;

public class FeedingEntry extends RangeEntry {
	/**
	 * Null when unset, in which case getDetailName shows an empty string.
	 */
	private Supplement supplement = null;

	private FoodSource food = null;

	/**
	 * The measured quantity, kept apart from getAmount, which returns the group id.
	 */
	private double amount2 = 0;

	/**
	 * Group id of the composite this feeding belongs to. getAmount returns it, and serialize
	 * writes it as the group column.
	 */
	private long groupId = -1;
	
	/**
	 * Read from UnitSettings when the entry is created, and used only for the volume unit in
	 * getSourceName.
	 */
	UnitSettings unitConverter = UnitSettings.getInstance();
	
	/**
	 * Captured once when the class is initialized. Only importFeedingWithSource uses it.
	 */
	private static FoodStore repository = FoodStore.getInstance();

	public FeedingEntry(long id, EntryType type, long profileId, Date time, Date endTime, Supplement supplement, FoodSource food,
						double amount, long groupId) {
		
		super(id, profileId, time, endTime, type, groupId);
		
		this.supplement = supplement;
		this.food = food;
		this.amount2 = amount;		
		this.groupId = groupId;
	}
	
	public static void importFeeding(Map<Long,Long> profileMap, String[] tmpline) {
		// Eight fields: time, name, type text, amount, group id, comments and profile id. There is
		// no end time, so null is passed and getEndTime later reports the start.
		if(tmpline.length != 8){
			return;
		}

		Date entrytime = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(tmpline[1]));
		String entryname = ValueCodec.unquote(tmpline[2]);
		String entrytype = ValueCodec.unquote(tmpline[3]);
		double entryamount;
		
		// An amount that is not a number is logged and the row is dropped. Failures in the other
		// numeric fields propagate as NumberFormatException.
		try{
			entryamount = Double.parseDouble(ValueCodec.unquote(tmpline[4]));
		}catch(NumberFormatException ex){
			AppLogger.logError("FeedingEntry", ex.getLocalizedMessage());
			return;
		}
		
		long joinedComments = Long.parseLong(ValueCodec.unquote(tmpline[5]));
		String[] comments = ValueCodec.splitItems(ValueCodec.unquote(tmpline[6]));	
		long profileId = profileMap.get(Long.parseLong(ValueCodec.unquote(tmpline[7])));			

		// The exported group id and its comments go to resolveId, whose result becomes the new
		// entry's group.
		long entryid = ExportImportManager.getInstance().resolveId(joinedComments, comments, EntryCategory.Food);
		
		FoodStore.getInstance().addFeeding(-1, profileId, entrytime, null, entryname, entrytype, entryamount, entryid,
				EntryType.Feeding_Food, false);		
	}
	
	public static void importTimedFeeding(Map<Long,Long> profileMap, String[] tmpline) {
		// Nine fields, like importFeeding but with an end time in field 2, so every later column
		// shifts by one.
		if(tmpline.length != 9){		
			return;
		}	

		Date entrytime = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(tmpline[1]));
		Date endTime = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(tmpline[2]));
		String entryname = ValueCodec.unquote(tmpline[3]);
		String entrytype = ValueCodec.unquote(tmpline[4]);
		double entryamount;

		try{
			entryamount = Double.parseDouble(ValueCodec.unquote(tmpline[5]));
		}catch(NumberFormatException ex){
			AppLogger.logError("FeedingEntry", ex.getLocalizedMessage());
			return;
		}

		long joinedComments = Long.parseLong(ValueCodec.unquote(tmpline[6]));
		String[] comments = ValueCodec.splitItems(ValueCodec.unquote(tmpline[7]));	
		long profileId = profileMap.get(Long.parseLong(ValueCodec.unquote(tmpline[8])));					

		long entryid = ExportImportManager.getInstance().resolveId(joinedComments, comments, EntryCategory.Food);

		FoodStore.getInstance().addFeeding(-1, profileId, entrytime, endTime, entryname, entrytype, entryamount, entryid,
				EntryType.Feeding_Food, false);		
	}

	public static void parseSimple(String[] tmpline) {
		// Seven fields, like importFeeding but without a profile column. The entry goes to the
		// database's first profile.
		if(tmpline.length != 7)
			return;
		
		Date entrytime = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(tmpline[1]));
		String entryname = ValueCodec.unquote(tmpline[2]);
		String entrytype = ValueCodec.unquote(tmpline[3]);
		double entryamount;
		
		try{
			entryamount = Double.parseDouble(ValueCodec.unquote(tmpline[4]));
		}catch(NumberFormatException ex){
			AppLogger.logError("FeedingEntry", ex.getLocalizedMessage());
			return;
		}
		
		long joinedComments = Long.parseLong(ValueCodec.unquote(tmpline[5]));
		String[] comments = ValueCodec.splitItems(ValueCodec.unquote(tmpline[6]));
		long profileId = DatabaseRegistry.getInstance().getDatabase().getFirstProfile(false).getId();				

		long entryid = ExportImportManager.getInstance().resolveId(joinedComments, comments, EntryCategory.Food);			
		
		FoodStore.getInstance().addFeeding(-1, profileId, entrytime, null, entryname, entrytype, entryamount, entryid,
				EntryType.Feeding_Food, false);		
	}

	public static void importFeedingWithSource(Map<Long,Long> profileMap, Map<Long,Long> foodSourceMap, Map<Long,Long> itemsMap, String[] tmpline) {

		// Ten fields in the order serialize writes them: start, end, supplement id, food source
		// id, amount, group id, comments, profile id and type code.
		if(tmpline.length != 10){
			return;
		}


		Date entrytime = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(tmpline[1]));
		Date endTime = DateHelper.getInstance().parseExportDate(ValueCodec.unquote(tmpline[2]));
		// Field 3 holds the supplement id and is remapped through foodSourceMap; field 4 holds the
		// food source id and is remapped through itemsMap. A missing key makes unboxing throw
		// NullPointerException.
		long supplementId = foodSourceMap.get(Long.parseLong(ValueCodec.unquote(tmpline[3])));
		long sourceId = itemsMap.get(Long.parseLong(ValueCodec.unquote(tmpline[4])));
		double entryamount;

		try{
			entryamount = Double.parseDouble(ValueCodec.unquote(tmpline[5]));
		}catch(NumberFormatException ex){
			AppLogger.logError("FeedingEntry", ex.getLocalizedMessage());
			return;
		}

		long joinedComments = Long.parseLong(ValueCodec.unquote(tmpline[6]));
		String[] comments = ValueCodec.splitItems(ValueCodec.unquote(tmpline[7]));	
		long profileId = profileMap.get(Long.parseLong(ValueCodec.unquote(tmpline[8])));
		// fromCode returns null for an unknown code, and that null is passed to saveFeeding as the
		// type.
		EntryType type = EntryType.fromCode(Integer.parseInt(ValueCodec.unquote(tmpline[9])));

		long entryid = ExportImportManager.getInstance().resolveId(joinedComments, comments, EntryCategory.Food);			

		repository.saveFeeding(-1, profileId, entrytime, endTime, supplementId, sourceId, entryamount, entryid, type, false);		
	}

	public static void importFeedingShort(String[] tmpline) {

		// Five unquoted fields: time, name, type text and amount. No group or profile is exported,
		// so a fresh composite is created and the first profile is used.
		if(tmpline.length != 5){
			return;
		}
		Date entrytime = DateHelper.getInstance().parseExportDate(tmpline[1]);
		String entryname = tmpline[2];
		String entrytype = tmpline[3];
		double entryamount;

		try{
			entryamount = Double.parseDouble(tmpline[4]);
		}catch(NumberFormatException ex){
			AppLogger.logError("FeedingEntry", ex.getLocalizedMessage());
			return;
		}

		long entryid = FoodCompositeStore.getInstance().insertNewEntry();					
		long profileId = DatabaseRegistry.getInstance().getDatabase().getFirstProfile(false).getId();

		FoodStore.getInstance().addFeeding(-1, profileId, entrytime, null, entryname, entrytype, entryamount, entryid,
				EntryType.Feeding_Food, false);		
	}

	public double getDisplayAmount() {
		// Only water, formula and mother milk amounts go through volume conversion. Feeding_Food
		// amounts are shown unchanged.
		if(type.isBottleFeeding()){
			return UnitSettings.getInstance().toDisplayVolumeNullable(getAmount2());
		}else{
			return getAmount2();
		}
	}
	
	public String getDetailName() {
		
		// Food and formula show the chosen supplement, while water and mother milk show their
		// localized type label.
		if(type == EntryType.Feeding_Food || type == EntryType.Feeding_Formula){
			return supplement == null ? "" : supplement.getName();
		}else{
			return type.getLabel();
		}
		
	}

	public String getSourceName() {
		// Feeding_Food shows the food source name, and every other type shows the short volume
		// unit.
		if(type == EntryType.Feeding_Food){
			return food == null ? "" : food.getName();
		}else{
			return unitConverter.getVolumeUnitShort();
		}
	}
	
	/**
	 * Maps the argument, not this entry's type. Types outside the four feedings fall back to
	 * Food_Food.
	 */
	public EntryKey.FoodType toFoodSubtype(EntryType type){
		if(type == EntryType.Feeding_Food){
			return EntryKey.FoodType.Food_Food;
		}else if(type == EntryType.Feeding_Formula){
			return EntryKey.FoodType.Food_Formula;	
		}else if(type == EntryType.Feeding_Mothermilk){
			return EntryKey.FoodType.Food_Mothermilk;	
		}else if(type == EntryType.Feeding_Water){
			return EntryKey.FoodType.Food_Water;	
		}else{
			return EntryKey.FoodType.Food_Food;
		}
	}
		
	@Override
	public String serialize() {

		DateHelper timeformat = DateHelper.getInstance();

		String output = "";		
		// Tag 17 matches getTypeCode. Supplement and food must both be set, because their ids are
		// read unconditionally.
		output += ValueCodec.encodeInt(17) + ";";
		output += ValueCodec.quote(timeformat.formatDateTimeSeconds(getStartTime())) + ";";
		// Uses the overridden getEndTime, so a missing end is written as the start time.
		output += ValueCodec.quote(timeformat.formatDateTimeSeconds(getEndTime())) + ";";
		output += ValueCodec.encodeLong(supplement.getId()) + ";";
		output += ValueCodec.encodeLong(food.getId()) + ";";
		output += ValueCodec.quote(Double.toString(this.getAmount2())) + ";";
		// getAmount is the group id here. It is written as a number and also, through encodeItems,
		// as the joined comment text.
		output += ValueCodec.encodeLong(this.getAmount()) + ";";

		String joinedComments =  ValueCodec.encodeItems(getAmount(), EntryCategory.Food);
		output += ValueCodec.quote(joinedComments) + ";";
		output += ValueCodec.encodeLong(this.getProfileRef()) + ";";		
		output += ValueCodec.encodeInt(this.getType().getCode());		
		output += "\n";

		return output;
	}

	@Override
	public boolean equals(Object obj) {

		if(!(obj instanceof FeedingEntry)){
			return false;
		}

		return super.equals(obj);
	}

	@Override
	public Date getEndTime() {
		// A null end time is reported as the start, so a point feeding spans zero length.
		// getRawEndTime gives the stored value.
		if(super.getEndTime() == null)
			return this.getStartTime();
		else
			return super.getEndTime();
	}

	@Override
	public String getLabel() {
		Resources resources = MyApplication.getAppContext().getResources();
		String output = resources.getString(R.string.label_feeding);

		// For a water feeding, for example, the label reads: the feeding label, the date and time,
		// the water label, the amount and the short volume unit.
		output += " " + DateHelper.getInstance().formatDateTime(getStartTime());

		output += " " + getDetailName();
		output += " " + TextFormatter.getFullPrecisionFormat().format(getAmount2());
		output += " " + getSourceName();
		return output;
	}

	public FeedingEntry(FeedingEntry entry) {
		super(entry);

		supplement = entry.getSupplement();
		food = entry.getFood();
		amount2 = entry.getAmount2();
		// getAmount returns the source's group id, so the copy keeps the same group.
		groupId = entry.getAmount();
	}

	public double getAmount2() {
		return amount2;
	}
	
	@Override
	public EntryType getType() {
		return this.type;
	}

	@Override
	protected int getTypeCode() {
		return 17;
	}

	public int getColorIndex()
	{			
		ThemeColors colorwheel= ThemeColors.getInstance();

		int colorIndex = colorwheel.getColor(this.getType());				

		return colorIndex;
	}
	
	public Date getRawEndTime() {
		return super.getEndTime();
	}

	public Supplement getSupplement() {
		return supplement;
	}
	
	public FoodSource getFood() {
		return food;
	}

	/**
	 * Returns the composite group id rather than the quantity; use getAmount2 for the quantity.
	 */
	@Override
	public long getAmount() {
		return groupId;
	}

	/**
	 * Sets amount2, the quantity. The group id returned by getAmount is left unchanged.
	 */
	public void setAmount(double amount2) {
		this.amount2 = amount2;
	}

	public void setSupplement(Supplement supplement) {
		this.supplement = supplement;
	}
	
	public void setFood(FoodSource food) {
		this.food = food;
	}
	
	@Override
    public Entry copy()
    {
        return new FeedingEntry(this);
    }
}
