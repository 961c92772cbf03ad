package com.renletra;

/**
 * The resource ids of the community screens, under the names that their code uses. Each field is
 * the id that aapt gives the resource in {@link R}.
 */
public final class AppResources {

    public static final class Anim {
        public static final int sdk_base_slide_right_in = R.anim.sdk_base_slide_right_in;
        public static final int sdk_base_slide_remain = R.anim.sdk_base_slide_remain;
        public static final int sdk_base_slide_right_out = R.anim.sdk_base_slide_right_out;
    }

    public static final class Colors {
        public static final int sdk_blue = R.color.sdk_blue;
        public static final int sdk_lightblue = R.color.sdk_lightblue;
    }

    public static final class Drawable {
        public static final int sdk_icon_list_image = R.drawable.sdk_icon_list_image;
        public static final int sdk_btn_light_blue = R.drawable.sdk_btn_light_blue;
        public static final int sdk_btn_lightblue_enabled_false = R.drawable.sdk_btn_lightblue_enabled_false;
        public static final int sdk_add_icon = R.drawable.sdk_add_icon;
        public static final int sdk_send_face = R.drawable.sdk_send_face;
        public static final int sdk_btn_del_face = R.drawable.sdk_btn_del_face;
        public static final int sdk_blank_face = R.drawable.sdk_blank_face;
        public static final int sdk_chat_face_bg = R.drawable.sdk_chat_face_bg;
        public static final int sdk_chat_tool_expand_bg = R.drawable.sdk_chat_tool_expand_bg;
        public static final int sdk_chat_tool_collapse_bg = R.drawable.sdk_chat_tool_collapse_bg;
        public static final int sdk_tool_picture_bg = R.drawable.sdk_tool_picture_bg;
        public static final int sdk_tool_photo_bg = R.drawable.sdk_tool_photo_bg;
        public static final int sdk_tool_at_bg = R.drawable.sdk_tool_at_bg;
        public static final int sdk_photo_item_selected = R.drawable.sdk_photo_item_selected;
        public static final int sdk_photo_item_unselected = R.drawable.sdk_photo_item_unselected;
    }

    public static final class Id {
        public static final int page_head_bar = R.id.page_head_bar;
        public static final int album_list = R.id.album_list;
        public static final int imageView_folder = R.id.imageView_folder;
        public static final int textView_folder_name = R.id.textView_folder_name;
        public static final int textView_folder_count = R.id.textView_folder_count;
        public static final int cover = R.id.cover;
        public static final int photo_select_pull = R.id.photo_select_pull;
        public static final int layout_photo_select_root = R.id.layout_photo_select_root;
        public static final int foot_variable_rl = R.id.foot_variable_rl;
        public static final int btn_preview = R.id.btn_preview;
        public static final int btn_edit = R.id.btn_edit;
        public static final int btn_send = R.id.btn_send;
        public static final int rl_original_photo = R.id.rl_original_photo;
        public static final int select_photo_box_original_photo = R.id.select_photo_box_original_photo;
        public static final int textView_original_photo = R.id.textView_original_photo;
        public static final int imageView_photo = R.id.imageView_photo;
        public static final int checkbox_select_item = R.id.checkbox_select_item;
        public static final int preview_pager = R.id.preview_pager;
        public static final int loading_bar = R.id.loading_bar;
        public static final int loading_back = R.id.loading_back;
        public static final int loading_close = R.id.loading_close;
        public static final int loading_progressbar = R.id.loading_progressbar;
        public static final int loading_progress = R.id.loading_progress;
        public static final int rl_refresh = R.id.rl_refresh;
        public static final int tv_refresh = R.id.tv_refresh;
        public static final int webbroswer = R.id.webbroswer;
        public static final int webbroswer_view = R.id.webbroswer_view;
        public static final int input_bar = R.id.input_bar;
        public static final int face = R.id.face;
        public static final int tool = R.id.tool;
        public static final int edit_msg = R.id.edit_msg;
        public static final int function = R.id.function;
        public static final int rl_face_preview = R.id.rl_face_preview;
        public static final int tv_face_sign = R.id.tv_face_sign;
        public static final int gifview_image = R.id.gifview_image;
        public static final int send = R.id.send;
        public static final int grid = R.id.grid;
        public static final int content = R.id.content;
        public static final int point_list = R.id.point_list;
        public static final int photo_select = R.id.photo_select;
        public static final int take_photo = R.id.take_photo;
        public static final int name = R.id.name;
        public static final int counter = R.id.counter;
        public static final int imageView_delete = R.id.imageView_delete;
    }

    public static final class Layout {
        public static final int sdk_activity_photo_album = R.layout.sdk_activity_photo_album;
        public static final int sdk_photo_folder_item = R.layout.sdk_photo_folder_item;
        public static final int sdk_activity_photo_select = R.layout.sdk_activity_photo_select;
        public static final int sdk_photo_item = R.layout.sdk_photo_item;
        public static final int sdk_activity_photo_preview = R.layout.sdk_activity_photo_preview;
        // the web screen's and the widgets' layouts
        public static final int sdk_activity_web_withinput = R.layout.sdk_activity_web_withinput;
        public static final int sdk_webview_file_choose_menu = R.layout.sdk_webview_file_choose_menu;
        public static final int sdk_function_view_item = R.layout.sdk_function_view_item;
        public static final int sdk_face_item = R.layout.sdk_face_item;
        public static final int sdk_chat_tool_item = R.layout.sdk_chat_tool_item;
        public static final int sdk_photo_prepare_view = R.layout.sdk_photo_prepare_view;
        public static final int sdk_photo_prepare_item = R.layout.sdk_photo_prepare_item;
    }

    public static final class Str {
        public static final int web_sdk_preview = R.string.web_sdk_preview;
        public static final int web_sdk_confirm = R.string.web_sdk_confirm;
        public static final int web_sdk_zhang = R.string.web_sdk_zhang;
        public static final int web_sdk_mention_max_upload_size = R.string.web_sdk_mention_max_upload_size;
        public static final int web_sdk_photo_per = R.string.web_sdk_photo_per;
        public static final int web_sdk_click_to_retry = R.string.web_sdk_click_to_retry;
        public static final int web_sdk_intent_sys_app_failed = R.string.web_sdk_intent_sys_app_failed;
        public static final int web_sdk_picture_too_large = R.string.web_sdk_picture_too_large;
        public static final int web_sdk_network_error = R.string.web_sdk_network_error;
        public static final int web_sdk_sdcard_not_found = R.string.web_sdk_sdcard_not_found;
        public static final int web_sdk_save_path_not_found = R.string.web_sdk_save_path_not_found;
        public static final int web_sdk_ssl_error = R.string.web_sdk_ssl_error;
        public static final int web_sdk_ssl_continue = R.string.web_sdk_ssl_continue;
        public static final int web_sdk_ssl_cancel = R.string.web_sdk_ssl_cancel;
        public static final int web_sdk_photo = R.string.web_sdk_photo;
        public static final int web_sdk_take_photo = R.string.web_sdk_take_photo;
        public static final int web_sdk_at = R.string.web_sdk_at;
        public static final int web_sdk_click_to_refresh = R.string.web_sdk_click_to_refresh;
        public static final int web_sdk_picture_read_failed = R.string.web_sdk_picture_read_failed;
    }
}
