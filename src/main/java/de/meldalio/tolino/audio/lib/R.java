package de.meldalio.tolino.audio.lib;

public final class R {

    public static final class xml {
        public static final int authenticator = 2131034112;
        public static final int prefs = 2131034113;
        public static final int widget_lock_music_player_info = 2131034114;
        public static final int widget_recently_viewed_info = 2131034115;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a CircularProgressIndicator. <p> Includes the following attributes:</p>
         * <table> <colgroup align="left" /> <colgroup align="left" /> <tr><th>Attribute</th><th>Description</th></tr> <tr><td><code>{@link #CircularProgressIndicator_filledRingColor de.meldalio.tolino.audio.lib:filledRingColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircularProgressIndicator_progressRingColor de.meldalio.tolino.audio.lib:progressRingColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircularProgressIndicator_percentTextColor de.meldalio.tolino.audio.lib:percentTextColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircularProgressIndicator_percentSignColor de.meldalio.tolino.audio.lib:percentSignColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircularProgressIndicator_percentSign de.meldalio.tolino.audio.lib:percentSign}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircularProgressIndicator_percentTextSize de.meldalio.tolino.audio.lib:percentTextSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircularProgressIndicator_percentSignSize de.meldalio.tolino.audio.lib:percentSignSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircularProgressIndicator_strokeWidth de.meldalio.tolino.audio.lib:strokeWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #CircularProgressIndicator_progress de.meldalio.tolino.audio.lib:progress}</code></td><td></td></tr>
         * </table>
         * 
         * @see #CircularProgressIndicator_filledRingColor
         * @see #CircularProgressIndicator_percentSign
         * @see #CircularProgressIndicator_percentSignColor
         * @see #CircularProgressIndicator_percentSignSize
         * @see #CircularProgressIndicator_percentTextColor
         * @see #CircularProgressIndicator_percentTextSize
         * @see #CircularProgressIndicator_progress
         * @see #CircularProgressIndicator_progressRingColor
         * @see #CircularProgressIndicator_strokeWidth
         */
        public static final int[] CircularProgressIndicator = {
                                                        0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
                                                        0x7f010012, 0x7f010013
        };
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#filledRingColor}attribute's value can be found in the {@link #CircularProgressIndicator}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:filledRingColor
         */
        public static final int CircularProgressIndicator_filledRingColor = 0;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#percentSign}attribute's value can be found in the {@link #CircularProgressIndicator}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:percentSign
         */
        public static final int CircularProgressIndicator_percentSign = 4;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#percentSignColor}attribute's value can be found in the {@link #CircularProgressIndicator}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:percentSignColor
         */
        public static final int CircularProgressIndicator_percentSignColor = 3;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#percentSignSize}attribute's value can be found in the {@link #CircularProgressIndicator}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:percentSignSize
         */
        public static final int CircularProgressIndicator_percentSignSize = 6;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#percentTextSize}attribute's value can be found in the {@link #CircularProgressIndicator}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:percentTextSize
         */
        public static final int CircularProgressIndicator_percentTextSize = 5;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#progress}attribute's value can be found in the {@link #CircularProgressIndicator}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:progress
         */
        public static final int CircularProgressIndicator_progress = 8;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#progressRingColor}attribute's value can be found in the {@link #CircularProgressIndicator}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:progressRingColor
         */
        public static final int CircularProgressIndicator_progressRingColor = 1;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#strokeWidth}attribute's value can be found in the {@link #CircularProgressIndicator}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:strokeWidth
         */
        public static final int CircularProgressIndicator_strokeWidth = 7;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#percentTextColor}attribute's value can be found in the {@link #CircularProgressIndicator}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:percentTextColor
         */
        public static final int CircularProgressIndicator_percentTextColor = 2;
        /**
         * Attributes that can be used with a ContextMenu. <p> Includes the following attributes:</p>
         * <table> <colgroup align="left" /> <colgroup align="left" /> <tr><th>Attribute</th><th>Description</th></tr> <tr><td><code>{@link #ContextMenu_context_handle de.meldalio.tolino.audio.lib:context_handle}</code></td><td></td></tr>
         * <tr><td><code>{@link #ContextMenu_context_content de.meldalio.tolino.audio.lib:context_content}</code></td><td></td></tr>
         * <tr><td><code>{@link #ContextMenu_context_background de.meldalio.tolino.audio.lib:context_background}</code></td><td></td></tr>
         * <tr><td><code>{@link #ContextMenu_context_indicator_top_scr de.meldalio.tolino.audio.lib:context_indicator_top_scr}</code></td><td></td></tr>
         * <tr><td><code>{@link #ContextMenu_context_indicator_bottom_scr de.meldalio.tolino.audio.lib:context_indicator_bottom_scr}</code></td><td></td></tr>
         * <tr><td><code>{@link #ContextMenu_context_indicator_width de.meldalio.tolino.audio.lib:context_indicator_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #ContextMenu_context_indicator_height de.meldalio.tolino.audio.lib:context_indicator_height}</code></td><td></td></tr>
         * </table>
         * 
         * @see #ContextMenu_context_background
         * @see #ContextMenu_context_content
         * @see #ContextMenu_context_handle
         * @see #ContextMenu_context_indicator_bottom_scr
         * @see #ContextMenu_context_indicator_height
         * @see #ContextMenu_context_indicator_top_scr
         * @see #ContextMenu_context_indicator_width
         */
        public static final int[] ContextMenu = {
                                                        0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f
        };
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#context_background}attribute's value can be found in the {@link #ContextMenu}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:context_background
         */
        public static final int ContextMenu_context_background = 2;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#context_content}attribute's value can be found in the {@link #ContextMenu}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:context_content
         */
        public static final int ContextMenu_context_content = 1;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#context_handle}attribute's value can be found in the {@link #ContextMenu}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:context_handle
         */
        public static final int ContextMenu_context_handle = 0;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#context_indicator_bottom_scr}attribute's value can be found in the {@link #ContextMenu}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:context_indicator_bottom_scr
         */
        public static final int ContextMenu_context_indicator_bottom_scr = 4;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#context_indicator_height}attribute's value can be found in the {@link #ContextMenu}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:context_indicator_height
         */
        public static final int ContextMenu_context_indicator_height = 6;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#context_indicator_top_scr}attribute's value can be found in the {@link #ContextMenu}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:context_indicator_top_scr
         */
        public static final int ContextMenu_context_indicator_top_scr = 3;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#context_indicator_width}attribute's value can be found in the {@link #ContextMenu}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:context_indicator_width
         */
        public static final int ContextMenu_context_indicator_width = 5;
        /**
         * Attributes that can be used with a CoverImageView. <p> Includes the following attributes:</p>
         * <table> <colgroup align="left" /> <colgroup align="left" /> <tr><th>Attribute</th><th>Description</th></tr> <tr><td><code>{@link #CoverImageView_new_indicator_width de.meldalio.tolino.audio.lib:new_indicator_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_new_indicator_height de.meldalio.tolino.audio.lib:new_indicator_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_new_indicator_offsetLeft de.meldalio.tolino.audio.lib:new_indicator_offsetLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_new_indicator_offsetTop de.meldalio.tolino.audio.lib:new_indicator_offsetTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_extract_indicator_width de.meldalio.tolino.audio.lib:extract_indicator_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_extract_indicator_height de.meldalio.tolino.audio.lib:extract_indicator_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_extract_indicator_offsetLeft de.meldalio.tolino.audio.lib:extract_indicator_offsetLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_extract_indicator_offsetTop de.meldalio.tolino.audio.lib:extract_indicator_offsetTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_last_read_indicator_width de.meldalio.tolino.audio.lib:last_read_indicator_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_last_read_indicator_height de.meldalio.tolino.audio.lib:last_read_indicator_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_last_read_indicator_offsetTop de.meldalio.tolino.audio.lib:last_read_indicator_offsetTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_last_read_indicator_paddingLeft de.meldalio.tolino.audio.lib:last_read_indicator_paddingLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_cloud_indicator_width de.meldalio.tolino.audio.lib:cloud_indicator_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_cloud_indicator_height de.meldalio.tolino.audio.lib:cloud_indicator_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_cloud_indicator_offsetTop de.meldalio.tolino.audio.lib:cloud_indicator_offsetTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_cloud_indicator_offsetRight de.meldalio.tolino.audio.lib:cloud_indicator_offsetRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_last_read_indicator_scr de.meldalio.tolino.audio.lib:last_read_indicator_scr}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_cloud_indicator_scr de.meldalio.tolino.audio.lib:cloud_indicator_scr}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_outline_width de.meldalio.tolino.audio.lib:outline_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_outline_color de.meldalio.tolino.audio.lib:outline_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_pressed_overlay_color de.meldalio.tolino.audio.lib:pressed_overlay_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_background_scr de.meldalio.tolino.audio.lib:background_scr}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_background_widthLeft de.meldalio.tolino.audio.lib:background_widthLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_background_widthRight de.meldalio.tolino.audio.lib:background_widthRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_background_widthTop de.meldalio.tolino.audio.lib:background_widthTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_background_widthBottom de.meldalio.tolino.audio.lib:background_widthBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #CoverImageView_cover_scale_type de.meldalio.tolino.audio.lib:cover_scale_type}</code></td><td></td></tr>
         * </table>
         * 
         * @see #CoverImageView_background_scr
         * @see #CoverImageView_background_widthBottom
         * @see #CoverImageView_background_widthLeft
         * @see #CoverImageView_background_widthRight
         * @see #CoverImageView_background_widthTop
         * @see #CoverImageView_cloud_indicator_height
         * @see #CoverImageView_cloud_indicator_offsetRight
         * @see #CoverImageView_cloud_indicator_offsetTop
         * @see #CoverImageView_cloud_indicator_scr
         * @see #CoverImageView_cloud_indicator_width
         * @see #CoverImageView_cover_scale_type
         * @see #CoverImageView_extract_indicator_height
         * @see #CoverImageView_extract_indicator_offsetLeft
         * @see #CoverImageView_extract_indicator_offsetTop
         * @see #CoverImageView_extract_indicator_width
         * @see #CoverImageView_last_read_indicator_height
         * @see #CoverImageView_last_read_indicator_offsetTop
         * @see #CoverImageView_last_read_indicator_paddingLeft
         * @see #CoverImageView_last_read_indicator_scr
         * @see #CoverImageView_last_read_indicator_width
         * @see #CoverImageView_new_indicator_height
         * @see #CoverImageView_new_indicator_offsetLeft
         * @see #CoverImageView_new_indicator_offsetTop
         * @see #CoverImageView_new_indicator_width
         * @see #CoverImageView_outline_color
         * @see #CoverImageView_outline_width
         * @see #CoverImageView_pressed_overlay_color
         */
        public static final int[] CoverImageView = {
                                                        0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
                                                        0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
                                                        0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034,
                                                        0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a
        };
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#background_scr}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:background_scr
         */
        public static final int CoverImageView_background_scr = 21;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#background_widthBottom}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:background_widthBottom
         */
        public static final int CoverImageView_background_widthBottom = 25;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#background_widthLeft}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:background_widthLeft
         */
        public static final int CoverImageView_background_widthLeft = 22;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#background_widthRight}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:background_widthRight
         */
        public static final int CoverImageView_background_widthRight = 23;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#background_widthTop}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:background_widthTop
         */
        public static final int CoverImageView_background_widthTop = 24;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#cloud_indicator_height}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:cloud_indicator_height
         */
        public static final int CoverImageView_cloud_indicator_height = 13;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#cloud_indicator_offsetRight}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:cloud_indicator_offsetRight
         */
        public static final int CoverImageView_cloud_indicator_offsetRight = 15;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#cloud_indicator_offsetTop}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:cloud_indicator_offsetTop
         */
        public static final int CoverImageView_cloud_indicator_offsetTop = 14;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#cloud_indicator_scr}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:cloud_indicator_scr
         */
        public static final int CoverImageView_cloud_indicator_scr = 17;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#cloud_indicator_width}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:cloud_indicator_width
         */
        public static final int CoverImageView_cloud_indicator_width = 12;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#cover_scale_type}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:cover_scale_type
         */
        public static final int CoverImageView_cover_scale_type = 26;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#extract_indicator_height}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:extract_indicator_height
         */
        public static final int CoverImageView_extract_indicator_height = 5;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#extract_indicator_offsetLeft}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:extract_indicator_offsetLeft
         */
        public static final int CoverImageView_extract_indicator_offsetLeft = 6;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#extract_indicator_offsetTop}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:extract_indicator_offsetTop
         */
        public static final int CoverImageView_extract_indicator_offsetTop = 7;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#extract_indicator_width}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:extract_indicator_width
         */
        public static final int CoverImageView_extract_indicator_width = 4;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#last_read_indicator_height}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:last_read_indicator_height
         */
        public static final int CoverImageView_last_read_indicator_height = 9;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#last_read_indicator_offsetTop}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:last_read_indicator_offsetTop
         */
        public static final int CoverImageView_last_read_indicator_offsetTop = 10;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#last_read_indicator_paddingLeft}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:last_read_indicator_paddingLeft
         */
        public static final int CoverImageView_last_read_indicator_paddingLeft = 11;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#last_read_indicator_scr}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:last_read_indicator_scr
         */
        public static final int CoverImageView_last_read_indicator_scr = 16;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#last_read_indicator_width}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:last_read_indicator_width
         */
        public static final int CoverImageView_last_read_indicator_width = 8;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#new_indicator_height}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:new_indicator_height
         */
        public static final int CoverImageView_new_indicator_height = 1;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#new_indicator_offsetLeft}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:new_indicator_offsetLeft
         */
        public static final int CoverImageView_new_indicator_offsetLeft = 2;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#new_indicator_offsetTop}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:new_indicator_offsetTop
         */
        public static final int CoverImageView_new_indicator_offsetTop = 3;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#new_indicator_width}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:new_indicator_width
         */
        public static final int CoverImageView_new_indicator_width = 0;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#outline_color}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:outline_color
         */
        public static final int CoverImageView_outline_color = 19;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#outline_width}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:outline_width
         */
        public static final int CoverImageView_outline_width = 18;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#pressed_overlay_color}attribute's value can be found in the {@link #CoverImageView}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:pressed_overlay_color
         */
        public static final int CoverImageView_pressed_overlay_color = 20;
        /**
         * Attributes that can be used with a EnhancedAbsScrollViewContainer. <p> Includes the following attributes:</p>
         * <table> <colgroup align="left" /> <colgroup align="left" /> <tr><th>Attribute</th><th>Description</th></tr> <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_height de.meldalio.tolino.audio.lib:scroll_indicator_overlay_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_width de.meldalio.tolino.audio.lib:scroll_indicator_overlay_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_marginRight de.meldalio.tolino.audio.lib:scroll_indicator_overlay_marginRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingTop de.meldalio.tolino.audio.lib:scroll_indicator_overlay_paddingTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingBottom de.meldalio.tolino.audio.lib:scroll_indicator_overlay_paddingBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingLeft de.meldalio.tolino.audio.lib:scroll_indicator_overlay_paddingLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingRight de.meldalio.tolino.audio.lib:scroll_indicator_overlay_paddingRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_background de.meldalio.tolino.audio.lib:scroll_indicator_overlay_background}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_size de.meldalio.tolino.audio.lib:scroll_indicator_overlay_text_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_color de.meldalio.tolino.audio.lib:scroll_indicator_overlay_text_color}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_font de.meldalio.tolino.audio.lib:scroll_indicator_overlay_text_font}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_fast_scroll_thumb_width de.meldalio.tolino.audio.lib:fast_scroll_thumb_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_fast_scroll_thumb_height de.meldalio.tolino.audio.lib:fast_scroll_thumb_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_fast_scroll_thumb_touch_extensionLeft de.meldalio.tolino.audio.lib:fast_scroll_thumb_touch_extensionLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_fast_scroll_thumb_touch_extensionTopBottom de.meldalio.tolino.audio.lib:fast_scroll_thumb_touch_extensionTopBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_fast_scroll_thumb_res de.meldalio.tolino.audio.lib:fast_scroll_thumb_res}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_fast_scroll_thumb_pressed_res de.meldalio.tolino.audio.lib:fast_scroll_thumb_pressed_res}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_fade_duration de.meldalio.tolino.audio.lib:fade_duration}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_show_indicator_duration de.meldalio.tolino.audio.lib:show_indicator_duration}</code></td><td></td></tr>
         * <tr><td><code>{@link #EnhancedAbsScrollViewContainer_is_list_snapping_enabled de.meldalio.tolino.audio.lib:is_list_snapping_enabled}</code></td><td></td></tr>
         * </table>
         * 
         * @see #EnhancedAbsScrollViewContainer_fade_duration
         * @see #EnhancedAbsScrollViewContainer_fast_scroll_thumb_height
         * @see #EnhancedAbsScrollViewContainer_fast_scroll_thumb_pressed_res
         * @see #EnhancedAbsScrollViewContainer_fast_scroll_thumb_res
         * @see #EnhancedAbsScrollViewContainer_fast_scroll_thumb_touch_extensionLeft
         * @see #EnhancedAbsScrollViewContainer_fast_scroll_thumb_touch_extensionTopBottom
         * @see #EnhancedAbsScrollViewContainer_fast_scroll_thumb_width
         * @see #EnhancedAbsScrollViewContainer_is_list_snapping_enabled
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_background
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_height
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_marginRight
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingBottom
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingLeft
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingRight
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingTop
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_color
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_font
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_size
         * @see #EnhancedAbsScrollViewContainer_scroll_indicator_overlay_width
         * @see #EnhancedAbsScrollViewContainer_show_indicator_duration
         */
        public static final int[] EnhancedAbsScrollViewContainer = {
                                                        0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
                                                        0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048,
                                                        0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e
        };
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#fade_duration}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:fade_duration
         */
        public static final int EnhancedAbsScrollViewContainer_fade_duration = 17;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#fast_scroll_thumb_height}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:fast_scroll_thumb_height
         */
        public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_height = 12;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#fast_scroll_thumb_pressed_res}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:fast_scroll_thumb_pressed_res
         */
        public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_pressed_res = 16;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#fast_scroll_thumb_res}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:fast_scroll_thumb_res
         */
        public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_res = 15;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#fast_scroll_thumb_touch_extensionLeft}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:fast_scroll_thumb_touch_extensionLeft
         */
        public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_touch_extensionLeft = 13;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#fast_scroll_thumb_touch_extensionTopBottom}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:fast_scroll_thumb_touch_extensionTopBottom
         */
        public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_touch_extensionTopBottom = 14;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#fast_scroll_thumb_width}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:fast_scroll_thumb_width
         */
        public static final int EnhancedAbsScrollViewContainer_fast_scroll_thumb_width = 11;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#is_list_snapping_enabled}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:is_list_snapping_enabled
         */
        public static final int EnhancedAbsScrollViewContainer_is_list_snapping_enabled = 19;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#scroll_indicator_overlay_background}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:scroll_indicator_overlay_background
         */
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_background = 7;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#scroll_indicator_overlay_height}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:scroll_indicator_overlay_height
         */
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_height = 0;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#scroll_indicator_overlay_marginRight}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:scroll_indicator_overlay_marginRight
         */
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_marginRight = 2;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#scroll_indicator_overlay_paddingBottom}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:scroll_indicator_overlay_paddingBottom
         */
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingBottom = 4;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#scroll_indicator_overlay_paddingLeft}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:scroll_indicator_overlay_paddingLeft
         */
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingLeft = 5;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#scroll_indicator_overlay_paddingRight}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:scroll_indicator_overlay_paddingRight
         */
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingRight = 6;
        /**
         * <p>
         * This symbol is the offset where the {@link de.meldalio.tolino.audio.lib.R.attr#scroll_indicator_overlay_paddingTop}attribute's value can be found in the {@link #EnhancedAbsScrollViewContainer}array.
         * 
         * @attr name de.meldalio.tolino.audio.lib:scroll_indicator_overlay_paddingTop
         */
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_paddingTop = 3;
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_color = 9;
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_font = 10;
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_text_size = 8;
        public static final int EnhancedAbsScrollViewContainer_scroll_indicator_overlay_width = 1;
        public static final int EnhancedAbsScrollViewContainer_show_indicator_duration = 18;
        public static final int[] MenuSliderButton = {
                                                        0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055,
                                                        0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059
        };
        public static final int MenuSliderButton_gap_image_label = 9;
        public static final int MenuSliderButton_image_height = 3;
        public static final int MenuSliderButton_image_scr = 1;
        public static final int MenuSliderButton_image_width = 2;
        public static final int MenuSliderButton_label_color = 6;
        public static final int MenuSliderButton_label_color_disabled = 7;
        public static final int MenuSliderButton_label_color_list = 8;
        public static final int MenuSliderButton_label_font = 0;
        public static final int MenuSliderButton_label_size = 5;
        public static final int MenuSliderButton_label_telekom_typeface = 10;
        public static final int MenuSliderButton_label_text = 4;
        public static final int[] MenuSliderInfoBubble = {
                                                        0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060,
                                                        0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067,
                                                        0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e,
                                                        0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075,
                                                        0x7f010076, 0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c,
                                                        0x7f01007d
        };
        public static final int MenuSliderInfoBubble_bubble_background = 0;
        public static final int MenuSliderInfoBubble_bubble_first_label_bold = 13;
        public static final int MenuSliderInfoBubble_bubble_first_label_color = 12;
        public static final int MenuSliderInfoBubble_bubble_first_label_size = 11;
        public static final int MenuSliderInfoBubble_bubble_first_label_telekom_typeface = 34;
        public static final int MenuSliderInfoBubble_bubble_first_label_text = 10;
        public static final int MenuSliderInfoBubble_bubble_first_label_visibility = 15;
        public static final int MenuSliderInfoBubble_bubble_first_label_width = 14;
        public static final int MenuSliderInfoBubble_bubble_gap_label_indicator = 9;
        public static final int MenuSliderInfoBubble_bubble_icon_height = 28;
        public static final int MenuSliderInfoBubble_bubble_icon_overlay_scr = 31;
        public static final int MenuSliderInfoBubble_bubble_icon_paddingBottom = 29;
        public static final int MenuSliderInfoBubble_bubble_icon_paddingTop = 30;
        public static final int MenuSliderInfoBubble_bubble_icon_scaleXY = 32;
        public static final int MenuSliderInfoBubble_bubble_icon_visibility = 33;
        public static final int MenuSliderInfoBubble_bubble_icon_width = 27;
        public static final int MenuSliderInfoBubble_bubble_indicator_bottom_alpha = 3;
        public static final int MenuSliderInfoBubble_bubble_indicator_bottom_scr = 1;
        public static final int MenuSliderInfoBubble_bubble_indicator_height = 5;
        public static final int MenuSliderInfoBubble_bubble_indicator_top_scr = 2;
        public static final int MenuSliderInfoBubble_bubble_indicator_visible = 6;
        public static final int MenuSliderInfoBubble_bubble_indicator_width = 4;
        public static final int MenuSliderInfoBubble_bubble_label_gap = 8;
        public static final int MenuSliderInfoBubble_bubble_label_text_area_paddingBottom = 24;
        public static final int MenuSliderInfoBubble_bubble_label_text_area_paddingLeft = 25;
        public static final int MenuSliderInfoBubble_bubble_label_text_area_paddingRight = 26;
        public static final int MenuSliderInfoBubble_bubble_label_text_area_paddingTop = 23;
        public static final int MenuSliderInfoBubble_bubble_label_text_centered = 22;
        public static final int MenuSliderInfoBubble_bubble_labels_single_line = 7;
        public static final int MenuSliderInfoBubble_bubble_second_label_bold = 19;
        public static final int MenuSliderInfoBubble_bubble_second_label_color = 18;
        public static final int MenuSliderInfoBubble_bubble_second_label_size = 17;
        public static final int MenuSliderInfoBubble_bubble_second_label_telekom_typeface = 35;
        public static final int MenuSliderInfoBubble_bubble_second_label_text = 16;
        public static final int MenuSliderInfoBubble_bubble_second_label_visibility = 21;
        public static final int MenuSliderInfoBubble_bubble_second_label_width = 20;
        public static final int[] MovableImageView = {
                                                        0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081
        };
        public static final int MovableImageView_moveable_image_height = 2;
        public static final int MovableImageView_moveable_image_padding = 3;
        public static final int MovableImageView_moveable_image_src = 0;
        public static final int MovableImageView_moveable_image_width = 1;
        public static final int[] MusicVisualizer = {
                                                        0x7f010082
        };
        public static final int MusicVisualizer_indicator_color = 0;
        public static final int[] ProgressBar = {
                                                        0x0101011f, 0x01010120, 0x01010136, 0x01010137, 0x01010138, 0x0101013c, 0x0101013f,
                                                        0x01010140
        };
        public static final int ProgressBar_android_max = 2;
        public static final int ProgressBar_android_maxHeight = 1;
        public static final int ProgressBar_android_maxWidth = 0;
        public static final int ProgressBar_android_minHeight = 7;
        public static final int ProgressBar_android_minWidth = 6;
        public static final int ProgressBar_android_progress = 3;
        public static final int ProgressBar_android_progressDrawable = 5;
        public static final int ProgressBar_android_secondaryProgress = 4;
        public static final int[] SeekBar = {
                                                        0x01010142, 0x01010143
        };
        public static final int SeekBar_android_thumb = 0;
        public static final int SeekBar_android_thumbOffset = 1;
        public static final int[] Swipe = {
                                                        0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095, 0x7f010096, 0x7f010097,
                                                        0x7f010098, 0x7f010099
        };
        public static final int Swipe_smooth_ends_enabled = 6;
        public static final int Swipe_snap_distance = 2;
        public static final int Swipe_snap_duration = 1;
        public static final int Swipe_snapping_enabled = 7;
        public static final int Swipe_swipe_duration = 0;
        public static final int Swipe_swipe_interpolator = 8;
        public static final int Swipe_switch_line = 5;
        public static final int Swipe_view_buffer_size = 3;
        public static final int Swipe_view_space = 4;
        public static final int[] TelekomText = {
                                                        0x7f01009a, 0x7f01009b
        };
        public static final int TelekomText_lineheight = 1;
        public static final int TelekomText_telekom_typeface = 0;
        public static final int[] Theme = {
                                                        0x01010033
        };
        public static final int Theme_android_disabledAlpha = 0;
        public static final int[] TitleFlowIndicator = {
                                                        0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0, 0x7f0100a1, 0x7f0100a2,
                                                        0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9,
                                                        0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af
        };
        public static final int TitleFlowIndicator_clipPadding = 1;
        public static final int TitleFlowIndicator_customTypeface = 10;
        public static final int TitleFlowIndicator_firstIcon = 14;
        public static final int TitleFlowIndicator_firstIconInactive = 17;
        public static final int TitleFlowIndicator_footerColor = 8;
        public static final int TitleFlowIndicator_footerLineHeight = 7;
        public static final int TitleFlowIndicator_footerTriangleHeight = 9;
        public static final int TitleFlowIndicator_indicator = 12;
        public static final int TitleFlowIndicator_margin = 11;
        public static final int TitleFlowIndicator_secondIcon = 15;
        public static final int TitleFlowIndicator_secondIconInactive = 18;
        public static final int TitleFlowIndicator_selectedBold = 3;
        public static final int TitleFlowIndicator_selectedColor = 2;
        public static final int TitleFlowIndicator_selectedSize = 4;
        public static final int TitleFlowIndicator_separator = 13;
        public static final int TitleFlowIndicator_textColor = 5;
        public static final int TitleFlowIndicator_textSize = 6;
        public static final int TitleFlowIndicator_thirdIcon = 16;
        public static final int TitleFlowIndicator_thirdIconInactive = 19;
        public static final int TitleFlowIndicator_titlePadding = 0;
        public static final int[] VerticalScrollView = {
                                                        0x7f0100b0, 0x7f0100b1
        };
        public static final int VerticalScrollView_scroll_offset_bottom = 1;
        public static final int VerticalScrollView_scroll_offset_top = 0;
        public static final int[] ViewFlow = {
                                                        0x7f0100b2
        };
        public static final int ViewFlow_sidebuffer = 0;
    }

    public static final class style {
        public static final int ActionBarSubTitle = 0x7f0f0000;
        public static final int ActionBarTitle    = 0x7f0f0001;
        public static final int AppBaseTheme      = 0x7f0f0002;
        public static final int AppTheme          = 0x7f0f0003;
        public static final int CustomTabTextStyle = 0x7f0f0006;
        public static final int DropDownListViewStyle = 0x7f0f0007;
        public static final int MyActionBar       = 0x7f0f0009;
        public static final int MyActionBarStyle  = 0x7f0f000a;
        public static final int NotificationDrawerText = 0x7f0f000b;
        public static final int NotificationDrawerTitle = 0x7f0f000c;
        public static final int Theme_Black_OptionalActionBar = 0x7f0f000d;
        public static final int Theme_Tolino_CustomDropDown = 0x7f0f000e;
        public static final int Theme_Transparent = 0x7f0f000f;
        public static final int Theme_WhiteBackground = 0x7f0f0010;
        public static final int TopbarButtonsBlackStyle = 0x7f0f0012;
        public static final int TopbarButtonsYelowStyle = 0x7f0f0013;
        public static final int application_button_style = 0x7f0f0014;
        public static final int application_change_country_screen_message_text_style = 0x7f0f0015;
        public static final int application_change_country_screen_radio_button_style = 0x7f0f0016;
        public static final int application_clustered_shops_item_first_line_text_style = 0x7f0f0017;
        public static final int application_content_category_group_text_style = 0x7f0f0018;
        public static final int application_content_category_item_first_line_text_style = 0x7f0f0019;
        public static final int application_content_category_item_second_line_text_style = 0x7f0f001a;
        public static final int application_content_grid_item_counter_text_style = 0x7f0f001b;
        public static final int application_content_list_item_counter_text_style = 0x7f0f001c;
        public static final int application_content_list_item_first_line_text_style = 0x7f0f001d;
        public static final int application_content_list_item_second_line_text_style = 0x7f0f001e;
        public static final int application_contextmenu_button_style = 0x7f0f001f;
        public static final int application_contextmenu_lable_text_style = 0x7f0f0020;
        public static final int application_dialog_reseller_footer_text_reseller_name_style = 0x7f0f0021;
        public static final int application_dialog_reseller_footer_text_style = 0x7f0f0022;
        public static final int application_input_box_style = 0x7f0f0023;
        public static final int application_input_field_style = 0x7f0f0024;
        public static final int application_lightbox_dialog_button_style = 0x7f0f0025;
        public static final int application_radiobutton_style = 0x7f0f0026;
        public static final int application_settings_header_text_style = 0x7f0f0027;
        public static final int application_settings_item_first_line_text_style = 0x7f0f0028;
        public static final int application_settings_item_second_line_text_style = 0x7f0f0029;
        public static final int application_sorting_lable_text_style = 0x7f0f002a;
        public static final int base_single_line_text_style = 0x7f0f002b;
        public static final int book_detail_item_header_text_style = 0x7f0f002c;
        public static final int call2action_button_style = 0x7f0f002d;
        public static final int choose_country_radio_button = 0x7f0f002e;
        public static final int empty_text_style = 0x7f0f002f;
        public static final int first_choice_button_style = 0x7f0f0030;
        public static final int fontFira          = 0x7f0f0031;
        public static final int footer            = 0x7f0f0032;
        public static final int headline1         = 0x7f0f0033;
        public static final int headline2         = 0x7f0f0034;
        public static final int headline3         = 0x7f0f0035;
        public static final int lightbox_dialog_button_style = 0x7f0f0036;
        public static final int lightbox_dialog_checkbox_text_style = 0x7f0f0037;
        public static final int lightbox_dialog_first_choice_button_style = 0x7f0f0038;
        public static final int lightbox_dialog_footer_text_style = 0x7f0f0039;
        public static final int lightbox_dialog_header_text_style = 0x7f0f003a;
        public static final int lightbox_dialog_message_text_style = 0x7f0f003b;
        public static final int lightbox_login_dialog_sync_screen_text_style = 0x7f0f003c;
        public static final int lightbox_progress_dialog_progress_indeterminate_text_style = 0x7f0f003d;
        public static final int lightbox_progress_dialog_progress_text_style = 0x7f0f003e;
        public static final int login_addition_activity_success_screen_message_text_style = 0x7f0f003f;
        public static final int login_addition_activity_success_screen_title_text_style = 0x7f0f0040;
        public static final int login_addition_activity_top_bar_text_style = 0x7f0f0041;
        public static final int normal_button_style = 0x7f0f0042;
        public static final int offline_content_activity_button_style = 0x7f0f0043;
        public static final int offline_content_list_item_subtext_style = 0x7f0f0044;
        public static final int offline_content_list_item_text_style = 0x7f0f0045;
        public static final int settings_about_tolino_single_line_text_style = 0x7f0f004a;
        public static final int settings_account_activity_adobe_fragment_text_style = 0x7f0f004b;
        public static final int settings_account_fragment_information_text_style = 0x7f0f004c;
        public static final int settings_account_fragment_label_text_style = 0x7f0f004d;
        public static final int settings_account_fragment_option_big_text_style = 0x7f0f004e;
        public static final int settings_account_fragment_option_small_text_style = 0x7f0f004f;
        public static final int settings_adobe_drm_first_passage_text_style = 0x7f0f0050;
        public static final int settings_adobe_drm_second_passage_text_style = 0x7f0f0051;
        public static final int settings_adobe_drm_third_passage_text_style = 0x7f0f0052;
        public static final int subline           = 0x7f0f0053;
        public static final int telekom_image_toast_text_style = 0x7f0f0054;
        public static final int telekom_radio_button = 0x7f0f0055;
        public static final int telekom_toast_text_style = 0x7f0f0056;
        public static final int textNormal        = 0x7f0f0057;
        public static final int textNormalWhite   = 0x7f0f0058;
        public static final int text_big_dark_gray = 0x7f0f0059;
        public static final int text_caption_black = 0x7f0f005c;
        public static final int text_caption_bright_grey = 0x7f0f005d;
        public static final int text_caption_ui_gray = 0x7f0f005e;
        public static final int text_caption_ui_gray_dark = 0x7f0f005f;
        public static final int text_caption_white = 0x7f0f0060;
        public static final int text_caption_yellow = 0x7f0f0061;
        public static final int text_copy_black   = 0x7f0f0062;
        public static final int text_copy_bright_grey = 0x7f0f0063;
        public static final int text_copy_grey    = 0x7f0f0064;
        public static final int text_copy_grey_dark = 0x7f0f0065;
        public static final int text_copy_white   = 0x7f0f0066;
        public static final int text_copy_yellow  = 0x7f0f0067;
        public static final int text_h1_black     = 0x7f0f0068;
        public static final int text_h1_light_gray = 0x7f0f0069;
        public static final int text_h1_yellow    = 0x7f0f006a;
        public static final int text_h2_black    = 0x7f0f006b;
        public static final int text_h2_bright_gray = 0x7f0f006c;
        public static final int text_h2_dark_gray = 0x7f0f006d;
        public static final int text_h2_light_gray = 0x7f0f006e;
        public static final int text_h2_white     = 0x7f0f006f;
        public static final int text_medium_dark_gray = 0x7f0f0070;
        public static final int viewer_buy_extract_button = 0x7f0f0071;
        public static final int viewer_context_menu_button_style = 0x7f0f0072;
        public static final int viewer_context_menu_content_title_text_style = 0x7f0f0073;
        public static final int viewer_recommendation_item_author_text = 0x7f0f0074;
        public static final int viewer_recommendation_item_decription_text = 0x7f0f0075;
        public static final int viewer_recommendation_item_link_text = 0x7f0f0076;
        public static final int viewer_recommendation_item_title_text = 0x7f0f0077;
        public static final int viewer_recommendation_window_footer_link_style = 0x7f0f0078;
        public static final int viewer_recommendation_window_footer_text_style = 0x7f0f0079;
        public static final int viewer_recommendation_window_header_text_big = 0x7f0f007a;
        public static final int viewer_recommendation_window_header_text_small = 0x7f0f007b;
        public static final int viewer_search_menu_input_field_style = 0x7f0f007c;
    }

}
