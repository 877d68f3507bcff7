package com.youlongteng.sdk.pojo;

import java.util.Properties;

/**
 * Stand-in for the platform SDK's init parameters: names and values the app gives the SDK.
 */
public class InitParam extends Properties {
}
