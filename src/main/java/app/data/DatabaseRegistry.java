/*
 * Maps each EntryCategory to the singleton store that serves it, exposed through several typed
 * views, and owns the single MainDatabase and a DatabaseAggregator. The same store object, such as
 * FoodStore, comes back from several accessors under different interface types. The categories
 * differ by accessor: getBaseDatabase covers five, getSummaryDatabase four, getIntervalDatabase
 * only Food and Sleeping, and only getRecordDatabase covers Measurement. An unmapped category
 * yields null.
 */
package app.data;

import app.data2.CompositeStore;
import app.data2.EntryDatabaseBase;
import app.data2.EventCompositeStore;
import app.data2.EventDatabase;
import app.data2.FoodCompositeStore;
import app.data2.FoodStore;
import app.data2.MainDatabase;
import app.data2.MeasurementRepository;
import app.data2.PumpingCompositeStore;
import app.data2.PumpingRepository;
import app.data2.SleepingCompositeStore;
import app.data2.SleepingRepository;
import app.data2.StartObjectStore;
import app.data2.TemperatureCompositeStore;
import app.data2.TemperatureRepository;
import app.data2.EntryRepository;

import app.entry.EntryCategory;
import app.entry.EntryStore;

import app.util2.AppLogger;

/**
 * Singleton-Registry for all databases, and for the main database.
 */
public class DatabaseRegistry {

	/**
	 * Created lazily on the first getInstance call. No locking is used, so the first call decides
	 * which instance every later caller shares.
	 */
	private static DatabaseRegistry instance = null;

	private MainDatabase database;

	public static DatabaseRegistry getInstance() {
		if (instance == null) {
			instance = new DatabaseRegistry();
		}
		return instance;
	}

	private DatabaseAggregator aggregator;

	/**
	 * Each construction creates its own MainDatabase, so code that reads the database through
	 * getInstance sees only the shared instance's database.
	 */
	public DatabaseRegistry() {
		database = new MainDatabase();
		aggregator = new DatabaseAggregator();
	}

	/**
	 * Returns the composite store for Food, Sleeping, Pumping, Event or Temperature, and null for
	 * any other category.
	 */
	public CompositeStore getBaseDatabase(EntryCategory mainType) {
		if (mainType == EntryCategory.Food) {
			return FoodCompositeStore.getInstance();
		} else if (mainType == EntryCategory.Sleeping) {
			return SleepingCompositeStore.getInstance();
		} else if (mainType == EntryCategory.Pumping) {
			return PumpingCompositeStore.getInstance();
		} else if (mainType == EntryCategory.Event) {
			return EventCompositeStore.getInstance();
		} else if (mainType == EntryCategory.Temperature) {
			return TemperatureCompositeStore.getInstance();
		}
		return null;
	}

	/**
	 * Temperature and Measurement have no mapping here and yield null.
	 */
	public StartObjectStore getSummaryDatabase(EntryCategory mainType) {
		if (mainType == EntryCategory.Food) {
			return FoodStore.getInstance();
		} else if (mainType == EntryCategory.Sleeping) {
			return SleepingRepository.getInstance();
		} else if (mainType == EntryCategory.Pumping) {
			return PumpingRepository.getInstance();
		} else if (mainType == EntryCategory.Event) {
			return EventDatabase.getInstance();
		}
		return null;
	}

	/**
	 * Only Food and Sleeping have an interval store; every other category yields null.
	 */
	public EntryDatabaseBase getIntervalDatabase(EntryCategory mainType) {
		if (mainType == EntryCategory.Food) {
			return FoodStore.getInstance();
		} else if (mainType == EntryCategory.Sleeping) {
			return SleepingRepository.getInstance();
		}
		return null;
	}

	/**
	 * Measurement has no mapping here. A miss is logged at debug level and returns null, which the
	 * aggregator's findEarliest and findLatest do not check for.
	 */
	public EntryRepository getEntryDatabase(EntryCategory mainType) {
		if (mainType == EntryCategory.Food) {
			return FoodStore.getInstance();
		} else if (mainType == EntryCategory.Sleeping) {
			return SleepingRepository.getInstance();
		} else if (mainType == EntryCategory.Pumping) {
			return PumpingRepository.getInstance();
		} else if (mainType == EntryCategory.Event) {
			return EventDatabase.getInstance();
		} else if (mainType == EntryCategory.Temperature) {
			return TemperatureRepository.getInstance();
		}

		AppLogger.logDebug(
				"DatabaseRegistry: No entry database found for main type: " + mainType);
		return null;
	}

	/**
	 * Has the widest mapping, adding Measurement. This is the accessor the aggregator's clear,
	 * list and count methods depend on.
	 */
	public EntryStore getRecordDatabase(EntryCategory mainType) {
		if (mainType == EntryCategory.Food) {
			return FoodStore.getInstance();
		} else if (mainType == EntryCategory.Sleeping) {
			return SleepingRepository.getInstance();
		} else if (mainType == EntryCategory.Pumping) {
			return PumpingRepository.getInstance();
		} else if (mainType == EntryCategory.Event) {
			return EventDatabase.getInstance();
		} else if (mainType == EntryCategory.Temperature) {
			return TemperatureRepository.getInstance();
		} else if (mainType == EntryCategory.Measurement) {
			return MeasurementRepository.getInstance();
		}

		AppLogger.logDebug(
				"DatabaseRegistry: No entry database found for main type: " + mainType);
		return null;
	}

	// Delegate aggregator
	public DatabaseAggregator getAggregator() {
		return aggregator;
	}

	public MainDatabase getDatabase() {
		return database;
	}
}
