/*
 * Lists every entry kind with a stable integer code and its EntryCategory, and offers predicates
 * and localized labels that callers use to branch on the kind. The codes run from 0 to 21 without
 * gaps, and fromCode resolves them by a linear scan. The labels are read from the application
 * context's resources, so getLabel and getSideLabel need MyApplication to be initialized.
 */
package app.entry;

import android.content.Context;
import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;

public enum EntryType {
	Nursing_Left(0, EntryCategory.Food),	
	Nursing_Right(1, EntryCategory.Food),
	Feeding_Food(2, EntryCategory.Food),
	Sleeping(3, EntryCategory.Sleeping),
	Crying(4, EntryCategory.Sleeping),
	CompositeFood(5, EntryCategory.Food),
	CompositeSleeping(6, EntryCategory.Sleeping),
	Undefined(7, EntryCategory.Undefined),
	CompositeRunning(8, EntryCategory.Undefined),
	Pumping_Left(9, EntryCategory.Pumping),
	Pumping_Right(10, EntryCategory.Pumping),
	Pumping_Both(11, EntryCategory.Pumping),
	CompositePumping(12, EntryCategory.Pumping),
	Event(13, EntryCategory.Event),
	CompositeEvent(14, EntryCategory.Event),
	Measurement(15, EntryCategory.Measurement),
	CompositeMeasurement(16, EntryCategory.Measurement),
	Feeding_Mothermilk(17, EntryCategory.Food),
	Feeding_Water(18, EntryCategory.Food),
	Feeding_Formula(19, EntryCategory.Food),
	Temperature(20, EntryCategory.Temperature),
	CompositeTemperature(21, EntryCategory.Temperature);
	
	private int code;
	private EntryCategory category;
	
	private EntryType(int code, EntryCategory category) {
		this.code = code;	
		this.category = category;
	}
	
	/**
	 * Returns null for an unknown code such as 22, so callers must check the result.
	 */
	public static EntryType fromCode(int code){
		for (EntryType entry : EntryType.values()) {
            if (entry.getCode() == code) {
                return entry;
            }
        }
		
		return null;
	}
	
	/**
	 * Only the four Feeding_* types have a label. Every other constant, including Nursing_Left,
	 * returns an empty string.
	 */
	public String getLabel(){
		Resources res = MyApplication.getAppContext().getResources();
		
		if(this == EntryType.Feeding_Food){
			return res.getString(R.string.label_food);
		}
		
		if(this == EntryType.Feeding_Water){
			return res.getString(R.string.label_water);
		}
		
		if(this == EntryType.Feeding_Formula){
			return res.getString(R.string.label_formula);
		}
		
		if(this == EntryType.Feeding_Mothermilk){
			return res.getString(R.string.label_mothermilk);
		}
		
		return "";
	}
	
	/**
	 * Pumping_Both gets an empty side label, even though isLeftSide and isRightSide both return
	 * true for it.
	 */
	public String getSideLabel(){
		Context context = MyApplication.getAppContext();
		if(this == EntryType.Nursing_Left || this == EntryType.Pumping_Left){
			return context.getResources().getString(R.string.label_left);
		}else if(this == EntryType.Nursing_Right || this == EntryType.Pumping_Right){
			return context.getResources().getString(R.string.label_right);
		}else{
			return "";
		}
	}
	
	/**
	 * Only CompositeFood, CompositeSleeping and CompositePumping count here. CompositeRunning,
	 * CompositeEvent, CompositeMeasurement and CompositeTemperature return false.
	 */
	public boolean isComposite(){
		return code == EntryType.CompositeFood.getCode() ||
			   code == EntryType.CompositeSleeping.getCode() ||
			   code == EntryType.CompositePumping.getCode();
	}
	
	public EntryCategory getCategory() {
		return category;
	}				
	
	public int getCode() {
		return code;
	}	
	
	/**
	 * Feeding_Food is excluded here, which is the only difference from isFeeding.
	 */
	public boolean isBottleFeeding(){
		return (this == EntryType.Feeding_Water || this == EntryType.Feeding_Formula || this == EntryType.Feeding_Mothermilk);
	}
	
	public boolean isFeeding(){
		return (this == EntryType.Feeding_Food || this == EntryType.Feeding_Formula || this == EntryType.Feeding_Mothermilk || this == EntryType.Feeding_Water);
	}
	
	/**
	 * Sleeping counts as the left side and Crying as the right side. Pumping_Both satisfies both
	 * predicates.
	 */
	public boolean isLeftSide(){
		return this == EntryType.Nursing_Left || this == EntryType.Sleeping || this == EntryType.Pumping_Left || this == EntryType.Pumping_Both;
	}
	
	public boolean isNursing(){
		return code == EntryType.Nursing_Left.getCode() || code == EntryType.Nursing_Right.getCode();
	}
	
	public boolean isRightSide(){
		return this == EntryType.Nursing_Right || this == EntryType.Crying ||  this == EntryType.Pumping_Right || this == EntryType.Pumping_Both;
	}
}
