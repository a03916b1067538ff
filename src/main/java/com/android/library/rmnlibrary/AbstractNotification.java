package com.android.library.rmnlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A rich media push payload: {"response": {...}} as the server sends it, mapped by Gson.
 * It travels in Intent extras as its JSON.
 */
public class AbstractNotification implements Parcelable {

    private ResponseEntity response;

    public AbstractNotification() {
    }

    protected AbstractNotification(Parcel in) {
        response = new Gson().fromJson(in.readString(), ResponseEntity.class);
    }

    public ResponseEntity getResponse() {
        return response;
    }

    public static class ResponseEntity {
        private String notification_type;
        private String notification_id;
        private String notification_validity;
        private String deal_type;
        private String banner;
        private String item_url;
        private String is_youtube;
        private List<NotificationsEntity> notifications;

        public String getNotification_type() {
            return notification_type;
        }

        public String getNotification_id() {
            return notification_id;
        }

        public String getNotification_validity() {
            return notification_validity;
        }

        public String getDeal_type() {
            return deal_type;
        }

        public String getBanner() {
            return banner;
        }

        public String getItem_url() {
            return item_url;
        }

        public String getIs_youtube() {
            return is_youtube;
        }

        public List<NotificationsEntity> getNotifications() {
            return notifications;
        }

        public void setNotifications(List<NotificationsEntity> notifications) {
            this.notifications = notifications;
        }

        public static class NotificationsEntity {
            private String deal_id;
            private String title1;
            private String title2;
            private String message1;
            private String icon1;
            private String banner;
            private ActionEntity action1;
            private ActionEntity action2;

            public String getDeal_id() {
                return deal_id;
            }

            public String getTitle1() {
                return title1;
            }

            public String getTitle2() {
                return title2;
            }

            public String getMessage1() {
                return message1;
            }

            public String getIcon1() {
                return icon1;
            }

            public String getBanner() {
                return banner;
            }

            public ActionEntity getAction1() {
                return action1;
            }

            public ActionEntity getAction2() {
                return action2;
            }

            public static class ActionEntity {
                private String package_name;
                private String deep_link;
                private String app_url;
                private String open_in_playsore;
                private String add_snooze_time;
                private String add_calendar_events;
                private Facebook facebook;
                private Facebook twitter;

                public String getPackage_name() {
                    return package_name;
                }

                public String getDeep_link() {
                    return deep_link;
                }

                public String getApp_url() {
                    return app_url;
                }

                public String getOpen_in_playsore() {
                    return open_in_playsore;
                }

                public String getAdd_snooze_time() {
                    return add_snooze_time;
                }

                public String getAdd_calendar_events() {
                    return add_calendar_events;
                }

                public Facebook getFacebook() {
                    return facebook;
                }

                public Facebook getTwitter() {
                    return twitter;
                }
            }

            // A social follow/like action: present only when the deal asks for one
            public static class Facebook {
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(response));
    }

    public static final Creator<AbstractNotification> CREATOR = new Creator<AbstractNotification>() {
        @Override
        public AbstractNotification createFromParcel(Parcel source) {
            return new AbstractNotification(source);
        }

        @Override
        public AbstractNotification[] newArray(int size) {
            return new AbstractNotification[size];
        }
    };
}
