package easemob.ext.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageShowBean implements Parcelable {
	public String remotePath;
	public String localPath;
	public String secret;
	public String remoteUrl;
	public String localUrl;
	public String thumbUrl;

	public ImageShowBean() {
	}

	/** A picture of a chat handed to the picture viewer in an Intent. */
	protected ImageShowBean(Parcel in) {
		remotePath = in.readString();
		localPath = in.readString();
		secret = in.readString();
		remoteUrl = in.readString();
		localUrl = in.readString();
		thumbUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remotePath);
		dest.writeString(localPath);
		dest.writeString(secret);
		dest.writeString(remoteUrl);
		dest.writeString(localUrl);
		dest.writeString(thumbUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ImageShowBean> CREATOR = new Creator<ImageShowBean>() {
		@Override
		public ImageShowBean createFromParcel(Parcel in) {
			return new ImageShowBean(in);
		}

		@Override
		public ImageShowBean[] newArray(int size) {
			return new ImageShowBean[size];
		}
	};
}
