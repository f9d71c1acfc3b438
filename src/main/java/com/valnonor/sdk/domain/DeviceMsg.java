/*
 * Holds device fields filled by ValnonorSDKManager.deviceMsg and read by ValnonorUserInfo.base.
 */
package com.valnonor.sdk.domain;

/** 设备信息 */
public class DeviceMsg {
	public String dpi;
	public String devicename;
	public String net_type;
	public String ProvidersName;
	public String deviceinfo;
}
