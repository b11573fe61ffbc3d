/*
 * Describes one image or video entry for the preview library by implementing IThumbViewInfo, and
 * carries itself across an Android Parcel. The no-arg constructor starts every string empty and
 * bounds as an empty Rect. The Parcel constructor, reached through CREATOR, rebuilds the same five
 * values that writeToParcel writes, in the same order.
 */
package cn.selvelio.education.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

public class MyImageInfo implements IThumbViewInfo {
    private String url;
    /*
        如果是视频请设置此项，不是可以无视
    */
    private String videoUrl;//视频播放地址
    private long maxPlayDuration;//视频可播放时间  可不设置
    private String title;
    /**
     * Non-null after either constructor; writeToParcel calls bounds.writeToParcel, so passing null
     * to setBounds makes a later parcel write throw.
     */
    private android.graphics.Rect bounds;

    public MyImageInfo() {
        url = "";
        videoUrl = "";
        title = "";
        bounds = new android.graphics.Rect();
    }

    public long getMaxPlayDuration() {
        return maxPlayDuration;
    }

    public void setMaxPlayDuration(long maxPlayDuration) {
        this.maxPlayDuration = maxPlayDuration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads url, videoUrl, title, maxPlayDuration, then the Rect, matching writeToParcel exactly;
     * reordering one side without the other shifts every later value.
     */
    public MyImageInfo(Parcel in) {
        url = in.readString();
        videoUrl = in.readString();
        title = in.readString();
        maxPlayDuration = in.readLong();
        bounds = new android.graphics.Rect();
        bounds.readFromParcel(in);
    }

    /**
     * The Parcelable contract needs this static creator so the platform can rebuild instances and
     * typed arrays; newArray returns an array of null slots for the caller to fill.
     */
    public static final Parcelable.Creator<MyImageInfo> CREATOR = new Parcelable.Creator<MyImageInfo>() {
        @Override
        public MyImageInfo createFromParcel(Parcel in) {
            return new MyImageInfo(in);
        }

        @Override
        public MyImageInfo[] newArray(int size) {
            return new MyImageInfo[size];
        }
    };

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public android.graphics.Rect getBounds() {
        return bounds;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setBounds(android.graphics.Rect bounds) {
        this.bounds = bounds;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(videoUrl);
        dest.writeString(title);
        dest.writeLong(maxPlayDuration);
        bounds.writeToParcel(dest, flags);
    }
}
