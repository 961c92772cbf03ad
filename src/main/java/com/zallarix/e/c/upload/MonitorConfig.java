package com.zallarix.e.c.upload;

/**
 * @ClassName: MonitorConfig
 * @Description:监控模块的公共配置
 */
public class MonitorConfig {

    //设置空默认，业务模块必须进行初始化各项参数

    //默认的appId -- 平台默认
    public static String appId = "";

    //默认闪退监控的MonitorTag ---即item -- 平台默认
    public static String collapseMonitorTag = "c_collapse_monitor_2.0";
    //自定义javascript异常监控
    public static String scriptErrorMonitorTag = "c_custom_scripterr_monitor_2.0";

    //默认的游戏用户Id -- 游戏侧需要设置
    public static String userId = "";//设置空默认，避免空指针崩溃

    public static String roleId = "";//实则为bigid,设置空默认--游戏侧需要设置

    public static String serverId = "";//设置空默认--游戏侧需要设置

    public static String deviceId = null;

    public static String channel= null;//默认渠道 --游戏侧需要设置

    public static boolean collapseEnabled;

    public static long startTime;//启动时间,默认是初始化的时间

    /**
     * 错误警告计数与上限
     */
    public static int errorCount = 0;
    public static int maxErrorCount = 0;
}
