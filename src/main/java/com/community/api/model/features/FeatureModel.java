package com.community.api.model.features;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature board as the server sends it: the list of features, each with its comments.
 */
public class FeatureModel {

    @SerializedName("features")
    private List<Features> features;

    public List<Features> getFeatures() {
        return features;
    }

    public static class Features implements Parcelable {

        @SerializedName("id")
        private int id;

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        @SerializedName("comments")
        private List<Comments> comments = new ArrayList<>();

        public Features() {
        }

        protected Features(Parcel in) {
            id = in.readInt();
            title = in.readString();
            description = in.readString();
            comments = in.createTypedArrayList(Comments.CREATOR);
        }

        public static final Creator<Features> CREATOR = new Creator<Features>() {
            @Override
            public Features createFromParcel(Parcel in) {
                return new Features(in);
            }

            @Override
            public Features[] newArray(int size) {
                return new Features[size];
            }
        };

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public List<Comments> getComments() {
            return comments;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeTypedList(comments);
        }

        public static class Comments implements Parcelable {

            @SerializedName("id")
            private int id;

            @SerializedName("comment")
            private String comment;

            @SerializedName("created_at")
            private String created_at;

            @SerializedName("is_admin")
            private boolean is_admin;

            public Comments() {
            }

            protected Comments(Parcel in) {
                id = in.readInt();
                comment = in.readString();
                created_at = in.readString();
                is_admin = in.readByte() != 0;
            }

            public static final Creator<Comments> CREATOR = new Creator<Comments>() {
                @Override
                public Comments createFromParcel(Parcel in) {
                    return new Comments(in);
                }

                @Override
                public Comments[] newArray(int size) {
                    return new Comments[size];
                }
            };

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public boolean isIs_admin() {
                return is_admin;
            }

            public void setIs_admin(boolean is_admin) {
                this.is_admin = is_admin;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(comment);
                dest.writeString(created_at);
                dest.writeByte((byte) (is_admin ? 1 : 0));
            }
        }
    }
}
