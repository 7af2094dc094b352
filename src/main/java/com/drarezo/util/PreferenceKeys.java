/*
 * Holds the string constants that name stored preference entries. Per the class's own notes, keys
 * starting with "user_" are a user's private settings and keys starting with "sys_" are other
 * values. Several keys, such as the voice input, guide, float ball and POC server keys, carry
 * neither prefix. The class also names one application-level preference store and gives a format
 * pattern with a single %s placeholder for building further store names; for example,
 * String.format with "abc" yields "abc_preferences". No code here reads or writes a value, so
 * callers pass these strings to their own storage, and changing a literal changes which stored
 * entry is addressed.
 */
package com.drarezo.util;

/**
 * Every field is a static final String set from a literal, so it is a compile-time constant that
 * the Java compiler copies into each class using it. After editing a value, recompile those
 * callers as well.
 */
public class PreferenceKeys {

    /**
     * Each statement declares several comma-separated constants. The // comments sit both after
     * the name they describe and on the line before it, so match each comment to the key on its
     * own line or the one directly below. The prefixes declared further down are plain strings;
     * only a caller comparing keys against them, for example with startsWith, would make the
     * user/sys split take effect.
     */
    public static final String
            sysLastOrgPreDownloadTime = "sys_last_org_pre_download_time",   //上次组织架构预下载时间
    //登录
    sysAfterInstall = "sys_after_install",  //判断是否首次安装后启动
            sysLoginFromH5 = "sys_login_from_h5",

    //安全中心
    userAppAccess = "user_app_access",                              //用户应用访问权限
    //聊天字体大小
            userFontSize = "user_font_size",                                //用户字体缩放比例
            userContactsUserAccess = "user_contacts_user_access";           //用户联系人信息访问权限

    //user_ 开头的为用户的私有属性
    public static final String userPrefix = "user_";
    //application级别的preference
    public static final String connectPreferences = "com.branoro.connect_preferences",
            preferencesNameFormat = "%s_preferences",
    //SYS 开头 的为用户的其他属性
    sysPrefix = "sys_";

    //最后登陆的Uid
    @Deprecated
    public static final String sysLastLoginUid = "sys_last_login_uid";

    /**
     * Every key in this statement begins with "sys_" and so matches sysPrefix: login location
     * cache, last login page username, version identifier, last verify code, keyboard height,
     * language and version code.
     */
    public static final String
            //将登录返回的Locations缓存起来
    sysLoginHrefCache = "sys_login_href_cache",             //登录返回的locations
            //最后登陆的登陆页面的用户名
    sysLastLoginPageUsername = "sys_last_login_page_username",
            //版本标识
    sysAppVersionIdentify = "sys_app_version_identify",
            //上次登录的验证码
    sysLastLoginVerifyCode = "sys_last_login_verify_code",

    //虚拟键盘高度
    sysKeyboardHeight = "sys_keyboard_height",
            //多语言
    sysLanguage = "sys_language",
            //版本号
    sysVersionCode = "sys_version_code";


    //最后登陆的用户名
    @Deprecated
    public static final String sysLastLoginName = "sys_last_login_name";

    /**
     * The prefixes in this statement are mixed. The "sys_" and "user_" keys match sysPrefix or
     * userPrefix, but the iat_, show_first_, float_ball_, poc_ and shortcut keys, and the privacy
     * key, match neither, so a prefix test would skip them. The float ball position is split into
     * two keys, one for X and one for Y, which callers store and read as a pair.
     */
    public static final String
    //部门和用户的最后更新时间
    sysLastOrgUpdateTime = "sys_last_org_update_time",
            //语音功能Preference
    iatVadeosPreference = "iat_vadeos_preference",
            iatPuncPreference = "iat_punc_preference",
            prefKeyIatShow = "pref_key_iat_show",
            iatLanguagePreference = "iat_language_preference",
            iatVadbosPreference = "iat_vadbos_preference",
    //展示引导
    showFirstLoginGuide = "show_first_login_guide",         //登录用户是否显示引导界面
            showFirstMessageGuide = "show_first_message_guide",
            showFirstAppGuide = "show_first_app_guide",
            showFirstChatGuide = "show_first_chat_guide",
            showFirstSearchGuide = "show_first_search_guide",
            showFirstContactGuide = "show_first_contact_guide",
    //用户头像缓存
    sysAvatar = "sys_avatar",

    //应用广告
    userAppAd = "user_app_ad",

    //POC 的mucServer信息
    sysMucServers = "sys_muc_servers",

    //通讯录数据
    userContacts = "user_contacts",

    sysTestFollowing = "sys_test_following",

    //隐私声明
    mideaPrivacy = "midea_privacy",

    //悬浮球
    //点击悬浮球坐标X
    floatBallPointX = "float_ball_point_x",
            //点击悬浮球坐标Y
    floatBallPointY = "float_ball_point_y",

    floatBallSwitch = "float_ball_switch",

    shortcutSettingNotShowTip = "shortcut_setting_not_show_tip",

    //待办
    userTodoShownTag = "user_todo_shown_tag",
            userTodoHandleLaterCount = "user_todo_handle_later_count",
            userTodoAtMeCount = "user_todo_at_me_count",
            userTodoCount = "user_todo_count",

    //POC IM 服务器地址和端口
    pocHost = "poc_host",
            pocImMsgPort = "poc_im_msg_port",
            pocImFilePort = "poc_im_file_port",
    //催一催的时间记录
    userReminderHarassTime = "user_reminder_harass_time",

    //免打扰设置
    userNoDisturbList="user_no_disturb_list",

    //校验密码的密码图形
    userVerifyPwdPattern="user_verify_pwd_pattern";

    //用户密码
    @Deprecated
    public static final String userPassword="user_password";

    @Deprecated
    public static final String userSessionkey = "user_sessionkey";

    /**
     * Deprecated in the same way; the key still resolves to its literal for any caller that uses
     * it.
     */
    @Deprecated
    public static final String userCookie = "user_cookie";

    /**
     * Deprecated; its value starts with "user_", so it falls on the user side of the prefix split.
     */
    @Deprecated
    public static final String userSsotoken = "user_ssotoken";

    /**
     * Deprecated; it is the last of the single-key deprecated declarations before the main user
     * block.
     */
    @Deprecated
    public static final String userAccesstoken = "user_accesstoken";

    /**
     * Every key in this statement begins with "user_" and matches userPrefix. Screen lock state is
     * kept in separate keys per method: the lock value itself, an IsSet flag (true means it has
     * been set), and an Enable flag. Callers therefore have to keep these three keys consistent
     * with one another.
     */
    public static final String
    userAutoRepack = "user_auto_repack",

    userSearchHistory = "user_search_history",
            userSearchAppHistory = "user_search_app_history",
    userHeadImageUrl = "user_head_image_url",   //当前登录成功的用户头像
    userSignature = "user_signature",   //当前登录成功的用户个性签名
    userFirstLogin = "user_first_login",
            userAppFirstTips = "user_app_first_tips",   //应用首次进入提示
    userShowHistoryTips = "user_show_history_tips",     //查看聊天历史提示
    userShowNotificationDisableTips = "user_show_notification_disable_tips",
    userFirstMessage = "user_first_message",
    userFirstContact = "user_first_contact",
    userFirstFound = "user_first_found",
    userFirstMe = "user_first_me",

    userFoundCache = "user_found_cache",

    userReminderAcceptMsg = "user_reminder_accept_msg",  //接收新消息通知
    userReminderVoiceTip = "user_reminder_voice_tip",    //提示声音
    userReminderVibrateTip = "user_reminder_vibrate_tip",//震动
    userReminderShowMessageContent = "user_reminder_show_message_content",    //显示消息内容
    userLockFingerprint = "user_lock_fingerprint",
            userLockFace = "user_lock_face",
            userLockPattern = "user_lock_pattern",
            userLockPatternIsSet = "user_lock_pattern_is_set",
    userLockFingerprintIsSet = "user_lock_fingerprint_is_set",//指纹是否已设置，true 已经设置，否则未设置
            userLockFaceIsSet = "user_lock_face_is_set",//人脸是否已设置，true 已经设置，否则未设置
            userLockPatternEnable = "user_lock_pattern_enable",
            userLockFingerprintEnable = "user_lock_fingerprint_enable",
            userLockFaceEnable = "user_lock_face_enable",

    //锁类型
    userLockPatternType = "user_lock_pattern_type",
            //跳过手势
    userLockPatternSkip = "user_lock_pattern_skip",
            //引导页中是否选择过屏幕锁
    userHasChoosenLock = "user_has_choosen_lock",

            //语音播放模式
    userAudioPlayMode = "user_audio_play_mode",
    //声纹录入
    userHasVoiceTrain = "user_has_voice_train",
            userHasFaceTrain = "user_has_face_train",

    userMigrateSessionDataToim = "user_migrate_session_data_toim",  //将session库的数据迁移到im库
            userPatternFailedTime = "user_pattern_failed_time",      //密码输入失败/手势设置失败的时间

    userDcSigeUserInfo = "user_dc_sige_user_info";  //当前用户的SigeUserInfo
}
