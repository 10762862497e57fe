/*
 * Carries one image address between components as a Parcelable: writeToParcel and the Parcel
 * constructor write and read the single string, and Android uses CREATOR to rebuild the object.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper of an album: the address of its image.
 */
public class Wallpaper implements Parcelable {
	public String mSource;

	public Wallpaper() {
	}

	protected Wallpaper(Parcel in) {
		mSource = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mSource);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
		@Override
		public Wallpaper createFromParcel(Parcel in) {
			return new Wallpaper(in);
		}

		@Override
		public Wallpaper[] newArray(int size) {
			return new Wallpaper[size];
		}
	};
}
