// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// a pushed message, which BaiduTrace only names.
package com.baidu.trace.model;

public class PushMessage {
}
