/*
 * Holds one row of server data as a Parcelable, so it can travel between screens in an Intent or
 * Bundle. writeToParcel writes six ints, two longs, nine strings, a string list and two more
 * strings. The Parcel constructor, reached through CREATOR, reads them back in exactly that order,
 * and a mismatch shifts every later field. Getters expose the fields, while only type, state, img,
 * image and sonList have setters to change them after creation.
 */
package com.wt.yc.decorate.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A comment, message or template row. Gson fills the fields from the server's keys; image (the
 * raw "imgarr" text), sonList (the raw "son_list" text) and state are set by the app.
 */
public class CommentInfo implements Parcelable {
    private int id;
    private int type;
    private int state;
    private int project_id;
    private int is_see;
    private int is_out;
    private long create_time;
    private long update_time;
    private String title = "";
    private String content = "";
    private String username = "";
    private String icon = "";
    private String address = "";
    private String project_name = "";
    private String userfz = "";
    private String times = "";
    private String see_person = "";
    /**
     * The only list field; it starts null, as image does, while the other strings start as empty
     * text.
     */
    private ArrayList<String> img;
    private String image;
    private String sonList = "";

    public CommentInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CommentInfo(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        state = in.readInt();
        project_id = in.readInt();
        is_see = in.readInt();
        is_out = in.readInt();
        create_time = in.readLong();
        update_time = in.readLong();
        // A string written as null reads back as null. After parcelling, any of these fields can
        // therefore be null even though each starts as empty text.
        title = in.readString();
        content = in.readString();
        username = in.readString();
        icon = in.readString();
        address = in.readString();
        project_name = in.readString();
        userfz = in.readString();
        times = in.readString();
        see_person = in.readString();
        // createStringArrayList returns null when a null list was written, so a null img survives
        // the round trip as null rather than as an empty list.
        img = in.createStringArrayList();
        image = in.readString();
        sonList = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeInt(project_id);
        dest.writeInt(is_see);
        dest.writeInt(is_out);
        dest.writeLong(create_time);
        dest.writeLong(update_time);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(username);
        dest.writeString(icon);
        dest.writeString(address);
        dest.writeString(project_name);
        dest.writeString(userfz);
        dest.writeString(times);
        dest.writeString(see_person);
        dest.writeStringList(img);
        dest.writeString(image);
        dest.writeString(sonList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild CommentInfo objects from a Parcel; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProject_id() {
        return project_id;
    }

    public int getIs_see() {
        return is_see;
    }

    public int getIs_out() {
        return is_out;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    public String getIcon() {
        return icon;
    }

    public String getAddress() {
        return address;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getUserfz() {
        return userfz;
    }

    public String getTimes() {
        return times;
    }

    public String getSee_person() {
        return see_person;
    }

    /**
     * Returns the list itself, not a copy, so a caller that changes it changes this object.
     */
    public ArrayList<String> getImg() {
        return img;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setImg(ArrayList<String> img) {
        this.img = img;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSonList() {
        return sonList;
    }

    public void setSonList(String sonList) {
        this.sonList = sonList;
    }
}
