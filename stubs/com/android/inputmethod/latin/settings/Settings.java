// Stand-in for the maker's LatinIME fork settings base: the app registers its settings
// through initialize(); the keyboard reads them from getInstance().
package com.android.inputmethod.latin.settings;

public abstract class Settings {
    private static Settings sInstance;

    public static void initialize(final Settings settings) {
        sInstance = settings;
    }

    /**
     * Null until initialize() runs; LatinIME's getInstance() always returns its single static
     * instance.
     */
    public static Settings getInstance() {
        return sInstance;
    }

    public abstract boolean isSplitKeyboardEnabled();
    public abstract boolean showVoiceInputKey();
    public abstract boolean showLanguageSwitchKey();
    public abstract boolean areSuggestionsEnabled();
    public abstract boolean blockPotentiallyOffensive();
    public abstract boolean includesOtherImesInLanguageSwitchList();
    public abstract boolean isKeyPreviewPopupEnabled();
    public abstract boolean isKeyVibrationEnabled();
    public abstract boolean isKeypressSoundEnabled();
    public abstract float getKeypressSoundVolume();
    public abstract int getKeyPreviewPopupDismissDelay();
    public abstract boolean isBigramPredictionEnabled();
    public abstract boolean usePersonalizedDicts();
    public abstract boolean useDoubleSpacePeriod();
    public abstract boolean isAutoCorrectEnabled();
    public abstract boolean isAutoCapEnabled();
    public abstract int getKeypressVibrationDuration();
    public abstract boolean isSlidingKeyInputPreviewEnabled();
    public abstract boolean isGestureInputEnabled();
    public abstract boolean showLxxSuggestionUi();
    public abstract boolean isSymbolsHintsEnabled();
    public abstract boolean isGestureTrailEnabled();
    public abstract boolean isGestureFloatingPreviewTextEnabled();
    public abstract boolean isNumbersRowEnabled();
    public abstract boolean useContactsDict();
}
