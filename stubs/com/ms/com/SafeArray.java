// Stand-in for the COM runtime's com.ms.com.SafeArray, so that landerex compiles; nothing here fills it.
package com.ms.com;

public class SafeArray {
}
