package com.android.cardlibrary;

import com.evrevex.osp.message.R;

/**
 * Resources of the card library. The nested classes' names don't tell their kind:
 * IdResources holds layouts, DrawableResources view ids, ColorResources drawables.
 */
public class CardLibResources {

    public static final class IdResources {
        public static final int layout_card_notif_small = R.layout.layout_card_notif_small;
        public static final int layout_card_notification = R.layout.layout_card_notification;
        public static final int layout_notif_hori_extra = R.layout.layout_notif_hori_extra;
        public static final int layout_action_holder = R.layout.layout_action_holder;
        public static final int notif_textview_center = R.layout.notif_textview_center;
        public static final int notif_textview_wrap = R.layout.notif_textview_wrap;
        public static final int notif_textview_hori_extra_1 = R.layout.notif_textview_hori_extra_1;
        public static final int notif_textview_hori_extra_2 = R.layout.notif_textview_hori_extra_2;
        public static final int notif_text_view_ellipsize = R.layout.notif_text_view_ellipsize;
    }

    public static final class DrawableResources {
        public static final int brand_icon_view = R.id.brand_icon_view;
        public static final int brand_icon_view_small = R.id.brand_icon_view_small;
        public static final int card_action_container = R.id.card_action_container;
        public static final int card_action_icon = R.id.card_action_icon;
        public static final int card_action_text = R.id.card_action_text;
        public static final int card_body_container = R.id.card_body_container;
        public static final int card_body_info_container = R.id.card_body_info_container;
        public static final int card_body_text = R.id.card_body_text;
        public static final int card_body_text_small = R.id.card_body_text_small;
        public static final int card_header_container = R.id.card_header_container;
        public static final int card_header_container_small = R.id.card_header_container_small;
        public static final int card_header_text_view = R.id.card_header_text_view;
        public static final int card_header_text_view_small = R.id.card_header_text_view_small;
        public static final int card_sub_header_text_view = R.id.card_sub_header_text_view;
        public static final int card_tabular_container = R.id.card_tabular_container;
        public static final int card_timestamp_small = R.id.card_timestamp_small;
    }

    public static final class ColorResources {
        public static final int ic_notification_white_small_png = R.drawable.ic_notification_white_small;
    }
}
