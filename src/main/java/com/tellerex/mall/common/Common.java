/*
 * Gathers fixed string constants shared across the app: a client tag, local folder names and a
 * cache path on external storage, a version-update address, and the key names under which values
 * such as the login key, expiry time, user profile, search history, points and pay types are
 * stored in shared preferences. Handlers such as HttpAppVersionHandler read values through
 * LSharePreference with these keys, so the key used when a value is written and the key used to
 * read it must be the same constant.
 */
package com.tellerex.mall.common;

/**
 * Every member is a public static final String set from a literal, so each is a compile-time
 * constant copied into the classes that use it; after changing one, those classes must be
 * recompiled. Data already saved under an old preference key is not found by lookups with a new
 * key. SP_EXPIRED_TIME is read back with Long.parseLong and compared with the current time in
 * seconds, so it must hold a decimal number of seconds.
 */
public class Common {

    /**
     * 请求客户端标识
     */
    public static final String REQUEST_CLIEND = "android";

    /**
     * 保存到SD卡中的文件夹名称
     */
    public static final String SAVE_DIR_NAME = "WineMall";

    /**
     * 保存到SD卡中的缓存文件夹名称
     */
    public static final String HEAD_ICON_FOLDER = "imageIcons";

    /**
     * 文件缓存到库中的文件路径
     */
    public static final String CACHE_PATH = "/sdcard/bcmp/";

    /**
     * 更新版本url
     */
    public static final String VERSION_UPDATE_URL = "http://www.shop.example/mobile/";

    /***** SharePreference Manager*******/
    public static final String SP_BOOT_PAGE = "boot_page";

    /** 后台服务器地址&端口号 */
    public static final String SERVER_URL = "server_url";

    /** 显示的用户名 */
    public static final String SP_DISPLAY_NAME = "display_name";

    /** 用户名手机号 */
    public static final String SP_PHONE = "uname";

    /** 登录密码 */
    public static final String SP_UPWD = "upwd";

    /** 省 */
    public static final String SP_PROVINCE = "province";

    /** 市 */
    public static final String SP_CITY = "city";

    /** 区 */
    public static final String SP_AREA = "area";

    /** 详细地址 */
    public static final String SP_DETAIL_ADDRESS = "detail_address";

    /** 登录密钥 */
    public static final String SP_LOGIN_KEY = "login_key";

    /** 用户ID */
    public static final String SP_USER_ID = "user_id";

    /** 推送ID */
    public static final String SP_REGISTER_ID = "";

    /** 密钥过期时间戳 */
    public static final String SP_EXPIRED_TIME = "expired_time";

    /**
     * 版本更新:是否有新版本
     */
    public static final String SP_HAS_UPDATE = "has_update";

    /**
     * 版本更新:安装包下载地址
     */
    public static final String SP_DOWNLOAD_URL = "download_url";

    /**
     * 用户是否具有发展顾客的权利
     */
    public static final String SP_SALEMAN_ON_OFF = "sp_saleman_on_off";

    /**
     * 首页图标设置信息
     */
    public static final String SP_INDEX_ICON = "sp_index_icon";

    /**
     * 首页热门搜索
     */
    public static final String SP_HOT_SEARCH = "hot_search";

    /**
     * 销售员个人信息
     */
    public static final String SP_SALEMAN_INFO = "sp_saleman_info";

    /**
     * 首页历史搜索记录
     */
    public static final String SP_HISTORY_SEARCH = "history_search";

    /**
     * 白条功能开关
     */
    public static final String SP_BLANK_NOTE = "blank_note_on_off";

    /**
     * 用户头像图片地址
     */
    public static final String SP_USER_PICTURE_URL = "user_picture_url";

    /**
     * 用户头像缩略图地址
     */
    public static final String SP_USER_PICTURE_THUMB_URL = "user_picture_thumb_url";

    /**
     * 判断进老板微信页面的状态
     */
    public static final String SP_WECHAT_REGISTER = "wechat_register";

    /**
     * 留存老板微信二维码
     */
    public static final String SP_WECHAT_URL = "wechat_url";

    /**
     * 留存老板名字
     */
    public static final String SP_WECHAT_NAME = "wechat_name";

    /**
     * 留存开机页时间戳
     */
    public static final String SP_BOOT_TIME = "boot_time";

    /**
     * 积分数
     */
    public static final String SP_POINTS = "points";

    /**
     * 奖励积分
     */
    public static final String SP_AWARD_POINTS = "award_point";
    /**
     * 缓存几种支付类型
     */
    public static final String SP_PAY_TYPE = "pay_type";
    /**
     * 缓存商家输入的几种支付类型
     */
    public static final String SP_ALL_PAY_TYPE = "all_pay_type";

    /**
     * 存储首页顶部 viewpager轮播展示的sp
     */
    public static final String SP_VIEW_PAGER = "sp_view_pager";

}
