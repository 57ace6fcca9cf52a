package wj.utils.base;

/**
 *@file 类名称(英文):R
 *@file 功能描述:统一管理资源ID
 *@file 使用方法描述:统一管理所有需要用到的资源ID
 *
 */
public final class R 
{	
	private R() {}

	public static final class attr 
	{
		public static final int fontProviderAuthority = 0x7f0200a4;
		public static final int fontProviderCerts = 0x7f0200a5;
		public static final int fontProviderFetchStrategy = 0x7f0200a6;
		public static final int fontProviderFetchTimeout = 0x7f0200a7;
		public static final int fontProviderPackage = 0x7f0200a8;
		public static final int fontProviderQuery = 0x7f0200a9;
		public static final int font = 0x7f0200a2;
		public static final int fontStyle = 0x7f0200aa;
		public static final int fontWeight = 0x7f0200ac;
		
		//验证码控件属性定义
		//验证码框背景
		public static final int box = 0x7f02003b;
		//验证码框左右填充
		public static final int child_h_padding = 0x7f020053;
		//验证码框上下填充
		public static final int child_v_padding = 0x7f020054;
		//输入类型
		public static final int inputType=0x7f0200bc;
		//padding属性
		public static final int padding = 0x7f0200e4;
		 
		private attr() {}
	}
	
	public static final class color 
	{
        public static final int notification_action_color_filter = 0x7f04008f;
        public static final int notification_icon_bg_color = 0x7f040090;
        public static final int notification_material_background_media_default_color = 0x7f040091;
        public static final int primary_text_default_material_dark = 0x7f040096;
        public static final int ripple_material_light = 0x7f04009b;
        public static final int secondary_text_default_material_dark = 0x7f04009c;
        public static final int secondary_text_default_material_light = 0x7f04009d;
        public static final int transparent = 0x7f0400af;

		private color() {}
	}
	
	public static final class drawable 
	{
		// 返回键背景
		public static final int camera_backbutton_selector = 0x7f060076;
		public static final int camera_backfront = 0x7f060077;
		public static final int camera_button_back = 0x7f060078;
		// 按下状态
		public static final int camera_button_back_selected = 0x7f060079;
		public static final int camera_button_done = 0x7f06007a;
		public static final int camera_button_done_selected = 0x7f06007b;
		// 相框
		public static final int camera_button_frame = 0x7f06007c;
		// 相框选中状态
		public static final int camera_button_frame_selected = 0x7f06007d;
		// 拍摄
		public static final int camera_button_take = 0x7f06007e;
		// 拍摄选中状态
		public static final int camera_button_take_selected = 0x7f06007f;
		// 取消按钮 - 返回
		public static final int camera_cancel = 0x7f060080;
		// 按下
		public static final int camera_cancel_press = 0x7f060081;
		// 选择状态
		public static final int camera_cancel_selector = 0x7f060082;
		public static final int camera_donebutton_selector = 0x7f060083;
		public static final int camera_framebutton_selector = 0x7f060084;
		// 手势图片
		public static final int camera_gesture = 0x7f060085;
		// 完成按钮 - 确定
		public static final int camera_ok = 0x7f060086;
		// 按下状态
		public static final int camera_ok_press = 0x7f060087;
		// 完成按钮选择状态
		public static final int camera_ok_selector;
		// 切换按钮使用的背景 
		public static final int camera_switch = 0x7f060089;
		// 按下状态
		public static final int camera_switch_press = 0x7f06008a;
		public static final int camera_switch_seletor = 0x7f06008b;
		public static final int camera_takebutton_selector = 0x7f06008c;
		// 开始拍摄使用的背景
		public static final int camera_takepicture = 0x7f06008d;
		// 拍摄按下背景状态
		public static final int camera_takepicture_press = 0x7f06008e;
		// 拍摄选择状态
		public static final int camera_takepicture_selector = 0x7f06008f;
		// 工具栏的背景图片
		public static final int camera_toolbar = 0x7f060090;
		public static final int camera_toolbar_repeat = 0x7f060091;

		public static final int notification_action_background = 0x7f06010b;
		public static final int notification_bg = 0x7f06010c;
		public static final int notification_bg_low = 0x7f06010d;
		public static final int notification_bg_low_normal = 0x7f06010e;
		public static final int notification_bg_low_pressed = 0x7f06010f;
		public static final int notification_bg_normal = 0x7f060110;
		public static final int notification_bg_normal_pressed = 0x7f060111;
		public static final int notification_icon_background = 0x7f060112;
		public static final int notification_template_icon_bg = 0x7f060113;
		public static final int notification_template_icon_low_bg = 0x7f060114;
		public static final int notification_tile_bg = 0x7f060115;
		public static final int notify_panel_notification_icon_bg = 0x7f060116;
		
		// 相框图片
		public static final int photo_frame = 0x7f060117;
		public static final int photo_frame_press = 0x7f060118;
		// 相框选择状态
		public static final int photo_frame_selector = 0x7f060119;
		public static final int rate_star = 0x7f06011a;
		
		// 验证码控件需要的图片
		// 背景
		public static final int verification_bg = 0x7f060135;
		// 关闭验证码界面按钮
		public static final int verification_close_button=0x7f060136;
		// 确定按钮
		public static final int verification_confirm_button=0x7f060137;
		public static final int verification_hint = 0x7f060138;
		public static final int verification_input_bg = 0x7f060139;
		public static final int verification_input_focus = 0x7f06013a;		
		
		public static final int award_backbutton_selector = 0x7f060064;
		public static final int award_button_back = 0x7f060065;
		public static final int award_button_back_selected = 0x7f060066;
		public static final int award_toolbar = 0x7f060067;
		public static final int award_toolbar_repeat = 0x7f060068;		

		static
		{
			camera_ok_selector = 0x7f060088;
		}

		private drawable() {}
	}
	
	public static final class dimen 
	{
		public static final int compat_button_inset_horizontal_material = 0x7f050069;
		public static final int compat_button_inset_vertical_material = 0x7f05006a;
		public static final int compat_button_padding_horizontal_material = 0x7f05006b;
		public static final int compat_button_padding_vertical_material = 0x7f05006c;
		public static final int compat_control_corner_material = 0x7f05006d;
		public static final int notification_action_icon_size = 0x7f0500a2;
		public static final int notification_action_text_size = 0x7f0500a3;
		public static final int notification_big_circle_margin = 0x7f0500a4;
		public static final int notification_content_margin_start = 0x7f0500a5;
		public static final int notification_large_icon_height = 0x7f0500a6;
		public static final int notification_large_icon_width = 0x7f0500a7;
		public static final int notification_main_column_padding_top = 0x7f0500a8;
		public static final int notification_media_narrow_margin = 0x7f0500a9;
		public static final int notification_right_icon_size = 0x7f0500aa;
		public static final int notification_right_side_padding_top = 0x7f0500ab;
		public static final int notification_small_icon_background_padding = 0x7f0500ac;
		public static final int notification_small_icon_size_as_large = 0x7f0500ad;
		public static final int notification_subtext_size = 0x7f0500ae;
		public static final int notification_top_pad = 0x7f0500af;
		public static final int notification_top_pad_large_text = 0x7f0500b0;

		private dimen() {}
	}
	
	public static final class id 
	{
		public static final int action0 = 0x7f070027;
		public static final int action_container = 0x7f07002f;
		public static final int action_divider = 0x7f070031;
		public static final int action_image = 0x7f070032;
		public static final int action_text = 0x7f070038;
		public static final int actions = 0x7f070039;
		public static final int async = 0x7f070041;
		public static final int blocking = 0x7f070045;
		public static final int chronometer = 0x7f070071;
		public static final int end_padder = 0x7f07008f;
		public static final int forever = 0x7f070095;
		public static final int icon = 0x7f0700ab;
		public static final int icon_group = 0x7f0700ac;
		public static final int info = 0x7f0700b8;
		public static final int italic = 0x7f0700c3;
		public static final int line1 = 0x7f0700c9;
		public static final int line3 = 0x7f0700ca;
		public static final int media_actions = 0x7f0700d0;
		public static final int normal = 0x7f070110;
		public static final int notification_background = 0x7f070111;
		public static final int notification_main_column = 0x7f070112;
		public static final int notification_main_column_container = 0x7f070113;
		public static final int right_icon = 0x7f070123;
		public static final int right_side = 0x7f070124;
		public static final int status_bar_latest_event_content = 0x7f07014f;
		public static final int text = 0x7f07015c;
		public static final int text2 = 0x7f07015d;
		public static final int time = 0x7f070162;
		public static final int title = 0x7f070163;
		
		public static final int ret_attach = 0x7f070121;
		
		// 相机容器
		public static final int cameraContent = 0x7f070065;
		public static final int cameraPreviewPanel = 0x7f070066;
		public static final int camera_frame_scrollview=0x7f070069;
		public static final int camera_frame_image = 0x7f070067;
		
		public static final int toolbarCameraBottom = 0x7f070167;
		// 顶部的标题
		public static final int title_layout = 0x7f070165;
		
		public static final int img_star = 0x7f0700b7;
		
		// 拍照界面返回按钮
		public static final int btnCameraBack = 0x7f070052;
		public static final int btnCameraDone = 0x7f070053;
		public static final int btnCameraFrame = 0x7f070054;
		// 前后相机切换按钮
		public static final int btnCameraSwitch = 0x7f070055;
		// 立即拍摄按钮 
		public static final int btnCameraTake = 0x7f070056;
		// 手势显示
		public static final int imageViewCameraGesture=0x7f0700b5;
		public static final int imageViewCameraToolbar=0x7f0700b6;
		public static final int cancel_action = 0x7f07006a;
		
		// 对话框选择
		public static final int bt_done = 0x7f07004e;
		public static final int bt_cancel = 0x7f07004d;
		// 底部的面板
		public static final int lin_bt_container = 0x7f0700c8;
		
		// 底部图标
		public static final int bt_photo_frame = 0x7f07004f;
		
		// 图片 1
		public static final int im_photo_frame = 0x7f0700af;
		// 图片 2
		public static final int im_showPicture = 0x7f0700b0;
		
		public static final int frame = 0x7f070096;
		public static final int suface_camera = 0x7f070152;
		
		public static final int matrixIM = 0x7f0700cf;
		
		
		// 验证码使用的控件id
		//验证码输入框
		public static final int verificationInput = 0x7f070176;
		//验证码提示信息
		public static final int verificationHint=0x7f070175;
		//关闭按钮
		public static final int btnVerificationClose=0x7f07005d;
		//确定按钮
		public static final int btnVerificationConfirm=0x7f07005e;
		
		
		//返回按钮
		public static final int btnAwardBack = 0x7f070050;		
		//获奖提示界面的控件	
		//webView
		public static final int webViewAward = 0x7f070178;
		//activity页面的标题
		public static final int textAwardTitle = 0x7f07015e;
		//顶部的图标
		public static final int imageViewAwardToolbar = 0x7f0700b4;
		
		//评分界面
		public static final int button_close = 0x7f070061;
		public static final int button_feedback = 0x7f070062;
		public static final int button_rate = 0x7f070064;
		public static final int rate_content = 0x7f07011f;
		public static final int rate_title = 0x7f070120;
		public static final int button_layout = 0x7f070063;
        public static final int divider_view = 0x7f07008c;

		//图片界面
		public static final int imageView = 0x7f0700b3;
		public static final int imageBt_switch = 0x7f0700b2;
		public static final int tv_notice = 0x7f07016c;
		public static final int tv_notice_title = 0x7f07016d;
		//游戏码界面相关 
		public static final int tv_game_code = 0x7f07016b;
		public static final int camera_frame_layout = 0x7f070068;


		private id() {}
	}
	
	public static final class integer 
	{
		public static final int cancel_button_image_alpha = 0x7f080002;
		public static final int status_bar_notification_info_maxnum = 0x7f080007;

		private integer() {}
	}
	/**
     *@file 类名称(英文) layout:R.layout.java
     *@file 功能描述:当前的布局ID都在这里
     *@file 使用方法描述:当前的布局ID都在这里
     * 
     */
	public static final class layout 
	{
		//相机布局ID
		public static final int layout_camera_frame = 0x7f0a002a;
		public static final int notification_action = 0x7f0a0049;
		public static final int notification_action_tombstone = 0x7f0a004a;
		public static final int notification_media_action = 0x7f0a004b;
		public static final int notification_media_cancel_action = 0x7f0a004c;
		public static final int notification_template_big_media = 0x7f0a004d;
		public static final int notification_template_big_media_custom = 0x7f0a004e;
		public static final int notification_template_big_media_narrow = 0x7f0a004f;
		public static final int notification_template_big_media_narrow_custom = 0x7f0a0050;
		public static final int notification_template_custom_big = 0x7f0a0051;
		public static final int notification_template_icon_group = 0x7f0a0052;
		public static final int notification_template_lines_media = 0x7f0a0053;
		public static final int notification_template_media = 0x7f0a0054;
		public static final int notification_template_media_custom = 0x7f0a0055;
		public static final int notification_template_part_chronometer = 0x7f0a0056;
		public static final int notification_template_part_time = 0x7f0a0057;
		//验证码输入界面
		public static final int wjverification_layout=0x7f0a0064;
		//获奖提示界面
		public static final int wjaward_layout=0x7f0a0062;
		public static final int wjcamera_layout = 0x7f0a0063;
		public static final int app_rate_layout=0x7f0a001c;
		
		public static final int fenvabex_splash_layout = 0x7f0a002b;
		
		private layout() {}
	}
	
	/**
     *@file 类名称(英文) R.string.java
     *@file 功能描述:当前界面使用的程序的所有静态文字的ID
     *@file 使用方法描述:此类用来管理当前所用的ID,
     *@file 使用ID时请在此类中找到自己所用的ID,没有就加上
     *
     */
	public static final class string 
	{
		public static final int age_survey_hint = 0x7f0b001b;
		// 程序的名字
		public static final int app_name = 0x7f0b001c;

		// 相机选项 - 相册
		public static final int arcamera_option_album = 0x7f0b001f;
		// 相机选项 - 拍照
		public static final int arcamera_option_photo = 0x7f0b0020;
		// 相机选项 - 标题
		public static final int arcamera_option_title = 0x7f0b0021;

		public static final int award_dialog_title = 0x7f0b0022;

		// 糖果故事
		public static final int candy_story_title = 0x7f0b0024;
		// 对话框按钮 - 否
		public static final int dialog_button_no = 0x7f0b0050;
		// 对话框按钮 - 是
		public static final int dialog_button_yes = 0x7f0b0051;
		public static final int for_parents_title = 0x7f0b0056;
		
		public static final int gift_code_failure = 0x7f0b0059;
		public static final int gift_code_in_progress = 0x7f0b005a;
		public static final int gift_code_invalid = 0x7f0b005b;
		public static final int gift_code_network_failure = 0x7f0b005c;
		public static final int gift_code_success = 0x7f0b005d;
		public static final int gift_code_unlock_functionality = 0x7f0b005e;
		public static final int gift_code_used = 0x7f0b005f;
		// 邮箱
		public static final int mail_title = 0x7f0b0068;
		
		// 错误提示 - 没有可处理的应用
		public static final int no_app_for_action = 0x7f0b0071;
		// 对话框取消按钮 - 不
		public static final int no_button_text = 0x7f0b0072;
		// 错误提示 - 找不到相机
		public static final int no_camera = 0x7f0b0073;
		
		// 对话框确定按钮
		public static final int ok_button_text = 0x7f0b0075;
		// 游戏退出的界面提示内容显示内容
		public static final int quit_dialog_text = 0x7f0b007d;
		public static final int quit_dialog_title = 0x7f0b007e;
		public static final int rate_dialog_close_button_text = 0x7f0b007f;
		public static final int rate_dialog_feedback_button_text = 0x7f0b0080;
		public static final int rate_dialog_later = 0x7f0b0081;
		public static final int rate_dialog_message = 0x7f0b0082;
		public static final int rate_dialog_nothanks = 0x7f0b0083;
		public static final int rate_dialog_rate_button_text = 0x7f0b0084;
		public static final int rate_dialog_rateitnow = 0x7f0b0085;
		public static final int rate_dialog_text = 0x7f0b0086;
		public static final int rate_dialog_title = 0x7f0b0087;
		// 保存到本地提示
		public static final int savetoalbum_msg = 0x7f0b0095;
		public static final int share_title = 0x7f0b0099;
		public static final int status_bar_notification_info_overflow = 0x7f0b00a9;

		public static final int str_CIP = 0x7f0b00aa;
		public static final int str_health_notice = 0x7f0b00ab;
		public static final int str_health_notice_title = 0x7f0b00ac;
		// 对话框确定按钮 - 确定
		public static final int yes_button_text = 0x7f0b00b0;
		private string() {}
	}
	
	public static final class style 
	{
		// 自定义对话框主题
		public static final int CustomDialogTheme;
		public static final int LBGameAppTheme = 0x7f0c00a8;
		public static final int TextAppearance_Compat_Notification = 0x7f0c0102;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0103;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0c0104;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0105;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0c0106;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0c0107;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0c0108;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0c0109;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0c010a;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0c010b;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0c017b;
		public static final int Widget_Compat_NotificationActionText = 0x7f0c017c;

		//自定义对话框style
		public static final int wj_dialog_style;
		//自定义验证码弹出界面
		public static final int wj_verification_style =0x7f0c0199;
		
		//自定义更多游戏对话框style
		public static final int wjmoregame_dialog_style = 0x7f0c019a;
		
		static 
		{
			CustomDialogTheme = 0x7f0c00a6;
			wj_dialog_style = 0x7f0c0198;
		}
		
		private style() {}
	}
	
	
	public static final class styleable 
	{
		public static final int[] FontFamily = 
			{
				0x7f0200a4, 0x7f0200a5, 0x7f0200a6, 0x7f0200a7, 0x7f0200a8, 0x7f0200a9
		};
				public static final int[] FontFamilyFont = 
					{
						0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0200a2, 0x7f0200aa, 0x7f0200ab, 0x7f0200ac, 0x7f020146
				};
				public static final int FontFamilyFont_android_font = 0;
				public static final int FontFamilyFont_android_fontStyle = 2;
				public static final int FontFamilyFont_android_fontVariationSettings = 4;
				public static final int FontFamilyFont_android_fontWeight = 1;
				public static final int FontFamilyFont_android_ttcIndex = 3;
				public static final int FontFamilyFont_font = 5;
				public static final int FontFamilyFont_fontStyle = 6;
				public static final int FontFamilyFont_fontVariationSettings = 7;
				public static final int FontFamilyFont_fontWeight = 8;
				public static final int FontFamilyFont_ttcIndex = 9;
				public static final int FontFamily_fontProviderAuthority = 0;
				public static final int FontFamily_fontProviderCerts = 1;
				public static final int FontFamily_fontProviderFetchStrategy = 2;
				public static final int FontFamily_fontProviderFetchTimeout = 3;
				public static final int FontFamily_fontProviderPackage = 4;
				public static final int FontFamily_fontProviderQuery = 5;
				
				//验证码控件属性组
				public static final int[] vericationCodeInput=
						{ 
							 //第一个属性 验证码框背景
								0x7f02003b,
								//第二个属性
								0x7f020053,
								//第三个属性
								0x7f020054,
								//第四个属性
								0x7f0200bc,
								//第五个属性
								0x7f0200e4,
									
						};
				//验证码控件输入框背景
				public static final int vericationCodeInput_box=0;
				//验证码框左右填充
				public static final int vericationCodeInput_child_h_padding=1;
				//验证码框上下填充
				public static final int vericationCodeInput_child_v_padding=2;
				//输入类型
				public static final int vericationCodeInput_inputType=3;
				//padding属性
				public static final int vericationCodeInput_padding=4;

		
		
		private styleable() {}
	}
	
	public static final class bool 
	{
		public static final int abc_action_bar_embed_tabs = 0x7f030000;

		private bool() {}
	}
}
