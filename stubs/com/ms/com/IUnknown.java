// Stand-in for the COM runtime's com.ms.com.IUnknown, so that landerex compiles; no COM runtime runs here.
package com.ms.com;

public interface IUnknown {
}
