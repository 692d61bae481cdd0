/*
 * Describes a keyboard language with a name, an optional short name, a locale, a dictionary URL
 * and downloaded and selected flags, and carries it through a Parcel or Java serialization.
 * Equality and hashing use only the locale, while sorting puts selected languages first and then
 * orders them by name. Both constructors and the name setter require a non-empty name.
 */
package com.pelderen.livewallpaper.tb_wallpaper.keyboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class Language implements Parcelable, Serializable, Comparable<Language> {
    private String mName;
    private String mShortName;
    private String mId;
    private String mLocale;
    private String mDicUrl;
    private boolean mIsDownloaded;
    private boolean mIsSelected;


    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change on one side
     * must be mirrored on the other or values shift into the wrong fields. Throws when the
     * parcelled name is null or empty.
     */
    public Language(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mLocale = in.readString();
        mDicUrl = in.readString();
        mIsDownloaded = in.readByte() != 0;
        mIsSelected = in.readByte() != 0;
        mShortName = in.readString();
        if (TextUtils.isEmpty(mName)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mLocale);
        dest.writeString(mDicUrl);
        // Each boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (mIsDownloaded ? 1 : 0));
        dest.writeByte((byte) (mIsSelected ? 1 : 0));
        dest.writeString(mShortName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    /**
     * The id and dictionary URL stay null here, so for a language built this way isDicAvailable
     * depends on the locale alone.
     */
    public Language(String name, String shortName, String locale, boolean selected, boolean isDownloaded)
    {
        mName = name;
        mShortName = shortName;
        mIsSelected = selected;
        mIsDownloaded = isDownloaded;
        mLocale = locale;

        if (TextUtils.isEmpty(mName)) {
            throw new IllegalArgumentException();
        }
    }

    public String getShortName() {
        // Falls back to the full name only when no short name is set; an empty short name is
        // returned as it is.
        return mShortName != null ? mShortName : mName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException();
        }

        mName = name;
    }


    /**
     * A dictionary counts as available for any locale starting with "en", such as "en_US", or when
     * a non-empty dictionary URL is set.
     */
    public boolean isDicAvailable() {
        return (mLocale != null && mLocale.startsWith("en")) ||
               (mDicUrl != null && !mDicUrl.equals(""));
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setDownloaded(boolean downloaded) {
        mIsDownloaded = downloaded;
    }

    /**
     * Two languages match when their locales are equal; if the other language has a null locale,
     * the result is false even when this one is null too.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            Language other = (Language)obj;

            if (other.getLocale() != null) {
                return other.getLocale().equals(mLocale);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the locale, as equals does, so equal languages share a hash.
        return mLocale != null ? mLocale.hashCode() : 0;
    }

    @Override
    public int compareTo(Language other) {
        if (mIsSelected && !other.mIsSelected) {
            return -1;
        } else if (!mIsSelected && other.mIsSelected) {
            return 1;
        }
        return this.mName.compareTo(other.mName);
    }

    public void toggleSelected() {
        mIsSelected = !mIsSelected;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }
}
