/*
 * Holds two shared string constants, which their own comments tie to the home page and the service
 * list.
 */
package cn.ixsazo.zc.android.util;

public class Config {
    //首页 发送描述
    public static final String HOMEFRAGMENTDESCRIBE = "sendHomeFragment";
    //服务列表 发送描述
    public static final String SERVICELISTDESCRIBE = "sendServiceList";
}
