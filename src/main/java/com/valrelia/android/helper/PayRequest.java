/*
 * A Parcelable carrier for one payment. The Parcel constructor reads the ten fields in exactly the
 * order writeToParcel writes them, with money and game_money as ints; adding or reordering a field
 * means changing both together, or every later field is read from the wrong slot.
 */
package com.valrelia.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

/** One payment as the game asks for it, handed to ForeignPayActivity. */
public class PayRequest implements Parcelable {
	public String uid;
	public String out_trade_no;
	public String version;
	public int money;
	public String username;
	public String role;
	public int game_money;
	public String item_name;
	public String item_desc;
	public String extension_info;

	public PayRequest() {
	}

	/**
	 * Must mirror writeToParcel field for field, including the readInt calls for the two int
	 * fields.
	 */
	protected PayRequest(Parcel in) {
		uid = in.readString();
		out_trade_no = in.readString();
		version = in.readString();
		money = in.readInt();
		username = in.readString();
		role = in.readString();
		game_money = in.readInt();
		item_name = in.readString();
		item_desc = in.readString();
		extension_info = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(out_trade_no);
		dest.writeString(version);
		dest.writeInt(money);
		dest.writeString(username);
		dest.writeString(role);
		dest.writeInt(game_money);
		dest.writeString(item_name);
		dest.writeString(item_desc);
		dest.writeString(extension_info);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	/**
	 * Android uses this CREATOR to rebuild the object from a Parcel on the receiving side, and to
	 * allocate typed arrays.
	 */
	public static final Creator<PayRequest> CREATOR = new Creator<PayRequest>() {
		@Override
		public PayRequest createFromParcel(Parcel in) {
			return new PayRequest(in);
		}

		@Override
		public PayRequest[] newArray(int size) {
			return new PayRequest[size];
		}
	};
}
