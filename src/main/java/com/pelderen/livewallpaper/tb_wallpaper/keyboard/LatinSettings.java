/*
 * Overrides the LatinIME Settings base class so every feature switch shown returns false and every
 * numeric setting returns 0. This turns off the split layout, voice and language-switch keys,
 * suggestions, prediction, personalized and contact dictionaries, auto-correct and
 * auto-capitalization, and double-space period. It also turns off key previews, keypress sound and
 * vibration, gesture input with its trail and floating text, symbol hints and the numbers row.
 * Code reading its configuration through this subclass sees a plain keyboard with no feedback and
 * no prediction.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import com.android.inputmethod.latin.settings.Settings;

public class LatinSettings extends Settings {
    @Override
    public boolean isSplitKeyboardEnabled() {
        return false;
    }

    @Override
    public boolean showVoiceInputKey() {
        return false;
    }

    @Override
    public boolean showLanguageSwitchKey() {
        return false;
    }

    @Override
    public boolean areSuggestionsEnabled() {
        return false;
    }

    @Override
    public boolean blockPotentiallyOffensive() {
        return false;
    }

    @Override
    public boolean includesOtherImesInLanguageSwitchList() {
        return false;
    }

    @Override
    public boolean isKeyPreviewPopupEnabled() {
        return false;
    }

    @Override
    public boolean isKeyVibrationEnabled() {
        return false;
    }

    @Override
    public boolean isKeypressSoundEnabled() {
        return false;
    }

    @Override
    public float getKeypressSoundVolume() {
        // Zero volume matches the disabled keypress sound, so reading the volume alone also gives
        // silence.
        return 0;
    }

    @Override
    public int getKeyPreviewPopupDismissDelay() {
        // A zero dismiss delay goes with the disabled preview popup.
        return 0;
    }

    @Override
    public boolean isBigramPredictionEnabled() {
        return false;
    }

    @Override
    public boolean usePersonalizedDicts() {
        return false;
    }

    @Override
    public boolean useDoubleSpacePeriod() {
        return false;
    }

    @Override
    public boolean isAutoCorrectEnabled() {
        return false;
    }

    @Override
    public boolean isAutoCapEnabled() {
        return false;
    }

    @Override
    public int getKeypressVibrationDuration() {
        // A zero duration matches the disabled key vibration.
        return 0;
    }

    @Override
    public boolean isSlidingKeyInputPreviewEnabled() {
        return false;
    }

    @Override
    public boolean isGestureInputEnabled() {
        return false;
    }

    @Override
    public boolean showLxxSuggestionUi() {
        return false;
    }

    @Override
    public boolean isSymbolsHintsEnabled() {
        return false;
    }

    @Override
    public boolean isGestureTrailEnabled() {
        return false;
    }

    @Override
    public boolean isGestureFloatingPreviewTextEnabled() {
        return false;
    }

    @Override
    public boolean isNumbersRowEnabled() {
        return false;
    }

    @Override
    public boolean useContactsDict() {
        return false;
    }
}
