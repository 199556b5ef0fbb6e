/*
 * Keeps the languages the app offers and the translation links for them, and applies the user's
 * chosen language to the app resources. A single instance, built on the first getInstance call,
 * registers a code, display name and link for each language. de and en are enabled without a link,
 * and some linked languages are left out of the enabled list. needsTranslation reads a cached
 * percent-and-time string from the settings. When that string is absent or stale, it asks the
 * TranslationRequester for it instead of answering yes.
 */
package app.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import fensano.application.nursing.MyApplication;

import app.settings.SettingsManager;
import app.util2.DateHelper;

import translation.TranslationRequester;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageManager {

    private static LanguageManager instance = null;
    private SettingsManager settings;
    /**
     * Keyed by language code; hasUrl uses its keys to decide which codes can be offered for
     * translation.
     */
    private Map<String, String> urls = new HashMap<>();
    private Map<String, String> names = new HashMap<>();
    private TranslationRequester requester;

    /**
     * Codes offered by getLanguageMap and accepted by getDefaultLanguageName. A code can have a
     * link without being enabled, as hi, ms and ko do.
     */
    private List<String> enabledLanguages = new ArrayList<>();

    private LanguageManager(SettingsManager settings) {
        this.settings = settings;
        enabledLanguages.add("de");
        enabledLanguages.add("en");
        addLanguage ("fr", "French", "https://poeditor.com/join/project/PROJECT_ID_FR", true);
        addLanguage ("pt", "Portugese","https://poeditor.com/join/project/PROJECT_ID_PT", true);
        addLanguage ("es", "Spanish", "https://poeditor.com/join/project/PROJECT_ID_ES", true);
        addLanguage ("it",  "Italian", "https://poeditor.com/join/project/PROJECT_ID_IT", true);
        addLanguage ("da",  "Dansk", "https://poeditor.com/join/project/PROJECT_ID_DA", true);
        addLanguage ("cs", "Czech", "https://poeditor.com/join/project/PROJECT_ID_CS", true);
        addLanguage ("pl", "Polish", "https://poeditor.com/join/project/PROJECT_ID_PL", true);
        addLanguage ("ru", "Russian", "https://poeditor.com/join/project/PROJECT_ID_RU", true);
        addLanguage ("hi", "Hindi", "https://poeditor.com/join/project/PROJECT_ID_HI", false);
        addLanguage ("ms", "Malay", "https://poeditor.com/join/project/PROJECT_ID_MS", false);
        addLanguage ("ca", "Catalan", "https://poeditor.com/join/project/PROJECT_ID_CA", true);
        addLanguage ("iw", "Hebrew", "https://poeditor.com/join/project/PROJECT_ID_IW", true);
        addLanguage ("ko", "Korean", "https://poeditor.com/join/project/PROJECT_ID_KO", false);
        addLanguage ("nl", "Dutch", "https://poeditor.com/join/project/PROJECT_ID_NL", true);

		setRequester (new TranslationRequester(settings));
    }

    private void addLanguage (String lang, String ident, String url, boolean enable) {
        urls.put (lang, url);
        names.put (lang, ident);
        if (enable) enabledLanguages.add (lang);
    }


    /**
     * Does nothing when no active language is stored. Otherwise it sets the locale on both the
     * given resources and the application context's resources, then reloads the date labels so
     * they follow the new language.
     */
    public static void applyLocale(Resources res) {
        String lang = SettingsManager.getInstance().getString(SettingsManager.activeLanguageKey);
        if (lang == null || lang.isEmpty())
            return;
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang.toLowerCase());
        res.updateConfiguration(conf, dm);
        Context appRes = MyApplication.getAppContext();
        appRes.getResources().updateConfiguration(conf, dm);
        DateHelper.getInstance().loadLabels();
    }


    /**
     * Only the first call's settings are used; later calls return the existing instance.
     */
    public static LanguageManager getInstance(SettingsManager settings) {
        if (instance == null) {
            instance = new LanguageManager(settings);
        }
        return instance;
    }

	public void setRequester (TranslationRequester requester) {
		this.requester = requester;
	}

	/**
	 * The stored value is read as percent;timestamp-in-milliseconds. For example, 85.5 with a
	 * timestamp inside the age limit gives TRANSLATION_NEEDED, while 99.5 gives
	 * ALREADY_TRANSLATED. Age is checked before completeness, so any stale entry is DB_STALE.
	 */
	private TranslationStatus getTranslationStatus(String language) {
		String language_state = settings.getString("LanguageState" + language);
		if (language_state == null || language_state.isEmpty()) {
			return TranslationStatus.NOT_IN_DB;
		} else {
			String[] infos = language_state.split(";");
			// check age of db data - renew if older than 5 days
			Date now = new Date();
			double miliSeconds = now.getTime() - Long.valueOf(infos[1]) - 432000000L; 
			if (miliSeconds > 0) {
				return TranslationStatus.DB_STALE;
			} else if (Float.valueOf(infos[0]) > 99.0) {
				return TranslationStatus.ALREADY_TRANSLATED;
			} else {
				return TranslationStatus.TRANSLATION_NEEDED;
			}
		}
	}

	/**
	 * Keys are language names in the default locale's language and values are codes, so a picked
	 * name can be mapped back to its code.
	 */
	public Map<String, String> getLanguageMap() {
		Map<String, String> ret = new HashMap<String, String>();
		for (String lang : enabledLanguages) {
			Locale loc = new Locale(lang);
			String name = loc.getDisplayLanguage();
			ret.put (name, lang);
		}
		return ret;
	}

	/**
	 * The language is cut to two letters before the enabled check. A language that is not enabled
	 * falls back to the name of English, shown in the default locale's language.
	 */
	public String getDefaultLanguageName () {
		String lang = Locale.getDefault().getLanguage();
		lang = lang.length() > 2 ? lang.substring(0, 2) : lang;
		if (!isEnabled(lang)) {
			Locale loc = new Locale("en");
			return loc.getDisplayLanguage();
		}

		Locale loc = Locale.getDefault();
		return loc.getDisplayLanguage();
	}

	/**
	 * Only languages with a link can need translation. A missing or stale status triggers a
	 * request and answers false, so the prompt can appear only on a later call that finds a fresh
	 * stored status.
	 */
	public boolean needsTranslation(String language) {
		if (!hasUrl(language))
			return false;

		TranslationStatus status = getTranslationStatus(language);
		switch (status) {
			case NOT_IN_DB :
			case DB_STALE :
				requester.requestLanguageState(language);
				return false;

			case ALREADY_TRANSLATED :
				return false;

			case TRANSLATION_NEEDED :
				return true;

			default :
				return false;
		}
	}

    private boolean isEnabled(String lang) {
        return (enabledLanguages.contains(lang));
    }

    private boolean hasUrl(String language) {
		return (urls.keySet().contains(language));
	}

	/**
	 * Returns null for codes that were never registered.
	 */
	public String getUrl(String lang) {
		return urls.get(lang);
	}

	public String getName(String lang) {
		return names.get(lang);
	}

}
