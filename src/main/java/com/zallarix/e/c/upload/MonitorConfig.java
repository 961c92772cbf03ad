package com.zallarix.e.c.upload;

/**
 * @ClassName: MonitorConfig
 * @Description:监控模块的公共配置
 */
public class MonitorConfig {

    //设置空默认，业务模块必须进行初始化各项参数

    //服务器 ("server") -- 平台默认
    public static String server = "";

    //默认闪退监控的MonitorTag ---即item -- 平台默认
    public static String collapseMonitorTag = "c_collapse_monitor_2.0";
    //自定义javascript异常监控
    public static String scriptErrorMonitorTag = "c_custom_scripterr_monitor_2.0";

    //日志类型 ("log_type") -- 游戏侧需要设置
    public static String logType = "";//设置空默认，避免空指针崩溃

    public static String engineVersion = "";//引擎版本,设置空默认--游戏侧需要设置

    public static String scriptVersion = "";//脚本版本,设置空默认--游戏侧需要设置

    public static String crashHost = null;//闪退上报地址

    public static String errorHost= null;//错误上报地址 --游戏侧需要设置

    public static boolean collapseEnabled;

    public static long startTime;//启动时间,默认是初始化的时间

    /**
     * 游戏用户Id与角色Id
     */
    public static int uid = 0;
    public static int roleId = 0;
}
