/*
 * Holds one album's parsed fields and makes it Parcelable so it can travel in a Bundle or Intent.
 * The Parcel constructor must read the fields in exactly the order writeToParcel writes them: id,
 * detail, cover, package name, then the wallpaper list.
 */
package cn.m15.demo.wpalbum.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One wallpaper album: id, description, cover image, the package offered for download and its
 * wallpapers.
 */
public class WpAlbumDetail implements Parcelable {
	public int mId;
	public String mDetail;
	public String mCover;
	public String mPackageName;
	public ArrayList<Wallpaper> mWallpapers;

	public WpAlbumDetail() {
	}

	protected WpAlbumDetail(Parcel in) {
		mId = in.readInt();
		mDetail = in.readString();
		mCover = in.readString();
		mPackageName = in.readString();
		// Rebuilds each element with Wallpaper.CREATOR; a null list written by writeTypedList
		// comes back as null.
		mWallpapers = in.createTypedArrayList(Wallpaper.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mDetail);
		dest.writeString(mCover);
		dest.writeString(mPackageName);
		dest.writeTypedList(mWallpapers);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<WpAlbumDetail> CREATOR = new Creator<WpAlbumDetail>() {
		@Override
		public WpAlbumDetail createFromParcel(Parcel in) {
			return new WpAlbumDetail(in);
		}

		@Override
		public WpAlbumDetail[] newArray(int size) {
			return new WpAlbumDetail[size];
		}
	};
}
